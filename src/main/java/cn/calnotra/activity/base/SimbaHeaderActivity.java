/*
 * Title bar for SimbaBaseActivity screens: it binds a left image button, a right button and a
 * title text, and routes their clicks to the overridable onLeftBtnClick and onRightBtnClick hooks.
 * The layout must contain the header ids, and initComponent must run before initEvent, or the
 * listeners are attached to null views.
 */
package cn.calnotra.activity.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class SimbaHeaderActivity extends SimbaBaseActivity
{
	protected ImageView mLeftBtn;
	protected Button mRightBtn;
	protected TextView mTitleText;
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		mLeftBtn = (ImageView) findViewById(R.id.header_btn_left);
		mRightBtn = (Button) findViewById(R.id.header_btn_right);
		mTitleText = (TextView) findViewById(R.id.header_text_title);
	}
	
	@Override
	protected void initEvent()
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
		
		mRightBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onRightBtnClick();
			}
		});
	
	}

	protected void onLeftBtnClick()
	{
		// Goes through onBackPressed, which in SimbaBaseActivity finishes the screen with the
		// swipe-out animation.
		SimbaHeaderActivity.this.onBackPressed();
	}
	
	/**
	 * Empty by default, so the right button does nothing until a subclass overrides this.
	 */
	protected void onRightBtnClick()
	{
	}

}
