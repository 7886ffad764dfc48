/*
 * Builds and posts the app's message notifications through NotificationCompat: chat messages,
 * system verification messages, notices, and a plain "running in background" entry. Each of the
 * three message methods first returns if the user is already on the matching screen. Every post
 * method then clears the previous chat notification, builds an intent to the target activity, and
 * fills in title, text and large icon. Those go to newBaseNotify, and the result is posted under
 * an untagged id: 2 for chat and background, 1 for system, 3 for notices. One eagerly created
 * instance keeps the application context and NotificationManager for all calls.
 */
package cn.calnotra.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.SplashActivity;
import cn.calnotra.activity.SysMsgActivity;
import cn.calnotra.activity.notice.NoticesListActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class NotificationMsg {
	private static final String TAG = "NotificationMsg";

	private Context mContext;

	/**
	 * Created at class load, so the constructor takes its context and NotificationManager from
	 * SimbaApplication.mContext at that time.
	 */
	private static NotificationMsg instance = new NotificationMsg();

	private NotificationMsg() {
		mContext = SimbaApplication.mContext;
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static NotificationMsg getInstance() {
		NotificationMsg cm;
		if (instance != null) {
			cm = instance;
		} else {
			cm = new NotificationMsg();
			instance = cm;
		}
		return cm;
	}

	/**
	 * Holds only the builder of the most recent post; every notify method overwrites it.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;

	/**
	 * These ids are used without a tag, so a new post under an id replaces the old entry. The
	 * background entry also posts under CHATNOTIFITAG, so it and chat messages replace each other.
	 */
	final int CHATNOTIFITAG = 2;//消息提醒
	final int SYSNOTIFITAG = 1; //系统消息提醒
	final int NOTICETAG = 3;
	

	/**
	 * Skips null messages, the user's own messages and messages from the contact currently open in
	 * chat. Otherwise it replaces the chat notification with one that opens ChatActivity with the
	 * message id and contact extras.
	 */
	public void notificationMsg(SimbaChatMessage msg) {
		if (msg == null)
			return;

		// 发的消息不弹出
		if (msg.isMyTalk())
			return;

		/*
		 * 若当前正在聊天。 消息不提醒
		 */
		ChatContactBean contact = CurrentChatData.getInstance()
				.getCurrentChatContact();
		if (contact != null) {
			if (contact.equals(msg.getContact()))// 说明消息为当前聊天消息、
				return;
		}

		//删除以前消息通知信息
		cancelChatNotify();
		Intent resultIntent = new Intent(SimbaApplication.mContext,
				ChatActivity.class);
		resultIntent.putExtra("msgid", msg.id);
		// NEW_TASK is required to start an activity from the application context; CLEAR_TASK makes
		// ChatActivity begin in a cleared task.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.from(SimbaApplication.mContext);
		// Adds the back stack
		stackBuilder.addParentStack(ChatActivity.class);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);

		String tickerText = "新消息";
		String content = "消息内容";
		String contentTitle = "simba";
		Bitmap contentImg = null;

		// 按消息类型生成通知内容
		switch (msg.mMsgType) {
		// Text and prompt messages, and any type not listed, show the text with smileys filtered;
		// image, audio and location messages show fixed labels.
		case SimbaChatMessage.TEXTTYPE:
		case SimbaChatMessage.PROMPTTYPE:
			content = Smileyhelper.getInstance().filterSmileyText(msg.mContent);
			break;

		case SimbaChatMessage.IMAGETYPE:
			content = "[图片]";
			break;

		case SimbaChatMessage.AUDIOTYPE:
			content = "[语音消息]";
			break;

		case SimbaChatMessage.LOCALTYPE:
			content = "[位置消息]";
			break;
		default:
			content = Smileyhelper.getInstance().filterSmileyText(msg.mContent);
			break;
		}

		// Per contact type, picks the large icon and adds the extras ChatActivity needs to reopen
		// the session. Users get "userid", group-like types get "groupid", the PC device type gets
		// no id, and an unknown type gets no extras and no icon.
		switch (msg.mContactType) {
		case ChatContactBean.USERTYPE: // 用户
			contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
					SimbaImageLoader.getBitmapByUserId(msg.mSessionid), 0);
			resultIntent.putExtra("contacttype", ChatContactBean.USERTYPE);
			resultIntent.putExtra("userid", msg.mSessionid);
			break;
		case ChatContactBean.GROUPTYPE: // 群
			resultIntent.putExtra("contacttype", ChatContactBean.GROUPTYPE);
			resultIntent.putExtra("groupid", msg.mSessionid);
			// Uses the group's own image resource when the group is cached, otherwise the generic
			// group face.
			GroupBean group = GroupCacheManager.getInstance().getGroup(msg.mSessionid);
			if(group != null){
				contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
						BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
								group.getGroupImageResId()), 0);
			}else{
				contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
						BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
								R.drawable.face_group), 0);
			}
			
			// 组消息前面，带用户名
			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				// In group, discussion and organisation chats the sender's nickname is prefixed
				// unless the message is an offline file. For example, nickname user1 and text hi
				// give "user1:hi", while an empty nickname leaves the content unchanged.
				String userName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(userName)) {
					content = userName + ":" + content;
				}
			}
			break;
		case ChatContactBean.DISCUSSIONTYPE: // 讨论组
			resultIntent.putExtra("contacttype", ChatContactBean.DISCUSSIONTYPE);
			resultIntent.putExtra("groupid", msg.mSessionid);
			contentImg = DiscussionImageHelper.getDiscussionImage(msg.mSessionid);
			// 组消息前面，带用户名
			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				String userName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(userName)) {
					content = userName + ":" + content;
				}
			}
			break;
		case ChatContactBean.DEPARTTYPE: // 组织
			resultIntent.putExtra("contacttype", ChatContactBean.DEPARTTYPE);
			resultIntent.putExtra("groupid", msg.mSessionid);
			contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
					BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
							R.drawable.img_organization), 0);
			// 组消息前面，带用户名
			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				String userName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(userName)) {
					content = userName + ":" + content;
				}
			}
			break;
		case ChatContactBean.MYDEVICETYPE: // PC设备
			resultIntent.putExtra("contacttype", ChatContactBean.MYDEVICETYPE);
			contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
					BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
							R.drawable.face_pc_device), 0);
			break;

		default:
			break;
		}
		// The title always comes from the message's contact name, replacing the default.
		contentTitle = msg.getContactName();

		// Example: title Team and content hi give the ticker "Team:hi". An empty title keeps the
		// default ticker.
		if (!TextUtil.isEmpty(contentTitle)){
			tickerText = contentTitle + ":" + content;
		}
		// 去除首尾空白并限制长度
		tickerText = tickerText.trim(); 
		// After trimming, a ticker longer than 100 chars keeps only its first 100; a 130-char
		// ticker becomes 100.
		if(tickerText.length() > 100)
			tickerText = tickerText.substring(0, 100);

		// Made after the contact-type extras are added, since the PendingIntent keeps a copy of
		// the intent as it is now. A random request code gives each chat notification its own
		// PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite the extras of one the system
		// still holds.
		// Gets a PendingIntent for the result intent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				(int) (Math.random() * (Integer.MAX_VALUE)), resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_small, tickerText,
				contentImg, resultPendingIntent, contentTitle, content);
		mNotifyManager.notify(CHATNOTIFITAG, mBuilder.getNotification());
	}

	/**
	 * Static helper shared by every notify method. It stamps the current time and passes the large
	 * icon through as given, which is null when no image was chosen.
	 */
	public static NotificationCompat.Builder newBaseNotify(Context ctx,
			int smallIcon, String ticker, Bitmap large, PendingIntent pi,
			String cointenTitle, String contentText) {
		
		
		return new NotificationCompat.Builder(
				ctx)
				.setContentTitle(cointenTitle)
				.setWhen(System.currentTimeMillis())
				.setContentText(contentText)
				.setSmallIcon(smallIcon)
				.setContentIntent(pi).setLargeIcon(large)
				.setTicker(ticker);
	}

	public void cancelChatNotify() {
		cancelNotify(CHATNOTIFITAG);
	} 
	
	public void cancelSysMsgNotify() {
		cancelNotify(SYSNOTIFITAG);
	}
	
	public void cancelNoticeMsgNotify(){
		cancelNotify(NOTICETAG);
	}
	
	/**
	 * Cancels an untagged id, so tagged entries posted by NotificationCall are untouched. Any
	 * exception from the manager is printed and swallowed, so callers carry on.
	 */
	public void cancelNotify(int id) {
		if (mNotifyManager != null) {
			try {
				mNotifyManager.cancel(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	/**
	 * cancelAll removes every notification this app has shown, including the tagged call entries
	 * posted by NotificationCall.
	 */
	public void cancelNotifyAll() {
		if (mNotifyManager != null) {
			try {
				mNotifyManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提示系统消息
	 * @param sm
	 */
	public void notificationSysMsg(SysMsgBean sm) {
		// Returns early when the open chat is the system-message screen.
		if (sm == null)
			return;
		
		/*
		 * 若当前正在聊天。 消息不提醒
		 */
		ChatContactBean contact = CurrentChatData.getInstance()
				.getCurrentChatContact();
		if (contact != null ) {
			if (contact.type == ChatContactBean.SYSTEMMSGTYPE)// 说明消息为当前页面
				return;
		}
		
		//删除以前消息通知信息（通知管理者）
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext,
				SysMsgActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// SysMsgActivity and SplashActivity receive the int extra "notifyMsg"=1. The notice method
		// passes a boolean under "nofityMsg" instead, so each receiver must read its own key.
		resultIntent.putExtra("notifyMsg", 1);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.from(SimbaApplication.mContext);

		stackBuilder.addParentStack(SysMsgActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// 获取PendingIntent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerText = "新系统消息";
		String content = "消息内容";
		String contentTitle = "系统消息";
		Bitmap contentImg = null;
		// Friend and group verification types get a label and the system-message face; other types
		// keep the default text and no large icon.
		switch (sm.type) {
		case SysMsgBean.FRIENDSYSMSGTYPE:
			content = "好友验证消息";
			contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
					BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
							R.drawable.face_systemmsg), 0);
			break;
		case SysMsgBean.GROUPSYSMSGTYPE:
			content = "群验证消息";
			contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
					BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
							R.drawable.face_systemmsg), 0);
			break;

		default:
			break;
		}

		mBuilder = newBaseNotify(mContext, R.drawable.ic_small, tickerText,
				contentImg, resultPendingIntent, contentTitle, content);
		
		// Posted under SYSNOTIFITAG, so a newer system message replaces the older entry instead of
		// adding another.
		mNotifyManager.notify(SYSNOTIFITAG, mBuilder.getNotification());
	}
	
	/**
	 * Follows the same flow as notificationSysMsg, but with fixed text and NoticesListActivity as
	 * the target. It is skipped when the notice screen is the open chat.
	 */
	public void notificationNoticeMsg(NoticeMsgBean noticeMsg) {
		if (noticeMsg == null)
			return;
		/*
		 * 若当前正在聊天。 消息不提醒
		 */
		ChatContactBean contact = CurrentChatData.getInstance()
				.getCurrentChatContact();
		if (contact != null ) {
			if (contact.type == ChatContactBean.NOTICEMSGTYPE)// 说明消息为当前页面
				return;
		}
		
		//删除以前消息通知信息（通知管理者）
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext,
				NoticesListActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra("nofityMsg", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.from(SimbaApplication.mContext);

		stackBuilder.addParentStack(SysMsgActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// 获取PendingIntent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerText = "新公告消息";
		String content = "您有一条新的公告消息";
		String contentTitle = "公告消息";
		Bitmap contentImg = null;
		
		contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
				BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
						R.drawable.face_systemmsg), 0);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_small, tickerText,
				contentImg, resultPendingIntent, contentTitle, content);
		
		// Posted under NOTICETAG, replacing any earlier notice entry.
		mNotifyManager.notify(NOTICETAG, mBuilder.getNotification());
	}
	
	/**
	 * 后台提示
	 */
	public void notification() {
		//删除以前消息通知信息（通知管理者）
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext,
				SplashActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra("notifyMsg", 1);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.from(SimbaApplication.mContext);

		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// 获取PendingIntent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerText = "";
		String content = "simba正在后台运行";
		// The title is the current user's name and the text is fixed.
		String contentTitle = GlobalVarData.getInstance().getCurrentUserName();
		Bitmap contentImg = null;
		contentImg = Bitmaphelper.getRoundedCornerBitmapbAastrict(
				BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), 
						R.drawable.ic_launcher), 0);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_small, tickerText,
				contentImg, resultPendingIntent, contentTitle, content);
		
		// Shares CHATNOTIFITAG with chat messages, so the next chat notification or
		// cancelChatNotify removes this entry.
		mNotifyManager.notify(CHATNOTIFITAG, mBuilder.getNotification());
	}
}
