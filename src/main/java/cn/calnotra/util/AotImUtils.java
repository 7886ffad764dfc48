/*
 * Sends a text chat message to the user identified by simbanum and brings the local copies of that
 * conversation up to date. sendTextImMessage first checks the connection and resolves the user
 * from the user cache. It then builds the message with obtainMessage, gets a contact entry, hands
 * the message to the IM connection and stores it in the chat record table. It appends the message
 * to the open chat's list when that chat is with this user, and records it as the contact's latest
 * message. When offline, or when the user is not found, a toast is shown instead.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.UUID;

public class AotImUtils {
	public static void sendTextImMessage(int simbanum, String content){
		// When offline, nothing is built, sent or stored; loginStatus(0) is called on the IM
		// singleton before returning.
		if(!AotImCom.getInstance().isOnLine()){
			ToastUtils.display(SimbaApplication.mContext, R.string.link_has_been_disconnected);
			AotImCom.getInstance().loginStatus(0);
			return;
		}
		UserInfoBean mUserInfo = UserCacheManager.getInstance().getUserInfoBySimbaid(simbanum);
		// A cached entry whose simbaId differs from the requested number is treated the same as a
		// missing user.
		if(mUserInfo!= null && mUserInfo.simbaId == simbanum){
			SimbaChatMessage mEntity = AotImUtils.obtainMessage(content, mUserInfo.simbaId,mUserInfo.userid);
			// The returned contact is later used as the key for the latest-message cache. When it
			// is null, the in-window list update below is skipped.
			ChatContactBean contactBean = ChatContactData.getInstance().addContactByUserId(mUserInfo.userid);
			AotImCom.getInstance().sendChatMessage(mEntity);
			DaoFactory.getInstance().getChatRecordDao().insert(mEntity);
			// The in-memory list changes only when the open chat is a user chat whose sessionId
			// equals this user's userid. Otherwise the message exists only in the database record
			// and the latest-message cache.
			ChatContactBean cbean = CurrentChatData.getInstance().getCurrentChatContact();
			if(contactBean != null){
				if(cbean != null && cbean.type == ChatContactBean.USERTYPE) {
	                if(cbean.sessionId == mUserInfo.userid){
					    //当聊天窗口与联系人窗口的session相同时，更新
						if(CurrentChatData.getInstance().mList==null){
							CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
						}
	            		CurrentChatData.getInstance().mList.add(mEntity);
	            	}
	            }
			}

            //设置最新一条消息
            LastMsgCacheManager.getInstance().put(contactBean, mEntity);
		}else{
			ToastUtils.display(SimbaApplication.mContext, "未找到该用户");
		}
	}
	
	/**
	 * Fills a new text message: the current clock as its time, the logged-in user as sender, a
	 * random UUID string as id, the recipient's userid as session id, and mShow set to 1.
	 */
	private static SimbaChatMessage obtainMessage(String content,int simbaid,int userid){
        SimbaChatMessage mEntity = new SimbaChatMessage();
        mEntity.mTime = System.currentTimeMillis();
        mEntity.mContent = content;
        mEntity.mContactType = ChatContactBean.USERTYPE;
        mEntity.mSimbaid = simbaid;
        mEntity.mMsgType = SimbaChatMessage.TEXTTYPE;
        mEntity.mFromId = GlobalVarData.getInstance().getCurrentUserId();
        mEntity.id = UUID.randomUUID().toString();
        mEntity.mSessionid = userid;
        mEntity.mShow = 1;
        return mEntity;
	}
}
