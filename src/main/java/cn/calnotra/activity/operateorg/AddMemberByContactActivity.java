/*
 * Adds members from contacts in two steps inside one activity. A choose fragment and a result
 * fragment sit in two containers, and only one is visible at a time. isChoose tracks the current
 * step, and initTitle rebinds the header text and click handlers to match it. In the choose step,
 * OK moves on only if at least one contact has selected == 1; in the result step, finish calls
 * resultFrg.requestAddList and back returns to choosing. The target department comes from the
 * intent, and 0 or the company id means the company itself.
 */
package cn.calnotra.activity.operateorg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * 从通讯录添加成员
 */
public class AddMemberByContactActivity extends BaseOrgFragmentActivity
{
	/** 标识 */
	public static final String NAME_DEPID = "name_depid";

	// 如在组织界面选择部门，则就往该部门添加人
	/** 目标部门id */
	public int depid = 0;
	/** 目标公司id */
	public int companyid = 0;
	/** 目标部门名称 */
	public String depName = "";

	LinearLayout ll_choose;
	LinearLayout ll_result;
	TextView tv_title;
	TextView tv_left;
	TextView tv_right;
	
	public ChooseContactFragment chooseFrg;
	public ResultContactFragment resultFrg;

	private FragmentManager fm = getSupportFragmentManager();
	
	/**
	 * True while the selection list is shown. The header buttons flip it, and initTitle reads it
	 * to decide which handlers to install.
	 */
	boolean isChoose = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemberbycontact);
		
		// The company id must be loaded before initIntentData, which compares the department id
		// against it.
		companyid = DaoFactory.getInstance().getCompanyDao().search().id;
		initIntentData();
		initComponent();
		initComponentValue();
		initEvent();
		initTitle();
	}

	 /**
	 * 初始化接收数据
	 * @方法名：initIntentData
	 * @return void
	 *
	 */
	private void initIntentData()
	{
		depid = getIntent().getIntExtra(NAME_DEPID, 0);
		// With company id 5, a depid of 0 or 5 takes the company name, while any other id is
		// looked up in the department table.
		if(depid==0 || depid==companyid)
		{
			depName = DaoFactory.getInstance().getCompanyDao().search().name;
		}else{
			DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
			depName = bean.departName;
		}
	}
	
	/** 初始化title */
	private void initTitle()
	{
		tv_title = (TextView)findViewById(R.id.addmemeberbycontact_tv_title);
		tv_left = (TextView)findViewById(R.id.addmemeberbycontact_tv_left);
		tv_right= (TextView)findViewById(R.id.addmemeberbycontact_tv_right);
		
		tv_title.setText(R.string.addressbook_add);
		tv_title.setTextColor(getResources().getColor(R.color.black));

		// Each call replaces the listeners on both header buttons, so they always act for the
		// current step.
		if(isChoose)
		{
			tv_right.setText(R.string.ok);
			tv_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//点击“确定” 按钮，要屏蔽 未点击选择  情况
					if(!hasCheckSomeBody())
					{
						ToastUtils.display(AddMemberByContactActivity.this, R.string.please_select_a_staff);
					}
					else
					{
						isChoose = false;
						ll_choose.setVisibility(View.INVISIBLE);
						ll_result.setVisibility(View.VISIBLE);
						resultFrg.onStart();
						initTitle();
					}
				}
			});
			
			tv_left.setText(R.string.cancel);
			tv_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel behaves like the system back key.
					onBackPressed();
				}
			});
		
		}
		else
		{
			tv_right.setText(R.string.finish);
			tv_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 结果列表界面点击完成
					resultFrg.requestAddList();
				}
			});
			
			tv_left.setText(R.string.back);
			tv_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isChoose = true;
					ll_choose.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.INVISIBLE);
					initTitle();
				}
			});
			
		}

	}

	/**
	 * 屏蔽点击 添加 而未选择人员的 情况
	 * @方法名：hasCheckSomeBody
	 * @return boolean
	 *
	 */
	private boolean hasCheckSomeBody()
	{
		// Returns true at the first contact with selected == 1. It returns false when the fragment
		// or its list is null or empty, or when nothing is selected.
		boolean result = false;
		if(chooseFrg!=null  && chooseFrg.allContacts !=null  )
		{
			for(int i=0;i<chooseFrg.allContacts.size();i++)
			{
				ContactBean bean = chooseFrg.allContacts.get(i);
				if(bean.selected == 1)
				{
					result = true; //表明选择有人
					break;
				}
			}
			return result;
		}
		return result;
	}


	@Override
	protected void initComponent()
	{
		ll_choose = (LinearLayout)findViewById(R.id.addmemeberbycontact_ll_choose);
		ll_result = (LinearLayout)findViewById(R.id.addmemeberbycontact_ll_result);

	}

	@Override
	protected void initComponentValue()
	{
		// The result container starts hidden, so only the choose list shows. Both fragments are
		// added in one transaction, so switching steps needs only visibility changes.
		ll_result.setVisibility(View.INVISIBLE);
		FragmentTransaction ft = fm.beginTransaction();
		chooseFrg = new ChooseContactFragment();
		resultFrg = new ResultContactFragment();
		ft.add(R.id.addmemeberbycontact_ll_choose, chooseFrg);
		ft.add(R.id.addmemeberbycontact_ll_result, resultFrg);
		ft.commit();
	}

	@Override
	protected void initEvent()
	{
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

}
