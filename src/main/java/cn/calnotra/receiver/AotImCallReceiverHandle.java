/*
 * Carries instant-messaging state events inside the app as broadcasts and turns each one received
 * back into a listener callback. The static sendBroadcast helpers pack an int state into an Intent
 * for the IM action, limited to this app's package, together with an optional string param, int
 * userkey or Serializable. An instance registered through registerReceive gets the Intent in
 * onReceive, which unpacks the extras and passes them to handleState. handleState switches on the
 * state and calls one of two optional listeners: AotImCallStateBackHandle for login, organisation,
 * session, group and status events, and AotImUserMsgCallStateBackHandle for profile edits, files,
 * notices and message send results.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.util.RegexUtils;

import java.io.Serializable;

/**
 * Each instance keeps at most one listener of each kind and its own registration flag, so separate
 * instances can be registered and unregistered independently.
 */
public class AotImCallReceiverHandle extends BroadcastReceiver {
    private static final String TAG = "AotImCallReceiverHandle";
    /**
     * These are the extra keys shared by the senders below and onReceive. A key that a sender does
     * not set reads back as null for PARAM and SERIALIZABLEPARAM, and as 0 for STATE and USERKEY.
     */
    public static final String PARAM = "param";
    public static final String STATE = "state";
    public static final String USERKEY = "userkey";
    public static final String SERIALIZABLEPARAM = "serializable";
    /**
     * Receives most events; while it is null, every state routed to it is dropped without notice.
     */
    private AotImCallStateBackHandle mAotImCallStateBackHandle;
    /**
     * Receives the profile-edit, file, notice, manager-right and send-result events; while it is
     * null, those states are dropped.
     */
    private AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;

    /**
     * Guards registerReceive and unRegisterReceive, so the receiver is registered at most once and
     * only unregistered while it is registered.
     */
    private boolean isRegister = false;

    /**
     * Replaces any earlier listener; passing null stops delivery of every event routed to it.
     */
    public void setAotImCallStateBackHandle(AotImCallStateBackHandle mAotImCallStateBackHandle) {
        this.mAotImCallStateBackHandle = mAotImCallStateBackHandle;
    }

    /**
     * Replaces any earlier user-message listener; passing null stops delivery of its events.
     */
    public void setAotImUserMsgCallStateBackHandle(AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle) {
        this.mAotImUserMsgCallStateBackHandle = mAotImUserMsgCallStateBackHandle;
    }

    /**
     * 接口bean类
     */
    public interface AotImCallStateBackHandle {

        /**
         * 登录成功了
         */
        void loginSuccee();

        /**
         * 登录失败了
         */
        void loginFail();

        /**
         * 获取到企业信息
         */
        void loadCompanySuccee();

        /**
         * 企业信息获取失败
         */
        void loadCompanyFail();

        /**
         * 企业信息没有生成新版本
         */
        void noNewOrgVersion();

        /**
         * 心跳
         */
        void heart();

        /**
         * 客户端版本有更新
         */
        void clientVersionUpdate();

        /**
         * 开始获取企业信息
         */
        void loadCompanyStart();

        /**
         * 企业信息获取完成
         */
        void loadCompanyFinish();

        /**
         * 加载会话
         */
        void loginDiscussion();

        /**
         * Called for LGS_GET_CONFIG_FAIL, with no data from the broadcast.
         */
        void configFail();

        /**
         * Called for LGS_AUTH_FAIL, with no data from the broadcast.
         */
        void authFail();

        /**
         * 刷新会话
         */
        void refreshFriendGroup();

        /**
         * 会话刷新失败
         */
        void refreshFriendGroupFail();

        /**
         * 刷新用户
         */
        void refreshUserData();

        /**
         * 用户刷新失败
         */
        void refreshUserDataFail();

        /**
         * 刷新获取群成员
         */
        void refreshGroupMember();

        /**
         * 刷新群成员失败
         */
        void refreshGroupMemberFail();

        /**
         * 新增组群会话
         */
        void addFriend(int friend);

        /**
         * 删除会话
         * 
         * @param friend
         */
        void deleteFriend(int friend);

        /**
         * 刷新群信息
         */
        void refreshGroupInfo();

        /**
         * 刷新群信息失败
         */
        void refreshGroupInfoFail();

        /**
         * 创建讨论组成功
         * 
         * @param imGroupid
         * @param msgid
         */
        void createDiscussionSuccee(int imGroupid, int msgid);

        /**
         * 创建讨论组失败
         */
        void createDiscussionFail();

        /**
         * 收到即时聊天消息
         */
        void receiveChatMsg();

        /**
         * 收到系统消息
         */
        void receiveSysMsg();

        /**
         * 创建组群成功
         * 
         * @param groupId
         * @param msgId
         */
        void createGroupSuccee(int groupId, int msgId);

        /**
         * 创建组群失败
         */
        void createGroupFail();

        /**
         * 删除组群触发
         * 
         * @param iMGroupId
         *            groupId
         */
        void deleteFriendGroupSuccee(int iMGroupId);

        /**
         * 删除组群失败
         */
        void deleteFriendGroupFail();

        /**
         * 离开群组
         * 
         * @param CategoryID
         */
        void quitGroup(int CategoryID);

        /**
         * 用户状态发生变化
         * 
         * @param status
         */
        void userStatusChange(int status);

        /**
         * Called for FORCE_OUT; it takes nothing from the broadcast.
         */
        void forceOut();

        /**
         * Called for GETUSERINFO. recordId comes from param through RegexUtils.getInt, and loadEmp
         * is the userkey extra passed on unchanged.
         */
        void refreshUserInfo(int recordId, int loadEmp);

        /**
         * Called for GETUSERINFOFAIL with only the userkey extra.
         */
        void refreshUserInfoFail(int loadEmp);
    }

    /**
     * 会话类处理接口bean
     */
    public interface AotImUserMsgCallStateBackHandle {

        /**
         * 修改好友的头像
         * 
         * @param isAddFace
         *            是添加头像操作还是修改已经有的头像 true代表添加操作，false代表修改操作
         */
        void modifyFriendFace(boolean isAddFace);

        /**
         * 修改备注请求OK
         */
        void modifyFriendMemoOk();

        /**
         * 修改备注失败
         */
        void modifyFriendMemoFail();

        /**
         * 修改用户个人信息基础信息OK
         */
        void modifyMyUserInfoOk();

        /**
         * 修改用户个人信息基础信息失败
         */
        void modifyMyUserInfoFail();

        /**
         * 文件发送成功，以接收人的身份（本人）接收文件
         * 
         * @param path
         *            文件本地路径
         */
        void fileDownloadSuccee(String path);

        /**
         * 文件发送失败，以接收人的身份（本人）文件获取失败
         * 
         * @param serverPath
         */
        void fileDownloadFail(String serverPath);

        /**
         * 收到公告之类的消息
         */
        void receiveNoticeMsg();
        
        /**
         * send chat message successed
         */
        void sendMsgSuccee(SimbaChatMessage msg);
        
        /**
         * Called for SENDMSGFAIL only when the broadcast carried a SimbaChatMessage as its
         * Serializable extra, as sendBroadcast(int, Serializable) provides.
         */
        void sendMsgFail(SimbaChatMessage msg);

        /**
         * Called for LOAD_MANAGER_RIGHT. It sits on this listener rather than on
         * AotImCallStateBackHandle, so it fires only when the user-message listener is set.
         */
        void getManagerRight();
    }

    /**
     * 解析结果处理
     * 
     * @param state
     * @param param
     * @param userkey
     * @param serializable
     */

    public void handleState(int state, String param, int userkey, Serializable serializable) {
        // Each case checks its own listener for null before calling it, so a state whose listener
        // is unset is ignored. A state with no case falls to default and does nothing; this
        // includes the 0 read from a broadcast with no state extra, when no constant has that
        // value.
        switch (state) {
        case AotImBroadConstant.LOGIN_SUCCEE:
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loginSuccee();
            }
            break;
        case AotImBroadConstant.LOGIN_FAIL:
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loginFail();
            }
            break;
        case AotImBroadConstant.LGS_GET_CONFIG_FAIL:
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.configFail();
            }
            break;
        case AotImBroadConstant.LGS_AUTH_FAIL:
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.authFail();
            }
            break;
        case AotImBroadConstant.LGS_LOGIN_DISCUSSION:
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loginDiscussion();
            }
            break;
        case AotImBroadConstant.REFRESH_USERDATA: // 刷新好友资料
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshUserData();
            }
            break;
        case AotImBroadConstant.REFRESH_USERDATA_FAIL: // 刷新好友资料失败
            if (mAotImCallStateBackHandle != null) {

                mAotImCallStateBackHandle.refreshUserDataFail();
            }
            break;
        case AotImBroadConstant.REFRESH_GROUPMEMBER_SUCCEE: // 刷新群成员名单
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshGroupMember();
            }
            break;
        case AotImBroadConstant.REFRESH_GROUPMEMBER_FAIL: // 刷新群成员名单失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshGroupMemberFail();
            }
            break;
        case AotImBroadConstant.GETUSERINFO: // 好友个人信息
            if (mAotImCallStateBackHandle != null) {
                // The numeric id arrives as the string param and goes through RegexUtils.getInt,
                // while userkey is passed on as is. For example, sendBroadcast(state, "123", 7)
                // ends here as refreshUserInfo(getInt("123"), 7).
                mAotImCallStateBackHandle.refreshUserInfo(RegexUtils.getInt(param), userkey);
            }
            break;
        case AotImBroadConstant.GETUSERINFOFAIL: // 好友个人信息失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshUserInfoFail(userkey);
            }
            break;
        case AotImBroadConstant.GETGROUPINFO: // 刷新组群信息
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshGroupInfo();
            }
            break;
        case AotImBroadConstant.GETGROUPINFOFAIL: // 刷新组群信息更新失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshGroupInfoFail();
            }
            break;
        case AotImBroadConstant.CREATEDISCUSSIONSUCCEE: // 创建讨论成功
            if (mAotImCallStateBackHandle != null) {
                // Same split as GETUSERINFO: the discussion id comes from param and the second id
                // from userkey, so the sender must fill both.
                mAotImCallStateBackHandle.createDiscussionSuccee(RegexUtils.getInt(param), userkey);
            }
            break;
        case AotImBroadConstant.CREATEDISCUSSIONFAIL: // 创建讨论失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.createDiscussionFail();
            }
            break;
        case AotImBroadConstant.RECEIVECHATMSG: // 接收消息
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.receiveChatMsg();
            }
            break;
        case AotImBroadConstant.RECEIVESYSMSG: // 接收系统消息
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.receiveSysMsg();
            }
            break;
        case AotImBroadConstant.CREATEGROUPSUCCEE: // 创建组群成功
            if (mAotImCallStateBackHandle != null) {
                // The group id again comes from param and the message id from userkey, so
                // sendBroadcast(state, param, userkey) is the matching sender.
                mAotImCallStateBackHandle.createGroupSuccee(RegexUtils.getInt(param), userkey);
            }
            break;
        case AotImBroadConstant.CREATEGROUPFAIL: // 创建组群失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.createGroupFail();
            }
            break;
        case AotImBroadConstant.DELETEFRIENDGROUPSUCCEE: // 删除组群成功
            if (mAotImCallStateBackHandle != null) {
                // Only param is read here; any userkey in the broadcast is ignored.
                mAotImCallStateBackHandle.deleteFriendGroupSuccee(RegexUtils.getInt(param));
            }
            break;
        case AotImBroadConstant.DELETEFRIENDGROUPFIAL: // 删除组群失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.deleteFriendGroupFail();
            }
            break;
        case AotImBroadConstant.QUITGROUP: // 退出组群成功
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.quitGroup(RegexUtils.getInt(param));
            }
            break;
        // This case and the next four go to mAotImUserMsgCallStateBackHandle rather than the main
        // listener, so they need that listener to be set.
        case AotImBroadConstant.MODIFYMYUSERINFO_OK:
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.modifyMyUserInfoOk();
            }
            break;
        case AotImBroadConstant.MODIFYMYUSERINFO_FAIL:
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.modifyMyUserInfoFail();
            }
            break;
        case AotImBroadConstant.MODIFYFRIENDMEMO_OK:
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.modifyFriendMemoOk();
            }
            break;
        case AotImBroadConstant.MODIFYFRIENDMEMO_FAIL:
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.modifyFriendMemoFail();
            }
            break;
        case AotImBroadConstant.LOAD_MANAGER_RIGHT:
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.getManagerRight();
            }
            break;
        case AotImBroadConstant.HEART: // 心跳
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.heart();
            }
            break;
        // USER_STATUS_REFRESH and DISCONNECT share one branch, so both report the status number
        // carried in param.
        case AotImBroadConstant.USER_STATUS_REFRESH:
        case AotImBroadConstant.DISCONNECT: // 状态改变完成
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.userStatusChange(RegexUtils.getInt(param));
            }
            break;
        case AotImBroadConstant.FORCE_OUT:// 被他人踢出
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.forceOut();
            }
            break;
        case AotImBroadConstant.RECEIVENOTICEMSG: // 收到公告消息等消息
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.receiveNoticeMsg();
            }
            break;
        // This case matches the literal 259 rather than a named constant, so a sender must use
        // exactly that value. It always passes false to modifyFriendFace.
        case 259: // 修改用户头像成功
            if (mAotImUserMsgCallStateBackHandle != null) {
                mAotImUserMsgCallStateBackHandle.modifyFriendFace(false);
            }
            break;
        case AotImBroadConstant.FILEDOWNLOAD_SUCCEE: // 接收方接收文件成功
            if (mAotImUserMsgCallStateBackHandle != null) {
                // Here param is passed as the raw string rather than converted to a number.
                mAotImUserMsgCallStateBackHandle.fileDownloadSuccee(param);
            }
            break;
        case AotImBroadConstant.FILEDOWNLOAD_FAIL: // 接收方接收文件失败
            if (mAotImUserMsgCallStateBackHandle != null) {
                // The failure callback gets the same raw param string, which its interface calls a
                // server path.
                mAotImUserMsgCallStateBackHandle.fileDownloadFail(param);
            }
            break;
        case AotImBroadConstant.REFRESH_FRIENDGROUP: // 加载会话完成
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshFriendGroup();
            }
            break;
        case AotImBroadConstant.REFRESH_FRIENDGROUP_FAIL: // 加载会话失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.refreshFriendGroupFail();
            }
            break;
        // The id is taken from param, as it is for DELETEFRIEND below, so sendBroadcastByParam is
        // the matching sender.
        case AotImBroadConstant.ADDFRIEND: // 新增会话
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.addFriend(RegexUtils.getInt(param));
            }
            break;
        case AotImBroadConstant.DELETEFRIEND: // 删除会话
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.deleteFriend(RegexUtils.getInt(param));
            }
            break;
        case AotImBroadConstant.LOAD_COMPANY_NO_NEWVERSION: // 企业信息没有新版本
            if (mAotImCallStateBackHandle != null) {
            mAotImCallStateBackHandle.noNewOrgVersion();
        }
            break;
        case AotImBroadConstant.LOAD_COMPANY_SUCCEE: // 获取到企业信息
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loadCompanySuccee();
            }

            break;
        case AotImBroadConstant.LOAD_COMPANY_FAIL: // 企业信息获取失败
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loadCompanyFail();
            }
            break;
        case AotImBroadConstant.LOAD_COMPANY_START: // 开始获取企业信息
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loadCompanyStart();
            }
            break;
        case AotImBroadConstant.LOAD_COMPANY_FINISH: // 企业信息获取完成
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.loadCompanyFinish();
            }
            break;
        case AotImBroadConstant.CLIENT_VERSION_UPDATE: // 客户端更新
            if (mAotImCallStateBackHandle != null) {
                mAotImCallStateBackHandle.clientVersionUpdate();
            }
            break;
        case AotImBroadConstant.SENDMSGSUCCEE:
            // Both send-result cases read only the Serializable extra. instanceof is false for
            // null, so a broadcast from the string-based senders, or one carrying some other
            // object, is skipped.
            if (mAotImUserMsgCallStateBackHandle != null && serializable instanceof SimbaChatMessage) {
                Log.v(TAG, "sendMsgSuccee");
                mAotImUserMsgCallStateBackHandle.sendMsgSuccee((SimbaChatMessage) serializable);
            }
            break;
        case AotImBroadConstant.SENDMSGFAIL:
            if (mAotImUserMsgCallStateBackHandle != null && serializable instanceof SimbaChatMessage) {
                Log.v(TAG, "sendMsgFail");
                mAotImUserMsgCallStateBackHandle.sendMsgFail((SimbaChatMessage) serializable);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Reads all four extras whatever the state and hands them to handleState; any missing extra
     * comes back as 0 or null. A receiver registered without a Handler is called on the main
     * thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                int state = intent.getIntExtra(STATE, 0);
                String param = intent.getStringExtra(PARAM);
                int userkey = intent.getIntExtra(USERKEY, 0);
                Serializable serializable = intent.getSerializableExtra(SERIALIZABLEPARAM);
                handleState(state, param, userkey, serializable);
            }catch (Exception e) {
                Log.e(TAG, "onReceive failed", e);
            }catch (Error e) {
                Log.e(TAG, "onReceive failed", e);
            }
        }
    }

    /**
     * Builds the broadcast for the IM action; setPackage limits delivery to receivers in this app.
     * SimbaApplication.mContext must be set before the first call.
     */
    public static void sendBroadcast(int state, String param, int userkey) {
        Intent intent = new Intent();
        intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
        intent.putExtra(STATE, state);
        intent.putExtra(PARAM, param);
        intent.putExtra(USERKEY, userkey);
        intent.setPackage(SimbaApplication.mContext.getPackageName());
        SimbaApplication.mContext.sendBroadcast(intent);
    }

    /**
     * Sends only the state and the object, so the receiver sees param as null and userkey as 0.
     * This suits only the cases that read the Serializable extra.
     */
    public static void sendBroadcast(int state, Serializable obj) {
        Intent intent = new Intent();
        intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
        intent.putExtra(STATE, state);
        intent.putExtra(SERIALIZABLEPARAM, obj);
        intent.setPackage(SimbaApplication.mContext.getPackageName());
        SimbaApplication.mContext.sendBroadcast(intent);
    }

    /**
     * Shorthand for states that need no data: param is an empty string and userkey is 0.
     */
    public static void sendBroadcast(int state) {
        sendBroadcast(state, "", 0);
    }

    /**
     * Fills only userkey and sends an empty param, for cases such as GETUSERINFOFAIL that read
     * userkey alone.
     */
    public static void sendBroadcastByUserKey(int state, int userkey) {
        sendBroadcast(state, "", userkey);
    }

    /**
     * Fills only param and sends userkey 0, for the cases that take an id or a path from param.
     */
    public static void sendBroadcastByParam(int state, String param) {
        sendBroadcast(state, param, 0);
    }

    /**
     * Registers on ctx for the IM action only. From Android 13 (TIRAMISU) the receiver is marked
     * not exported, so other apps cannot deliver to it; earlier versions use the plain call. A
     * second call while registered does nothing.
     */
    public void registerReceive(Context ctx) {
        if (!isRegister) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(this, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(this, mFilter);
            }
            isRegister = true;
        }
    }

    /**
     * Pass the same context that was given to registerReceive, since unregistering through another
     * context throws IllegalArgumentException. A null ctx or an instance that is not registered
     * makes this a no-op.
     */
    public void unRegisterReceive(Context ctx) {
        if (ctx != null && isRegister) {
            ctx.unregisterReceiver(this);
            isRegister = false;
        }
    }


}
