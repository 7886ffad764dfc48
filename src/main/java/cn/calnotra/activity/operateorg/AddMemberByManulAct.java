/*
 * Runs a screen that either adds a member to the organization or edits an existing one, depending
 * on whether a non-zero user id came in the launching Intent; in edit mode it can also delete the
 * member or reset their password. onCreate loads the company record, reads the Intent, fills the
 * form, sets the title and wires the listeners, in that order, because each later step reads state
 * the earlier one set. Each request copies the form into a data object, validates it, shows a
 * progress layer and sends it with an ajax id. onSuccess switches on that id, checks the parser
 * stored for that request, then writes the result into the local DAOs and cache, rebuilds the org
 * data and goes back. The fields depid, depidOld, sex and the parser fields are shared between the
 * form, the requests and the response handlers.
 */
package cn.calnotra.activity.operateorg;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.dialog.SelectDateDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneCotrol;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneData;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneParser;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneResponseModel;
import cn.calnotra.lib.httpinterface.modifymember.DeleteMemberData;
import cn.calnotra.lib.httpinterface.modifymember.DeleteMemberParser;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberCotrol;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberData;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberParser;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberResponseModel;
import cn.calnotra.lib.httpinterface.modifymember.ResetMemberPwdData;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.RemarkSortNumPopup;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

//添加 或 修改成员
public class AddMemberByManulAct extends SimbaHeaderOrgActivity implements DialogToolOrg.OnClickResetPwdOkListener, DialogToolOrg.OnClickDeleteMemberOkListener
{
	/**
	 * Intent extra keys: the department the screen opens in and the member's user id; an absent or
	 * zero user id puts the screen in add mode.
	 */
	public static final String NAME_DEPID = "name_depid";
	public static final String NAME_USERID = "name_simbaid";
	
	/**
	 * depid is the target department and changes when a department is picked in onActivityResult;
	 * depidOld keeps the starting id, so edit sends both old and new, and delete and the relation
	 * update use the old one.
	 */
	int depid=0;//新的部门ID
	int depidOld=0;//以前的部门ID
	String depName="";
	
	private final int SEX_MAN = 1;
	private final int SEX_WOMAN = 2;
	/**
	 * 1 shows 男 and 2 shows 女; the label's click listener toggles it, and the value is sent with
	 * both add and edit requests.
	 */
	int sex = 1;
	
	View view_mAnchor;
	View view_mAnchorForLogin;
	
	TextView tv_depName;
	ImageView iv_showLoginPop;
	ImageView iv_showSortNumPop;
	
	TextView tv_phoneOrLoginName;
	EditText edit_name;
	EditText edit_phoneOrLoginName;
	EditText edit_mobile;
	EditText edit_officetel;
	EditText edit_hometel;
	EditText edit_sortNo;
	EditText edit_email;
	TextView edit_birthday;
	
	Button btn_delete;
	Button btn_resetpwd;
	View ll_modify;

	/**
	 * companyBean is loaded in onCreate before initIntentData reads its id and name; userinfoBean
	 * is only set in edit mode.
	 */
	CompanyBean companyBean;
	UserInfoBean userinfoBean;
	
	//添加一个成员
	AddMemberOneCotrol control;
	AddMemberOneData data;
	AddMemberOneResponseModel model;
	AddMemberOneParser parser;
	
	//修改此成员 或 删除此成员
	ModifyMemberCotrol modifyControl;
	ModifyMemberData editData;
	DeleteMemberData deleteData;
	ResetMemberPwdData resetData;
	ModifyMemberResponseModel modifyModel;
	ModifyMemberParser editParser;
	DeleteMemberParser deleteParser;
	
	/**
	 * Each request passes one of these ids, and onSuccess uses response.getAjax().getId() to route
	 * the reply, so the four values must stay distinct.
	 */
	public final int AJAXid_add = 0;//添加
	public final int AJAXid_delete = 1;//删除
	public final int AJAXid_modify = 2;//修改
	public final int AJAXid_resetPwd = 3;//重置密码
	TextView tv_sex;
	LinearLayout tv_tochoose;
	
	int userid=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemberbymanul);
		
		// Must run before initIntentData, which reads companyBean.id and companyBean.name.
		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		
		initIntentData();
		initComponent();
		initComponentValue();
		initTitle();
		initEvent();
	}
	
	private void initIntentData()
	{
		Intent intent = getIntent();
		depid = intent.getIntExtra(NAME_DEPID, 0);
		depidOld = depid;
		userid = intent.getIntExtra(NAME_USERID, 0);
		
		// In add mode userinfoBean stays null; everything that reads it (delete, reset password,
		// edit, the form fill) runs only when userid is non-zero.
		if(userid!=0)
		{
			userinfoBean = DaoFactory.getInstance().getUnitUserInfoDao().searchByUserId(userid);
		}
		
		// A depid of 0, or one equal to the company id, means the company root, so the company
		// name is shown; for example, depid=0 gives companyBean.name, and any other id is looked
		// up as a department.
		if(depid!=0&&depid!=companyBean.id)
		{
			DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
			depName = departBean.departName;
		}else{
			depName = companyBean.name;
		}
	}
	
	private void initTitle()
	{
		// The same userid test picks the title and the right-button text; onRightBtnClick uses
		// that test again to pick the request.
		if(userid!=0){
			mTitleText.setText("修改成员");
			mRightBtn.setText("保存");
		}else{
			mTitleText.setText("添加成员");
			mRightBtn.setText("完成");
		}
		
		mTitleText.setTextColor(getResources().getColor(R.color.black));
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		
		tv_depName = (TextView) findViewById(R.id.addmemberbymanul_tv_nameOfDepart);
		tv_tochoose = (LinearLayout) findViewById(R.id.addmemberbymanul_tv_tochoose);
		tv_sex = (TextView) findViewById(R.id.addmemberbymanul_tv_sex);
		tv_phoneOrLoginName = (TextView) findViewById(R.id.addmemberbymanul_tv_phoneOrLoginName);
		edit_name = (EditText) findViewById(R.id.addmemberbymanul_edit_nameOfMember);
		edit_phoneOrLoginName = (EditText) findViewById(R.id.addmemberbymanul_edit_phoneOrLoginName);
		iv_showLoginPop = (ImageView) findViewById(R.id.addmemberbymanul_iv_showLoginPopup);
		edit_sortNo = (EditText) findViewById(R.id.addmemberbymanul_edit_sortNo);
		edit_email = (EditText) findViewById(R.id.addmemberbymanul_edit_email);
		edit_birthday = (TextView) findViewById(R.id.addmemberbymanul_tv_birthday);
		edit_mobile = (EditText) findViewById(R.id.addmemberbymanul_edit_mobile);
		edit_officetel = (EditText) findViewById(R.id.addmemberbymanul_edit_officetel);
		edit_hometel = (EditText) findViewById(R.id.addmemberbymanul_edit_hometel);
		iv_showSortNumPop = (ImageView) findViewById(R.id.addmemberbymanul_iv_showSortNumpop);
		view_mAnchor = findViewById(R.id.view_mAnchor);
		view_mAnchorForLogin = findViewById(R.id.addmemberbymanul_tv_achorForLogin);
		
		btn_delete = (Button) findViewById(R.id.addmemberbymanul_btn_delete);
		btn_resetpwd = (Button) findViewById(R.id.addmemberbymanul_btn_resetpwd);
		ll_modify = findViewById(R.id.addmemberbymanul_ll_modify);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		tv_depName.setText(depName);
		
		if(userid!=0)
		{
			// The field sex, which is what gets sent, starts from the member's value and also
			// sets the label.
			sex = userinfoBean.sex;
			
			// Any value other than 1 shows 女, while sex keeps the raw stored value until the label
			// is tapped.
			if(sex==1)
			{
				tv_sex.setText("男");
			}else{
				tv_sex.setText("女");
			}
			
			edit_name.setText(userinfoBean.getUnitNickName());
			if(!TextUtil.isEmpty(userinfoBean.loginName)){
				edit_phoneOrLoginName.setText(userinfoBean.loginName);
			}else{
				//无登录名，默认将手机号作为登录名
				edit_phoneOrLoginName.setText(userinfoBean.mobile);
			}
			edit_mobile.setText(userinfoBean.mobile);
			// The relation row is found by depid and userid; at this point depid still equals
			// depidOld. Its order fills the sort-number field.
			DepartRelationBean relationBean = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(depid, userid);
			edit_sortNo.setText(""+relationBean.order);
			edit_email.setText(userinfoBean.getEmail());
			edit_birthday.setText(userinfoBean.birthday);
			edit_officetel.setText(userinfoBean.workPhone);
			edit_hometel.setText(userinfoBean.homePhone);

			btn_delete.setVisibility(View.VISIBLE);
			btn_resetpwd.setVisibility(View.VISIBLE);
			
			//修改成员时显示账号，输入法变成英文输入
			tv_phoneOrLoginName.setText("账号");
			// Edit mode labels the field as the account and takes plain text, while add mode
			// labels it as the phone number and uses phone input, because in add mode the one
			// field becomes both login name and mobile.
			edit_phoneOrLoginName.setInputType(InputType.TYPE_CLASS_TEXT);
			
		}else
		{
			//添加时账号等于手机号
			tv_phoneOrLoginName.setText("手机号");
			edit_phoneOrLoginName.setInputType(InputType.TYPE_CLASS_PHONE);
			
			ll_modify.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		tv_tochoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the department chooser with request code 0; the chosen id comes back
				// through onActivityResult.
				ActivityUtil.toChooseDepartmentActivityForResult(AddMemberByManulAct.this, 0);
			}
		});
		
		tv_sex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between 1 and 2; any value other than 1 becomes 1.
				if(sex==1)
				{
					sex = 2;
					tv_sex.setText("女");
				}else{
					sex = 1;
					tv_sex.setText("男");
				}
			}
		});
		
		iv_showSortNumPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both popups are anchored to placeholder views from the layout; this one uses the
				// popup's default text, and the login one passes its own hint.
				RemarkSortNumPopup sortNumPopup1 = new RemarkSortNumPopup(view_mAnchor);
				sortNumPopup1.show(0);
			}
		});
		
		iv_showLoginPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemarkSortNumPopup sortNumPopup2 = new RemarkSortNumPopup(view_mAnchorForLogin,"手机号码@登录后缀(将作为该成员的登录账号)");
				sortNumPopup2.show(0);
			}
		});
		
		edit_birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBirthDay();
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long cUserId = GlobalVarData.getInstance().getCurrentUserId();
				// Compares the logged-in user's id with the member's; a match is refused with a
				// toast. Otherwise the confirm dialog calls back deleteMember on this activity.
				if(cUserId==userinfoBean.userid)
				{
					ToastUtils.display(AddMemberByManulAct.this, "系统默认管理员不能被删除");
				}else
				{
					DialogToolOrg.createDialogDeleteMember(getActivity(),AddMemberByManulAct.this,userinfoBean.getUnitNickName());
				}
			}
		});
		
		btn_resetpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On confirmation the dialog calls resetPwd with the new password.
				DialogToolOrg.createDialogResetPwd(getActivity(),AddMemberByManulAct.this);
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
		// The same userid test as in initTitle: non-zero edits, zero adds.
		if(userid!=0)
		{
			requestEditMember();
		}else
		{
			requestAddMemberOne();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Neither requestCode nor resultCode is checked; any non-null Intent replaces depid with
		// its "name_checkid" extra, defaulting to 0, which shows the company root. depidOld is
		// left as it was.
		if(intent!=null)
		{
			depid = intent.getIntExtra("name_checkid", 0);
			if(depid!=0&&depid!=companyBean.id)
			{
				DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
				depName = departBean.departName;
			}else{
				depName = companyBean.name;
			}
			tv_depName.setText(depName);
		}
	}
	
	@Override
	public void onError(Ajax ajax, Response response) {
		super.onError(ajax, response);
		// The progress layer opened by every request is closed on both the failure and success
		// paths.
		getHelper().closeProgressLayer();
		
		ToastUtils.display(this,"网络失败");
	}
	@Override
	public void onSuccess(Object v, Response response) {
		super.onSuccess(v, response);
		getHelper().closeProgressLayer();
		
		// Each case checks the parser field that the matching request method assigned just before
		// sending, so a reply's parser and model must belong to the request that produced it.
		switch(response.getAjax().getId())
		{
		case AJAXid_add:
			if(parser.isSuccess())
			{
				model = (AddMemberOneResponseModel) v;
				handleSuccessAdd();
			}else{
				ToastUtils.display(this,EosToastStringTool.getToastString(this,parser.getErrCode()));
			}
			break;
		case AJAXid_delete:
			if(deleteParser.isSuccess())
			{
				modifyModel = (ModifyMemberResponseModel) v;
				handlerSuccessDelete();
			}else{
				ToastUtils.display(this,EosToastStringTool.getToastString(this,deleteParser.getErrCode()));
			}
			break;
		case AJAXid_modify:
			if(editParser.isSuccess())
			{
				modifyModel = (ModifyMemberResponseModel) v;
				handlerSuccessEdit();
			}else{
				ToastUtils.display(this,EosToastStringTool.getToastString(this,editParser.getErrCode()));
			}
			break;
		// Password reset stores its ModifyMemberParser in editParser, so this case checks
		// editParser too.
		case AJAXid_resetPwd:
			if(editParser.isSuccess())
			{
				ToastUtils.display(this,"重置成功");
			}else{
				ToastUtils.display(this,EosToastStringTool.getToastString(this,editParser.getErrCode()));
			}
			break;
		default:
			break;
		}
	}

	//添加
	private void buildPartOfAddDataFromEdit()
	{
		data = new AddMemberOneData();
		// In add mode the phone/login field fills both login name and mobile; edit_mobile is not
		// read here.
		data.setLoginName(TextUtil.formatDelteSpaceLeftAndRight(edit_phoneOrLoginName.getEditableText().toString()));
		data.setMobile(TextUtil.formatDelteSpaceLeftAndRight(edit_phoneOrLoginName.getEditableText().toString()));
		data.setUserName(TextUtil.formatDelteSpaceLeftAndRight(edit_name.getEditableText().toString()));
		String sortNo = edit_sortNo.getEditableText().toString();
		// Sort number is set only when the text parses to a value from 1 to 998; for example "5"
		// is set, while "0", "999" or "abc" leave sortNo unset on the data object.
		try{ int n = Integer.parseInt(sortNo); if(n>0&&n<999) data.setSortNo(n); }catch(NumberFormatException e){}//1~998
		data.setEmail(TextUtil.formatDelteSpaceLeftAndRight(edit_email.getEditableText().toString()));
		// The empty string plus the label's CharSequence makes a String even when no date has been
		// picked.
		data.setBirthday(TextUtil.formatDelteSpaceLeftAndRight(""+edit_birthday.getText()));
		data.setOfficePhone(TextUtil.formatDelteSpaceLeftAndRight(edit_officetel.getEditableText().toString()));
		data.setHomePhone(TextUtil.formatDelteSpaceLeftAndRight(edit_hometel.getEditableText().toString()));
	}
	
	//修改
	private void buildPartOfEditDataFromEdit()
	{
		editData = new ModifyMemberData();
		editData.setLoginName(TextUtil.formatDelteSpaceLeftAndRight(edit_phoneOrLoginName.getEditableText().toString()));
		// Unlike add, edit reads mobile from its own field, separate from the login name.
		editData.setMobile(TextUtil.formatDelteSpaceLeftAndRight(edit_mobile.getEditableText().toString()));
		editData.setUserName(TextUtil.formatDelteSpaceLeftAndRight(edit_name.getEditableText().toString()));
		String sortNo = edit_sortNo.getEditableText().toString();
		try{ int n = Integer.parseInt(sortNo); if(n>0&&n<999) editData.setSortNo(n); }catch(NumberFormatException e){}//1~998
		editData.setEmail(TextUtil.formatDelteSpaceLeftAndRight(edit_email.getEditableText().toString()));
		editData.setBirthday(TextUtil.formatDelteSpaceLeftAndRight(""+edit_birthday.getText()));
		editData.setOfficePhone(TextUtil.formatDelteSpaceLeftAndRight(edit_officetel.getEditableText().toString()));
		editData.setHomePhone(TextUtil.formatDelteSpaceLeftAndRight(edit_hometel.getEditableText().toString()));
	}
	
	//请求添加
	private void requestAddMemberOne() {
		buildPartOfAddDataFromEdit();
		
		// Token, department and sex are not in the text fields, so they are set after the form is
		// copied.
		data.setToken(AotImCom.getInstance().getToken());
		data.setDeptId(depid);
		data.setSex(sex);
		
		// Checks go in order: name, then mobile, then email format only when an email was entered;
		// the first failure shows a toast and returns before anything is sent.
		if(data.getUserName().equals("")){
			ToastUtils.display(this, "姓名不能为空");
			return;
		}else if(data.getMobile().equals("")){
			ToastUtils.display(this, "手机号不能为空");
			return;
		}else if(!(data.getEmail() == null || data.getEmail().equals("")) && !RegexUtils.checkEmail(data.getEmail())){
			ToastUtils.display(this, getResources().getString(R.string.eos_318));
			return;
		}
		
		// The control is created once and reused; a new parser is made for each request so
		// isSuccess and getErrCode reflect only that reply.
		if(control==null)
		{
			control = new AddMemberOneCotrol(this);
		}
		
		parser = new AddMemberOneParser();
		
		getHelper().showProgressLayer();
		control.getAddMemberOneData(AJAXid_add, data, parser, this, AddMemberByManulAct.this);
	}
	
	//处理最终请求数据成功
	private void handleSuccessAdd(){
		// Reads the name from the same data object that was sent, since the reply model is only
		// used for the ids below.
		ToastUtils.displayTimeLong(AddMemberByManulAct.this, "已经成功邀请["+data.getUserName()+"]进入本组织");
		
		//保存数据到数据库
		UserInfoBean userInfo = new UserInfoBean();
		String simbaId = model.getAccNbr();
		
		userInfo.departId = data.getDeptId();
		// simbaId and userid are taken from the reply only when the account number is numeric;
		// otherwise the new UserInfoBean keeps its default ids.
		if(RegexUtils.isNumeric(simbaId))
		{
			userInfo.simbaId = Integer.valueOf(simbaId);
			userInfo.userid = Integer.valueOf(model.getInnerId());
			
		}
		userInfo.loginName = data.getLoginName();
		userInfo.setNickName( data.getUserName());
		userInfo.mobile = data.getMobile();
		userInfo.sex = data.getSex();
		userInfo.email = data.getEmail();
		userInfo.birthday = data.getBirthday();
		userInfo.workPhone = data.getOfficePhone();
		userInfo.homePhone = data.getHomePhone();
		userInfo.pinyin = PinYinHelper.getPinYin(data.getUserName());
		userInfo.pinyin2 = PinYinHelper.getPinYinFirst(data.getUserName());
		
		// The same bean is inserted through both the unit user DAO and the user DAO.
		DaoFactory.getInstance().getUnitUserInfoDao().insert(userInfo);
		DaoFactory.getInstance().getUserInfoDao().insert(userInfo);
		
		//member_depart relation表
		List<DepartRelationBean> list = new ArrayList<DepartRelationBean>();
		DepartRelationBean relationBean = new DepartRelationBean();
	
		// The relation links the new userid to the current depid with the sort number that was
		// sent.
		relationBean.companyid = DaoFactory.getInstance().getCompanyDao().search().enter_id;
		relationBean.departId = depid;
		relationBean.order = data.getSortNo();
		relationBean.userid = userInfo.userid;
		list.add(relationBean);
		DaoFactory.getInstance().getDepartRelationDao().inserts(list);
		
		//重建组织架构，刷新树结构中的部门列表数据及成员的顺序
		SimbaHeaderOrgActivity.reBuildOrgLocaldata();

		//回退
		this.onBackPressed();
	}
	
	//日期选择
	public void setBirthDay()
	{
		String selectDate = GlobalVarData.getInstance().getCurrentUser().birthday;
		SelectDateDialog dlg_selectdate = new  SelectDateDialog(this, selectDate, R.style.Style_Self_Info_Dlg);
		dlg_selectdate.setOnAfterDismissListener(new SelectDateDialog.OnDlgBirthDismissListener() {
			
			@Override
			public void getDate(int iYear, int iMonth, int iDay) {
				// Builds the date as year-month-day with no zero padding; for example 1990, 5, 3
				// becomes "1990-5-3".
				edit_birthday.setText(iYear+"-"+iMonth+"-"+iDay);
			}
		});
		dlg_selectdate.show();
	}
	
	//请求修改
	private void requestEditMember()
	{
		buildPartOfEditDataFromEdit();
		
		// The member is identified to the server by simbaId as a string.
		editData.setAccNbr(""+userinfoBean.simbaId);
		
		editData.setToken(AotImCom.getInstance().getToken());
		// The old department is sent as deptId and the chosen one as targetDeptId; if no
		// department was picked they are equal.
		editData.setDeptId(depidOld);
		editData.setTargetDeptId(depid);
		editData.setSex(sex);
		
		// Same checks as add, plus a required login name, since in edit mode the account and the
		// mobile are separate fields.
		if(editData.getUserName().equals("")){
			ToastUtils.display(this, "姓名不能为空");
			return;
		}else if(editData.getLoginName().equals("")){
			ToastUtils.display(this, "账号不能为空");
			return;
		}else if(editData.getMobile().equals("")){
			ToastUtils.display(this, "手机号不能为空");
			return;
		}else if(!(editData.getEmail() == null || editData.getEmail().equals("")) && !RegexUtils.checkEmail(editData.getEmail())){
			ToastUtils.display(this, getResources().getString(R.string.eos_318));
			return;
		}
		
		if(modifyControl==null)
		{
			modifyControl = new ModifyMemberCotrol(this);
		}
		
		editParser = new ModifyMemberParser();
		
		getHelper().showProgressLayer();
		modifyControl.getModifyMemberData(AJAXid_modify, editData, editParser, this, AddMemberByManulAct.this);
	}
	
	//请求删除
	private void requestDeleteMember(){
		deleteData = new DeleteMemberData();
		// Deletion targets the member in depidOld, the department the screen was opened in.
		deleteData.setAccNbr(userinfoBean.simbaId+"");
		deleteData.setDeptId(depidOld);
		deleteData.setToken(AotImCom.getInstance().getToken());
		
		if(modifyControl == null){
			modifyControl = new ModifyMemberCotrol(this);
		}
		
		deleteParser = new DeleteMemberParser();
		
		getHelper().showProgressLayer();
		modifyControl.getDeleteMemberData(AJAXid_delete, deleteData, deleteParser, this, AddMemberByManulAct.this);
	}
	
	//处理删除 回退
	private void handlerSuccessDelete(){
		ToastUtils.displayTimeLong(AddMemberByManulAct.this, "删除成功");
		// The user is removed from the cache by the userid from the Intent before the org data is
		// rebuilt.
		UserCacheManager.getInstance().deleteUser(userid);
		
		//重建组织架构，刷新树结构中的部门列表数据及成员的顺序
		SimbaHeaderOrgActivity.reBuildOrgLocaldata();
		
		//回退
		this.onBackPressed();
	}
	
	//处理修改 回退
	private void handlerSuccessEdit(){
		ToastUtils.displayTimeLong(AddMemberByManulAct.this, "修改成功");
		
		// The bean is rebuilt from what was sent, keeping the stored simbaId and userid so the DAO
		// updates hit the same member.
		UserInfoBean userInfo = new UserInfoBean();
		
		userInfo.departId = editData.getTargetDeptId();//模拟成员表中的DepartId
		userInfo.simbaId = userinfoBean.simbaId;
		userInfo.userid = userinfoBean.userid;
		userInfo.loginName = editData.getLoginName();
		userInfo.setNickName( editData.getUserName());
		userInfo.mobile = editData.getMobile();
		userInfo.sex = editData.getSex();
		userInfo.email = editData.getEmail();
		userInfo.birthday = editData.getBirthday();
		userInfo.workPhone = editData.getOfficePhone();
		userInfo.homePhone = editData.getHomePhone();
		userInfo.pinyin = PinYinHelper.getPinYin(editData.getUserName());
		userInfo.pinyin2 = PinYinHelper.getPinYinFirst(editData.getUserName());
		
		//member表
		DaoFactory.getInstance().getUnitUserInfoDao().update(userInfo);//UserInfoBean数据模型
		DaoFactory.getInstance().getUserInfoDao().update(userInfo);//UserInfoBean数据模型
		// 清除缓存中的对应数据
		UserCacheManager.getInstance().clearByUserid(userInfo.userid);
		
		//如果是登录用户，则把数据刷新到 全局变量GlobalVarData中
		long cUserId = GlobalVarData.getInstance().getCurrentUserId();
		// When the edited member is the logged-in user, the global current user is replaced with
		// the new bean.
		if(cUserId==userInfo.userid)
		{
			GlobalVarData.getInstance().setCurrentUser(userInfo);
		}
		
		//depart_relation表
		DepartRelationBean relationBean = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(depidOld, userid);
		if(relationBean!=null)
		{
			relationBean.departId = depid;
			relationBean.order = editData.getSortNo();
			
			// depidOld is passed with the bean, whose departId now holds the new department.
			DaoFactory.getInstance().getDepartRelationDao().updateDepartRelation(relationBean, depidOld);
		}

		//重建组织架构，刷新树结构中的部门列表数据及成员的顺序
		SimbaHeaderOrgActivity.reBuildOrgLocaldata();
		
		//回退
		this.onBackPressed();
	}
	
	//请求重置密码
	private void requestResetPwd(final String newPwd)
	{
		// Unlike the other requests, reset sends no department, only the account number, token and
		// new password.
		resetData = new ResetMemberPwdData();
		resetData.setAccNbr(userinfoBean.simbaId+"");
		resetData.setToken(AotImCom.getInstance().getToken());
		resetData.setPassword(newPwd);
		
		if(modifyControl == null){
			modifyControl = new ModifyMemberCotrol(this);
		}
		
		editParser = new ModifyMemberParser();
		
		getHelper().showProgressLayer();
		
		// Sent with AJAXid_resetPwd, so onSuccess routes the reply to the reset case, which reads
		// editParser.
		modifyControl.getResetMemberPwdData(AJAXid_resetPwd, resetData, editParser, this, this);
	}
	
	//点击确定重置密码
	@Override
	public void resetPwd(final String newPwd)
	{
		requestResetPwd(newPwd);
	}
	
	//删除确认
	@Override
	public void deleteMember()
	{
		requestDeleteMember();
	}
}
