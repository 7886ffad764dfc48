/*
 * Adds a title bar to BaseFragmentActivity: it binds a left image button, a right button and a
 * title text, and sends their clicks to the overridable onLeftBtnClick and onRightBtnClick hooks.
 * Views are looked up in initComponent, so a subclass must call it after setting a layout that
 * contains the header ids and before initEvent.
 */
package cn.calnotra.activity.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class HeaderFragmentActivity extends BaseFragmentActivity
{
	protected ImageView mLeftBtn;
	protected Button mHeadRightBtn;
	protected TextView mTitleText;
	
	protected String mHeadLeftTitle;
	
	@Override
	public void initComponent()
	{
		super.initComponent();
		mLeftBtn = (ImageView) findViewById(R.id.header_btn_left);
		mHeadRightBtn = (Button) findViewById(R.id.header_btn_right);
		mTitleText = (TextView) findViewById(R.id.header_text_title);
		// Holds the "mlefttitle" intent extra, or null if the launching intent did not supply it.
		mHeadLeftTitle = getIntent().getStringExtra("mlefttitle");
	}
	
	@Override
	public void initEvent()
	{
		super.initEvent();
		mLeftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onLeftBtnClick();
			}
		});
		
		mHeadRightBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onRightBtnClick();
			}
		});
	
	}

	/**
	 * By default the left button acts like the back key; subclasses override it to change that.
	 */
	protected void onLeftBtnClick()
	{
		HeaderFragmentActivity.this.onBackPressed();
	}
	
	/**
	 * Empty by default, so the right button does nothing until a subclass overrides this.
	 */
	protected void onRightBtnClick()
	{
	}

}
