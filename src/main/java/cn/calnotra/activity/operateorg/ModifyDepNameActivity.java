/*
 * Renames one department. The caller passes the department id and current name as intent extras,
 * and the edit box is prefilled with that name. The right header button closes the screen when the
 * trimmed text equals the old name, and otherwise sends the edit through ModifyDepartmentCotrol.
 * On a successful reply the stored department row is renamed and the local org data rebuilt before
 * the screen closes. Both callbacks close the progress layer.
 */
package cn.calnotra.activity.operateorg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.CommonResponseModel;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.modifydepartment.EditNameDepartmentData;
import cn.calnotra.lib.httpinterface.modifydepartment.ModifyDepartmentCotrol;
import cn.calnotra.lib.httpinterface.modifydepartment.ModifyDepartmentParser;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * 修改部门名称
 */
public class ModifyDepNameActivity extends SimbaHeaderOrgActivity {

	/**
	 * Callers must put the department id and current name into the intent under these two keys.
	 */
	public static final String NAME_EXTRA_depid = "depid";
	public static final String NAME_EXTRA_depname = "depname";

	
	EditText ed_newName;
	
	ModifyDepartmentCotrol control;
	ModifyDepartmentParser parser;
	
	EditNameDepartmentData data;
	CommonResponseModel model;
	
	
	int depId;	//部门id
	String depName;	//部门名称
	
	String newName;	//新名称
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifydep_name);
		
		initComponent();
		
		// Runs before initComponentValue, which prefills the box from depName.
		initIntentData();
		initTitle();
		initComponentValue();
		
		initEvent();
	}
	private void initIntentData(){
		Intent it = getIntent();
		// Falls back to 0 when the caller supplied no id.
		this.depId = it.getIntExtra(NAME_EXTRA_depid, 0);
		this.depName = it.getStringExtra(NAME_EXTRA_depname);
	}
	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		
		ed_newName = (EditText) findViewById(R.id.modifydepname_edittext);
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		// A null or empty name leaves the box blank. Otherwise the cursor is placed after the last
		// character, so "Sales" puts it at position 5.
		if(depName!=null && depName.length()>0){
			ed_newName.setText(depName);
			ed_newName.setSelection(depName.length());
		}
	}

	private void initTitle() {
		mTitleText.setText("修改名称");
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setTextColor(getResources().getColor(R.color.common_tv_blue));
		mRightBtn.setPadding(5, 5, 5, 5);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
	}
	@Override
	protected void onRightBtnClick() {
		
		// Kept in a field because onSuccess writes this exact value into the local department row.
		newName = TextUtil.formatDelteSpaceLeftAndRight(ed_newName.getText().toString());
		
		// An unchanged name closes the screen without a request. When no name was passed, any
		// text, even an empty one, goes on to requestEditName.
		if(depName!=null && depName.equals(newName)){
			//名称没有改变 直接返回
			onBackPressed();
		}
		else{
			requestEditName();
		}
	}
	
	@Override
	public void onSuccess(Object v, Response response) {
		super.onSuccess(v, response);
		
		getHelper().closeProgressLayer();
		if(parser.isSuccess()){
			model = (CommonResponseModel) v;
			
			// The department with depId must exist locally, since the result is used without a
			// null check.
			DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(depId);
			depart.departName = newName;	//修改
			DaoFactory.getInstance().getDepartDao().update(depart);

			//重新构造
			SimbaHeaderOrgActivity.reBuildOrgLocaldata();	
			
			ToastUtils.display(this, "修改成功");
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
		ToastUtils.display(this, "网络失败");
	}
	
	//编辑部门名称
	private void requestEditName(){
		if(control ==null){
			control = new ModifyDepartmentCotrol(this);
		}
		parser = new ModifyDepartmentParser();
		// An empty name shows a toast and sends nothing, so no progress layer is shown that a
		// callback would have to close.
		if(newName.equals("")){
			ToastUtils.display(this, "部门名称不能为空");
		}
		else{
			getHelper().showProgressLayer();
			data = new EditNameDepartmentData(AotImCom.getInstance().getToken(),
					this.depId,this.newName);
			// The request carries the login token from AotImCom together with the department id
			// and the new name.
			control.getEditDepNameData(0, data, parser, this, this);
		}
	}
	
	
}
