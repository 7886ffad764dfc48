/*
 * Creates a sub-department under a parent that the user can change, then stores it locally after
 * the server accepts it. The parent id comes from the intent and is replaced when the department
 * chooser returns. initComponentValue resolves that id to a company or department name for the
 * header row. The right header button validates the form and sends an AddDepartmentData request
 * through AddDepartmentCotrol, with this activity as both listeners. On success the new department
 * is inserted into the local tables, the organisation data is rebuilt, and a dialog lets the user
 * finish or add another.
 */
package cn.calnotra.activity.operateorg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.adddepartment.AddDepartmentCotrol;
import cn.calnotra.lib.httpinterface.adddepartment.AddDepartmentData;
import cn.calnotra.lib.httpinterface.adddepartment.AddDepartmentParser;
import cn.calnotra.lib.httpinterface.adddepartment.AddDepartmentResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.KeyBoardUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.RemarkSortNumPopup;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AddDepartmentActivity extends SimbaHeaderActivity implements
		ActivityProxy, OnErrorListener, OnSuccessListener
{
	ActivityHelper helper;

	/**
	 * Intent extra key for the parent department id. When it is absent the id defaults to 0, which
	 * is treated as the company itself.
	 */
	public static final String NAME_bundle = "name_bundle";

	/** 子部门名称 */
	EditText edit_subdepartName;

	/** 编号需要转化 --》 部门排序 */
	EditText edit_number;

	/** 开启排序编号的popup */
	ImageView iv_showPop;

	/** 跳转 */
	LinearLayout tv_tochoose;

	/** 页面上显示的部门名称 */
	TextView tv_departName;

	/** 弹出排序号时的mAchor */
	View view_mAnchor;

	/** 得到部门id */
	int parentDepid = 0;
	
	/** 得到公司id */
	int comanyid = 0;

	/** 请求接口 */
	AddDepartmentCotrol control;

	/** 返回参数 */
	AddDepartmentParser parser;

	/** 请求参数 */
	AddDepartmentData data;

	/**
	 * Set only in onSuccess. It supplies the id the server gave the new department.
	 */
	AddDepartmentResponeModel model;
	
	/** 公司表 */
	CompanyBean cbean;

	/**
	 * Request code for the parent chooser. onActivityResult does not compare against it; any
	 * returned intent carrying data updates the parent.
	 */
	public static final int REQUEST_CODE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddepartment);
		helper = new ActivityHelper(this.getActivity());
		// The parent id must be read before initComponentValue, because that method uses it to
		// choose which name to display.
		parentDepid = getIntent().getIntExtra(NAME_bundle, 0);
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}

	/** 初始化组件 */
	@Override
	protected void initComponent()
	{
		super.initComponent();
		tv_departName = (TextView) findViewById(R.id.adddepartment_tv_departName);
		tv_tochoose = (LinearLayout) findViewById(R.id.adddepartment_ll_tochoose);
		iv_showPop = (ImageView) findViewById(R.id.adddepartment_iv_showSortNumpop);
		view_mAnchor = findViewById(R.id.view_mAnchor);
		edit_subdepartName = (EditText) findViewById(R.id.adddepartment_edit_subdepartName);
		edit_number = (EditText) findViewById(R.id.adddepartment_edit_number);

	}

	/** 初始化标题 */
	private void initTitle()
	{
		mTitleText.setText(R.string.add_depart);
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setText(getString(R.string.finish));
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setTextColor(getResources().getColor(R.color.common_tv_blue));
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		/** 初始化上级部门——>parentDepid为0时，说明是要在配置的公司下新建部门，这个公司得是从公司表中去拿 */
		cbean = DaoFactory.getInstance().getCompanyDao().search();
		comanyid = cbean.id;
		// With company id 5, a parent of 0 or 5 shows the company name, while a parent of 12 shows
		// department 12's name from the department table.
		if (parentDepid ==0 || parentDepid == comanyid)
		{
			tv_departName.setText(cbean.name);
		} else
		{
			DepartBean bean = DaoFactory.getInstance().getDepartDao()
					.searchDepart(parentDepid);
			tv_departName.setText(bean.departName);
		}
	}

	/** 初始化事件 */
	@Override
	protected void initEvent()
	{
		super.initEvent();
		tv_tochoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 跳转到选择部门的页面，需要有返回值
				ActivityUtil
						.toChooseDepartmentActivityForResult(
								AddDepartmentActivity.this, REQUEST_CODE);
			}
		});

		iv_showPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				RemarkSortNumPopup pop = new RemarkSortNumPopup(view_mAnchor);
				pop.show(0);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the keyboard tied to the name field whenever the screen pauses, for example when
		// the chooser opens.
		KeyBoardUtil.hideSoftInput(edit_subdepartName);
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

		// 组织为新建部门填充参数，请求接口
		requestAdddepartment();

	}

	/**
	 * 目标页面返回之后，更新数据操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A chooser that closes without setting a result returns null data, and the current parent
		// is kept.
		if (data != null)
		{
			// A missing extra gives 0, so the parent falls back to the company. The label is then
			// refreshed from the new id.
			parentDepid = data.getIntExtra("name_checkid", 0);
			initComponentValue();
		}
	}

	/**
	 * 这里请求完接口之后，本地需要刷新部门表
	 */
	@Override
	public void onSuccess(Object result, Response response)
	{
		// Closes the progress layer opened in requestAdddepartment before either branch runs.
		getHelper().closeProgressLayer();

		// The parser's flag decides the outcome, and the result is cast only when it reports
		// success.
		if (parser.isSuccess())
		{
			model = (AddDepartmentResponeModel) result;

			// 先插入部门表 再插入部门关系表 再重新构造用户组织架构
			DepartBean depart = new DepartBean();
			depart.departId = this.model.getNewDeptId();
			// The name is read again from the field and trimmed the same way as in the request, so
			// the local row matches what was sent.
			depart.departName = TextUtil.formatDelteSpaceLeftAndRight(edit_subdepartName.getText().toString());
			depart.parentDepartId = parentDepid;
			DaoFactory.getInstance().getDepartDao().insert(depart);

			List<DepartRelationBean> list = new ArrayList<DepartRelationBean>();
			// 这里传递空的参数，是为了调用部门关系表的方法
			DaoFactory.getInstance().getDepartRelationDao().inserts(list);

			// 重新构建本地数据
			SimbaHeaderOrgActivity.reBuildOrgLocaldata();
			// 弹窗提示 添加部门成功
			DialogToolOrg.createDialogAddDepartSuccess(AddDepartmentActivity.this, depart.departName, new DialogToolOrg.CreateDepartSucceeListener()
			{
				@Override
				public void onToMainActivity()
				{
					finish();
				}
				@Override
				public void reAddDepart()
				{
					// 1--->清空 子部门名称  number编号
					edit_subdepartName.setText("");
					edit_number.setText("");
					// 2--->重新给部门名称赋值
					initComponentValue();
					edit_subdepartName.requestFocus();
				}
			});
		} else
		{
			// Maps the server error code from the parser to a display string.
			ToastUtils.display(AddDepartmentActivity.this,EosToastStringTool.getToastString(
					getActivity(),parser.getErrCode()));
		}

	}

	@Override
	public void onError(Ajax ajax, Response response)
	{
		getHelper().closeProgressLayer();
		ToastUtils.display(getActivity(), R.string.network_error);
	}

	/** 获取帮助类 */
	@Override
	public ActivityHelper getHelper()
	{
		return helper;
	}

	/** 获取当前页面 */
	@Override
	public Activity getActivity()
	{
		return this;
	}

	/** 请求新建部门接口 */
	private void requestAdddepartment()
	{
		data = new AddDepartmentData();
		data.setDepName(TextUtil.formatDelteSpaceLeftAndRight(edit_subdepartName.getText().toString()));
		// The sort order is optional; an empty field leaves it unset. "07" is sent as 7, while
		// "abc" or a value beyond int range raises NumberFormatException and stops before any
		// request.
		String order = TextUtil.formatDelteSpaceLeftAndRight(edit_number.getEditableText().toString());
		if (!order.equals(""))
		{
			try
			{
				data.setDepOrder(Integer.valueOf(order));
			} catch (NumberFormatException e)
			{
				ToastUtils.display(getActivity(), "排序编号格式不正确");
				edit_number.requestFocus();
				return;
			}
		}
		// The synopsis is always sent empty.
		data.setDepSynopsis("");
		data.setParentDepId(parentDepid);
		data.setToken(AotImCom.getInstance().getToken());
		// 判断 名称
		if (data.getDepName().equals(""))
		{
			ToastUtils.display(getActivity(),R.string.departname_not_is_empty);
			edit_subdepartName.requestFocus();
			return;
		}
		// The control is created on the first request and reused afterwards.
		if (control == null)
			control = new AddDepartmentCotrol(this);
		// The progress layer shown here is closed in onSuccess or onError.
		this.getHelper().showProgressLayer();
		// Each request gets a new parser, and onSuccess reads the success flag and error code from
		// it.
		parser = new AddDepartmentParser();
		control.getAddDepData(0, data, parser, this, this);
	}
}
