/*
 * Renders one discussion member row with name, face, optional signature, and call and info
 * buttons. initComponentValue binds a GroupRelationBean and fills the row from it and from the
 * user cache. onClick uses that bean to open the member's info page or start a call, and ignores
 * every click until a bean is bound.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class DiscussionMemberView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "FriendView";
	
	private TextView usernameText,signText;
	private ImageView faceImg,mCallImg,mUserInfoImg;
	private Context mContext;
	private GroupRelationBean groupRelation;

	public DiscussionMemberView(Context context) {
		super(context);
		mContext = context;
		getView();
	}
	
	public void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.adapter_discussion_member_item, this, true);
		usernameText = (TextView) findViewById(R.id.discussionmember_item_text_name);
		signText = (TextView) findViewById(R.id.discussionmember_item_text_sign);
		faceImg = (ImageView) findViewById(R.id.discussionmember_item_img_face);
		mCallImg = (ImageView) findViewById(R.id.discussionmember_item_img_call);
		mUserInfoImg = (ImageView) findViewById(R.id.discussionmember_item_img_info);
		faceImg.setOnClickListener(this);
		mCallImg.setOnClickListener(this);
		mUserInfoImg.setOnClickListener(this);
	}
	
	public void initComponentValue(GroupRelationBean bean) {
		this.groupRelation = bean;
		// A null bean clears the stored relation, so clicks stop working, but the row keeps its
		// old texts and image.
		if (bean != null) {
			usernameText.setText(TextUtil.getFliteStr(bean.username));
			SimbaImageLoader.displayUnGrayImage(faceImg, bean.userId,bean.username);
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(bean.userId);
			// The signature line collapses when the user is not cached or has an empty sign, and
			// is made visible again otherwise in case an earlier bind hid it.
			if(user == null || TextUtil.isEmpty(user.sign)){
				signText.setVisibility(View.GONE);
			}else{
				signText.setText(TextUtil.getFliteStr(user.sign));
				signText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View arg0){
		if(groupRelation == null)
			return;
		
		switch (arg0.getId()) {
		// Face taps try to open the info page once, without the cache fallback the info button
		// uses.
		case R.id.discussionmember_item_img_face:
			ActivityUtil.toUserInfoActivity(mContext,groupRelation.userId);
			
			break;
		case R.id.discussionmember_item_img_info:
			// cache a minimal user entry when the info page cannot be opened yet, then retry
			if(!ActivityUtil.toUserInfoActivity(mContext,groupRelation.userId)){
				UserInfoBean user = new UserInfoBean();
				user.userid = groupRelation.userId;
				user.simbaId = groupRelation.nbr;
				user.setNickName(groupRelation.username);
				UserCacheManager.getInstance().put(user);
				ActivityUtil.toUserInfoActivity(mContext,groupRelation.userId);
			}
			break;
		case R.id.discussionmember_item_img_call:
			// Starts a call with the member's name and nbr turned into a String.
			SimbaVoipUtils.startCall(groupRelation.username,groupRelation.nbr+"", mContext);
			break;
		default :
			break;
		}
	}
}
