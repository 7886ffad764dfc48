/*
 * Turns user-defined IM protocol events into chat prompts, system messages, stored records and UI
 * broadcasts. update accepts only the user-defined message event code and logs any exception
 * instead of throwing it. parseUserDefinedMsg dispatches on the sub-code in wParam, and only when
 * Ret is 0. Each handler parses a copy of the packet body from AotImCom, then writes through
 * DaoFactory before it queues on MsgQueue and broadcasts through AotImCallReceiverHandle. The only
 * mutable state is preUserid, which persists across exChangeUserInfo calls so that a repeated card
 * request from the same user is not answered twice in a row.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.constant.AotImDefCmdConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.Base64Util;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TimeUtils;

import java.util.UUID;

import android.util.Log;

import org.w3c.dom.Element;

public class UserDefMsgAotImEventObserver implements AotImEventObserver
{
	private static final String TAG = UserDefMsgAotImEventObserver.class.getName();
	/**
	 * Id of the last user this observer answered in a card exchange. It starts at 0. Because it
	 * holds a single id, requests alternating between two users are each answered again.
	 */
	private int preUserid = 0;
	/**
	 * Each template takes one %s, filled with the Base64-decoded file name. parseOfflineFileMsg
	 * uses the two plain receive templates when is_send is 1, and the agree or reject pairs when
	 * is_send is 0, with ret 0 choosing agree.
	 */
	private static final String OFFLINEFILE_MSG_CONTENT_RECEIVE_SENDER = "我给您发送了离线文件\"%s\"，您可以通过PC版离线文件功能进行查看";
	private static final String OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER = "给您发送了离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER = "对方成功接收了您发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_RECEIVER = "成功接收了对方发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER = "对方拒绝了您发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_RECEIVER = "拒绝了对方发送的离线文件\"%s\"";
	
	@Override
	public void update(AotImEvent event) {
		try
		{
			// A null event is ignored. Exceptions from any handler end at the log call below, so
			// the caller of update never sees them.
			if (event != null){
				switch (event.EvCode)
				{
					case AotImCmdConstant.AOT_MSG_IM2UI_T2T_USERDEF_MSG:	//自定义消息
						parseUserDefinedMsg(event);
						break;
					default:
						break;
				}
			}
		}catch (Exception e)
		{
			Log.e(TAG, "handle event failed", e);
		}
	}
	
	public void parseUserDefinedMsg(AotImEvent event){
		// Failed events (Ret not 0) are dropped without handling. Sub-codes not listed below fall
		// through to default and are ignored.
		if (event.Ret == 0){
			switch ((int)event.wParam)
			{
				case AotImDefCmdConstant.e_client_userdef_prot_code_add_buddy_invite:    //好友申请通知
					requestAddFriend(event);
					break;
				case AotImDefCmdConstant.e_client_userdef_prot_code_add_buddy_ret:    //好友申请结果通知
					addFriendResult(event);
					break;
				case AotImDefCmdConstant.e_client_userdef_prot_code_can_you_join_to_tribe:    //可加入组通知
					canJoinGroup(event);
					break;
				case AotImDefCmdConstant.e_client_userdef_prot_code_join_to_tribe_ret:    //加群申请结果通知
					joinGroupResult(event);
					break;
				case AotImDefCmdConstant.e_client_userdef_prot_code_exchange_user_person_data:    //当前用户名片通知
					exChangeUserInfo(event);
					break;
				case AotImDefCmdConstant.e_client_userdef_prot_code_send_offlinefile:	//离线文件消息通知
					parseOfflineFileMsg(event);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Builds one chat message from an offline-file notice: parses the ud_msg attributes, fills the
	 * message by direction (is_send) and session kind, then posts it only if a session id was
	 * resolved.
	 */
	public void parseOfflineFileMsg(AotImEvent event){
		// These defaults stand if the ud_msg element is missing. In that case control jumps
		// straight to the session-id check at the end, with no content set.
		SimbaChatMessage simbaChatMsg = new SimbaChatMessage();
		simbaChatMsg.mMsgType = SimbaChatMessage.PROMPTTYPE;
		simbaChatMsg.mSessionid = (int) event.SessionInfoPeerInnerID;
		simbaChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
		simbaChatMsg.id = UUID.randomUUID().toString();
		
		Element element = ImXmlParseUtil.getRecordNode(
				AotImCom.getInstance().getImPktRowBodyCopy(event), "ud_msg");
		if (element != null) {
			String isSendStr = element.getAttribute("is_send");
			String fileNameBase64Str = element.getAttribute("file_name");
			String downUrlBase64Str = element.getAttribute("down_url");
			String urlBase64Str = element.getAttribute("url");
			String fileSize = element.getAttribute("file_size");
			
			String fileName = Base64Util.decode(fileNameBase64Str);
			int ret = RegexUtils.getInt(element.getAttribute("ret"));
			String downUrl = Base64Util.decode(downUrlBase64Str);
			Base64Util.decode(urlBase64Str);
			
			// -1 is passed as the second argument, so any is_send value other than 0 or 1 reaches
			// default and returns before anything is queued.
			int isSend = RegexUtils.getInt(isSendStr, -1);
			switch (isSend) {
			case 0:
				//不是自己发送的，肯定是对方的回调
				if (event.SessionInfoPeerInnerID != 0) {//会话为单聊
					simbaChatMsg.mContactType = ChatContactBean.USERTYPE;
					simbaChatMsg.mSessionid = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mToUserId = GlobalVarData.getInstance()
							.getCurrentUserId();
					if (ret == 0) {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER, fileName);
					} else {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER, fileName);
					}
				} else if (event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0) {//会话为简邦会话
					simbaChatMsg.mContactType = ChatContactBean.USERTYPE;
					// In the device-copy session the direction is reversed: the current user is
					// the sender and the device peer is the recipient. The receiver-side templates
					// are used here.
					simbaChatMsg.mToUserId = (int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mSessionid = (int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
					if (ret == 0) {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_RECEIVER, fileName);
					} else {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_RECEIVER, fileName);
					}
				} else if (event.SessionInfoGroupID != 0) {//会话为群聊
					// This branch runs only when SessionInfoPeerInnerID is 0, so mFromId is
					// assigned 0 here.
					simbaChatMsg.mContactType = ChatContactBean.GROUPTYPE;
					simbaChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mSessionid = (int) event.SessionInfoGroupID;
					if (ret == 0) {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER, fileName);
					} else {
						simbaChatMsg.mContent = String.format(
								OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER, fileName);
					}
				}
				break;
			case 1:
				//自己发送的，肯定是自己发的(是发给自己，发给简邦的消息)
				UserInfoBean friend = null;
				if (event.SessionInfoPeerInnerID != 0) {//会话为单聊
					simbaChatMsg.mContactType = ChatContactBean.USERTYPE;
					simbaChatMsg.mSessionid = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
					
					// The sender's cached nickname is prefixed to the template. For example, with
					// nickname N and file a.txt, the content becomes N followed by the template
					// text with a.txt filled in. If the user is not cached, only the template text
					// is used.
					friend = UserCacheManager.getInstance()
							.getUserInfoByUserId(simbaChatMsg.mSessionid);
					if (friend != null)
					{
						simbaChatMsg.mContent = friend.getNickName()
								+ String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					} else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}
					//可以下载
					simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
					simbaChatMsg.fileDownUrl = downUrl;
					simbaChatMsg.filename = fileName;
					simbaChatMsg.filesize = RegexUtils.getInt(fileSize);
					simbaChatMsg.saveOfflineFile();
				} else if (event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0) {//会话为简邦会话
					simbaChatMsg.mContactType = ChatContactBean.USERTYPE;
					simbaChatMsg.mFromId = (int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mSessionid = (int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
					simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_SENDER, fileName);
				} else if (event.SessionInfoGroupID != 0) {//会话为群聊
					simbaChatMsg.mContactType = ChatContactBean.GROUPTYPE;
					// As in case 0, the peer id is 0 in this branch, so mFromId is 0 and the
					// nickname lookup below uses id 0.
					simbaChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
					simbaChatMsg.mSessionid = (int) event.SessionInfoGroupID;
					
					friend = UserCacheManager.getInstance()
							.getUserInfoByUserId(simbaChatMsg.mFromId);
					if (friend != null)
					{
						simbaChatMsg.mContent = friend.getNickName()
								+ String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					} else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}
				}
				break;
			default:
				return;
			}
		}
		// Posting requires a resolved session. The message is attached to the queue first, then a
		// notification is raised.
		if(simbaChatMsg.mSessionid != 0){
			MsgQueue.getInstance().attach(simbaChatMsg);
			NotificationMsg.getInstance().notificationMsg(simbaChatMsg);
		}
	}

	/**
	 * 交换名片结果
	 * 
	 * @param event
	 */
	public void exChangeUserInfo(AotImEvent event) {

		// Repeats the Ret check that parseUserDefinedMsg already applies, so the guard also holds
		// when this method is called directly.
		if (event.Ret == 0) {
			// 应答
			UserInfoBean user = ImXmlParseUtil
					.parseExChangeUserInfo(AotImCom.getInstance()
							.getImPktRowBodyCopy(event));

			// Answers only a request (is_reply 0) from a non-zero, different user, and never the
			// current user. Example: user 42 asks twice in a row. The first time preUserid becomes
			// 42 and a reply with flag 1 is sent. The second request is skipped. A reply carrying
			// flag 1 never triggers another reply here.
			if (user != null && user.userid != preUserid) {
				if ((user.userid != 0) && (user.is_reply == 0)) {
					if(user.userid != GlobalVarData.getInstance().getCurrentUserId()){
						// preUserid is recorded before the send, so a send that throws still
						// counts as answered.
						preUserid = user.userid;
						// 自己是请求方，必须回复应答，只允许回复一次。
						AotImCom.getInstance().sendExChangeUserInfo(user.userid,
								user.simbaId, 1);
	
						// 同时刷新界面
						AotImCallReceiverHandle.sendBroadcast(
								AotImBroadConstant.GETUSERINFO, user.userid + "", 0);
					}
				}
			}
		}

	}
    
    /**
     * Creates a local group from a join-result notice. The admin id is stored as the creator
     * string. The work that follows depends on whether the group is a normal group or a discussion
     * group.
     */
    public void joinGroupResult(AotImEvent event){
        GroupSysMsg gsm = ImXmlParseUtil.parseGroupSysMsg(AotImCom.getInstance().getImPktRowBodyCopy(event));
        if(gsm != null){
            GroupBean group = new GroupBean();
            group.gid = gsm.groupid;
            group.groupName = gsm.groupName;
            group.creator = gsm.adminUserId+"";
            // Normal group: save it, reload group data, request full group info from the server,
            // add a guide message, then broadcast a refresh.
            if (gsm.groupType == GroupSysMsg.GROUPTYPE){ //普通组
                group.type = GroupBean.GROUPTYPE;
                GroupManager.saveGroupInfo(group);

                GroupData.getInstance().initGroupData();
                AotImFeatureCom.getGroupInfo(group.gid);
                SimbaMessageGenerator.generatorDiscussionGuidMsg(GlobalVarData.getInstance().getCurrentUserId(), GlobalVarData.getInstance().getCurrentUserId(), group.gid, group.groupName);
                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
                
            }
            else if (gsm.groupType == GroupSysMsg.DISCUSSIONTYPE){//讨论组
                // Discussion group: reload discussion data rather than group data, and broadcast
                // before adding the guide message. No server info request is made.
                group.type = GroupBean.DISCUSSIONTYPE;
                GroupManager.saveGroupInfo(group);
                
                GroupData.getInstance().initDiscussionData();
                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
                SimbaMessageGenerator.generatorDiscussionGuidMsg(GlobalVarData.getInstance().getCurrentUserId(), GlobalVarData.getInstance().getCurrentUserId(), group.gid, group.groupName);
            }
            // These two steps run for any parsed group type, including one that matches neither
            // branch above and so is never saved.
            SharePrefs.setIsNeedReceiveGroupMSG(SimbaApplication.mContext, group.gid, true);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
        }
    }
    
    /**
     * Stamps the event time, wraps the notice as a generic system message, and inserts it into
     * both the generic and group-specific tables. Only then is it queued, broadcast, prompted and
     * notified.
     */
    public void canJoinGroup(AotImEvent event ){
        GroupSysMsg gsm = ImXmlParseUtil.parseGroupSysMsg(AotImCom.getInstance().getImPktRowBodyCopy(event));
        if(gsm != null){
            gsm.time = TimeUtils.getTime(event.MsgDateTime);
            SysMsgBean sm = new SysMsgBean(gsm);
            DaoFactory.getInstance().getSysMsgDao().insert(sm);
            DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
            MsgQueue.getInstance().attach(sm);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVESYSMSG);
            MsgPromptUtil.prompt(sm);
            NotificationMsg.getInstance().notificationSysMsg(sm);
        }
    }
    
    /**
     * Handles a friend request the same way canJoinGroup handles a group invite, writing to the
     * friend-specific table instead of the group one.
     */
    public void requestAddFriend(AotImEvent event){
        FriendSysMsg fsm = ImXmlParseUtil.parseFriendSysMsg(AotImCom.getInstance().getImPktRowBodyCopy(event));
        if(fsm != null){
            fsm.time = TimeUtils.getTime(event.MsgDateTime);
            SysMsgBean sm = new SysMsgBean(fsm);
            DaoFactory.getInstance().getSysMsgDao().insert(sm);
            DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
            MsgQueue.getInstance().attach(sm);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVESYSMSG);
            MsgPromptUtil.prompt(sm);
            NotificationMsg.getInstance().notificationSysMsg(sm);
        }
    }
    
    /**
     * Handles the outcome of a friend request. On acceptance the friend is added locally before
     * the UI is told. Whatever the outcome, the notice is stored, a guide message is created, and
     * the sender's profile is fetched.
     */
    public void addFriendResult(AotImEvent event){
        FriendSysMsg fsm = ImXmlParseUtil.parentAddFriendResult(AotImCom.getInstance().getImPktRowBodyCopy(event));
        if(fsm != null){
            fsm.time = TimeUtils.getTime(event.MsgDateTime);
            if(fsm.result == FriendSysMsg.ADDFRIENDOK){
                FriendRelationBean fr = new FriendRelationBean();
                fr.fgid = fsm.fgid;
                fr.userId = fsm.senderid;
                DaoFactory.getInstance().getFriendRelationDao().insert(fr);
                
                UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(fr.userId);
                // A user record is built from the sender fields when the cache has no entry or
                // returns userid 0, so the friend list can show a name before the profile fetch
                // below completes.
                if(user == null || user.userid == 0){
                    user = new UserInfoBean();
                    user.userid = fsm.senderid;
                    user.simbaId = fsm.senderSimbaNum;
                    user.setNickName(fsm.senderName);
                    DaoFactory.getInstance().getUserInfoDao().insert(user);
                }
                // The friend tree is rebuilt from the database after the inserts above, so the
                // refresh broadcast that follows reflects the new friend.
                FriendGroupData.getInstance().initFriendNodesByDB();
                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
                AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.ADDFRIEND, fsm.senderid+"");
            }
            SysMsgBean sm = new SysMsgBean(fsm);
            DaoFactory.getInstance().getSysMsgDao().insert(sm);
            DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
            // Runs for both accepted and rejected results, since it sits outside the ADDFRIENDOK
            // block.
            SimbaMessageGenerator.generatorFriendGuidMsg(fsm.senderid, fsm.receiveid, fsm.senderName);
            MsgQueue.getInstance().attach(sm);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVESYSMSG);
            MsgPromptUtil.prompt(sm);
            NotificationMsg.getInstance().notificationSysMsg(sm);
            AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);
        }
    }
    
}
