/*
 * Base for list rows that show a message received from someone else. It adds the sender's avatar
 * and name line on top of MsgBaseView. initView looks up these two widgets and tags the row with
 * this object, and initEvent attaches the avatar click handler. initComponentValue fills in the
 * time, avatar and name for each bound message. Subclasses inflate their own layout and call super
 * in each of these steps, so every subclass layout must contain both widgets.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public abstract class FromMsgBaseView extends MsgBaseView {

	/** 发送人头像View */
	protected ImageView mSenderFaceImage;
	
	/** 发送人用户名称View */
	protected TextView mSenderNameText;
	
	
	public FromMsgBaseView(Context context, MessageOperationListener messageOptionListener) {
		super(context, messageOptionListener);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMsgTime(position, msg);
		displaySenderFaceImage(msg);
		displayMemberName(msg);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mSenderFaceImage = (ImageView) convertView.findViewById(R.id.chatmessage_image_face_he);
		mSenderNameText = (TextView) convertView.findViewById(R.id.chatmessage_text_membername);
		
		// Stores this object as the row's plain tag. Subclasses add keyed tags, which leave this
		// plain tag in place.
		convertView.setTag(this);
	}
	
	@Override
	protected void initEvent() {
		// Uses mSenderFaceImage from initView, so this must run after initView or it fails with a
		// null reference.
		mSenderFaceImage.setOnClickListener(headClickListener);
	}
	
	/***
	 * 显示消息发送者名称：类型1（个人）不显示，类型7显示“我的设备”，其余显示发送者名称
	 */
	public void displayMemberName(SimbaChatMessage msg){
		if(msg!=null){
			switch(msg.mContactType){
				case ChatContactBean.USERTYPE:
					mSenderNameText.setVisibility(View.GONE);
					mSenderNameText.setText("");
					break;
				case ChatContactBean.MYDEVICETYPE:
					mSenderNameText.setVisibility(View.VISIBLE);
					mSenderNameText.setText("我的设备");
					break;
				default:
					// For every other contact type, the name falls back in this order: the cached
					// nickname for mFromId, then the filtered mSenderName, then mSessionid. Each
					// is followed by a colon, so a cached nickname abc shows as abc:.
					String username = UserCacheManager.getInstance().getNickName(msg.mFromId);
					if(!TextUtil.isEmpty(username)){
						mSenderNameText.setText(username + ":");
						mSenderNameText.setVisibility(View.VISIBLE);
					}else{
						if(!TextUtil.isEmpty(msg.mSenderName)){
							mSenderNameText.setVisibility(View.VISIBLE);
							mSenderNameText.setText(TextUtil.getFliteStr(msg.mSenderName) + ":");
						}else{
							mSenderNameText.setVisibility(View.VISIBLE);
							mSenderNameText.setText(msg.mSessionid + ":");
						}
					}
					break;
			}
		}
	}
	
	/***
	 * 显示发送者头像
	 * @param msg
	 */
	public void displaySenderFaceImage(SimbaChatMessage msg) {
		if(mSenderFaceImage!=null){
			// msg must not be null here, unlike in displayMemberName. The device case uses its own
			// icon loader and sets no keyed tag. Every other type stores mFromId on the image
			// under the image id before loading.
			if(msg.mContactType == ChatContactBean.MYDEVICETYPE){//我的设备
				SimbaImageLoader.displayMyDeviceIcon(mSenderFaceImage, msg.mFromId);
			}else{
				mSenderFaceImage.setTag(R.id.chatmessage_image_face_he, msg.mFromId);
				SimbaImageLoader.displayUnGrayImage(mSenderFaceImage, msg.mFromId,msg. mSenderName);
			}
		}
	}
	
	/**
	 * 头像点击
	 */
	View.OnClickListener headClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the inherited msg field at tap time. For non-personal contact types, an id
			// above 1 opens a one-to-one chat and, if the context is an Activity, finishes it. For
			// the personal type, an id above 1 opens user info. Ids of 1 or less do nothing.
			int userid = msg.mFromId;
			if (msg.mContactType != ChatContactBean.USERTYPE) {
				if(userid > 1){
					// 打开点对点会话
					OpenChatActivityUtil.openChatActivityByUser(userid,mContext);
					if(mContext instanceof Activity){
						((Activity)mContext).finish();
					}
				}
			} else if(userid>1){
				// 打开用户信息
				ActivityUtil.toUserInfoActivity(mContext, userid);
			}
		}
	};
	
	
	
	
}
