/*
 * Turns IM engine events into login progress, session state and UI broadcasts. update picks a
 * handler by event code. After a config result, if setLogin gave a user name, the code starts a
 * number lookup. A successful lookup sends the stored password for authorization, and a successful
 * authorization requests user data. A registration-OK event marks the current user online, fetches
 * contacts, registers groups and may post a guide message. Force-out and disconnect events clear
 * cached state and notify receivers. The credentials stored by setLogin are the only state shared
 * across these steps, so setLogin must run before the config result arrives.
 */
package cn.calnotra.im.aotimevent;

import android.content.Intent;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activity.teleconference.view.MyFloatView;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImMyDeviceCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImLoginModeConstant;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.im.status.ImStatusConstant;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.UUID;

/**
 * Listens for IM events; the user name and password fields link the separate login steps across
 * calls.
 */
public class SysAotImEventObserver implements AotImEventObserver {
	final String TAG = "SysAotImEventObserver";
	/**
	 * paramGetConfig reads this field: when it is null or empty, the config result is only stored
	 * and no login step starts.
	 */
	private String mUserName = null;
	/**
	 * Passed to loginByPassWord once the number lookup succeeds; it keeps its value until setLogin
	 * is called again.
	 */
	private String mPassWord = null;

	public SysAotImEventObserver() {
	}

	public void setLogin(String mUserName, String mPassWord) {
		this.mUserName = mUserName;
		this.mPassWord = mPassWord;
	}

	@Override
	public void update(AotImEvent evEvent) {
		// A null event is ignored.
		if (null == evEvent) {
			return;
		}
		// Both Exception and Error are caught, so a failing handler only prints a stack trace and
		// the event is dropped instead of reaching the caller.
		try {

			switch (evEvent.EvCode) {
			// Ends the login and moves the status back to the GETSIMBANUM stage before telling the
			// UI.
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_CONNECTION_ERR: // 结束登录并通知界面
				ImLoginStatusManager.getInstance().setIsLogining(false);
				ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETSIMBANUM);
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LGS_LOGIN_DISCUSSION);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_CONFIG: // 初始化配置结果
				paramGetConfig(evEvent);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_FORCE_OUT: // 强制退出
				paramForceOut(evEvent);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_NBR: // 获取该用户的simba号结果
				paramGetSimbaNumBer(evEvent);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_AUTH: // 通过用户名密码获取授权的结果
				paramPassWordAuth(evEvent);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_REG_OK: // 登录IM成功
				paramImRegistOk(evEvent);
				break;
			// A registration failure sends the same LGS_GET_CONFIG_FAIL broadcast as a config
			// failure and also clears the balance.
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_REG_ERR: // 登录IM失败
				ImLoginStatusManager.getInstance().setIsLogining(false);
				SimbaLog.v(TAG, "im register fail");
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LGS_GET_CONFIG_FAIL);
				GlobalVarData.getInstance().clearMoney();
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_DISCNNT: // 断开连接后，清空IM当前用户的在线状态
				paramImDisconnect(evEvent);
				break;

			default:
				// Codes without a handler are only logged with a copy of the packet body.
				SimbaLog.v(TAG, "im:" + AotImCom.getInstance().getImPktRowBodyCopy(evEvent));
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	// 获取服务点信息之后，执行相应的配置
	protected void paramGetConfig(AotImEvent evEvent) {
		// Ret 0 means success; any other value goes to the failure branch.
		if (evEvent.Ret == 0) {
			// Each key is read with an empty default, so a key missing on the server stores an
			// empty string in preferences.
			String fileServer = AotImCom.getInstance().IMDReadServerConfigString("upload_for_mobile", "");
			String faceFileServer = AotImCom.getInstance().IMDReadServerConfigString("upload_face_for_mobile", "");
			String PushSvrUrl = AotImCom.getInstance().IMDReadServerConfigString("eos_service_url", "");
			String FBNotifyUrl = AotImCom.getInstance().IMDReadServerConfigString("embeded_service_url", "");
			String NoticeServerUrl = AotImCom.getInstance().IMDReadServerConfigString("notify_server_url", "");
			String UploadFileServerUrl = AotImCom.getInstance().IMDReadServerConfigString("upload_for_fixed", "");

			// web server url
			String webServerUrl = AotImCom.getInstance().IMDReadServerConfigString("web_server_url", "");

			// space server
			String SpaceServerUrl = AotImCom.getInstance().IMDReadServerConfigString("space_server_url", "");
			// faq url
			String feedBackUrl = AotImCom.getInstance().IMDReadServerConfigString("ios_faq_url", "");

			String newVersion = AotImCom.getInstance().IMDReadServerConfigString("android_new_version", "");
			String lowVersion = AotImCom.getInstance().IMDReadServerConfigString("android_min_version", "");
			String simba_conference_url_v2 = AotImCom.getInstance().IMDReadServerConfigString(
					"simba_conference_url_v2", "");
			String media_server_url = AotImCom.getInstance().IMDReadServerConfigString("mediax_url", "");

			// 上传文件服务
			UploadFileManager.fileServerUrl = fileServer;
			// 会议服务
			SharePrefs.set(SimbaApplication.mContext, "simba_conference_url_v2", simba_conference_url_v2);
			SharePrefs.set(SimbaApplication.mContext, "mediax_url", media_server_url);

			SharePrefs.set(SimbaApplication.mContext, "ios_faq_url", feedBackUrl);

			SharePrefs.setEosServiceUrl(PushSvrUrl);
			SharePrefs.setEmbededServiceUrl(FBNotifyUrl);
			SharePrefs.setUploadFaceFileServiceUrl(faceFileServer);
			SharePrefs.setUploadFileServiceUrl(fileServer);
			SharePrefs.setNoticeServletUrl(NoticeServerUrl);
			SharePrefs.setCommonFileUPloadServiceUrl(UploadFileServerUrl);
			SharePrefs.setWebServerUrl(webServerUrl);
			SharePrefs.setSapceServerUrl(SpaceServerUrl);
			/** 初始化Voip的stun和voipaddr */
			String mStun = AotImCom.getInstance().IMDReadServerConfigString("stun_addr", "");
			SimbaVoipUtils.setStun(mStun);
			
			String VoipProxy = AotImCom.getInstance().IMDReadServerConfigString("voip_addr", "");
			SimbaVoipUtils.setVoipProxy(VoipProxy);

			// The config status is marked successful before the version check and before any login
			// step starts.
			ImLoginStatusManager.getInstance().setInitConfigStatus(ImLoginStatusManager.GETCONFIGSUCCEE);
			String versionName = PackUtils.getVersionName(SimbaApplication.mContext);
			/** 判断版本是否可更新 */
			compareMinVersion(newVersion, versionName);
			// The number lookup starts only when a user name is pending; otherwise the config is
			// just cached.
			if (null != mUserName && !TextUtil.isEmpty(mUserName)) {
				ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETSIMBANUMING);
				AotImCom.getInstance().loginByUserName(mUserName);
			}

		} else { // 获取Config失败
			SimbaLog.w(TAG, "Get Config Fail.");
			// The failure broadcast goes out only when a login is pending, but the config status
			// is always set to failed.
			if (null != mUserName && !TextUtil.isEmpty(mUserName)) {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LGS_GET_CONFIG_FAIL);
			}

			ImLoginStatusManager.getInstance().setInitConfigStatus(ImLoginStatusManager.GETCONFIGFAIL);
		}
	}

	/**
	 * Returns false only when the current version is lower at the first segment that differs.
	 * Example: new "V.2.3.1" is lowercased and "v." removed, giving "2.3.1"; against current
	 * "2.2.9", the segments 2 and 2 match, then 2 < 3, so the result is false. A null input
	 * returns true.
	 */
	private boolean compareMinVersion(String newVersion, String currentVersion) {

		if (null == currentVersion || null == newVersion) {
			return true;
		}

		newVersion = newVersion.toLowerCase();
		if (newVersion.startsWith("v.")) {
			newVersion = newVersion.substring(2);
		}

		String[] newVersionArray = newVersion.split("\\.");
		String[] currentVersionArray = currentVersion.split("\\.");

		if (null == newVersionArray || null == currentVersionArray) {
			return true;
		}

		// Only as many segments as the shorter version has are compared, so current "2.3" against
		// new "2.3.1" compares equal and returns true.
		int length = newVersionArray.length > currentVersionArray.length ? currentVersionArray.length
				: newVersionArray.length;

		for (int i = 0; i < length; i++) {
			String newItem = newVersionArray[i];
			String currentItem = currentVersionArray[i];
			if (null == newItem || null == currentItem) {
				continue;
			}
			// Segments that differ as text are compared by their RegexUtils.getInt values, and the
			// first difference decides the result without checking later segments.
			if (!newItem.equals(currentItem)) {
				if (RegexUtils.getInt(currentItem) < RegexUtils.getInt(newItem)) {
					return false;
				} else {
					return true;
				}
			}
		}

		return true;

	}

	// 登录IM成功
	protected void paramImRegistOk(AotImEvent evEvent) {
		// The user's own status is cached as ONLINE with the ANDROID login type before the
		// USER_STATUS_REFRESH broadcast, so receivers find it.
		ImLoginStatusManager.getInstance().setIsLogining(false);
		AotImUserStatusInfo status = new AotImUserStatusInfo();
		status.InnerID = GlobalVarData.getInstance().getCurrentUserId();
		status.Status = ImStatusConstant.ONLINE;
		status.LoginType = ImLoginModeConstant.ANDROID;
		ImStatusCacheManager.getInstance().put(status);
		// The friend list and offline messages are fetched only while the manager's flags say they
		// are not done. The group, discussion, device and department registrations run on every
		// registration-OK.
		if (!ImGroupRegisterManager.getInstance().isGetFriendOK()) {
			AotImCom.getInstance().getFriendList();
		}
		if (!ImGroupRegisterManager.getInstance().isReadOfflineMsg()) {
			AotImCom.getInstance().ReadBuddyOfflineMsg();
		}
		// 注册群
		AotImCom.getInstance().registGroupList();
		// 注册讨论组
		AotImCom.getInstance().registDiscussionList();
		// 注册MyDevice组
		AotImMyDeviceCom.getMyDeviceOnLineList();
		AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.USER_STATUS_REFRESH,
				"" + GlobalVarData.getInstance().getCurrentUserId());
		// 注册部门群
		AotImCom.getInstance().registDepartGroupList();

		// 显示尚未展示的消息
		if (ImLoginStatusManager.getInstance().isFirstLogin()) {
			MsgQueue.getInstance().displayNoShowMsg();
		}

		sendGuideMsg();

	}

	/**
	 * Posts the guide message once per user. It stores the message, queues it, broadcasts, then
	 * clears the per-user flag, so later registrations return early.
	 */
	protected void sendGuideMsg() {
		// 如果不展示，则直接返回
		if (!SharePrefs.getGuideMessage(GlobalVarData.getInstance().getCurrentUserId())) {
			return;
		}

		SysMsgBean msgbean = new SysMsgBean();
		msgbean.id = UUID.randomUUID().toString();
		msgbean.time = System.currentTimeMillis();
		msgbean.type = SysMsgBean.GUIDETYPE;
		// 存数据库
		DaoFactory.getInstance().getSysMsgDao().insert(msgbean);
		// 显示
		MsgQueue.getInstance().attach(msgbean);
		// 通知UI刷新

		AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVESYSMSG);

		SharePrefs.setGuideMessage(GlobalVarData.getInstance().getCurrentUserId(), false);
		// 提示新消息
		MsgPromptUtil.prompt(msgbean);
	}

	// 强制退出
	protected void paramForceOut(AotImEvent evEvent) {
		// Logs out of IM and VoIP first, then clears the floating window, notifications, balance
		// and config status. Auto-login is turned off before the force-out broadcast, whose action
		// comes from a string resource.
		AotImCom.getInstance().logout();
		VoipService.logOut();
		
		// 关闭全局小窗口
		MyFloatView.destroyView();
		// 清空通知栏
		NotificationMsg.getInstance().cancelNotifyAll();
		// 清空余额信息
		GlobalVarData.getInstance().clearMoney();
		// 清除初始化配置状态
		ImLoginStatusManager.getInstance().clearInitConfigStatus();
		// 保存AutoLogin标志位
		SharePrefs.setAutoLogin(SimbaApplication.mContext, false);

		Intent intent = new Intent();
		intent.setAction(SimbaApplication.mContext.getResources().getString(R.string.faceout_broadcast));
		SimbaApplication.mContext.sendBroadcast(intent);
	}

	// 断开连接后，清理IM,更新所有状态为正常
	protected void paramImDisconnect(AotImEvent evEvent) {
		// All cached statuses are cleared, so the refresh broadcast for the current user finds no
		// cached online entry.
		ImStatusCacheManager.getInstance().clear();
		AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.USER_STATUS_REFRESH,
				"" + GlobalVarData.getInstance().getCurrentUserId());
		// 退出
		AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.DISCONNECT);
	}

	// 获取该用户的simba号结果
	protected void paramGetSimbaNumBer(AotImEvent evEvent) {

		// The login is marked in progress on both results; the failure branch leaves this flag
		// set.
		ImLoginStatusManager.getInstance().setIsLogining(true);
		if (evEvent.Ret == 0) {
			SimbaLog.v(TAG, "Get Simba Number succee.");
			ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.AUTHPASSWORDING);

			// Uses the password stored by setLogin.
			AotImCom.getInstance().loginByPassWord(mPassWord);
		} else {
			SimbaLog.v(TAG, "Get Simba Number Fail.");
			ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETSIMBANUMFAIL);
			// Ret -600 or -601 maps to LGS_AUTH_FAIL; any other nonzero value maps to LOGIN_FAIL.
			if (evEvent.Ret == -601 || evEvent.Ret == -600) {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LGS_AUTH_FAIL);
			} else {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOGIN_FAIL);
			}

		}

	}

	// 通过用户名密码从用户验证服务器获取授权
	protected void paramPassWordAuth(AotImEvent evEvent) {
		// On success, the status moves to GETUSERDATAING, user data is requested, and the current
		// account is saved if one exists.
		if (evEvent.Ret == 0) {
			ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETUSERDATAING);
			AotImCom.getInstance().getUserData();

			if (null != GlobalVarData.getInstance().mAccount) {
				GlobalVarData.getInstance().mAccount.save();
			}

		} else {
			SimbaLog.v(TAG, "Auth Password Fail.");
			ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.AUTHPASSWORDFAIL);

			// Here only -601 maps to LGS_AUTH_FAIL, while the number lookup also maps -600.
			if (evEvent.Ret == -601) {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LGS_AUTH_FAIL);

			} else {
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOGIN_FAIL);
			}
		}

	}

}
