/*
 * Handles friend and friend-group events from the IM layer, chosen by event code. On a successful
 * result (Ret == 0), each handler parses the packet body and writes the change to the local
 * database through DaoFactory. It then rebuilds the in-memory friend nodes from that database,
 * broadcasts the change, and in several cases relays it through an AotImCom send method. Database
 * writes always come before the FriendGroupData reload, because the reload reads back from the
 * database. The memo handler works differently: it only resolves the pending callback registered
 * under the event's UserKey.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SimbaLog;

public class FriendGroupAotImEventObserver implements
		AotImEventObserver {

	private final static String TAG = "FriendGroupAotImEventObserver";
	
	@Override
	public void update(AotImEvent aotImEvent) {
		// Every Exception and Error thrown while handling an event is caught and logged here, so a
		// failing handler never reaches the caller.
		try {
			if (aotImEvent != null) {
				// A null event and any code not listed here are ignored without logging.
				switch (aotImEvent.EvCode) {
				case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_BUDDY_LIST:
					getFriendGroups(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_MEMO:
					modifyFriendMemo(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_ADD_BUDDY_GROUP:
					createFriendGroup(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_GROUP:
					modifyFriendGroupName(aotImEvent);
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_DELETE_BUDDY_GROUP:
					deleteFriendGroup(aotImEvent);
					// The raw packet body is logged only after the group deletion has been
					// handled.
					SimbaLog.v(TAG, AotImCom.getInstance().getImPktRowBodyCopy(
							aotImEvent));
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_DEL_BUDDY:
					// A buddy deletion is not applied locally here; instead the whole friend list
					// is requested again.
					AotImCom.getInstance().getFriendList();
					break;
				case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_DEL_BUDDY_TO_DB:
					deleteFriendGroupToDB(aotImEvent);
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			SimbaLog.v(TAG, "handle event failed: " + ex);
		} catch (Error ex2) {
			SimbaLog.v(TAG, "handle event failed: " + ex2);
		}
	}

	/**
	 * 更改好友备注名
	 * 
	 * @param aotImEvent
	 */
	public void modifyFriendMemo(AotImEvent aotImEvent) {
		// UserKey is narrowed to int because callbacks are stored under an int request key.
		int ukey = (int) aotImEvent.UserKey;
		AotImEventCallbackInterface aotImEventCallbackInterface = AotImEventCallbackManager
				.getInstance().getCallback(ukey);
		if (aotImEventCallbackInterface != null) {
			// The entry is removed before Ret is checked, so both success and failure consume the
			// callback once. If no callback was found, neither broadcast is sent.
			AotImEventCallbackManager.getInstance().remove(ukey);
			if (aotImEvent.Ret == 0) {
				// 好友备注名更改成功
				aotImEventCallbackInterface.callback(aotImEvent);
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.MODIFYFRIENDMEMO_OK);
			} else {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.MODIFYFRIENDMEMO_FAIL);
			}
		}
	}

	/**
	 * 修改好友分组名称
	 * 
	 * @param aotImEvent
	 */
	public void modifyFriendGroupName(AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) {
			FriendGroupBean fgb = ImXmlParseUtil
					.parentModifyFriendGroup(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			if (fgb != null) {
				// The group bean parsed from the reply is written before initFriendNodesByDB,
				// which rebuilds the nodes from the database.
				DaoFactory.getInstance().getFriendGroupDao().insert(fgb);
				FriendGroupData.getInstance().initFriendNodesByDB();
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
				// Both the old and the new group name are passed on, after the local state and UI
				// have been refreshed.
				AotImCom.getInstance().sendModifyFriendGroupName(fgb.fgId,
						fgb.oldGroupName, fgb.groupName);
			}
		} else {
			SimbaLog.v(TAG, "添加好友分组失败!");
		}
	}

	/**
	 * 好友分组信息
	 * 
	 * @param aotImEvent
	 */
	public void getFriendGroups(AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) {
			// The parse call comes first, so that registFriendList and the online count below run
			// after the buddy list has been processed.
			ImXmlParseUtil.parseFriendGroup(AotImCom.getInstance()
					.getImPktRowBodyCopy(aotImEvent));
			AotImCom.getInstance().registFriendList();
			// 计算分组在线人数
			ImStatusCacheManager.getInstance().calculateFriendGroupCount();
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
		} else {
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP_FAIL);
		}
	}
	
	/**
	 * 创建分组
	 * 
	 * @param aotImEvent
	 * 
	 */
	public void createFriendGroup(AotImEvent aotImEvent) {
		// A failed reply or a null parse result ends here silently: nothing is stored and nothing
		// is broadcast.
		if (aotImEvent.Ret == 0) {
			FriendGroupBean fgb = ImXmlParseUtil
					.parentAddFriendGroup(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			if (fgb != null) {
				DaoFactory.getInstance().getFriendGroupDao().insert(fgb);
				FriendGroupData.getInstance().initFriendNodesByDB();
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
				AotImCom.getInstance().sendCreateFriendGroup(fgb.fgId,
						fgb.groupName);
			}
		}
	}

	/**
	 * 删除好友到删除数据
	 * 
	 * @param aotImEvent
	 */
	public void deleteFriendGroupToDB(AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) {
			// 成功
			int simbaId = ImXmlParseUtil
					.parentDeleteFriend(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			// A parsed id of 0 is treated as "no friend found", and nothing is deleted.
			if (simbaId != 0) {
				UserInfoBean user = UserCacheManager.getInstance()
						.getUserInfoBySimbaid(simbaId);
				if (user != null) {
					// The cached user is acted on only when its simbaId equals the parsed id.
					if (user.simbaId == simbaId) {
						// 删除好友关系表
						DaoFactory.getInstance().getFriendRelationDao()
								.deleteByUserId(user.userid);
						// 重新初始化好友列表
						FriendGroupData.getInstance().initFriendNodesByDB();
						// 重新计算好友组的人数
						ImStatusCacheManager.getInstance()
								.calculateFriendGroupCount();

						// The DELETEFRIEND broadcast carries the local userid as a string, for
						// example "42", not the simbaId.
						AotImCallReceiverHandle.sendBroadcastByParam(
								AotImBroadConstant.DELETEFRIEND,
								String.valueOf(user.userid));
						AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
						// The deletion is relayed only after the relation rows, friend nodes and
						// group counts have been updated.
						AotImCom.getInstance().sendDeleteFriend(user.userid,
								user.simbaId);
						AotImCom.getInstance().sendDeleteFriendToDeviceMsg(
								user.simbaId);
					}
				}
			}
		}
	}

	/**
	 * 删除好友
	 * 
	 * @param aotImEvent
	 */
	public void deleteFriend(AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) {
			// 成功
			AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
		}
	}

	/**
	 * 删除好友分组
	 * 
	 * @param aotImEvent
	 */
	public void deleteFriendGroup(AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) {
			FriendGroupBean fg = ImXmlParseUtil
					.parseDeleteFriendGroup(AotImCom.getInstance()
							.getImPktRowBodyCopy(aotImEvent));
			if (fg != null) {
				// Group id 0 is the group that orphaned friends are moved into below, so a parsed
				// id of 0 skips the whole deletion.
				if (fg.fgId != 0) {
					// 删除分组
					DaoFactory.getInstance().getFriendGroupDao()
							.deleteByFgid(fg.fgId);
					// 将该分组下的好友移到默认分组
					DaoFactory.getInstance().getFriendRelationDao()
							.updateFriendRelationFgid(fg.fgId, 0);
					// Both the nodes and the friend data are reloaded, because the group row and
					// the relation rows both changed.
					FriendGroupData.getInstance().initFriendNodesByDB();
					// 重新初始化好友列表
					FriendGroupData.getInstance().initFriendDataByDB();
					// 重新计算好友组的人数
					ImStatusCacheManager.getInstance()
							.calculateFriendGroupCount();

					AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.DELETEFRIENDGROUPSUCCEE, String.valueOf(fg.fgId));
					AotImCom.getInstance().sendDeleteFriendGroup(fg.fgId,
							fg.groupName);
				}
			}
		} else {
			// Only a failed Ret sends the failure broadcast; a null parse or an id of 0 sends
			// nothing.
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.DELETEFRIENDGROUPFIAL);
		}
	}
}
