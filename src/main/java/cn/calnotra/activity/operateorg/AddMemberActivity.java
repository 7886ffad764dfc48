/*
 * Routes adding members to a department: it reads the department id from the intent and passes it
 * on to either the manual-entry screen or the contacts screen. The header's right button is
 * hidden, so the two rows are the only actions.
 */
package cn.calnotra.activity.operateorg;

import android.os.Bundle;
import android.view.View;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.util.ActivityUtil;
import cn.garvavan.activity.R;

/**
 * 添加人员页面
 */
public class AddMemberActivity extends SimbaHeaderActivity
{
	
	/**
	 * Intent extra key for the target department id.
	 */
	public static final String NAME_depid = "name_depid";
	
	View view_tomanual;
	View view_tocontact;  //跳转到从通讯录页面
	
	int depid=0;  // 父id
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemeber);
		// Defaults to 0 when the extra is absent, and that 0 is forwarded unchanged to both target
		// screens.
		depid = getIntent().getIntExtra(NAME_depid, 0); 
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}

	/**
	 * 初始化组件
	 * @方法名：initComponent
	 * @return void
	 *
	 */
	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		view_tomanual = findViewById(R.id.addmember_ll_toManual);
		view_tocontact = findViewById(R.id.addmember_ll_toContact);
	}
	
	
	private void initTitle()
	{
		mTitleText.setText(R.string.add_member);
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setText(R.string.finish);
		// The button is given text and color but stays hidden, since this screen has nothing to
		// confirm.
		mRightBtn.setVisibility(View.GONE);
		mRightBtn.setTextColor(getResources().getColor(R.color.common_tv_blue));
	}


	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
	}


	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		view_tomanual.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到手动添加页面
				ActivityUtil.toAddmemberByManualActivity(AddMemberActivity.this, depid);
			}
		});

		
		view_tocontact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到从通讯录添加页面
				ActivityUtil.toAddmemberByContactActivity(AddMemberActivity.this, depid);
			}
		});
	}
	
	@Override
	protected void onLeftBtnClick()
	{
		super.onLeftBtnClick();
	}
	
	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
	}
}
