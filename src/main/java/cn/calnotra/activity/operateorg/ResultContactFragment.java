/*
 * Second step of adding members from the phone contacts: shows the contacts selected in the host
 * activity's chooseFrg, lets the user change the target department, and submits them to the
 * server. onCreate copies depid, depName and companyid from the host AddMemberByContactActivity,
 * and onStart rebuilds the selection from contacts marked selected==1 each time the fragment
 * starts. requestAddList builds the request and sends it through AddMemberListControl. onSuccess
 * stores the accepted users locally, then either shows a success dialog or, when fewer were
 * accepted than sent, passes the rejected contacts and the distinct failure codes to
 * AddMemberSomeFalseAct and finishes the host. ChooseAdapter draws listContactBean_choose rows
 * with contact photos.
 */
package cn.calnotra.activity.operateorg;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.UserInfoBean;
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
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListControl;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListData;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListParser;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListResponseModel;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示手机通讯录列表  供用户选择（二级菜单：展示所选择列表）
 */
public class ResultContactFragment extends Fragment implements ActivityProxy,OnErrorListener,OnSuccessListener {

	/**
	 * The host activity supplies the initial department and the full contact list, and is used as
	 * context for toasts, dialogs and new screens.
	 */
	AddMemberByContactActivity addMemberByContactAct;
	int depid;
	String depName;
	int companyid;
	
	/**
	 * Built over the host activity and returned by getHelper, which both callbacks and
	 * requestAddList use to show and close the progress layer.
	 */
	ActivityHelper helper;
	
	
	AddMemberListControl control;
	AddMemberListParser parser;
	AddMemberListData data;
	AddMemberListResponseModel model;
	
	
	View view_frag;
	
	
	RelativeLayout iv_chooseDep;
	ListView lv_chooselist;
	TextView tv_depName;	//部门名称
	
	//选择的通讯录
	List<ContactBean> listContactBean_choose = new ArrayList<ContactBean>();
	//被选列表 适配器
	ChooseAdapter chooseAdapter ;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment must be hosted by AddMemberByContactActivity; the cast fails for any other
		// host.
		addMemberByContactAct = (AddMemberByContactActivity) getActivity();
		this.depid = addMemberByContactAct.depid;
		this.depName = addMemberByContactAct.depName;
		this.companyid = addMemberByContactAct.companyid;
		
		// Created before the view exists so onStart can notify it. It must come after the host is
		// assigned, because ChooseAdapter reads the host's inflater when it is constructed.
		this.chooseAdapter = new ChooseAdapter();
		
		helper = new ActivityHelper(this.addMemberByContactAct);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view_frag = inflater.inflate(R.layout.frag_result_contact, container, false);
		
		initComponent(view_frag);
		initComponentValue();
		initEvent();
		return view_frag;
	}
	@Override
	public void onStart() {
		super.onStart();
		//重新加载 被选列表
		listContactBean_choose.clear();
		if(addMemberByContactAct.chooseFrg.allContacts != null){
			
			for(ContactBean cb : addMemberByContactAct.chooseFrg.allContacts){
				if(cb.selected==1){
					this.listContactBean_choose.add(cb);
				}
			}
		}
		this.chooseAdapter.notifyDataSetChanged();
	}
	private void initComponent(View view_frag) {
		tv_depName = (TextView) view_frag.findViewById(R.id.fragResultContact_tv_departName);
		iv_chooseDep = (RelativeLayout) view_frag.findViewById(R.id.fragResultContact_iv_chooseDep);
		lv_chooselist = (ListView) view_frag.findViewById(R.id.fragResultContact_lv_chooseList);
	}
	private void initComponentValue() {
		this.tv_depName.setText(depName);
		lv_chooselist.setAdapter(this.chooseAdapter);
	}
	private void initEvent() {
		this.iv_chooseDep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(addMemberByContactAct,ChooseDepartmentAct.class);
				// Started from the fragment so its result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result is taken regardless of resultCode, and a missing "name_checkid"
		// gives 0.
		if(data != null){
			//获取选中的部门id 和 部门名称
			this.depid = data.getIntExtra("name_checkid", 0);
			// An id equal to companyid means the whole company was chosen, so its name comes from
			// the company record. For example, with companyid 5, choosing 5 shows the company name
			// and choosing 12 shows department 12's name.
			if(this.depid==this.companyid){
				CompanyBean companybean = DaoFactory.getInstance().getCompanyDao().search();
				this.depName = companybean.name;
			}
			else{
				DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(this.depid);
				this.depName = departBean.departName;
			}
			tv_depName.setText(this.depName);
		}
	}
	
	/**
	 * Reads successCount from the latest reply and compares it with the number sent. With 3
	 * selected and 2 accepted it returns true. It must run before getFalseMemberList, which
	 * removes the accepted contacts from the list.
	 */
	private boolean isSomeFalse(){
		if(this.listContactBean_choose.size() == this.model.successCount){
			return false;
		}
		else{
			return true;
		}
	}
	
	
	@Override
	public void onSuccess(Object v, Response response) {
		
		getHelper().closeProgressLayer();
		if(parser.isSuccess()){
			model = (AddMemberListResponseModel) v;
			
			//保存到数据库
			saveLocalDb(model);
			if(isSomeFalse()){	//如果存在有误数据 跳转到部分终止界面
				
				Intent intent = new Intent();
				intent.setClass(addMemberByContactAct, AddMemberSomeFalseAct.class);
				
				intent.putExtra("data", getFalseMemberList());
				
				// Collects each failure code once; codes [a, a, b] become [a, b].
				ArrayList<Integer> describe = new ArrayList<Integer>();
				for(int j=0; j<model.list_rFail.size(); j++){
					int description = model.list_rFail.get(j).getCode();
					if(!describe.contains(description)){
						describe.add(description);
					}
				}
				intent.putExtra("describe",describe);
				
				// The host is finished after the result screen starts, so going back does not
				// return to this screen.
				addMemberByContactAct.startActivity(intent);
				addMemberByContactAct.finish();
			}
			else{
				//添加成功提示
				DialogToolOrg.createDialogAddlistmemberSuccess(addMemberByContactAct,model.successCount,this.depName);
			}
		}
		else{
			ToastUtils.display(addMemberByContactAct, EosToastStringTool.getToastString(addMemberByContactAct, parser.getErrCode()));
		}
	}
	@Override
	public void onError(Ajax ajax, Response response) {
		getHelper().closeProgressLayer();
		ToastUtils.display(addMemberByContactAct, "网络失败");
	}

	@Override
	public ActivityHelper getHelper() {
		return helper;
	}
	
	//部分接纳信息   保存到数据库中
	private void saveLocalDb(AddMemberListResponseModel model){
		//1.对list_rUser进行遍历 然后生成bean 插入数据库中  （此时仅需要 useBean表与 departRelation表）
		
		List<AddMemberListResponseModel.ResponseUser> listRUser = model.list_ruser;
		
		// A new bean is created per returned user and inserted right away, so reusing the variable
		// loses nothing.
		UserInfoBean user=null;
		String simbaId;
		
		List<DepartRelationBean> list = new ArrayList<DepartRelationBean>();
		
		for(AddMemberListResponseModel.ResponseUser rUser:listRUser){
			//1.useInfoBean
			user = new UserInfoBean();
			simbaId = rUser.getAccNbr();
			user.departId = this.depid;
			// Only a numeric account number sets simbaId and userid, the latter from innerId.
			// Otherwise both keep UserInfoBean's initial values, and the relation row below gets
			// that userid.
			if(RegexUtils.isNumeric(simbaId)){	//如果是数字
				user.simbaId = Integer.valueOf(simbaId);
				user.userid = Integer.valueOf(rUser.getInnerId());//innerID 作为userId
			}
			user.setNickName(rUser.getUserName());
			user.mobile = rUser.getMobile();
			
			user.pinyin = PinYinHelper.getPinYin(rUser.getUserName());
			user.pinyin2 = PinYinHelper.getPinYinFirst(rUser.getUserName());
			
			// The same bean is inserted through both the unit user DAO and the user DAO.
			DaoFactory.getInstance().getUnitUserInfoDao().insert(user);
			DaoFactory.getInstance().getUserInfoDao().insert(user);
			//2.departRelationBean
			DepartRelationBean relationBean = new DepartRelationBean();
			// The company record is read for every user to fill companyid from its enter_id.
			relationBean.companyid = DaoFactory.getInstance().getCompanyDao().search().enter_id;
			relationBean.departId = this.depid;
			relationBean.userid = user.userid;
			list.add(relationBean);
		}
		
		// Relations are inserted in one batch after all users, then the org data is rebuilt so the
		// new members appear.
		DaoFactory.getInstance().getDepartRelationDao().inserts(list);
		
		//重新构造
		SimbaHeaderOrgActivity.reBuildOrgLocaldata();
	}
	
	
	/**
	 * Returns false on an empty selection and leaves data unchanged; the caller treats that as
	 * "nothing chosen".
	 */
	private boolean buildRequestData(){
		boolean returnValue = true;		
		if(listContactBean_choose.size()>=1){
			List<AddMemberListData.User> list_user = new ArrayList<AddMemberListData.User>();
			AddMemberListData.User user;
			for(ContactBean cbean : listContactBean_choose){
				user = new AddMemberListData.User();
				// Phone numbers are passed through RegexUtils.removeNonNumber before sending; the
				// display name is sent as is.
				user.mobile = RegexUtils.removeNonNumber(cbean.phoneNum);
				user.userName = cbean.displayName;
				
				list_user.add(user);
			}
			// Uses the current depid, which onActivityResult may have changed since onCreate.
			this.data = new AddMemberListData(AotImCom.getInstance().getToken(),this.depid,list_user);
		}
		else{
			returnValue = false;
		}
		return returnValue;
	}
	public void requestAddList(){
		if(!buildRequestData()){
			ToastUtils.display(addMemberByContactAct, "请选择人员");
		}
		else{
			if(this.control==null){
				this.control = new AddMemberListControl(this);
			}
			// The progress layer is shown only when a request is really sent.
			getHelper().showProgressLayer();
			parser = new AddMemberListParser();
			control.getAddMemberListData(0, data, parser, this, this);
		}
	}
	/**
	 * Turns each accepted user into a ContactBean and removes matching entries from
	 * listContactBean_choose; whatever remains is returned as the failures. Matching uses
	 * ContactBean equality, and the selection list itself is changed by this call.
	 */
	public ArrayList<ContactBean> getFalseMemberList(){
		ArrayList<ContactBean> list_false = new ArrayList<ContactBean>();
		
		ArrayList<ContactBean> list_success = new ArrayList<ContactBean>();
		
		AddMemberListResponseModel.ResponseUser rUser;
		ContactBean cbean ;
		int i;
		for(i=0;i<model.list_ruser.size();i++){
			rUser = model.list_ruser.get(i);
			cbean= new ContactBean();
			cbean.displayName = rUser.getUserName();
			cbean.phoneNum = rUser.getMobile();
			list_success.add(cbean);
		}
		ContactBean bean;
		for(i=0;i<list_success.size();i++){
			bean = list_success.get(i);
			if(listContactBean_choose.contains(bean)){
				listContactBean_choose.remove(bean);
			}
		}
		
		//剩下的数据就是失败的数据 存放在 listContactBean中
		list_false.addAll(listContactBean_choose);
		
		
		return list_false;
	}
	
	public class ChooseAdapter extends BaseAdapter{
		/**
		 * Taken from the host when the adapter is built, which is why the adapter is created after
		 * the host is assigned in onCreate.
		 */
		LayoutInflater inflater = addMemberByContactAct.getLayoutInflater();
		
		
		@Override
		public int getCount() {
			return listContactBean_choose.size();
		}

		@Override
		public Object getItem(int position) {
			return listContactBean_choose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when none is recycled; recycled rows reuse the holder
			// stored in their tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.adapter_choose_contact, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.tv_check = (TextView) convertView.findViewById(R.id.item_addressbook_tv_check);
				holder.numberText = (TextView) convertView.findViewById(R.id.number);
				holder.iv = (ImageView) convertView.findViewById(R.id.item_addressbook_iv);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The letter header and check mark are hidden because every row here is already
			// selected.
			holder.alpha.setVisibility(View.GONE);
			holder.tv_check.setVisibility(View.INVISIBLE);
			ContactBean cb = listContactBean_choose.get(position);
			setHeadImage(cb,holder.iv);
			holder.nameText.setText(cb.displayName);
			holder.numberText.setText(cb.phoneNum);
			return convertView;
		}
		private void setHeadImage(ContactBean cb,ImageView iv){
			try {
				// A photo is loaded only when photoId is positive, looked up by contactId. The
				// stream is closed in finally, and any exception falls back to the default image.
				if(cb.getPhotoId() > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cb.getContactId());
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(addMemberByContactAct.getContentResolver(), uri);
					Bitmap contactPhoto;
					try {
						contactPhoto = BitmapFactory.decodeStream(input);
					} finally {
						if(input != null){
							input.close();
						}
					}
					BitmapDrawable photoDrawable = new BitmapDrawable(contactPhoto);
					
					iv.setBackgroundDrawable(photoDrawable);
				}else{
					iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
				}
			} catch (Exception e) {
				iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
			}
		}
	}
	
	private static class ViewHolder{
		TextView alpha;
		ImageView iv;
		TextView nameText;
		TextView tv_check;
		TextView numberText;
	}

}
