/*
 * Screen for editing one value, with an icon that empties the field. onCreate inflates the edit
 * layout before it looks up any view, then calls initComponent to bind the views and initEvent to
 * attach listeners to them.
 */
package cn.calnotra.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.garvavan.activity.R;

public class AlertValueBaseActivity extends SimbaHeaderActivity
{
	//编辑框
	protected EditText mAlertEdit;
	//清除按钮
	protected ImageView mClearImg;
	
	@Override
	protected void initComponent()
	{
		super.initComponent();

		mAlertEdit = (EditText) findViewById(R.id.alert_edit);
		mClearImg = (ImageView) findViewById(R.id.alert_img_clear);
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		mClearImg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				mAlertEdit.setText("");
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alert_edit);
		
		// initComponent must run before initEvent, or mClearImg is still null when its click
		// listener is attached.
		initComponent();
		initEvent();	
	}
	/**
	 * onCreate here does not call initComponentValue, and this override only forwards to the
	 * parent.
	 */
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
	}
}
