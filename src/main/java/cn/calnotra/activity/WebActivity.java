/*
 * Hosts one WebView that loads the page named in the intent, with JavaScript on and the header's
 * right button hidden.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.garvavan.activity.R;

/**
 * In-app browser: opens the "url" extra, with the "title" extra in the header; links open in the
 * same view.
 */
public class WebActivity extends SimbaHeaderActivity
{
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initComponent();
		initEvent();

		String title = getIntent().getStringExtra("title");
		// Without a title extra, the header keeps whatever it already shows.
		if (title != null)
		{
			mTitleText.setText(title);
		}
		// Runs after initComponent, which creates and configures mWebView.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		mRightBtn.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
	}
}
