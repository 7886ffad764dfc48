/*
 * Handles IM events with code AOT_MSG_IM2UI_MY_DEVICE_TODEVICE_MSG and picks a handler by the
 * event's wParam sub-code; other codes and sub-codes are ignored. Each handler takes a copy of the
 * packet body, parses it with UserDefMsgXmlParse (or, for offline files, ImXmlParseUtil) and
 * writes the result to the DAOs. It then reloads the in-memory group or friend data from the
 * database and registers or unregisters with the IM service where needed. Only after that does it
 * broadcast a refresh. Offline files become chat messages of contact type MYDEVICETYPE, queued in
 * MsgQueue and shown as a notification.
 */
package cn.calnotra.im.aotimevent;

import android.util.Log;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.constant.AotImDefCmdConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.parsexml.UserDefMsgXmlParse;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.Base64Util;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.util.UUID;

import org.w3c.dom.Element;

public class Device2DeviceMsgAotImEventObserver  implements AotImEventObserver
	{
		private String TAG = Device2DeviceMsgAotImEventObserver.class.getName();

		@Override
		public void update(AotImEvent event) {
			// Exceptions from a handler are caught and logged here, so the subject still notifies the
			// remaining observers and destroys the event.
			try {
				if (event != null) {
					// Only this one event code is handled; every other code returns without
					// action.
					switch (event.EvCode) {
					case AotImCmdConstant.AOT_MSG_IM2UI_MY_DEVICE_TODEVICE_MSG:
						parseDeviceToDevice(event);
						break;

					default:
						break;
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "device-to-device event handling failed", e);
			}
		}
	
		/***
		 * simba业务逻辑结果归类处理
		 * 
		 * @param event
		 */
		public void parseDeviceToDevice(AotImEvent event){
			if(event != null){
				// wParam is narrowed to int; a sub-code with no case falls out of the switch with
				// no action.
				switch ((int)event.wParam){
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_join_tribe_ret:
						 joinGroup(event);
						break;
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_tribe_ret:
						createGroupMsg( event);
						break;
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_quit_tribe:
						quitGroup(event);
						break;
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_delete_tribe:
						  deleteGroup(event);
						break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_quit_temp_tribe:
							deleteDiscussion(event);
						break;
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_temp_tribe_ret:
						createDiscussionMsg(event);
						break;
					case AotImDefCmdConstant.e_client_userdef_code_new_d2d_offline_file_trans:
						offlineFile(event);
						break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_friendgroup:
							createFriendGroup( event);
							break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_modify_friendgroupname:
							modifyFriendGroupName( event);
							break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_move_friendgroup:
							moveFriend( event);
							break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_add_buddy_ret:
							addFriend( event);
							break;
						case AotImDefCmdConstant.e_client_userdef_code_new_d2d_delete_buddy:
							deleteFriend( event);
							break;
				}
				
			}
		}
		
		/**
		 * Builds an offline-file message of contact type MYDEVICETYPE with session 0, sender id
		 * -1, a random UUID id and the event's time, then fills its file fields from the ud_msg
		 * element.
		 */
		public void offlineFile(AotImEvent event){
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			Log.i(TAG, "offlineFileMsg:" + strBody);
			SimbaChatMessage simbaChatMsg = new SimbaChatMessage();
			simbaChatMsg.mMsgType =  SimbaChatMessage.OFFLINEFILETYPE;
			simbaChatMsg.mSessionid = 0;
			simbaChatMsg.mContactType = ChatContactBean.MYDEVICETYPE;
			simbaChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
			simbaChatMsg.id = UUID.randomUUID().toString();
			simbaChatMsg.mFromId = -1;
			
			Element ele = ImXmlParseUtil.getRecordNode(AotImCom.getInstance().getImPktRowBodyCopy(event), "ud_msg");
			
			// Without a ud_msg element the message is still queued and notified, but with no file
			// name, URL or size.
			if(ele != null){
				// 是否发送
				ele.getAttribute("is_send");
				//文件名base64
				String strFileNameB64 = ele.getAttribute("file_name");
				//文件下载链接base64
				String strDownUrlB64 = ele.getAttribute("down_url");
				//文件上传链接base64
				String strUrlB64 = ele.getAttribute("url");
				//文件大小
				String strFileSize = ele.getAttribute("file_size");
				
				String strFileName = Base64Util.decode(strFileNameB64);
				String strDownUrl = Base64Util.decode(strDownUrlB64);
				String strUrl = Base64Util.decode(strUrlB64);
				// The upload URL is decoded only for this check; an empty URL or file name returns
				// before the message is queued or notified.
				if(TextUtil.isEmpty(strUrl) || TextUtil.isEmpty(strFileName))return;
				 simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
					simbaChatMsg.fileDownUrl = strDownUrl;
					simbaChatMsg.filename = strFileName;
					simbaChatMsg.filesize = RegexUtils.getInt(strFileSize);
		        
		        // Saved here only when the element was parsed and both checks passed.
		        simbaChatMsg.saveOfflineFile();

				
			}
			
			MsgQueue.getInstance().attach(simbaChatMsg);
			NotificationMsg.getInstance().notificationMsg(simbaChatMsg);
		}
		/**
		 * Removes the group row and its relation rows by gid, unregisters the group with the IM
		 * service, reloads group data and broadcasts a member refresh.
		 */
		public void quitGroup(AotImEvent event){
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			
			int gid = UserDefMsgXmlParse.parseQutiGroup(strBody);
			
			DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
			
			DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
			
			AotImCom.getInstance().unReightGroup(gid);
			
			GroupData.getInstance().initGroupData();
			
			//刷新UI
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE);
		}
		
		/**
		 * Gives up when parsing yields null, a gid of 0 or a non-zero ret; otherwise stores the
		 * group, reloads group data, re-registers the whole group list and requests the new
		 * group's members.
		 */
		public void joinGroup( AotImEvent event){
			
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			
			GroupBean groupBean = UserDefMsgXmlParse.parseJoinGroup(strBody);
			
			if(groupBean == null)return;

			if(groupBean.gid ==0 || groupBean.ret !=0)return;
			
			DaoFactory.getInstance().getGroupDao().insert(groupBean);
			
			GroupData.getInstance().initGroupData();
			
			AotImCom.getInstance().registGroupList();
			
			AotImCom.getInstance().getGroupMember(groupBean.gid);
			//刷新UI
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE);
			
		}
		
		/**
		 * parseAddFriendResult must return non-null, since ret is read unchecked; only ret 0
		 * stores the relation and refreshes friend data.
		 */
		public void addFriend(AotImEvent event) 
		{
		    String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
		    FriendRelationBean friendRelation = UserDefMsgXmlParse.parseAddFriendResult(strBody);
		    
		    if(friendRelation.ret == 0)
		    {
		        DaoFactory.getInstance().getFriendRelationDao().insert(friendRelation);
		        
		        // Nodes and data are rebuilt from the database just written, and the group counts
		        // are recalculated after the friend list is registered.
		        FriendGroupData.getInstance().initFriendNodesByDB();
		        FriendGroupData.getInstance().initFriendDataByDB();
		        AotImCom.getInstance().registFriendList();
		        ImStatusCacheManager.getInstance().calculateFriendGroupCount();
		        // REFRESH_FRIENDGROUP is sent only after the database and caches are updated.
		        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
		    }
		}
		
		/**
		 * Deletes by the parsed user id without checking it, then rebuilds friend nodes, data and
		 * group counts from the database.
		 */
		public void deleteFriend(AotImEvent event) 
		{
		    String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
		    int userid = UserDefMsgXmlParse.parseDeleteFriendResult(strBody);
		    
		    DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(userid);
		    FriendGroupData.getInstance().initFriendNodesByDB();
            FriendGroupData.getInstance().initFriendDataByDB();
            ImStatusCacheManager.getInstance().calculateFriendGroupCount();
            
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
		}
		
		/**
		 * The moved relation is inserted through the same DAO call as a new friend; a parsed
		 * userId of 0 leaves everything unchanged.
		 */
		public void moveFriend( AotImEvent event)
		{
		    String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
            FriendRelationBean friendRelation = UserDefMsgXmlParse.parseMoveFriendResult(strBody);
            
            if(friendRelation.userId != 0)
            {
                DaoFactory.getInstance().getFriendRelationDao().insert(friendRelation);
                
                FriendGroupData.getInstance().initFriendNodesByDB();
                FriendGroupData.getInstance().initFriendDataByDB();
                ImStatusCacheManager.getInstance().calculateFriendGroupCount();
                
                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
            }
		}
		
		public void deleteGroup(AotImEvent event){
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			int gid = UserDefMsgXmlParse.parseDeleteGroup(strBody);
			// A gid of 0 from the parser is ignored.
			if(gid == 0)return;
			
			DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
			
			DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
			
			AotImCom.getInstance().unReightGroup(gid);
			
			//如果已经被删除这删除最近聊天列表中的相关联系人
			ChatContactBean chatContact = ChatContactData.getInstance().deleteContactByGroup(gid);
			
			//清除队列中的现存消息
			MsgQueue.getInstance().clear(chatContact);
			
			//通知ui刷新
			GroupData.getInstance().initGroupData();
			// REFRESH_USERDATA goes out first, then QUITGROUP with the gid boxed as an Integer.
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
			
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.QUITGROUP, Integer.valueOf(gid));
		}
		
		/**
		 * Same steps as deleteGroup, parsed as a discussion, except that discussion data is
		 * reloaded instead of group data.
		 */
		public void deleteDiscussion(AotImEvent event){
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			int gid = UserDefMsgXmlParse.parseQuitDiscussion(strBody);
			if(gid == 0)return;
			
			DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
			
			DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
			
			AotImCom.getInstance().unReightGroup(gid);
			
			//如果已经被删除这删除最近聊天列表中的相关联系人
			ChatContactBean chatContact = ChatContactData.getInstance().deleteContactByGroup(gid);
			
			//清除队列中的现存消息
			MsgQueue.getInstance().clear(chatContact);
			
			GroupData.getInstance().initDiscussionData();
			
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.QUITGROUP, Integer.valueOf(gid));

		}
	
		/**
		 * Skips a null result or gid 0; otherwise stores the group, registers it for messages,
		 * requests its members and adds a message built by SimbaMessageGenerator from the gid and
		 * group name, passing the current user id twice.
		 */
		public void createGroupMsg(AotImEvent event)
		{
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			
			GroupBean groupBean = UserDefMsgXmlParse.parseCreateGroup(strBody);
			
			if(groupBean == null)return;

			if(groupBean.gid ==0)return;
			
			DaoFactory.getInstance().getGroupDao().insert(groupBean);
			
			GroupData.getInstance().initGroupData();
			
			// Unlike joinGroup, only this one gid is registered rather than the whole group list.
			AotImCom.getInstance().registGroupMsg(groupBean.gid);
			
			AotImCom.getInstance().getGroupMember(groupBean.gid);

			SimbaMessageGenerator.generatorDiscussionGuidMsg(GlobalVarData.getInstance().getCurrentUserId(),GlobalVarData.getInstance().getCurrentUserId(),groupBean.gid,groupBean.groupName);
			
			//刷新UI
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
		}
		
		/**
		 * Same sequence as createGroupMsg, but the body is parsed as a discussion and discussion
		 * data is reloaded.
		 */
		public void createDiscussionMsg(AotImEvent event)
		{
			String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			
			GroupBean groupBean = UserDefMsgXmlParse.parseCreateDiscussion(strBody);
			
			if(groupBean == null)return;

			if(groupBean.gid ==0)return;
			
			DaoFactory.getInstance().getGroupDao().insert(groupBean);


			GroupData.getInstance().initDiscussionData();
			
			AotImCom.getInstance().registGroupMsg(groupBean.gid);

			AotImCom.getInstance().getGroupMember(groupBean.gid);

			SimbaMessageGenerator.generatorDiscussionGuidMsg(GlobalVarData.getInstance().getCurrentUserId(),GlobalVarData.getInstance().getCurrentUserId(),groupBean.gid,groupBean.groupName);
			

			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
		}
		
		/**
		 * A null result or fgId of 0 is ignored; otherwise the friend group is stored, then friend
		 * data and nodes are rebuilt before the refresh broadcast.
		 */
		public void createFriendGroup(AotImEvent event)
		{
		    String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
            
            FriendGroupBean friendGroup = UserDefMsgXmlParse.parseCreateFriendGroup(strBody);
            
            if(friendGroup == null)return;

            if(friendGroup.fgId ==0)return;
            
            DaoFactory.getInstance().getFriendGroupDao().insert(friendGroup);
            
            FriendGroupData.getInstance().initFriendDataByDB();
            FriendGroupData.getInstance().initFriendNodesByDB();
            
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
		}
		
		/**
		 * The renamed group goes through the same insert call used for a new group; only a null
		 * parse result is skipped.
		 */
		public void modifyFriendGroupName(AotImEvent event){
		    
		    String strBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
	        
	        FriendGroupBean friendGroup = UserDefMsgXmlParse.parseModfiyFriendGroupName(strBody);
            
            if(friendGroup == null)return;

            DaoFactory.getInstance().getFriendGroupDao().insert(friendGroup);
            
            FriendGroupData.getInstance().initFriendDataByDB();
            FriendGroupData.getInstance().initFriendNodesByDB();
            
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
		}
	}
