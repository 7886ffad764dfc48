/*
 * Shows a contact name and number with buttons to call again, place a normal phone call, open the
 * user's profile or open a bottom options dialog. onCreate reads the name and number from a bundle
 * nested under the "bundle" extra, then finds views, fills the texts and wires the buttons.
 * initData must run before initComponent, which uses isSimbaNumber to decide which number row is
 * visible. When the user cache recognizes the number, the matching user bean is looked up so the
 * profile button can open it.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.CallFalseMoreDialog;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.garvavan.activity.R;

public class CallFalseActivity extends SimbaBaseActivity {

	public static final String NAME_name = "name";
	public static final String NAME_phonenum = "phonenum";
	/**
	 * The name and number are read from inside the bundle stored under this key, not directly from
	 * the intent.
	 */
	public static final String NAME_bundle = "bundle";
	
	String name;
	String phonenum;
	/**
	 * Defaults to true, so when the bundle is missing the other-number row is shown and bean stays
	 * null.
	 */
	boolean isSimbaNumber = true;
	UserInfoBean bean = null;
	
	Button btn_cancel;			//返回
	Button btn_moreMenu;		//更多
	Button btn_reCall;			//回拨
	Button btn_callGSM;			//发起移动电话
	Button btn_sendSimbaMsg;	//发送im消息
	Button btn_toSimbaUserInfo;	//查看用户信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callfalse);
		initData();
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected void initComponent(){
		btn_cancel = (Button)findViewById(R.id.callfalse_btn_cancel);
		btn_moreMenu = (Button)findViewById(R.id.callfalse_btn_moreMenu);
		btn_reCall = (Button)findViewById(R.id.callfalse_btn_recall);
		btn_callGSM = (Button)findViewById(R.id.callfalse_btn_callGSM);
		btn_sendSimbaMsg = (Button)findViewById(R.id.callfalse_btn_sendSimbaMsg);
		btn_toSimbaUserInfo = (Button)findViewById(R.id.callfalse_btn_toSimbaUserInfo);
		
		
		if(isSimbaNumber){
			findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
			findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.VISIBLE);
			findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initEvent(){
		
		btn_callGSM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimbaVoipUtils.startSystemCall(phonenum, CallFalseActivity.this);
			}
		});
		
		btn_sendSimbaMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//TODO 发送im消息
			}
		});
		
		btn_toSimbaUserInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bean is null when the number was not recognized or no bundle was given; the tap
				// then does nothing.
				if(null!=bean){
					ActivityUtil.toUserInfoActivity(CallFalseActivity.this, bean.userid);
					CallFalseActivity.this.finish();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btn_moreMenu.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				new  CallFalseMoreDialog(CallFalseActivity.this, Gravity.BOTTOM, name, phonenum).show();
			}
		});
		btn_reCall.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Starts the call and then leaves this screen.
				SimbaVoipUtils.startCall(name, phonenum, CallFalseActivity.this);
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void initComponentValue(){
		TextView tv_name = (TextView)findViewById(R.id.callfalse_tv_name);
		tv_name.setText(name);
		
		TextView tv_phonenum = (TextView)findViewById(R.id.callfalse_tv_phonenum);
		tv_phonenum.setText(phonenum);
		
	}
	
	private void initData(){
		Bundle bundle = getIntent().getBundleExtra(NAME_bundle);
		if(null!=bundle){
			name = bundle.getString(NAME_name);
			phonenum = bundle.getString(NAME_phonenum);
			
			isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(phonenum);
			if(isSimbaNumber){
				// The number string is parsed as the integer id for the lookup; a value that does
				// not parse would make valueOf throw NumberFormatException.
				bean = UserCacheManager.getInstance().getUserInfoBySimbaid(Integer.valueOf(phonenum));
			}
		}
	}
}
