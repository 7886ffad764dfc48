/*
 * Shows one group member as a list row. The constructor inflates and binds the views,
 * initComponentValue fills the name, signature, face and call icon from a GroupRelationBean plus
 * any cached UserInfoBean, and onClick turns taps on the face, call and info icons into navigation
 * or a call. The row must be built before initComponentValue is called, and clicks act only after
 * a non-null bean has been set.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class GroupMemberView extends LinearLayout implements View.OnClickListener {
	
	private static final String TAG="FriendView";
	private Context mContext;

	/**
	 * Member shown by this row; onClick reads it, so taps do nothing until initComponentValue
	 * receives a non-null bean.
	 */
	private GroupRelationBean groupRelation;
	
	private LinearLayout userLayout;// 包含联系人中一个联系人的详情
	private RelativeLayout faceLayout;
	
	private TextView usernameText;// 联系人姓名或群组名称
	private TextView signText;// 签名
	private ImageView faceImg;// 头像
	
	private ImageView mLoginTypeImg;
	private ImageView mCallImg;
	private ImageView mUserInfoImg;
	
	public GroupMemberView(Context context) {
		super(context);
		mContext=context;
		getView();
	}
	
	/**
	 * Inflates with attachToRoot true, so the layout's children become children of this
	 * LinearLayout and findViewById on this view finds them; the unread-count label is hidden here
	 * and never shown again.
	 */
	public void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_item,this, true);
		

		userLayout = (LinearLayout) findViewById(R.id.groupmember_item_layout);
		usernameText = (TextView) findViewById(R.id.groupmember_item_text_name);
		
		signText = (TextView) findViewById(R.id.groupmember_item_text_sign);
		
		faceLayout = (RelativeLayout) findViewById(R.id.groupmember_img_layout);
		
		faceImg = (ImageView) findViewById(R.id.groupmember_item_img_face);
		mLoginTypeImg = (ImageView) findViewById(R.id.groupmember_item_img_logintype);
		mCallImg = (ImageView) findViewById(R.id.groupmember_item_img_call);
		mUserInfoImg = (ImageView) findViewById(R.id.groupmember_item_img_info);
		
		findViewById(R.id.groupmember_item_text_msgcount).setVisibility(View.GONE);
		
		faceImg.setOnClickListener(this);
		mCallImg.setOnClickListener(this);
		mUserInfoImg.setOnClickListener(this);
	}
	/**
	 * A null bean clears groupRelation, which disables clicks, but leaves the texts and images
	 * from the previous bean on screen.
	 */
	public void initComponentValue(GroupRelationBean bean) {
		groupRelation=bean;
		
		if(bean!=null){
			usernameText.setText(TextUtil.getFliteStr(bean.username));
			SimbaImageLoader.displayUnGrayImage(faceImg,bean.userId,bean.username);
			mLoginTypeImg.setVisibility(View.INVISIBLE);
			// The signature comes from the user cache, not the bean; with no cached user or an
			// empty sign the line is set to GONE so it takes no space.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(bean.userId);
			if(user!=null&&!TextUtil.isEmpty(user.sign)){
				signText.setVisibility(View.VISIBLE);
				signText.setText(TextUtil.getFliteStr(user.sign));
			}else{
				signText.setVisibility(View.GONE);
			}
			mCallImg.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		if (groupRelation != null) {
			boolean flag = false;
			switch (v.getId()) {
			case R.id.groupmember_item_img_face:
				ActivityUtil.toUserInfoActivity(mContext, groupRelation.userId);
				break;
			case R.id.groupmember_item_img_call:
				SimbaVoipUtils.startCall(groupRelation.username,
						groupRelation.nbr+"", mContext);
				break;
			// If the first attempt to open user info returns false, a UserInfoBean built from the
			// relation (userId, nbr as simbaId, username as nick name) is put into the cache and
			// the same call is made again.
			case R.id.groupmember_item_img_info:
				flag = ActivityUtil.toUserInfoActivity(mContext,
						groupRelation.userId);
				if (!flag) {
					UserInfoBean user = new UserInfoBean();
					user.userid = groupRelation.userId;
					user.simbaId = groupRelation.nbr;
					user.setNickName(groupRelation.username);
					UserCacheManager.getInstance().put(user);
					ActivityUtil.toUserInfoActivity(mContext,
							groupRelation.userId);
				}
				break;
			}
		}
		
	}

}
