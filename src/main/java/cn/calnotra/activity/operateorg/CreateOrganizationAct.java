/*
 * Lets the user edit the organization's full name, suffix, short name, contact person, phone and
 * email, and sends the changes to the server. onCreate finds the edit fields, fills them from the
 * company record returned by the company DAO's search(), and wires the suffix-help popup. Tapping
 * the right header button runs startRequest, which validates the fields through buildRequestData
 * and submits them through ModifyCompanyCotrol, with this activity as both success and error
 * listener. On a successful reply the values kept in requestData are copied into companyBean,
 * written back and the local org data rebuilt before the screen closes. The progress layer shown
 * before the request is closed in both callbacks.
 */
package cn.calnotra.activity.operateorg;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyCotrol;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyData;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyParser;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyResponeModel;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.RemarkLastNamePopup;
import cn.garvavan.activity.R;

/**
 * 修改组织信息页面
 */
public class CreateOrganizationAct extends SimbaHeaderOrgActivity{
    String tag = CreateOrganizationAct.class.getSimpleName();
	
	EditText edit_allname ;  //全称
	EditText edit_lastname ;	//后缀
	EditText edit_simplename ;  //简称
	EditText edit_contactMan ;	//联系人
	EditText edit_contactPhone;  //联系电话
	EditText edit_contactEmail ;  //联系邮箱
	ImageView iv_showRemark;  // 显示后缀说明按钮
	
	//挂载气泡的视图
	TextView view_mAnchor;
	
	
	/**
	 * control is created once and reused across taps, but parser is replaced for every request, so
	 * onSuccess reads the result of the latest request.
	 */
	ModifyCompanyCotrol control;
	ModifyCompanyParser parser;
	ModifyCompanyResponeModel responeModel;
	/**
	 * buildRequestData rebuilds this field on every call; onSuccess copies its values into the
	 * stored company record, so it has to hold what was sent.
	 */
	ModifyCompanyData requestData ;
	
	/**
	 * Loaded in initComponentValue and updated in place in onSuccess, so the DAO update writes
	 * back the same row that was shown.
	 */
	CompanyBean companyBean;//组织基础数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createorganizition);
		
		// The views must be found before initComponentValue fills them and initEvent attaches
		// listeners to them.
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		
		edit_allname = (EditText) findViewById(R.id.createOrg_tv_allnameOfOrg);
		edit_lastname = (EditText) findViewById(R.id.createOrg_tv_lastnameOfOrg);
		edit_simplename = (EditText) findViewById(R.id.createOrg_tv_simplenameOfOrg);
		edit_contactMan = (EditText) findViewById(R.id.createOrg_tv_contactMan);
		edit_contactPhone = (EditText) findViewById(R.id.createOrg_tv_contactPhone);
		edit_contactEmail = (EditText) findViewById(R.id.createOrg_tv_contactEmail);
		iv_showRemark = (ImageView) findViewById(R.id.createOrg_iv_showRemark);
		view_mAnchor = (TextView) findViewById(R.id.view_mAnchor);
	}

	private void initTitle() {
		mTitleText.setText("组织维护");
		mRightBtn.setText("完成");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setTextColor(getResources().getColor(R.color.common_tv_blue));
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// A company record must already be stored, because the fields below are read from it
		// without a null check.
		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		
		edit_allname.setText(companyBean.getName());
		edit_lastname.setText(companyBean.getDomain());
		edit_simplename.setText(companyBean.getShort_name());
		edit_contactMan.setText(companyBean.link_man);
		edit_contactPhone.setText(companyBean.tel_no);
		edit_contactEmail.setText(companyBean.email);
	}

	@Override
	protected void initEvent() {
		
		super.initEvent();
		iv_showRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RemarkLastNamePopup(view_mAnchor).show(0);
			}
		});
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
	}
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		//完成后请求
		startRequest();
	}
	private void startRequest(){
		// This local shadows the field; null means a check failed and its toast was already shown,
		// so nothing is sent.
		ModifyCompanyData requestData = buildRequestData();
		if(requestData!=null){
			if(control==null){
				control = new ModifyCompanyCotrol(this);
			}
			// Shown only when a request is actually sent, so each show is matched by the close in
			// onSuccess or onError.
			getHelper().showProgressLayer();
			parser = new ModifyCompanyParser();
			control.getData(0, requestData, parser, this, this);
		}
	}
	private ModifyCompanyData buildRequestData() {
		// The result stays null unless every check passes.
		ModifyCompanyData requestData = null;
		this.requestData = new ModifyCompanyData();
		// Every value is trimmed, so a field of only spaces counts as empty: "  " becomes "" and
		// fails its check.
		this.requestData.setEnterName(edit_allname.getEditableText().toString().trim());
		this.requestData.setShortName(edit_simplename.getEditableText().toString().trim());
		this.requestData.setToken(AotImCom.getInstance().getToken());
		this.requestData.setEmail(edit_contactEmail.getEditableText().toString().trim());
		this.requestData.setEnterDomain(edit_lastname.getEditableText().toString().trim());
		this.requestData.setIsSendSms(1);
		this.requestData.setLinkMan(edit_contactMan.getEditableText().toString().trim());
		this.requestData.setTelNo(edit_contactPhone.getEditableText().toString().trim());
		// Checks run in field order and only the first empty field is reported; with both name and
		// short name empty only "名称不能为空" appears.
		if(this.requestData.getEnterName().equals("")){
			ToastUtils.display(this, "名称不能为空");
		}
		else if(this.requestData.getShortName().equals("")){
			ToastUtils.display(this, "简称不能为空");
		}
		else if(this.requestData.getEnterDomain().equals("")){
			ToastUtils.display(this, "后缀不能为空");
		}
		else if(this.requestData.getLinkMan().equals("")){
			ToastUtils.display(this, "联系人不能为空");
		}
		else if(this.requestData.getTelNo().equals("")){
			ToastUtils.display(this, "联系电话不能为空");
		}
		else if(this.requestData.getEmail().equals("")){
			ToastUtils.display(this, "联系邮箱不能为空");
		}
		else{
			requestData = this.requestData;
		}
		return requestData;
	}
	@Override
	public void onSuccess(Object v, Response response) {
		super.onSuccess(v, response);
		
		getHelper().closeProgressLayer();
		// A reply reaching onSuccess is not enough: the parser decides whether the server accepted
		// the change. On failure its error code is mapped to toast text.
		if(parser.isSuccess()){
			ToastUtils.display(this, "修改成功");
			
			//本地更新
			if(companyBean!=null && requestData!=null){
				companyBean.domain = requestData.getEnterDomain();
				companyBean.name = requestData.getEnterName();
				companyBean.short_name = requestData.getShortName();
				companyBean.link_man = requestData.getLinkMan();
				companyBean.tel_no = requestData.getTelNo();
				companyBean.email = requestData.getEmail();
				
				DaoFactory.getInstance().getCompanyDao().update(companyBean);
				
				//重新构造
				SimbaHeaderOrgActivity.reBuildOrgLocaldata();
			}
			
			// The screen closes only on success; on failure it stays open so the user can correct
			// the input.
			onBackPressed();
		}
		else{
			ToastUtils.display(this, EosToastStringTool.getToastString(this, parser.getErrCode()));
		}
	}
	
	@Override
	public void onError(Ajax ajax, Response response) {
		super.onError(ajax, response);
		getHelper().closeProgressLayer();
		ToastUtils.display(this, "网络错误");
	}

}
