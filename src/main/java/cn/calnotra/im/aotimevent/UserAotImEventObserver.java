/*
 * Handles IM events passed to update, which picks a handler by the event code. Most handlers check
 * the event's return code, read the packet body as XML or a status list, and update the user,
 * status, notice and chat record stores. They report results through broadcasts, the message queue
 * and notifications. The handlers share state only through singletons such as GlobalVarData,
 * UserCacheManager, ImStatusCacheManager and DaoFactory. Any Exception or Error thrown by a
 * handler is printed in update and goes no further.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.NmsMessageBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpBaseClient;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;
import cn.calnotra.im.parsexml.GroupXmlParseUtil;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.VersionUpdateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 用户业务
 */
public class UserAotImEventObserver implements AotImEventObserver{

    /**
     * Log tag used by msgSendCheck and getNoticeList. It is built from the AotImEventObserver
     * interface's name, not this class's name, so log lines show that name.
     */
    public static final String TAG = AotImEventObserver.class.getName();
    
    /**
     * 获取离线文件通知消息
     */
    public static final String RECEIVE_OFFLINEFILEMSG = "%s群发了离线文件\"%s\"";

    

    /**
     * Dispatches one event by EvCode. Several codes share one handler. Codes not listed fall to
     * default and are ignored, and a null event does nothing.
     */
    @Override
    public void update(AotImEvent ev) {
        if(ev!=null){
           // Catching both Exception and Error means a failing handler only prints its stack
           // trace. update then returns normally and throws nothing back to whoever delivered the
           // event.
           try{
                switch (ev.EvCode) {
                case AotImCmdConstant.AOT_MSG_IM2UI_SYS_ENT_BROADCAST_MSG: // 收到大能量广播消息
                case AotImCmdConstant.AOT_MSG_IM2UI_SYS_TRIBE_BROADCAST_MSG:
                case AotImCmdConstant.AOT_MSG_IM2UI_SYS_MULTICAST_MSG:
                case AotImCmdConstant.AOT_MSG_IM2UI_SYS_BROADCAST_MSG:
                    receiveEntBroadcastMsg(ev);
                    break;
                case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_USERDATA:  //用户登录
                    parseUserData(ev);
                    break;
                // The single-chat send result goes to msgSendCheck, the same method used by the
                // tribe, ent and d2d send results further down.
                case AotImCmdConstant.AOT_MSG_IM2UI_SEND_SINGLE_CHAT_MSG_RET:
                   msgSendCheck(ev);
                    break;
                case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_CHANGE_TATA_INFO:
                	modifyMyUserInfoResult(ev);
                    break;
                case AotImCmdConstant.AOT_MSG_IM2UI_FEATURE_GET_USER_INFO:
                    getUserInfo(ev);
                    break;
                case AotImCmdConstant.AOT_MSG_IM2UI_SEND_TRIBE_CHAT_MSG_RET:
                case AotImCmdConstant.AOT_MSG_IM2UI_SEND_ENT_CHAT_MSG_RET:
                case AotImCmdConstant.AOT_MSG_IM2UI_D2D_CHAT_SEND_MSG_RET:
                	msgSendCheck(ev);
                	break;
                // Received A2A and D2D chat messages go through one parser, so both reach the
                // message queue the same way.
                case AotImCmdConstant.AOT_MSG_IM2UI_A2A_MSG:
                case AotImCmdConstant.AOT_MSG_IM2UI_D2D_CHAT_RECV_MSG:
                	parseA2AChatMsg(ev);
                	break;
                // The friend and enterprise online lists and their change lists all feed the same
                // status cache through getUserStatus.
                case AotImCmdConstant.AOT_MSG_IM2UI_BUDDY_ONLINE_LIST:
                case AotImCmdConstant.AOT_MSG_IM2UI_ENT_ONLINE_LIST:
                case AotImCmdConstant.AOT_MSG_IM2UI_BUDDY_STATUS_CHANGE_LIST:
                case AotImCmdConstant.AOT_MSG_IM2UI_ENT_STATUS_CHANGE_LIST:
                    getUserStatus(ev);
                    break;
                // Status of the user's own devices is routed separately, so it is kept in its own
                // cache slot rather than mixed with contacts.
                case AotImCmdConstant.AOT_MSG_IM2UI_MY_DEVICE_ONLINE_LIST:
                case AotImCmdConstant.AOT_MSG_IM2UI_MY_DEVICE_STATUS_CHANGE_LIST:
                	getMyDeviceUserStatus(ev);
                    break;
                case AotImCmdConstant.AOT_MSG_IM2UI_EBM_USERDEF_MSG: // 收到离线文件消息
                	parseEbmDefMsg(ev);
                    break;
                default:
                    break;
                }
           }catch(Exception e){
               e.printStackTrace();
           }catch(Error e){
               e.printStackTrace();
           }
        }
    }
    
    /**
     * 解析离线文件消息
     */
    protected void parseEbmDefMsg(AotImEvent ev){
        // Only a successful event (Ret == 0) is parsed. Any other return code drops the offline
        // file notice without a log entry or broadcast.
        if(ev != null && ev.Ret == 0){
            String xml = AotImCom.getInstance().getImPktRowBodyCopy(ev);
            SimbaChatMessage msg = GroupXmlParseUtil.parseFileTran(xml);
            if(msg != null){
                // The sender, cc user and group ids from the event's session info are cast to int
                // and override whatever parseFileTran produced.
                msg.mFromId = (int)ev.SessionInfoPeerInnerID;
                msg.mCcUserid = (int)ev.SessionInfoCcInnerID;
                msg.mSessionid = (int)ev.SessionInfoGroupID;
                msg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
                msg.mTime = TimeUtils.getTime(ev.MsgDateTime);
                //设置消息通知内容
                UserInfoBean bean = UserCacheManager.getInstance().getUserInfoByUserId(msg.mFromId);
                // If the sender is not in the user cache, mContent keeps the value parseFileTran
                // gave it. Otherwise the sender's nickname fills the first %s and offlineFileName
                // fills the second.
                if(bean != null){
                    msg.mContent = String.format(RECEIVE_OFFLINEFILEMSG, bean.getNickName(), msg.offlineFileName);
                }
                
                // The message is queued before saveOfflineFile and the notification run, so
                // listeners on the queue see it first.
                MsgQueue.getInstance().attach(msg);
                //保存离线文件
                msg.saveOfflineFile();
                //接收离线文件提示
                NotificationMsg.getInstance().notificationMsg(msg);
            }
        }
    }

    /**
     * 发送消息后，更新消息的发送状态
     * @param ev
     */
    public void msgSendCheck(AotImEvent ev){
        // The event's StrUserKey is taken as the message id. An empty key, or a key with no
        // matching chat record, leaves both the record and MessageSendStatusCache untouched.
        if(ev!=null){
            String msgId = ev.StrUserKey;
            if(!TextUtil.isEmpty(msgId)){
                SimbaLog.v(TAG, "msgSendCheck:"+msgId);
                SimbaChatMessage simbaMsg = DaoFactory.getInstance().getChatRecordDao().searchByMsgid(msgId);
                SimbaLog.v(TAG, "msgSendCheck:simbaMsg == null?:"+(simbaMsg==null));
                if(simbaMsg!=null && msgId!=null && msgId.equals(simbaMsg.id)){
                    // A non-negative lParam marks the stored record 0, a negative one marks it 1.
                    // The cache receives the same status as the stored record.
                    if(ev.lParam>=0){
                        simbaMsg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
                        MessageSendStatusCache.getInstance().put(simbaMsg.id, SimbaChatMessage.SENDMSGSUCCEE);
                    }else{
                        simbaMsg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
                        MessageSendStatusCache.getInstance().put(simbaMsg.id, SimbaChatMessage.SENDMSGFAIL);
                    }
                    // The record with its new send status is written back through insert on the
                    // chat record DAO.
                    DaoFactory.getInstance().getChatRecordDao().insert(simbaMsg);
                    
                }
            }
        }
    }
    

    /**
     * 获取我的设备状态
     * 
     * @param ev
     */
    public void getMyDeviceUserStatus(AotImEvent ev){
        // Unlike getUserStatus, this does not check ev.Ret. The list is fetched with ev.lParam as
        // its handle.
        if(ev != null){
            AotImUserStatusInfo[] status = AotImCom.getInstance().getUserStatusInfoList(ev.lParam);
            if(status != null){
                // Each entry is stored on its own. The refresh and broadcast run only when a list
                // came back, and the broadcast parameter is the current user id as a string, so
                // user 1001 gives "1001".
                for(AotImUserStatusInfo statusInfo : status){
                    ImStatusCacheManager.getInstance().putMyDeviceStatus(statusInfo);
                }
                
                FriendGroupData.getInstance().refreshMyDrvice();
                AotImCallReceiverHandle.sendBroadcastByParam(AotImBroadConstant.USER_STATUS_REFRESH, GlobalVarData.getInstance().getCurrentUserId()+"");
            }
        }
    }
    
    
    
    /**
     * 获取公告列表
     */
    public void getNoticeList() {
        // Fetches notices with NoticeCom.getNotices(0, 10), replaces the stored notice table, and
        // announces the newest one. Only an HttpException is caught here, so other failures reach
        // update's catch when called from receiveEntBroadcastMsg.
        JSONObject json = null;
        try {
            json = NoticeCom.getNotices(0, 10);
            if (json != null) {
                int code = JsonObjecthelper.getInt(json, "code");
                JsonObjecthelper.getString(json, "describe");
                // Only a response whose code equals HttpBaseClient.OK is used. setUpdate(true) is
                // set before the array is checked, so it happens even when no notices come back.
                if (code == HttpBaseClient.OK) { // 请求成功
                    GlobalVarData.getInstance().setUpdate(true);
                    JSONArray jsonArray = JsonObjecthelper.getJSONArray(json, "receiveNotices");
                    if (jsonArray != null) {
                        int arrayLength = jsonArray.length();
                        if (arrayLength > 0) {
                            JSONObject jsonTemp = null;
                            NoticeBean noticeBean = null;
                            ArrayList<NoticeBean> list = null;
                            // 时间最新的公告内容
                            NoticeMsgBean noticeMsgBean = null;
                            // Tracks the latest publishTime seen. Because the test is a strict
                            // greater-than starting from 0, ties keep the earlier entry: times 5,
                            // 9, 9 select the second notice. Only a positive time can be selected.
                            long noticeTime = 0;
                            for (int i = 0; i < arrayLength; i++) {
                                jsonTemp = JsonObjecthelper.getJSONObject(jsonArray, i);
                                noticeBean = new NoticeBean(jsonTemp);
                                if (noticeBean.publishTime > noticeTime) {
                                    noticeMsgBean = new NoticeMsgBean(noticeBean);
                                    noticeTime = noticeBean.publishTime;
                                }
                                // The list is created on the first pass. Since arrayLength > 0
                                // here, it always holds at least one notice when inserts runs.
                                if (list == null) {
                                    list = new ArrayList<NoticeBean>();
                                }
                                list.add(noticeBean);
                            }
                            // All stored notices are deleted before the fetched ones are inserted,
                            // so the table mirrors the latest response and is not merged with
                            // older rows.
                            DaoFactory.getInstance().getNoticeDao().delete();
                            DaoFactory.getInstance().getNoticeDao().inserts(list);
                            // 公告消息通知  
                            MsgPromptUtil.prompt(noticeMsgBean);
                            MsgQueue.getInstance().attach(noticeMsgBean);
                            NotificationMsg.getInstance().notificationNoticeMsg(noticeMsgBean);
                            
                            // NoticeData is reloaded from the DAO after the insert, so it holds
                            // the stored rows. RECEIVENOTICEMSG is broadcast only after that
                            // reload.
                            NoticeData.getInstance().setNotices(DaoFactory.getInstance().getNoticeDao().search());
                            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVENOTICEMSG);
                        }
                    }
                }
            }
        } catch (HttpException e) {
            SimbaLog.v(TAG, "getNoticeList failed:" + e);
        } 
    }
    
    /**
     * Looks up the callback registered under the event's UserKey, cast to int. The callback is
     * invoked only when Ret is 0. On failure it is removed without being called.
     */
    public void modifyMyUserInfoResult(AotImEvent ev){
    	int userkey = (int)ev.UserKey;
    	AotImEventCallbackInterface callbackInterface = AotImEventCallbackManager.getInstance().getCallback(userkey);
    	if(callbackInterface != null){
    		// The callback is removed before it runs, so each user key fires at most once. Success
    		// sends broadcast 32 and failure 33; with no registered callback nothing happens.
    		AotImEventCallbackManager.getInstance().remove(userkey);
    		if(ev.Ret == 0){
    			callbackInterface.callback(ev);
    			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.MODIFYMYUSERINFO_OK);
    		}else{
    			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.MODIFYMYUSERINFO_FAIL);
    		}
    	}
    }
    
    /**
     * 收到大能量广播消息
     * 
     * @param ev
     */
    public void receiveEntBroadcastMsg(AotImEvent ev) {
        // The body is parsed twice: once into the bean that picks the branch, and once for the
        // ud_msg record. The sharing and conference branches read their attributes from that
        // record. The first matching condition wins, so busi_code 4, 5 and 6 are handled whatever
        // busi_type holds, unless busi_type 0 with busi_code 1 matched first.
        if (ev.Ret == 0) {
            String xml = AotImCom.getInstance().getImPktRowBodyCopy(ev);
            NmsMessageBean bean = ImXmlParseUtil.parseEntBroadCast(xml);
            if (bean != null) {
                Element element = ImXmlParseUtil.getRecordNode(AotImCom.getInstance().getImPktRowBodyCopy(ev), "ud_msg");
                if (bean.busi_type == 0 && bean.busi_code == 1) { // 通知通讯录
                    // A version of 0 always triggers a full refresh. Any other version is compared
                    // with the stored OrgVersionBean. When no stored version exists, nothing is
                    // refreshed.
                    if (bean.version == 0) // 请求所有的组织结构
                    {
                        GlobalVarData.getInstance().updateOrg = true;
                        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
                    } else { 
                        OrgVersionBean orgVersionBean = DaoFactory.getInstance().getOrgVersionDao().search();
                        if (orgVersionBean != null) {
                            // For example, stored version 7 and broadcast version 8 set updateOrg
                            // and send REFRESH_USERDATA. Equal versions send nothing.
                            if (orgVersionBean.version != bean.version) { // 组织结构版本不一样更新
                                GlobalVarData.getInstance().updateOrg = true;
                                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
                            }
                        }
                    }
                } else if (bean.busi_code == 4) { // 客户端升级应用
                    VersionUpdateHelper.initUpdate();
                    AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.CLIENT_VERSION_UPDATE);
                } else if (bean.busi_type == 1 && bean.busi_code == 0) { // 公告通知
                    getNoticeList();
                } else if (bean.busi_type == 3 && bean.busi_code == 0) { // 共享空间变更通知
                    if (element != null) {
                        String clan_id = element.getAttribute("clan_id");
                        String sender = element.getAttribute("sender");
                        String clan_type = element.getAttribute("clan_type");
                        String file_name = element.getAttribute("file_name");
                        String file_num = element.getAttribute("file_num");
                        
                        // The sender attribute is parsed with RegexUtils.getInt and used as a
                        // simbaid to find the user. No message is produced unless a user is found
                        // with a non-zero userid.
                        int simbaid = RegexUtils.getInt(sender);
                        UserInfoBean userInfoBean = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
                    
                        int clantype = RegexUtils.getInt(clan_type);
                        int clanid = RegexUtils.getInt(clan_id);
                        
                        if(userInfoBean != null && userInfoBean.userid != 0){
                            // file_num and file_name are inserted exactly as read from the
                            // attributes, without conversion.
                            String msg = String.format("%s往共享空间上传了%s个文件\"%s\"", userInfoBean.getNickName(), file_num, file_name);
                            // A clan_type of 0 produces a group message addressed to clanid. Any
                            // other value produces a department message for clanid, with 0 passed
                            // as the extra argument.
                            if(clantype == 0){
                            	SimbaChatMessage chatMessage = SimbaMessageGenerator.generatorGroupMsg(userInfoBean.userid, clanid, msg);
                            	if(chatMessage != null){
                                    MsgQueue.getInstance().attach(chatMessage);
                                }
                            }else{
                                SimbaChatMessage chatMessage = SimbaMessageGenerator.generatorDepartMsg(userInfoBean.userid, clanid,0, msg);
                                if(chatMessage != null){
                                    MsgQueue.getInstance().attach(chatMessage);
                                }
                            }
                        }
                    }
                }else if(bean.busi_code == 5){ // 视频会议邀请
                    if (element != null) {
                        String video_subject = element.getAttribute("video_subject");
                        String sender = element.getAttribute("sender");
                        int simbaid = RegexUtils.getInt(sender);
                        // The sender's simbaid is mapped to a user id, then to a nickname. Because
                        // the message is built only when senderUserid is non-zero, the fallback to
                        // the raw sender string applies to known users who have no cached
                        // nickname.
                        int senderUserid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
                        String nickName = UserCacheManager.getInstance().getNickName(senderUserid);
                        if(TextUtil.isEmpty(nickName)){
                            nickName = sender+"";
                        }
                        
                        if(senderUserid != 0){
                            String msg = String.format("%s邀请您加入视频会议,会议主题:%s", nickName, video_subject);
                            // The invitation is built as a message from the sender to the current
                            // user. It is queued only when the generator returns a message.
                            SimbaChatMessage chatMessage = SimbaMessageGenerator.generatorUserMsg(senderUserid, GlobalVarData.getInstance().getCurrentUserId(), msg);
                            if(chatMessage != null){
                                MsgQueue.getInstance().attach(chatMessage);
                            }
                        }
                    }
                }else if(bean.busi_code == 6){ // 电话会议邀请
                    if (element != null) {
                        element.getAttribute("subject");
                        String sender = element.getAttribute("sender");
                        String member = element.getAttribute("member");
                        element.getAttribute("join_url");
                        element.getAttribute("start_time");
                        int simbaid = RegexUtils.getInt(sender);
                        int senderUserid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
                        String nickName = UserCacheManager.getInstance().getNickName(senderUserid);
                        if(TextUtil.isEmpty(nickName)){
                            nickName = sender+"";
                        }
                        
                        
                        // Same flow as the video invitation, but the text carries the member
                        // attribute instead of a subject. The other attributes read above are not
                        // used.
                        if(senderUserid != 0){
                            String msg = String.format("%s邀请您加入电话会议,参会成员:%s", nickName, member);
                            SimbaChatMessage chatMessage = SimbaMessageGenerator.generatorUserMsg(senderUserid, GlobalVarData.getInstance().getCurrentUserId(), msg);
                            if(chatMessage != null){
                                MsgQueue.getInstance().attach(chatMessage);
                            }
                        }
                    }
                }
            }
        } 
    }
    
    /**
     * 解析聊天消息
     * @param ev
     */
    public void parseA2AChatMsg(AotImEvent ev){
        // Each parsed message is looked up in the chat record DAO by session id, cc user, contact
        // type, content and time. A message is queued only when that lookup returns a record whose
        // mSessionid is 0. No notification is shown for messages whose sender is the current user.
        if(ev.Ret == 0 ){
            List<SimbaChatMessage> list = ChatMsgParserUtil.parserMsg(ev);
            if(list != null && list.size() >0){
                SimbaChatMessage msgTemp = null;
                for(SimbaChatMessage msg:list){
                    msgTemp = DaoFactory.getInstance().getChatRecordDao().search(
                            msg.mSessionid, msg.mCcUserid, msg.mContactType, msg.mContent, msg.mTime);
                    if(msgTemp != null && msgTemp.mSessionid == 0){
                        MsgQueue.getInstance().attach(msg);
                        if (msg.mFromId != GlobalVarData.getInstance().getCurrentUserId()) {
                            //通知栏提醒
                            NotificationMsg.getInstance().notificationMsg(msg);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 获取用户状态
     * 
     * @param ev
     */
    public void getUserStatus(AotImEvent ev) {
        // Only a successful event is used. The whole array is handed to the cache in one call,
        // unlike getMyDeviceUserStatus, which stores entries one at a time.
        if (ev.Ret == 0) {
            AotImUserStatusInfo[] status = AotImCom.getInstance().getUserStatusInfoList(ev.lParam);
            ImStatusCacheManager.getInstance().put(status);
        }
    }

    /**
     * 解析IM登录返回数据
     * 
     * @param ev
     */
    public void parseUserData(AotImEvent ev) {
        // On success, the login status is set to GETUSERDATASUCCEE both before and after parsing.
        // REFRESH_USERDATA is then broadcast before LOGIN_SUCCEE. On failure, the status becomes
        // GETUSERDATAFAIL only when this is not the first login, but both fail broadcasts are
        // always sent.
        if (ev.Ret == 0) {
            ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETUSERDATASUCCEE);
            boolean needInitVoipService = false;
            // needInitVoipService is true only when the client is not yet online and a login is in
            // progress. In that case loginStatus(0) is called, and VoipService.initOnly runs after
            // the user data XML has been parsed.
            if(!AotImCom.getInstance().isOnLine()){
                if(ImLoginStatusManager.getInstance().isLoginIng()){
                    AotImCom.getInstance().loginStatus(0);
                    needInitVoipService = true;
                }
            }
            String xml = AotImCom.getInstance().getImPktRowBodyCopy(ev);
            ImXmlParseUtil.parseUserData(xml);
            if(needInitVoipService){
                VoipService.initOnly();
            }
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOGIN_SUCCEE);
            ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETUSERDATASUCCEE);
        } else {
            if(!ImLoginStatusManager.getInstance().isFirstLogin()){
                ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETUSERDATAFAIL);
            }
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA_FAIL);
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOGIN_FAIL);
            
        }
    }

    /**
     * 获取用户信息
     * 
     * @param ev
     */
    public void getUserInfo(AotImEvent ev) {
    	// UserKey, cast to int, travels with both broadcasts so the requester can match the reply.
    	// If parsing returns null, neither the success nor the failure broadcast is sent.
    	int userkey = (int)ev.UserKey;
        if (ev.Ret == 0) {
            String xml = AotImCom.getInstance().getImPktRowBodyCopy(ev);
            UserInfoBean userInfoBean = ImXmlParseUtil.parseUserInfo(xml);
            if (userInfoBean != null) {
                // The parsed bean replaces the stored current user only when its userid matches
                // the current user id. The broadcast still carries any other user's id as a
                // string.
                if (userInfoBean.userid == GlobalVarData.getInstance().getCurrentUserId()) {
                    GlobalVarData.getInstance().setCurrentUser(userInfoBean);
                }
                AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETUSERINFO, userInfoBean.userid + "",userkey);
            }
        } else {
            AotImCallReceiverHandle.sendBroadcastByUserKey(AotImBroadConstant.GETUSERINFOFAIL,userkey);
        }
    }
    
}
