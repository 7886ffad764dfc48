/*
 * Lets the user edit one text value, chosen by the "type" extra: either a remark on another user
 * or a field of the current user's own profile. onCreate reads the extras and shortens the initial
 * value to 30 characters unless the type is email or signature. It then fills the edit box and
 * calls initComponent, initEvent and validateLength in that order, so the save button starts
 * disabled and the length filter and keyboard match the type. A text watcher enables save only
 * while the text differs from the stored value field. On save, the text is filtered, email and
 * nickname are validated, and the value is written into a user bean and sent. For own-profile
 * fields, modifyMyUserInfo registers a callback that stores the bean locally when it is invoked.
 */
package cn.calnotra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.calnotra.activity.base.AlertValueBaseActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * 修改用户资料界面
 *
 */

public class AlertDataValueActivity extends AlertValueBaseActivity{
	
	/**
	 * Intent extra keys read in onCreate; callers put the initial value, target user id, edit
	 * type, title and description under these names.
	 */
	public static final String ALERTDESC = "alertDesc";
	public static final String ALERTVALUE = "alertValue";
	public static final String CHILDID = "childId";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String USERID = "userId";
	
	// 备注名类型
	public static final int ALERTREMARKTYPE = 1;
	// 手机号码类型
	public static final int ALERTRMOBILEPHONE = 2;
	// 家庭号码类型
	public static final int ALERTRHOMEPHONE = 3;
	// 工作号码类型
	public static final int ALERTRWORKPHONE = 4;
	// 邮箱类型
	public static final int ALERTREMAIL = 5;
	// 签名类型
	public static final int ALERTRSIGN = 6;
	//用户昵称类型
	public static final int ALERTRNICKNAME = 7;
	
	// 初始值
	public String value;
	// 用户id
	public int userId;
	// 类型
	public int type = 0;
	public String title;
	public String desc;
	
	
	protected InputMethodManager imm;
	
	@Override
	protected void initComponent(){
		super.initComponent();
		// Save starts disabled and is only enabled by the text watcher once the text moves away
		// from the initial value.
		mRightBtn.setEnabled(false);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initEvent(){
		super.initEvent();
		
		mAlertEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString();
				// Compares with the field holding the initial value, possibly cut to 30 characters
				// in onCreate, not with the local of the same name.
				if(value != null && value.equals(AlertDataValueActivity.this.value)){
					mRightBtn.setEnabled(false);
				}else{
					mRightBtn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void onRightBtnClick(){
		super.onRightBtnClick();
		//检查是否联网
		if(!AotImCom.getInstance().isOnLine()){
			ToastUtils.display(this, R.string.network_disconnect);
			return;
		}
		// Trimmed before filtering, so surrounding spaces are never saved.
		String value = mAlertEdit.getText().toString().trim();
		//过滤非法字符
		value = TextUtil.getFliteStr(value);
		UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
		// Without a current user nothing is sent and the screen stays open, even for the remark
		// case, which edits a different user.
		if(user!=null){
			switch(type){
			case ALERTREMARKTYPE:  //备注名修改
				//取被备注的用户
				user = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				if(user != null){
					user.remark = value;
					AotImFeatureCom.modifyRemark(user, value);
				}
				break;
			case ALERTRMOBILEPHONE:
				user.mobile = value;
				modifyMyUserInfo(user);
				break;
			case ALERTRHOMEPHONE:
				user.homePhone = value;
				modifyMyUserInfo(user);
				break;
			case ALERTRWORKPHONE:
				user.workPhone = value;
				modifyMyUserInfo(user);
				break;
			case ALERTREMAIL:
				// An invalid email or an empty nickname returns before onBackPressed, leaving the
				// screen open so the user can correct it.
				if(!RegexUtils.checkEmail(value)){
					ToastUtils.display(this, R.string.please_enter_the_correct_email_format);
					return;
				}
				user.email = value;
				modifyMyUserInfo(user);
				break;
			case ALERTRSIGN:
				user.sign = value;
				modifyMyUserInfo(user);
				break;
			case ALERTRNICKNAME:  //用户昵称修改
				if(TextUtil.isEmpty(value)){
					ToastUtils.display(this, R.string.nickname_not_is_null);
					return;
				}
				
				user.setNickName(value);
				
				modifyMyUserInfo(user);
			}
			
			// Closes right after the request is sent, without waiting for any reply; a type with
			// no matching case also ends here without saving.
			onBackPressed();
		}
	}
	
	protected void modifyMyUserInfo(final UserInfoBean user){
		// Repeats the online check made in onRightBtnClick; when offline only a toast is shown,
		// and the bean the caller already changed is not persisted.
		if(AotImCom.getInstance().isOnLine()){
			// put returns a key that is passed along with the request; the bean is written to the
			// database and made the current user only inside the callback.
			int key = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface(){
				@Override
				public void callback(Object object){
					DaoFactory.getInstance().getUserInfoDao().insert(user);
					GlobalVarData.getInstance().setCurrentUser(user);
				}
			});
			AotImFeatureCom.modifyMyUserInfo(user, key);
		}else{
			ToastUtils.display(this, R.string.network_disconnect);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		value = intent.getStringExtra(ALERTVALUE);
		userId = intent.getIntExtra(USERID, 0);
		type = intent.getIntExtra(TYPE, 0);
		title = intent.getStringExtra(TITLE);
		desc = intent.getStringExtra(ALERTDESC);
		 
		//限制长度
		if(value!=null&&value.length()>30&&type!=ALERTREMAIL&&type!=ALERTRSIGN){
			value = value.substring(0,30);
		}
		
		// setText runs before initEvent adds the watcher, so filling the box does not enable save.
		mAlertEdit.setText(value);
		
		imm = (InputMethodManager) mAlertEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mTitleText.setText(title);
		mRightBtn.setText(R.string.save);
		
		initComponent();
		initEvent();
		// Length filters only act on later edits, so a loaded value longer than the type's limit,
		// such as a 20-digit mobile number, stays whole in the box.
		validateLength();
		
		if(value!=null){
			// Places the cursor at the end; the possibly shortened value has the same length as
			// the box text.
			mAlertEdit.setSelection(value.length());
		}
	}
	
	/**
	 * 控制字符长度
	 */
	protected void validateLength(){
		// An unknown type sets no filter or input type here, leaving whatever the base activity
		// configured.
		switch (type) {
		case ALERTREMARKTYPE: //备注
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			break;
		case ALERTRMOBILEPHONE:
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case ALERTRHOMEPHONE:
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case ALERTRWORKPHONE:
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case ALERTREMAIL:
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
			break;
		case ALERTRSIGN:
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
			break;
		case ALERTRNICKNAME: //用户昵称
			mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			break;
		default:
			break;
		}
	}
}
