/*
 * Fills the call-ended screen of CallingActivity. initData reads the activity's name and phoneNum,
 * classifies the number and may load the cached user info. initComponent then finds the views,
 * shows the avatar when a user id matches, and makes exactly one of three number sections visible.
 * initEvent wires the buttons for a system call, recall, chat, profile, add friend, more menu and
 * cancel. The order in initUI matters: initComponent reads the flags set by initData, and
 * initEvent uses the views found by initComponent.
 */
package cn.calnotra.activity;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.CallFalseMoreDialog;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.voipnew.VaxStatus;
import cn.garvavan.activity.R;

/**
 * 通话结束的辅助页面
 *
 */
public class CallingFalseViewHelp {

	boolean isUnknowSimba = false;
	/**
	 * These defaults hold only until initData overwrites both flags.
	 */
	boolean isSimbaNumber = true;
	/**
	 * Stays null unless initData finds a Simba number. The chat and profile buttons do nothing
	 * while it is null.
	 */
	UserInfoBean bean = null;
	CallingActivity callingActivity;
	
	public CallingFalseViewHelp(CallingActivity callingActivity) {
		this.callingActivity = callingActivity;
	}
	
	
	public void initUI() {
		initData();
		initComponent();
		initEvent();
	}

	private void initComponent() {

		iv_head = (ImageView) callingActivity.findViewById(R.id.callfalse_iv_head);
		String phoneNum = callingActivity.phoneNum;
		int simbaNum = 0;
		// A number that is not a plain int string, such as one with a leading "+" or one too long
		// for int, throws here and leaves simbaNum at 0.
		try
		{
			simbaNum = Integer.valueOf(phoneNum);
		}
		catch(Exception e)
		{
			// 非数字号码时保持 0
		}
		int userId = UserCacheManager.getInstance().getUserIdBySimbaId(simbaNum);
		// A userId of 0 is treated as no user, so the avatar keeps whatever image the layout gives
		// it.
		if( userId != 0)
		{
			SimbaImageLoader.displayUnGrayImage(iv_head, userId);
		}
		tv_falseStr = (TextView) callingActivity.findViewById(R.id.callfalse_tv_falseStr);
		btn_cancel = (Button) callingActivity.findViewById(R.id.callfalse_btn_cancel);
		btn_moreMenu = (View) callingActivity.findViewById(R.id.callfalse_btn_moreMenu);
		btn_reCall = (View) callingActivity.findViewById(R.id.callfalse_btn_recall);
		btn_callGSM = (Button) callingActivity.findViewById(R.id.callfalse_btn_callGSM);
		btn_sendSimbaMsg = (View) callingActivity.findViewById(R.id.callfalse_btn_sendSimbaMsg);
		btn_toSimbaUserInfo = (View) callingActivity.findViewById(R.id.callfalse_btn_toSimbaUserInfo);
		btn_toAddFriend = (View)callingActivity.findViewById(R.id.callfalse_btn_addFriend);

		// The Simba check wins over the unknown flag. Only when isSimbaNumber is false does
		// isUnknowSimba choose between the phone section and the unknown section.
		if (isSimbaNumber) {
			callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
			callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.VISIBLE);
			callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.GONE);
		} else {
			if (!isUnknowSimba) {
				callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.VISIBLE);
				callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.GONE);
			} else {
				callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.VISIBLE);
			}
		} 
		// The failure text from the layout is replaced only when VaxStatus reports that a dial
		// note is needed.
		if (VaxStatus.getInstance().isNeedDialNote()) {
			tv_falseStr.setText(VaxStatus.getInstance().getDialNoteStr());
		}
	}

	

	private void initData() {
		String name = callingActivity.name;
		String phonenum = callingActivity.phoneNum;

		isUnknowSimba = CommonUtil.isWeizhiSimbaNumber(phonenum);
		isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(phonenum);
		// Full user info is fetched only for Simba numbers, using the number parsed as an int id.
		if (isSimbaNumber) {
			bean = UserCacheManager.getInstance().getUserInfoBySimbaid(Integer.valueOf(phonenum));
		}
		TextView tv_name = (TextView) callingActivity.findViewById(R.id.callfalse_tv_name);
		tv_name.setText(name);
		TextView tv_phonenum = (TextView) callingActivity.findViewById(R.id.callfalse_tv_phonenum);
		tv_phonenum.setText(phonenum);
		// When the name is the number itself, the second line is hidden. INVISIBLE keeps its space
		// in the layout.
		if (phonenum.equals(name)) {
			tv_phonenum.setVisibility(View.INVISIBLE);
		}
	}

	protected void initEvent() {
		btn_callGSM.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Places an ordinary phone call to the same number through SimbaVoipUtils.
				SimbaVoipUtils.startSystemCall(callingActivity.phoneNum, callingActivity);
			}
		});

		btn_sendSimbaMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					OpenChatActivityUtil.openChatActivityByUser(bean.userid, callingActivity);
					// The calling screen is closed after the chat is opened, and the same happens
					// after the profile is opened below.
					callingActivity.finish();
				}
			}
		});

		btn_toSimbaUserInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					ActivityUtil.toUserInfoActivity(callingActivity, bean.userid);
					callingActivity.finish();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel behaves exactly like the system back key.
				callingActivity.onBackPressed();
			}
		});
		
		btn_moreMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens anchored at the bottom and receives the current name and
				// number.
				new CallFalseMoreDialog(callingActivity, Gravity.BOTTOM, callingActivity.name, callingActivity.phoneNum).show();
			}
		});
		
		btn_reCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callingActivity.reCall();
			}
		});
		
		btn_toAddFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.toAddFriendActivity(callingActivity,callingActivity.phoneNum);
			}
		});
	}


	/**
	 * These view fields are null until initComponent assigns them.
	 */
	ImageView iv_head;
	TextView tv_falseStr;
	Button btn_cancel;
	View btn_moreMenu;
	View btn_reCall;
	Button btn_callGSM;
	View btn_sendSimbaMsg;
	View btn_toSimbaUserInfo;
	View btn_toAddFriend;
}
