/*
 * A list row for one user bean, showing nickname, signature, avatar and login-mode icon; tapping
 * the avatar opens that user's profile. initComponentValue stores the user for the click handler
 * and fills the row.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class FriendView extends LinearLayout  implements View.OnClickListener{
	private Context mContext;
	
	private LinearLayout mUserLayout;// 所有用户结点包含的布局
	
	private RelativeLayout mFaceLayout;
	
	private TextView mUsernameText;
	
	private TextView mSignText;
	
	private ImageView mFaceImg;
	
	private ImageView mLoginTypeImg;
	
	/**
	 * The user last given to initComponentValue. When it is null, avatar clicks do nothing.
	 */
	private UserInfoBean mUser;
	
	private TextView mMsgCountView;
	
	private static final String TAG="FriendView";
	
	public FriendView(Context context) {
		super(context);
		mContext = context;
		getView();
	}
	
	public void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.adapter_friendlist_friend_item, this,true);
		mUserLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mUsernameText = (TextView) findViewById(R.id.user_item_text_name);
		mSignText = (TextView) findViewById(R.id.user_item_text_sign);
		mFaceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		mFaceImg = (ImageView) findViewById(R.id.user_item_img_face);
		mLoginTypeImg = (ImageView) findViewById(R.id.user_item_img_logintype);
		mMsgCountView = (TextView) findViewById(R.id.user_item_text_msgcount);
		mFaceImg.setOnClickListener(this);
	}
	
	public void initComponentValue(UserInfoBean user){
		mUser  = user;
		// With a null user the texts and images stay as they were, but mUser is null, so clicks
		// stop.
		if(mUser != null){
			mUsernameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
			mSignText.setText(TextUtil.getFliteStr(user.sign));
			// Both the avatar and the login-mode icon are looked up by the user's id.
			SimbaImageLoader.displayImage(mFaceImg, user.userid);
			SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, user.userid);
		}
	}

	@Override
	public void onClick(View v) {
		if(mUser != null)
			ActivityUtil.toUserInfoActivity(mContext, mUser.userid);
	}
}
