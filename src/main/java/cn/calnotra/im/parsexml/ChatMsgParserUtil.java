/*
 * Turns one native IM event into zero or more chat message beans for the app. parserMsg creates a
 * native parser handle, feeds it the event packet and reads the sender header. It then branches on
 * the command: normal chat items are walked in order and split into text and image messages, while
 * offline-file, sound and location commands each fill in the first bean. obtainMessage sets each
 * bean's session, sender and contact type from the event code. addUserInfo records the sender in
 * the user cache and database, and getSmileyStr rewrites smiley item paths into "&<img>id<img>&"
 * markers inside the text.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.LocationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.AudioFileDownloadUtils;
import cn.calnotra.util.Base64Util;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class ChatMsgParserUtil {

    /**
     * Prompt templates filled by String.format with the Base64-decoded file name: one for a file
     * being sent, one for an accepted file and one for a rejected file.
     */
    private static final String OFFLINEFILE_MSG_CONTENT_RECEIVE = "给您发送了离线文件\"%s\"，您可以通过PC版离线文件功能进行查看";

    private static final String OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE = "成功接收了您发送的离线文件\"%s\"";

    private static final String OFFLINEFILE_MSG_CONTENT__REJUCT_RECEIVE = "拒绝了您发送的离线文件\"%s\"";

    private static final String TAG = "ChatMsgParserUtil";

    /**
     * The content of an image item is the text after the first occurrence of this marker; for
     * example "x imcc-http-abc" yields "abc".
     */
    private static final String IMAGESTART = "imcc-http-";

    /**
     * Path prefixes tested by getSmileyStr in the order 1, 2, 6, 3, 4, 5, so the first prefix
     * contained in the item decides the id offset.
     */
    private static final String SMILEYPATH6 = "images/sys_face/f1/";
    private static final String SMILEYPATH1 = "~/系列一/";
    private static final String SMILEYPATH2 = "~/经典/";
    private static final String SMILEYPATH3 = "~/狮子/";
    private static final String SMILEYPATH4 = "~/萝卜头/";
    private static final String SMILEYPATH5 = "~/猫咪/";

    /**
     * Appended in place of a marker when a smiley item contains none of the known prefixes.
     */
    private static final String DEFAULT_SMILEY = "表情";

    /**
     * Returns null when the service or the event is null; otherwise it returns a list, which may
     * be empty. The parser handle must be parsed before any getter is read and is destroyed before
     * each return that follows its creation.
     */
    public static ArrayList<SimbaChatMessage> parserMsg(AotImEvent event) {
        ArrayList<SimbaChatMessage> msgList = new ArrayList<SimbaChatMessage>(3);
        if (null != AotImCom.getInstance().getAotImSvc() && null != event) {
            AotImSvc mAotImSvc = AotImCom.getInstance().getAotImSvc();
            // The parser is a native handle held as a long, and every later call passes it back to
            // the service.
            long chatMsgParser = mAotImSvc.CreateChatMsgParser(mAotImSvc.imSvc);
            mAotImSvc.ChatMsgParserParseImPkt(chatMsgParser, event.ImPktImpl);
            String nbr = mAotImSvc.ChatMsgParserGetHeaderSenderNbr(chatMsgParser, "");
            String nickName = mAotImSvc.ChatMsgParserGetHeaderSenderNickname(chatMsgParser, "");

            // obtainMessage returns null for group events whose group is not in the local
            // database; then no command branch runs and the list stays empty.
            SimbaChatMessage simbaChatMsg = obtainMessage(event);
            if (simbaChatMsg != null) {
                simbaChatMsg.mSenderName = nickName;
                // When the event carries no peer id, user chats fall back to the session id, and
                // other chats fall back to the sender id unless the sender is the current user.
                // For example, the current user's own group message with peer 0 leaves userid 0,
                // so addUserInfo does nothing.
                int userid = (int) event.SessionInfoPeerInnerID;
                if (userid == 0) {
                    if (simbaChatMsg.mContactType == ChatContactBean.USERTYPE) {
                        userid = simbaChatMsg.mSessionid;
                    } else {
                        int currentuserid = GlobalVarData.getInstance().getCurrentUserId();
                        if (currentuserid != simbaChatMsg.mFromId) {
                            userid = simbaChatMsg.mFromId;
                        }
                    }
                }
                // The sender number string is converted to an int with RegexUtils.getInt before it
                // is cached.
                addUserInfo(userid, RegexUtils.getInt(nbr), nickName);
                switch (mAotImSvc.ChatMsgParserGetCmd(chatMsgParser)) {
                case AotImCmdConstant.CHAT_NORMAL_MSG_CMD:
                    // strBuf collects the content of the current bean. A switch between text and
                    // image flushes that bean into msgList and starts a fresh one via
                    // obtainMessage, so one event can give several messages with the same session
                    // and time but distinct ids. The do-while reads the first item before it tests
                    // for the end.
                    mAotImSvc.ChatMsgParserGotoFirstMsgItem(chatMsgParser);
                    StringBuffer strBuf = new StringBuffer();
                    String itemData = null;
                    int itemType;
                    int index = 0;
                    do {
                        itemData = mAotImSvc.ChatMsgParserGetMsgItemData(chatMsgParser);
                        itemType = mAotImSvc.ChatMsgParserGetMsgItemType(chatMsgParser);
                        switch (itemType) {
                        // Item type 0 returns at once with only the messages already added; the
                        // bean and buffer in progress are dropped.
                        case 0:
                            mAotImSvc.DestroyChatMsgParser(chatMsgParser);
                            return msgList;
                        case 1:
                            // The first item always sets the text type, whatever follows.
                            if (index == 0) {
                                simbaChatMsg.mMsgType = SimbaChatMessage.TEXTTYPE;
                                strBuf.append(itemData);
                            } else {
                                // Later type-1 items are compared against the current bean's type.
                                // On a mismatch, the buffer is flushed trimmed, even if it is
                                // blank, and a new bean begins with the raw item type.
                                if (simbaChatMsg.mMsgType == itemType) {
                                    strBuf.append(itemData);
                                } else {
                                    simbaChatMsg.mContent = strBuf.toString().trim();
                                    msgList.add(simbaChatMsg);
                                    if (strBuf.length() != 0) {
                                        strBuf.delete(0, strBuf.length());
                                    }

                                    simbaChatMsg = obtainMessage(event);
                                    strBuf.append(itemData);
                                    simbaChatMsg.mMsgType = itemType;
                                }
                            }
                            break;
                        case 2:
                            // Type-2 items are images when they contain the marker; otherwise they
                            // are treated as smileys.
                            if (itemData.contains(IMAGESTART)) {
                                if (index == 0) {
                                    int start = itemData.indexOf(IMAGESTART);
                                    if (start != -1) {

                                        String imageurl = itemData.substring(start + IMAGESTART.length(),
                                                itemData.length());
                                        strBuf.append(imageurl);
                                        simbaChatMsg.mMsgType = SimbaChatMessage.IMAGETYPE;
                                        simbaChatMsg.mContent = imageurl;
                                    }
                                } else {
                                    // Before an image that is not first, buffered content is
                                    // flushed only if it is non-blank. The image then always gets
                                    // its own new bean.
                                    simbaChatMsg.mContent = strBuf.toString();
                                    if (strBuf.length() != 0) {
                                        strBuf.delete(0, strBuf.length());
                                    }
                                    if (simbaChatMsg.mContent.trim().length() != 0) {
                                        simbaChatMsg.mContent = simbaChatMsg.mContent.trim();
                                        msgList.add(simbaChatMsg);
                                    }
                                    simbaChatMsg = obtainMessage(event);
                                    int start = itemData.indexOf(IMAGESTART);
                                    if (start != -1) {
                                        String imageurl = itemData.substring(start + IMAGESTART.length(),
                                                itemData.length());
                                        strBuf.append(imageurl);
                                        simbaChatMsg.mContent = imageurl;
                                        simbaChatMsg.mMsgType = SimbaChatMessage.IMAGETYPE;
                                    }
                                }
                            } else {
                                // A smiley that follows an image closes the image bean and opens a
                                // new text bean. In every case the smiley is appended to the
                                // buffer as a marker, so it joins the surrounding text; for
                                // example "~/经典/3.gif" appends "&<img>3<img>&".
                                if (index == 0) {
                                    simbaChatMsg.mMsgType = SimbaChatMessage.TEXTTYPE;
                                } else if (simbaChatMsg.mMsgType == SimbaChatMessage.IMAGETYPE) {
                                    simbaChatMsg.mContent = strBuf.toString().trim();
                                    msgList.add(simbaChatMsg);
                                    strBuf.delete(0, strBuf.length());
                                    simbaChatMsg = obtainMessage(event);
                                    simbaChatMsg.mMsgType = SimbaChatMessage.TEXTTYPE;
                                }
                                strBuf.append(getSmileyStr(itemData));
                            }

                            break;

                        default:
                            break;
                        }

                        mAotImSvc.ChatMsgParserGotoNextMsgItem(chatMsgParser);
                        index++;
                    } while (!(mAotImSvc.ChatMsgParserMsgItemIsEnd(chatMsgParser)));
                    // Final flush after the last item: the buffer is added only when it is
                    // non-blank, and it is trimmed.
                    if (simbaChatMsg != null) {
                        simbaChatMsg.mContent = strBuf.toString();
                        if (simbaChatMsg.mContent.trim().length() != 0) {
                            simbaChatMsg.mContent = simbaChatMsg.mContent.trim();
                            msgList.add(simbaChatMsg);
                        }
                    }
                    break;

                // The file name and is_send arrive as command parameters, and the name is
                // Base64-decoded. A non-numeric is_send adds nothing. When is_send is 0, the ret
                // parameter picks the accepted text (0) or the rejected text (anything else). In
                // both cases the message is added only when the peer is not the current user.
                case AotImCmdConstant.CHAT_OFFILEFILE_MSG_CMD:// 离线文件
                    simbaChatMsg.mMsgType = SimbaChatMessage.PROMPTTYPE;
                    String filenameBase64Str = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "file_name", "");
                    String isSendStr = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "is_send", "");
                    String filename = Base64Util.decode(filenameBase64Str);
                    if (RegexUtils.isNumeric(isSendStr)) {
                        if (RegexUtils.getInt(isSendStr) == 0) {
                            int ret = RegexUtils.getInt(mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "ret", ""));
                            if (event.SessionInfoPeerInnerID == GlobalVarData.getInstance().getCurrentUserId()) {
                                simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE,
                                        filename);
                            } else {
                                if (ret == 0) {
                                    simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE,
                                            filename);
                                } else {
                                    simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT__REJUCT_RECEIVE,
                                            filename);
                                }
                                msgList.add(simbaChatMsg);
                            }
                        } else {
                            
                          //暂时没有用到该属性
                            String downUrlStr = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "down_url", "");
                            downUrlStr = Base64Util.decode(downUrlStr);

                            // Any is_send value other than 0 gives the "sent you a file" text.
                            // When the peer is not the current user, the bean becomes the
                            // offline-file type before it is added. Its sender is the peer id, or
                            // the current user when the peer id is 0.
                            if (event.SessionInfoPeerInnerID == GlobalVarData.getInstance().getCurrentUserId()) {
                                simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE, filename);
                            } else {
                                simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE, filename);
                                if ((int) event.SessionInfoPeerInnerID != 0) {
                                    simbaChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
                                } else {
                                    simbaChatMsg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
                                }
                                simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;

                                msgList.add(simbaChatMsg);
                            }

                        }
                    }

                    break;
                // SoundFile holds the remote audio address, and mShow is set to 0 for this bean.
                case AotImCmdConstant.CHAT_SOUNDFILE_MSG_CMD:
                    simbaChatMsg.mMsgType = SimbaChatMessage.AUDIOTYPE;
                    simbaChatMsg.mContent = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "SoundFile", "");
                    simbaChatMsg.mShow = 0;
                    if (!TextUtil.isEmpty(simbaChatMsg.mContent)) {// 有录音地址，下载录音文件

                        try {
                            // Downloads to a file named "androidVoice" plus the current millis
                            // plus ".amr". On success the content becomes the local path, and a
                            // null file leaves the address in place. An IOException marks the bean
                            // DOWNLOADFILEFAIL, but the bean is still added.
                            File file = AudioFileDownloadUtils.fetchFile(simbaChatMsg.mContent, "androidVoice"
                                    + System.currentTimeMillis() + ".amr");
                            if (file != null) {
                                simbaChatMsg.mContent = file.getPath();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            simbaChatMsg.mMsgSendStatus = SimbaChatMessage.DOWNLOADFILEFAIL;
                        }

                        msgList.add(simbaChatMsg);
                        // This branch destroys the parser and returns itself; an empty address
                        // instead falls through to the shared destroy below.
                        mAotImSvc.DestroyChatMsgParser(chatMsgParser);
                        return msgList;
                    } else {// 没有录音地址
                        msgList.add(simbaChatMsg);
                    }
                    break;
                case AotImCmdConstant.CHAT_LOCAL_MSG_CMD:// 地理位置信息
                    // The description becomes the message content, while the coordinates go to a
                    // separate LocationBean row.
                    simbaChatMsg.mMsgType = SimbaChatMessage.LOCALTYPE;
                    simbaChatMsg.mContent = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "description", "");
                    LocationBean location = new LocationBean();
                    String latitudeStr = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "latitude", "");
                    String longitude = mAotImSvc.ChatMsgParserGetCmdParam(chatMsgParser, "longitude", "");
                    // Each coordinate is parsed only when it is a float, scaled by 1e6 and
                    // truncated to int, so "31.5" becomes 31500000; a non-float leaves that field
                    // at its default.
                    if (RegexUtils.isFloat(latitudeStr)) {
                        location.mLatitude = (int) (RegexUtils.getFloat(latitudeStr) * 1e6);
                    }
                    if (RegexUtils.isFloat(longitude)) {
                        location.mLongitude = (int) (RegexUtils.getFloat(longitude) * 1e6);
                    }
                    // The location row shares the message's UUID so the two can be matched. Only
                    // the location is inserted here; the message is only added to the returned
                    // list.
                    location.id = simbaChatMsg.id;
                    DaoFactory.getInstance().getLocationDao().insert(location);
                    msgList.add(simbaChatMsg);
                    break;
                default:
                    break;
                }
            }
            mAotImSvc.DestroyChatMsgParser(chatMsgParser);
        } else {
            // A null result tells the caller that the service or the event was missing, which is
            // distinct from an empty list.
            msgList = null;
        }
        return msgList;
    }

    /**
     * 根据事件类型创建消息，设置会话、发送者和联系人类型
     */
    public static SimbaChatMessage obtainMessage(AotImEvent event) {
        // With a null event, the bean keeps its defaults, including no id and no time.
        SimbaChatMessage message = new SimbaChatMessage();
        if (event != null) {
            switch (event.EvCode) {
            // For one-to-one messages the session and sender are both the peer. When the peer id
            // is 0 but SessionInfoT2TMyDeviceCcMsgPeerInnerID is set, that id becomes the session
            // and the current user becomes the sender.
            case AotImCmdConstant.AOT_MSG_IM2UI_A2A_MSG:
                message.mSessionid = (int)event.SessionInfoPeerInnerID;
                message.mContactType = ChatContactBean.USERTYPE;
                message.mFromId = (int)event.SessionInfoPeerInnerID;
                if(message.mSessionid == 0 && event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0){
                	message.mSessionid = (int)event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
                	message.mFromId = GlobalVarData.getInstance().getCurrentUserId();
                	message.mContactType = ChatContactBean.USERTYPE;
                }
                break;
            // The contact type comes from the local group record's type. A missing record or a gid
            // of 0 returns null, which callers must check.
            case AotImCmdConstant.AOT_MSG_IM2UI_GROUP_MSG:// 群信息
                message.mSessionid = (int) event.SessionInfoGroupID;
                message.mFromId = (int) event.SessionInfoPeerInnerID;
                GroupBean group = DaoFactory.getInstance().getGroupDao().searchById(message.mSessionid);
                if (group != null && group.gid != 0) {
                    if (group.type == GroupBean.GROUPTYPE) {
                        message.mContactType = ChatContactBean.GROUPTYPE;
                    } else {
                        message.mContactType = ChatContactBean.DISCUSSIONTYPE;
                    }
                } else {
                    return null;
                }
                break;
            // Session 0 with the peer guid kept. The sender comes from the login mode that
            // ImStatusCacheManager holds for that guid.
            case AotImCmdConstant.AOT_MSG_IM2UI_D2D_CHAT_RECV_MSG:// 多点登陆
                message.mSessionid = 0;
                message.mFromId = ImStatusCacheManager.getInstance().getMyDeviceLoginMode(event.SessionInfoPeerGuid);
                message.mGuid = event.SessionInfoPeerGuid;
                message.mContactType = ChatContactBean.MYDEVICETYPE;
                message.mCcUserid = (int) event.SessionInfoCcInnerID;
                break;
            case AotImCmdConstant.AOT_MSG_IM2UI_DEPARTGROUP_MSG:
            	message.mSessionid = (int)event.SessionInfoGroupID;
            	message.mFromId = (int)event.SessionInfoPeerInnerID;
                message.mContactType = ChatContactBean.DEPARTTYPE;
                message.mCcUserid = (int) event.SessionInfoCcInnerID;
                break;
            default:
                break;
            }
            // These fields are set for every non-null event, including unknown codes. The random
            // UUID gives each bean a distinct id even within one event.
            message.mSimbaid = RegexUtils.getInt(event.SessionInfoPeerNbr);
            message.mTime = TimeUtils.getTime(event.MsgDateTime);
            message.id = UUID.randomUUID().toString();
        }
        return message;
    }

    /**
     * A userid of 0 is ignored. On a cache miss, or when the cached entry has a different userid,
     * a new entry is built from the given number and nickname, stored in the cache and then
     * inserted into the database; an existing match is left unchanged.
     */
    public static void addUserInfo(int userid, int simbaid, String nickName) {
        if (userid != 0) {
            UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userid);
            if (user == null || user.userid != userid) {
                user = new UserInfoBean();
                user.userid = userid;
                user.simbaId = simbaid;
                user.setNickName(nickName);
                user.initPinYin();
                UserCacheManager.getInstance().put(user);
                DaoFactory.getInstance().getUserInfoDao().insert(user);
            } else {
                if (user != null && user.userid == 0) {
                    AotImFeatureCom.getUserInfo(simbaid);
                }
            }
        }
    }

    /**
     * Returns "" for empty input. Otherwise it returns one marker whose id is the digits between
     * the matched prefix and the first "." plus a per-series offset, or the default word when no
     * prefix matches.
     */
    public static String getSmileyStr(String itemData) {
        StringBuffer content = new StringBuffer();
        String str = null;
        int start;
        int end;
        if (!TextUtil.isEmpty(itemData)) {
            // end is the first "." anywhere in the item, not just the first one after the prefix.
            end = itemData.indexOf(".");
            if (itemData.contains(SMILEYPATH1)) {
                start = itemData.indexOf(SMILEYPATH1) + (SMILEYPATH1).length();
                // The start < end test drops the marker when there is no dot or when a dot comes
                // before the end of the prefix, so such items append nothing.
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    // This series is offset by 10000; "~/系列一/5.gif" gives "5" and then
                    // "&<img>10005<img>&".
                    content.append((RegexUtils.getInt(str) + 10000));
                    content.append("<img>&");
                }
            } else if (itemData.contains(SMILEYPATH2)) {
                start = itemData.indexOf(SMILEYPATH2) + (SMILEYPATH2).length();
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    int id = RegexUtils.getInt(str);
                    // This series and images/sys_face/f1/ keep the parsed number unchanged, so
                    // "~/经典/3.gif" gives "&<img>3<img>&".
                    content.append(id);
                    content.append("<img>&");
                }
            } else if (itemData.contains(SMILEYPATH6)) {
                start = itemData.indexOf(SMILEYPATH6) + (SMILEYPATH6).length();
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    int id = RegexUtils.getInt(str);
                    content.append(id);
                    content.append("<img>&");
                }
            } else if (itemData.contains(SMILEYPATH3)) {
                start = itemData.indexOf(SMILEYPATH3) + (SMILEYPATH3).length();
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    // This series and the next one are shifted by 1; "~/狮子/4.gif" gives
                    // "&<img>5<img>&".
                    int id = RegexUtils.getInt(str) + 1;
                    content.append(id);
                    content.append("<img>&");
                }
            } else if (itemData.contains(SMILEYPATH4)) {
                start = itemData.indexOf(SMILEYPATH4) + (SMILEYPATH4).length();
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    int id = RegexUtils.getInt(str) + 1;
                    content.append(id);
                    content.append("<img>&");
                }
            } else if (itemData.contains(SMILEYPATH5)) {
                start = itemData.indexOf(SMILEYPATH5) + (SMILEYPATH5).length();
                if (start != -1 && end != -1 && start < end) {
                    content.append("&<img>");
                    str = itemData.substring(start, end);
                    // This series is offset by 301; "~/猫咪/2.gif" gives "&<img>303<img>&".
                    int id = RegexUtils.getInt(str) + 301;
                    content.append(id);
                    content.append("<img>&");
                }
            } else {
                content.append(DEFAULT_SMILEY);
            }
        }
        return content.toString();
    }

}
