/*
 * Handles group and discussion events by EvCode, and routes user-defined tribe messages a second
 * time by wParam. Most handlers act only on Ret == 0. They parse the packet body with
 * GroupXmlParseUtil, update the group, group relation, chat contact and chat record tables, and
 * reload GroupData and ChatContactData. They also stop or start receiving a group's messages
 * through AotImCom, then broadcast the change. Request replies are handed to the callback found
 * under the event's UserKey, and the callbacks are not removed afterwards. Three paths tear down a
 * group locally, each with the same steps: the reply to this user's own quit, a quit broadcast
 * naming this user, and a member-deletion broadcast naming this user.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.constant.AotImDefCmdConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;
import cn.calnotra.im.parsexml.GroupXmlParseUtil;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.TimeUtils;

import java.util.List;

public class GroupAotImEventObserver implements AotImEventObserver {
	private static final String TAG = "GroupAotImEventObserver";

	/**
	 * The first %s takes the sender's nickname and the second takes the offline file name;
	 * parseGroupOfflineFileMsg fills both.
	 */
	public final static String RECEIVE_OFFLINEFILEMSG = "%s群发了离线文件\"%s\"";
	
	@Override
	public void update(AotImEvent aotImEvent) {
		// Exceptions and Errors from any handler are caught below and only printed, so a single
		// bad event never escapes update.
		if (aotImEvent != null) {
			try {
				printLog(aotImEvent);
				switch (aotImEvent.EvCode) {
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_GET_TRIBE_INFO:
					getGroupInfo(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_TRIBE_MEMBER_LIST:
					getGroupMembers(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CREATE_TEMP_TRIBE:
					createDiscussion(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CHANGE_TEMP_TRIBE_NAME:
					modifyDiscussionName(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_ADD_MEMBER_TO_TEMP_TRIBE:
					addDiscussionMember(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_EXIT_TEMP_TRIBE:
				// Leaving a discussion and deleting a tribe both go through the same teardown in
				// quitGroup.
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_DELETE_TRIBE:
					quitGroup(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CREATE_TRIBE:
					createGroup(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_GROUP_MSG:
				// Group and department-group messages are parsed and de-duplicated the same way.
				case AotImCmdConstant.AOT_MSG_IM2UI_DEPARTGROUP_MSG:
					parseGroupChatMsg(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_DEL_TRIBE_MEMBER:
					deleteGroupMember(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_TBM_USERDEF_MSG:
					parseGroupUserDefMsg(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CHANGE_GROUP:
					changeGroupInfo(aotImEvent);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	private void printLog(AotImEvent aotImEvent) {
	}

	private void deleteGroupMember(AotImEvent aotImEvent) {
		
		if(aotImEvent.Ret == 0){
			// The callback gets null, and no local state is changed here. On failure, the callback
			// is not called at all.
			int reqKey = (int) aotImEvent.UserKey;
			AotImEventCallbackInterface<GroupBean> aotImEventCallbackInterface = AotImEventCallbackManager
					.getInstance().getCallback(reqKey);

			if (aotImEventCallbackInterface != null) {
				aotImEventCallbackInterface.callback(null);
			}
		}
	}

	private void addDiscussionMember(AotImEvent aotImEvent) {
		
		
		// The callback is called whatever Ret is, and gets the whole event, so the caller must
		// check Ret itself.
		int reqKey = (int) aotImEvent.UserKey;
		AotImEventCallbackInterface<Object> aotImEventCallbackInterface = AotImEventCallbackManager
				.getInstance().getCallback(reqKey);

		if (aotImEventCallbackInterface != null) {
			aotImEventCallbackInterface.callback(aotImEvent);
		}
	}

	private void modifyDiscussionName(AotImEvent aotImEvent) {
		
		
		// Like addDiscussionMember, the raw event goes to the callback whether or not the request
		// succeeded.
		int reqKey = (int) aotImEvent.UserKey;
		AotImEventCallbackInterface<Object> aotImEventCallbackInterface = AotImEventCallbackManager
				.getInstance().getCallback(reqKey);

		if (aotImEventCallbackInterface != null) {
			aotImEventCallbackInterface.callback(aotImEvent);
		}
	}

	private void changeGroupInfo(AotImEvent aotImEvent) {
		
		
		// Unlike the two discussion handlers above, only a successful reply reaches the callback
		// here.
		if (aotImEvent.Ret == 0) {
			int reqKey = (int) aotImEvent.UserKey;
			AotImEventCallbackInterface<Object> aotImEventCallbackInterface = AotImEventCallbackManager
					.getInstance().getCallback(reqKey);

			if (aotImEventCallbackInterface != null) {
				aotImEventCallbackInterface.callback(aotImEvent);
			}
		}
	}

	public void parseGroupUserDefMsg(AotImEvent aotImEvent) {
		
		// wParam holds the user-defined protocol code; any code not listed is ignored.
		switch ((int) aotImEvent.wParam) {
		case AotImDefCmdConstant.e_client_userdef_prot_code_tribe_add_new_member:
			parseAddGroupBroadcast(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_del_member:
			deleteGroupMemberBroadcast(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_exit_tribe:
			quitGroupBroadcast(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_dissolve_tribe:
			dissolveGroupBroadcast(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_update_notice_msg:
			updateGroupNotice(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_change_member_power:
			if (aotImEvent.Ret == 0) {
				// The parsed member power is not used here; GETGROUPINFO is broadcast so that
				// views showing the group reload.
				GroupXmlParseUtil
						.parseGroupMemberPower(AotImCom.getInstance()
								.getImPktRowBodyCopy(aotImEvent));
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFO);
			}
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_transfer_power:
			transferGroupMember(aotImEvent);
			break;
		case AotImDefCmdConstant.e_client_userdef_prot_code_tribe_send_file:
		// Tribe and enterprise file transfers share one offline-file handler.
		case AotImDefCmdConstant.e_client_userdef_prot_code_ent_send_file:
			
			parseGroupOfflineFileMsg(aotImEvent);
			break;
		}
	}

	private void changeGroupMemberPower(AotImEvent aotImEvent) {		
		int ret = aotImEvent.Ret;

	}

	/**
	 * 解析群公告更新
	 * 
	 * @param aotImEvent
	 */
	private void updateGroupNotice(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			// Only the group id is taken from the notice packet; the group's info is then fetched
			// again through AotImFeatureCom.getGroupInfo.
			int groupId = GroupXmlParseUtil
					.parseUpdateGroupNotice(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			// 重新获取群信息
			AotImFeatureCom.getGroupInfo(groupId);
		}
	}

	private void transferGroupMember(AotImEvent aotImEvent) {
		
	}

	/**
	 * 解析添加广播信息
	 * 
	 * @param aotImEvent
	 */
	public void parseAddGroupBroadcast(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {

			// The new member is not stored from the broadcast itself; instead the group's member
			// list is requested again for the parsed id.
			int groupId = GroupXmlParseUtil
					.parseAddGroupMember(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			// 获取群成员
			AotImCom.getInstance().getGroupMember(groupId);
		}
	}

	/**
	 * 解析群解散消息
	 * 
	 * @param aotImEvent
	 */
	public void dissolveGroupBroadcast(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			int gid = GroupXmlParseUtil
					.parseDissolveGroup(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			// A parsed id of 0 means no group was found in the packet, and nothing is torn down.
			if (gid != 0) {
				// 删除主系表里的关系数据
				DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
				
				// 不再接收该群消息
				AotImCom.getInstance().unReightGroup(gid);
				// 删除关系表
				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
				// 删除群最近联系人
				DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, ChatContactBean.GROUPTYPE);
				//删除群内存消息
				MsgQueue.getInstance().getGroupMsgs(gid);
				
				// 更新缓存
				GroupData.getInstance().initGroupData();
				// The caches are reloaded only after the group, relation and contact rows have
				// been deleted, so the rebuilt lists no longer contain gid.
				ChatContactData.getInstance().initChatContacts();
				// 更新最近聊天标识
				DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(gid,0, ChatContactBean.GROUPTYPE);
					
				// 更新群主界面
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
				// 解散群成功
				AotImCallReceiverHandle.sendBroadcastByParam(
						AotImBroadConstant.QUITGROUP,
						String.valueOf(gid));
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
			}
		}
	}

	public void getGroupInfo(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			// The parse result is not read here; success and failure are each reported only by
			// broadcast.
			GroupXmlParseUtil.parseGroupInfo(AotImCom.getInstance()
					.getImPktRowBodyCopy(aotImEvent));
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFO);
		} else {
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFOFAIL);
		}
	}

	/** 解析消息
	 * @param aotImEvent
	 */
	public void parseGroupChatMsg(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			List<SimbaChatMessage> msgList = ChatMsgParserUtil.parserMsg(aotImEvent);
			if (null != msgList && msgList.size() > 0) {
				for (SimbaChatMessage msg : msgList) {
					// 查询重复消息
					SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid, msg.mCcUserid, msg.mContactType,
							msg.mContent, msg.mTime);
					if(msgTemp != null){
						// A message is queued and notified only when the search returns a record
						// whose mSessionid is 0. If it returns null or a nonzero session, the
						// message is dropped.
						if(msgTemp.mSessionid == 0){
							MsgQueue.getInstance().attach(msg);
							NotificationMsg.getInstance().notificationMsg(msg);
						}
					}
				}
			}
		}
	}
	/**
	 * 解析离线文件
	 * aotImEvent
	 */
	public void parseGroupOfflineFileMsg(AotImEvent aotImEvent){
		if (aotImEvent.Ret == 0) {
			String body = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			SimbaChatMessage simbaChatMessage = GroupXmlParseUtil.parseFileTran(body);
			if(simbaChatMessage != null){
				// The sender, contact user and group ids come from the event's session fields,
				// cast to int, and replace whatever the parser set.
				simbaChatMessage.mFromId = (int)aotImEvent.SessionInfoPeerInnerID;
				simbaChatMessage.mCcUserid = (int)aotImEvent.SessionInfoCcInnerID;
				simbaChatMessage.mSessionid = (int)aotImEvent.SessionInfoGroupID;
				simbaChatMessage.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
				simbaChatMessage.mTime = TimeUtils.getTime(aotImEvent.MsgDateTime);
				UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(simbaChatMessage.mFromId);
				if(user != null){
					// For example, a cached nickname "Ann" and file "a.doc" give
					// Ann群发了离线文件"a.doc". If the sender is not cached, the parsed mContent is kept.
					simbaChatMessage.mContent = String.format(RECEIVE_OFFLINEFILEMSG, user.getNickName(),simbaChatMessage.offlineFileName);
				}
				// The message is queued before the file record is saved and before the
				// notification is shown.
				MsgQueue.getInstance().attach(simbaChatMessage);
				simbaChatMessage.saveOfflineFile();
				NotificationMsg.getInstance().notificationMsg(simbaChatMessage);
			}
		}
		
	}
	public void getGroupMembers(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			
			// The id returned by the parser is used without a zero check, both for clearing the
			// image and for the broadcast.
			int gid = GroupXmlParseUtil.parseGroupMember(AotImCom.getInstance()
					.getImPktRowBodyCopy(aotImEvent));
		
			// The cached discussion image for gid is cleared every time a member list arrives.
			DiscussionImageHelper.clearDiscussionImage(gid);
			AotImCallReceiverHandle.sendBroadcastByParam(
					AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE,
					String.valueOf(gid));
		} else {
			AotImCallReceiverHandle
					.sendBroadcast(AotImBroadConstant.REFRESH_GROUPMEMBER_FAIL);
		}
	}

	/**
	 * 删除群成员广播信息
	 * 
	 * @param aotImEvent
	 */
	public void deleteGroupMemberBroadcast(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			GroupRelationBean gr = GroupXmlParseUtil
					.parseDelGroupMember(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			// 如果删除的为自己,如果是群还要收到其他群成员的删除广播
			if (gr != null) {
				// Both the group id and the user id must be nonzero; otherwise the broadcast is
				// ignored.
				if (gr.gId != 0) {
					if (gr.userId != 0) {
						int userid = gr.userId;
						int gid = gr.gId;
						// If the removed member is the current user, the whole group is torn down
						// locally; for anyone else, only that member's relation row is deleted.
						if (userid == GlobalVarData.getInstance()
								.getCurrentUserId()) {
							GroupBean group = GroupCacheManager.getInstance()
									.getGroup(gid);
							// The teardown runs only while the group is in GroupCacheManager. Its
							// cache entry is cleared as the last step.
							if (group != null) {

								// 删除主系表里的关系数据
								DaoFactory.getInstance().getGroupDao()
										.deleteByGid(gid);
								// 不再接收该群消息
								AotImCom.getInstance().unReightGroup(gid);
								// 删除关系表
								DaoFactory.getInstance()
										.getGroupRelarionDao().deleteByGid(gid);
								// 删除群最近联系人
								DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, ChatContactBean.GROUPTYPE);
								// 重新初始化联系人列表
								ChatContactData.getInstance().initChatContacts();
								//删除群内存消息
								MsgQueue.getInstance().getGroupMsgs(gid);
								
								// 更新缓存
								GroupData.getInstance().initGroupData();
								// 更新群主界面
								AotImCallReceiverHandle.sendBroadcastByParam(
										AotImBroadConstant.QUITGROUP,
										String.valueOf(gid));
								AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
								AotImCallReceiverHandle
										.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
								//清除群缓存信息
								GroupCacheManager.getInstance().clearByGid(gid);
							}
						} else {
							// Only this member's relation row is removed, and GroupData is
							// reloaded from the database before the member list is refreshed.
							DaoFactory.getInstance().getGroupRelarionDao()
									.delete(gid, userid);
							GroupData.getInstance().initGroupData();
							// 更新群主界面
							AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE, String.valueOf(gid));
						}
				}
			}

		}
	}
	}

	/**
	 * 退出群组广播
	 * 
	 * @param aotImEvent
	 */
	public void quitGroupBroadcast(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			GroupRelationBean gr = GroupXmlParseUtil
					.parseQuitGroupBroadcast(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			if (gr != null) {
				int gid = gr.gId;
				int userid = gr.userId;
				if (gid != 0) {
					if (userid != 0) {
						if (userid == GlobalVarData.getInstance().getCurrentUserId())
						{
							GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
							if(group != null){
								// 删除主系表里的关系数据
								DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
								// 不再接收该群消息
								AotImCom.getInstance().unReightGroup(gid);
								// 删除关系表
								DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
								//删除群内存消息
								MsgQueue.getInstance().getGroupMsgs(gid);
								// The group's type decides which contact type is deleted, which
								// cache is reloaded, and which chat-record flag is reset.
								if (GroupBean.DISCUSSIONTYPE == group.type) {
									// 删除群最近联系人
									DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, ChatContactBean.DISCUSSIONTYPE);
									// 更新缓存
									GroupData.getInstance().initDiscussionData();
									// 更新最近聊天标识
									DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(gid,0, ChatContactBean.DISCUSSIONTYPE);
								} else {
									// 删除群最近联系人
									DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, ChatContactBean.GROUPTYPE);
									// 更新缓存
									GroupData.getInstance().initGroupData();
									// 更新最近聊天标识
									DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(gid,0, ChatContactBean.GROUPTYPE);
								}

								// 重新初始化联系人列表
								ChatContactData.getInstance().initChatContacts();
								if (group.type == GroupBean.GROUPTYPE) {
								}
								
								//清除群缓存信息
								GroupCacheManager.getInstance().clearByGid(gid);

								// 更新群信息界面
								AotImCallReceiverHandle.sendBroadcastByParam(
										AotImBroadConstant.QUITGROUP,
										String.valueOf(gid));
								AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
								AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);

							}
						}
						else
						{
							// 删除该成员的群关系数据
							DaoFactory.getInstance().getGroupRelarionDao()
									.delete(gid, userid);
							GroupData.getInstance().initGroupData();
							AotImCallReceiverHandle.sendBroadcastByParam(
									AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE,
									String.valueOf(gid));
						}
					}
				}
			}

		}
	}

	/**
	 * 退出群组返回
	 * 
	 * @param aotImEvent
	 */
	public void quitGroup(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			// The gid from the reply drives every step below, and no zero check is made on it.
			int gid = GroupXmlParseUtil.parseQuitGroup(AotImCom.getInstance()
					.getImPktRowBodyCopy(aotImEvent));
			//callback
			int reqKey = (int) aotImEvent.UserKey;
			AotImEventCallbackInterface<GroupBean> aotImEventCallbackInterface = AotImEventCallbackManager
					.getInstance().getCallback(reqKey);
			if (aotImEventCallbackInterface != null) {
				// The requester's callback gets null and runs before any local teardown.
				aotImEventCallbackInterface.callback(null);
			}
			//退出群屏蔽信息
			AotImCom.getInstance().unReightGroup(gid);
			// The group is read from the cache before clearByGid at the end, because its name and
			// type are still needed here.
			GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
			// 发送退群广播
			if(group != null){
				AotImCom.getInstance().sendQuitGroupBroadcast(gid,group.groupName);
			}else{
				// If the group is not cached, the quit broadcast is sent with an empty group name.
				AotImCom.getInstance().sendQuitGroupBroadcast(gid,"");
			}
			// 删除主系表里的关系数据
			DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
			DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
			
			// GROUPTYPE is the default; it is also used when the group is not cached.
			int chatType = ChatContactBean.GROUPTYPE;
			if (group != null && group.type == GroupBean.DISCUSSIONTYPE) {
				chatType = ChatContactBean.DISCUSSIONTYPE;
				// 更新缓存
				GroupData.getInstance().initDiscussionData();
			} else {
				// 更新缓存
				GroupData.getInstance().initGroupData();
			}
			// The contact and record rows are updated before initChatContacts, so the reloaded
			// contact list reflects the removal.
			DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, chatType);
			DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(gid,0, chatType);
			ChatContactData.getInstance().initChatContacts();
			
			//清除群缓存信息
			GroupCacheManager.getInstance().clearByGid(gid);
			
			AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.QUITGROUP, String.valueOf(gid));
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
			
		}
	}

	public void createGroup(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			GroupBean group = GroupXmlParseUtil.parseCreateGroup(AotImCom
					.getInstance().getImPktRowBodyCopy(aotImEvent));
			if (group != null) {
				
				// The group is saved before initGroupData so that the reload picks it up; only
				// then is message reception registered.
				GroupManager.saveGroupInfo(group);
				
				GroupData.getInstance().initGroupData();
				
				//注册该群消息的接收
				AotImCom.getInstance().registGroupMsg(group.gid);
				
				int reqKey = (int) aotImEvent.UserKey;
				AotImEventCallbackInterface<GroupBean> aotImEventCallbackInterface = AotImEventCallbackManager
						.getInstance().getCallback(reqKey);
				if (aotImEventCallbackInterface != null) {
					// The parsed group is passed to the requester, and it is followed by the
					// success broadcast carrying its gid.
					aotImEventCallbackInterface.callback(group);
				}
				AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.CREATEGROUPSUCCEE, String.valueOf(group.gid));
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);	
			}
		} else {
			// The failure broadcast carries no request key; the discussion failure below does
			// include one.
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.CREATEGROUPFAIL);
		}
	}

	public void createDiscussion(AotImEvent aotImEvent) {
		
		if (aotImEvent.Ret == 0) {
			GroupBean group = GroupXmlParseUtil.parseCreateDiscussionInfo(AotImCom
					.getInstance().getImPktRowBodyCopy(aotImEvent));
			int reqKey = (int) aotImEvent.UserKey;
			AotImEventCallbackInterface<GroupBean> aotImEventCallbackInterface = AotImEventCallbackManager
					.getInstance().getCallback(reqKey);
			if (aotImEventCallbackInterface != null) {
				// The parsed discussion goes to the callback before the discussion cache is
				// reloaded.
				aotImEventCallbackInterface.callback(group);
			}
			GroupData.getInstance().initDiscussionData();
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE);
			AotImCom.getInstance().registDiscussionList();
			// This success broadcast carries both the new gid and the request key, so the receiver
			// can match it to its own request.
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.CREATEDISCUSSIONSUCCEE, String.valueOf(group.gid), (int)aotImEvent.UserKey);

		} else {
			// On failure, the request key is still sent, so the requesting screen can recognize
			// that the failure is its own.
			AotImCallReceiverHandle.sendBroadcastByUserKey(AotImBroadConstant.CREATEDISCUSSIONFAIL, (int)aotImEvent.UserKey);
		}
	}
}
