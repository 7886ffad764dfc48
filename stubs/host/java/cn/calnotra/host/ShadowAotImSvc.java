/* Stand-in for the IM client library aot_im (the natives of cn.calnotra.AotImSvc): a Robolectric
 * shadow over the in-memory IM and login server ImServer. Only the natives that Java calls are
 * implemented; the others keep Robolectric's default (0, false, null). */
package cn.calnotra.host;

import cn.calnotra.AotImSvc;
import cn.calnotra.AotImUserStatusInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AotImSvc.class)
public class ShadowAotImSvc {

    @RealObject
    private AotImSvc realSvc;

    private static ImServer server() {
        return ImServer.get();
    }

    /** User-defined message being written: group name -> (key -> value), in writing order. */
    static class UdParser {
        final LinkedHashMap<String, LinkedHashMap<String, String>> groups = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    }

    // ---------------------------------------------------------------- service and login

    @Implementation
    protected long CreateImSvc() {
        return server().createSession(realSvc);
    }

    @Implementation
    protected void DestroyImSvc(long imSvc) {
        server().destroySession(imSvc);
    }

    @Implementation
    protected boolean SetInitParam(long imSvc, String p1, String p2, String p3, String p4, int i1, int i2, int i3,
            String p5, String p6, String p7) {
        return server().setInitParam(imSvc, p1, i1, p5);
    }

    @Implementation
    protected boolean LgsGetConfig(long imSvc, long flag) {
        return server().lgsGetConfig(imSvc);
    }

    @Implementation
    protected String IMDReadServerConfigString(long imSvc, String p1, String p2) {
        return server().readConfig(imSvc, p1, p2);
    }

    @Implementation
    protected boolean LgsGetNbr(long imSvc, String token) {
        return server().lgsGetNbr(imSvc, token);
    }

    @Implementation
    protected boolean LgsAuth(long imSvc, String password) {
        return server().lgsAuth(imSvc, password);
    }

    @Implementation
    protected boolean LgsGetUserData(long imSvc) {
        return server().lgsGetUserData(imSvc);
    }

    @Implementation
    protected boolean ImsLogin(long imSvc, int loginMode) {
        return server().imsLogin(imSvc, loginMode);
    }

    @Implementation
    protected boolean ImsLogout(long imSvc) {
        return server().imsLogout(imSvc);
    }

    @Implementation
    protected boolean ImsIsOnline(long imSvc) {
        return server().imsIsOnline(imSvc);
    }

    @Implementation
    protected String GetMyToken(long imSvc) {
        return server().myToken(imSvc);
    }

    @Implementation
    protected String EncodePwd(long imSvc, String userName, String pwd) {
        return ImServer.encodePwd(pwd);
    }

    @Implementation
    protected boolean LgsGetBuddyList(long imSvc) {
        return server().lgsGetBuddyList(imSvc);
    }

    @Implementation
    protected boolean LgsGetTribeMemberList(long imSvc, String tribeGuid) {
        return server().lgsGetTribeMemberList(imSvc, tribeGuid);
    }

    // ---------------------------------------------------------------- events and status lists

    @Implementation
    protected void DestroyImEvent(long imSvc, long imEventImpl) {
        server().destroyEvent(imEventImpl);
    }

    @Implementation
    protected String GetImPktRowBodyCopy(long imSvc, long imPkt) {
        return server().packetBody(imPkt);
    }

    @Implementation
    protected AotImUserStatusInfo[] GetAotImUserStatusInfoList(long imSvc, long list) {
        return server().statusList(realSvc, list);
    }

    // ---------------------------------------------------------------- containers

    @Implementation
    protected long CreateLongVector(long imSvc) {
        return server().register(new ArrayList<Long>());
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected void LongVectorPushBack(long id, long v) {
        Object o = server().handle(id);
        if (o instanceof List) {
            synchronized (server()) {
                ((List<Object>) o).add(v);
            }
        }
    }

    @Implementation
    protected void DestroyLongVector(long v) {
        server().free(v);
    }

    @Implementation
    protected long CreateImGroupPairList(long imSvc) {
        return server().register(new ArrayList<long[]>());
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected void ImGroupPairListPushBack(long gl, long key, long value) {
        Object o = server().handle(gl);
        if (o instanceof List) {
            synchronized (server()) {
                ((List<Object>) o).add(new long[] { key, value });
            }
        }
    }

    @Implementation
    protected void DestroyImGroupPairList(long gl) {
        server().free(gl);
    }

    @Implementation
    protected long CreateISP(long imSvc) {
        return server().register(new ImServer.Isp());
    }

    @Implementation
    protected void ISPSetExhdFlagEx(long p, int p1, int p2, int p3) {
    }

    @Implementation
    protected void ISPSetCustomBusiCode(long p, long code) {
        Object o = server().handle(p);
        if (o instanceof ImServer.Isp) {
            ((ImServer.Isp) o).busiCode = code;
        }
    }

    @Implementation
    protected void ISPSetStrUserKey(long p, String key) {
        Object o = server().handle(p);
        if (o instanceof ImServer.Isp) {
            ((ImServer.Isp) o).strUserKey = key;
        }
    }

    @Implementation
    protected void DestroyBuffer(long b) {
        server().free(b);
    }

    // ---------------------------------------------------------------- chat builder / parser

    @Implementation
    protected long CreateChatMsgBuilder(long imSvc) {
        return server().register(new ImServer.ChatPacket());
    }

    @Implementation
    protected void DestroyChatMsgBuilder(long cb) {
        server().free(cb);
    }

    private ImServer.ChatPacket builder(long cb) {
        Object o = server().handle(cb);
        return o instanceof ImServer.ChatPacket ? (ImServer.ChatPacket) o : new ImServer.ChatPacket();
    }

    @Implementation
    protected void ChatMsgBuilderSetHeaderSenderNbr(long cb, String senderNbr) {
        builder(cb).senderNbr = senderNbr;
    }

    @Implementation
    protected void ChatMsgBuilderSetHeaderSenderNickname(long cb, String senderNickname) {
        builder(cb).senderNickname = senderNickname;
    }

    @Implementation
    protected void ChatMsgBuilderSetCmd(long cb, int cmd) {
        builder(cb).cmd = cmd;
    }

    @Implementation
    protected void ChatMsgBuilderSetCmdParam(long cb, String name, String value) {
        builder(cb).params.put(name, value);
    }

    @Implementation
    protected void ChatMsgBuilderAddMsgItem(long cb, String msg, int msgType) {
        builder(cb).addItem(msg, msgType);
    }

    @Implementation
    protected long ChatMsgBuilderBuild(long cb) {
        return server().register(builder(cb).copy());
    }

    @Implementation
    protected long CreateChatMsgParser(long imSvc) {
        return server().register(new ImServer.ChatParser());
    }

    @Implementation
    protected void DestroyChatMsgParser(long cp) {
        server().free(cp);
    }

    private ImServer.ChatParser parser(long cp) {
        Object o = server().handle(cp);
        return o instanceof ImServer.ChatParser ? (ImServer.ChatParser) o : new ImServer.ChatParser();
    }

    @Implementation
    protected boolean ChatMsgParserParseImPkt(long cp, long imPkt) {
        ImServer.ChatParser p = parser(cp);
        Object o = server().handle(imPkt);
        p.pkt = o instanceof ImServer.ChatPacket ? (ImServer.ChatPacket) o : null;
        p.cursor = 0;
        return p.pkt != null;
    }

    @Implementation
    protected int ChatMsgParserGetCmd(long cp) {
        ImServer.ChatParser p = parser(cp);
        return p.pkt != null ? p.pkt.cmd : 0;
    }

    @Implementation
    protected String ChatMsgParserGetCmdParam(long cp, String name, String defaultValue) {
        ImServer.ChatParser p = parser(cp);
        if (p.pkt == null || !p.pkt.params.containsKey(name)) {
            return defaultValue;
        }
        return p.pkt.params.get(name);
    }

    @Implementation
    protected void ChatMsgParserGotoFirstMsgItem(long cp) {
        parser(cp).cursor = 0;
    }

    @Implementation
    protected boolean ChatMsgParserMsgItemIsEnd(long cp) {
        ImServer.ChatParser p = parser(cp);
        return p.pkt == null || p.cursor >= p.pkt.itemData.size();
    }

    @Implementation
    protected void ChatMsgParserGotoNextMsgItem(long cp) {
        parser(cp).cursor++;
    }

    @Implementation
    protected int ChatMsgParserGetMsgItemType(long cp) {
        ImServer.ChatParser p = parser(cp);
        if (p.pkt == null || p.cursor >= p.pkt.itemType.size()) {
            return 0;
        }
        return p.pkt.itemType.get(p.cursor);
    }

    @Implementation
    protected String ChatMsgParserGetMsgItemData(long cp) {
        ImServer.ChatParser p = parser(cp);
        if (p.pkt == null || p.cursor >= p.pkt.itemData.size()) {
            return null;
        }
        return p.pkt.itemData.get(p.cursor);
    }

    @Implementation
    protected String ChatMsgParserGetHeaderSenderNbr(long cp, String defaultValue) {
        ImServer.ChatParser p = parser(cp);
        return p.pkt != null && p.pkt.senderNbr != null ? p.pkt.senderNbr : defaultValue;
    }

    @Implementation
    protected String ChatMsgParserGetHeaderSenderNickname(long cp, String defaultValue) {
        ImServer.ChatParser p = parser(cp);
        return p.pkt != null && p.pkt.senderNickname != null ? p.pkt.senderNickname : defaultValue;
    }

    // ---------------------------------------------------------------- user-defined messages

    @Implementation
    protected long CreateUserDefineMsgParser(long imSvc) {
        return server().register(new UdParser());
    }

    @Implementation
    protected void DestroyUserDefineMsgParser(long parser) {
        server().free(parser);
    }

    @Implementation
    protected boolean UserDefineMsgParserWriteString(long parser, String group, String key, String data) {
        Object o = server().handle(parser);
        if (!(o instanceof UdParser)) {
            return false;
        }
        LinkedHashMap<String, String> g = ((UdParser) o).groups.get(group);
        if (g == null) {
            g = new LinkedHashMap<String, String>();
            ((UdParser) o).groups.put(group, g);
        }
        g.put(key, data);
        return true;
    }

    @Implementation
    protected long UserDefineMsgParserBuild(long parser) {
        Object o = server().handle(parser);
        StringBuilder b = new StringBuilder("<ud_msg>");
        if (o instanceof UdParser) {
            for (Map.Entry<String, LinkedHashMap<String, String>> e : ((UdParser) o).groups.entrySet()) {
                ImServer.element(b, e.getKey(), e.getValue());
            }
        }
        b.append("</ud_msg>");
        return server().register(b.toString());
    }

    @Implementation
    protected boolean SendT2TUserDefineMsg(long imSvc, long cmdType, String userNbr, long instanceId, long flag) {
        return server().sendT2T(imSvc, cmdType, userNbr, instanceId, flag);
    }

    @Implementation
    protected boolean SendD2DUserDefineMsg(long imSvc, long instanceId, long flag) {
        return server().sendD2DUd(imSvc, instanceId, flag);
    }

    @Implementation
    protected boolean SendTbmUserDefineMsg(long imSvc, long cmdType, long instanceId, long flag) {
        return server().sendTbm(imSvc, cmdType, instanceId, flag);
    }

    @Implementation
    protected boolean SendEbmUserDefineMsg(long imSvc, long snderEntId, long cmdType, long instanceId, long flag) {
        return server().sendEbm(imSvc, snderEntId, cmdType, instanceId, flag);
    }

    // ---------------------------------------------------------------- chat sends

    @Implementation
    protected boolean SendSingleChatMsg(long imSvc, long cmdType, String userNbr, long instanceId, long imId) {
        return server().sendSingleChat(imSvc, cmdType, userNbr, instanceId, imId);
    }

    @Implementation
    protected boolean SendTribeChatMsg(long imSvc, long tribeId, long instanceId, long imId) {
        return server().sendTribeChat(imSvc, tribeId, instanceId, imId);
    }

    @Implementation
    protected boolean SendEntChatMsg(long imSvc, long entId, long instanceId, long imId, long msgId) {
        return server().sendEntChat(imSvc, entId, instanceId, imId, msgId);
    }

    @Implementation
    protected boolean SendD2DChatMsg(long imSvc, long instanceId, long imId) {
        return server().sendD2DChat(imSvc, instanceId, imId);
    }

    // ---------------------------------------------------------------- presence, subscriptions, offline

    @Implementation
    protected boolean SendBuddyList(long imSvc, long stringSet) {
        return server().sendBuddyList(imSvc, stringSet);
    }

    @Implementation
    protected boolean SubscribeMsgTribe(long imSvc, long tribeId) {
        return server().subscribeTribes(imSvc, tribeId, true);
    }

    @Implementation
    protected boolean UndoSubscribeMsgTribe(long imSvc, long tribeId) {
        return server().subscribeTribes(imSvc, tribeId, false);
    }

    @Implementation
    protected boolean SubscribeMsgEnt(long imSvc, long tribeId) {
        return server().subscribeEnts(imSvc, tribeId);
    }

    @Implementation
    protected void InitEntInfo(long imSvc, int entId, int entVersion) {
    }

    @Implementation
    protected boolean SendGetMyDeviceOnlineList(long imSvc) {
        return server().sendGetMyDeviceOnlineList(imSvc);
    }

    @Implementation
    protected boolean ReadBuddyOfflineMsg(long imSvc) {
        return server().readOffline(imSvc, 0, 0);
    }

    @Implementation
    protected boolean ReadTribeOfflineMsg(long imSvc, long tribeId) {
        return server().readOffline(imSvc, 1, tribeId);
    }

    @Implementation
    protected boolean ReadEntOfflineMsg(long imSvc, long entId) {
        return server().readOffline(imSvc, 2, entId);
    }

    // ---------------------------------------------------------------- friends

    @Implementation
    protected boolean SendAddBuddyInvite(long imSvc, long cmdType, String destNbr, String name, int groupId, long p0,
            String p, String p1, String p2) {
        // (myUserId, myNbr, myName, fgid, peerUserId, peerNbr, peerName, authMsg)
        return server().sendAddBuddyInvite(imSvc, cmdType, destNbr, name, groupId, p0, p, p1, p2);
    }

    @Implementation
    protected boolean SendAddBuddyResult(long imSvc, int cmdType, long result, String destNbr, String userGuid,
            int groupId, long p0, String p, String p1, String p2) {
        // (cmd, myUserId, myNbr, myName, fgid, peerUserId, peerNbr, peerName, msg)
        return server().sendAddBuddyResult(imSvc, cmdType, result, destNbr, userGuid, groupId, p0, p, p1, p2);
    }

    @Implementation
    protected boolean SendDelBuddy(long imSvc, long requestId, String nbr) {
        return server().sendDelBuddy(imSvc, requestId, nbr);
    }

    @Implementation
    protected boolean FeatureAddBuddyToDB(long imSvc, int groupId, String nbr, long p1) {
        return server().addBuddyToDB(imSvc, groupId, nbr);
    }

    @Implementation
    protected boolean FeatureMoveBuddyToGroup(long imSvc, int groupId, String nbr, long p1) {
        return server().moveBuddyToGroup(imSvc, groupId, nbr);
    }

    @Implementation
    protected boolean FeatureDeleteBuddyToDB(long imSvc, String nbr, long groupId, long p) {
        return server().deleteBuddyToDB(imSvc, nbr, p);
    }

    @Implementation
    protected boolean FeatureAddBuddyGroup(long imSvc, String groupName, long p1) {
        return server().addBuddyGroup(imSvc, groupName, p1);
    }

    @Implementation
    protected boolean FeatureChangeBuddyGroup(long imSvc, String nbr, int groupId, String groupName, long p1) {
        // (oldName, fgid, newName, key)
        return server().changeBuddyGroup(imSvc, nbr, groupId, groupName, p1);
    }

    @Implementation
    protected boolean FeatureDeleteBuddyGroup(long imSvc, int groupId, long p1) {
        return server().deleteBuddyGroup(imSvc, groupId, p1);
    }

    @Implementation
    protected boolean FeatureChangeBuddyMemo(long imSvc, String nbr, String memo, long p1) {
        return server().changeBuddyMemo(imSvc, nbr, memo, p1);
    }

    // ---------------------------------------------------------------- users

    @Implementation
    protected boolean FeatureGetUserInfo(long imSvc, String nbr, long p1) {
        return server().getUserInfo(imSvc, nbr, p1);
    }

    @Implementation
    protected boolean FeatureChangeTataInfo(long imSvc, String name, String sex, String age, String org, String job,
            String salary, String userIco, String addr, String tel, String qq, String email, long p) {
        // (nick, sex, birthday, mobile, homePhone, workPhone, telFixWork, sign, face, faceUrl, email, key)
        return server().changeTataInfo(imSvc, name, sex, age, org, job, salary, userIco, addr, tel, qq, email, p);
    }

    // ---------------------------------------------------------------- groups and discussions

    @Implementation
    protected boolean FeatureCreateTribe(long imSvc, String name, int located, int category, int maxCount,
            int IsVerify, String district, String notice, int joinMode, long p1) {
        // (name, type, picId, authFlag, attribute, broadcast, synopsis, 0, key)
        return server().createTribe(imSvc, name, located, category, maxCount, district, notice, p1);
    }

    @Implementation
    protected boolean FeatureGetTribeInfo(long imSvc, long pass, long p1) {
        return server().getTribeInfo(imSvc, pass, p1);
    }

    @Implementation
    protected boolean FeatureChangeTribeInfoe(long imSvc, long tribeId, String name, int located, int category,
            int maxCount, int isVerify, String district, String notice, int joinMode, long p1) {
        // (gid, name, 0, pic, auth, 0, broadcast, synopsis, 0, key)
        return server().changeTribeInfo(imSvc, tribeId, name, category, maxCount, district, notice, p1);
    }

    @Implementation
    protected boolean FeatureDeleteTribe(long imSvc, long pass, long p1) {
        return server().deleteTribe(imSvc, pass, p1);
    }

    @Implementation
    protected boolean FeatureDeleteTribeMember(long imSvc, long pass, String nbr, long p) {
        return server().deleteTribeMember(imSvc, pass, nbr, p);
    }

    @Implementation
    protected boolean FeatureAddMemberToTribe(long imSvc, long pass, String nbr, long p1) {
        return server().addMemberToTribe(imSvc, pass, nbr, p1, 0);
    }

    @Implementation
    protected boolean FeatureCreateTempTribe(long imSvc, String name, String notice, long p1) {
        return server().createTempTribe(imSvc, name, notice, p1);
    }

    @Implementation
    protected boolean FeatureAddMemberToTempTribe(long imSvc, long pass, String nbr, long p1) {
        return server().addMemberToTribe(imSvc, pass, nbr, p1, ImServer.EV_ADD_TEMP_TRIBE_MEMBER);
    }

    @Implementation
    protected boolean FeatureChangeTempTribeName(long imSvc, String name, long pass, long p1) {
        return server().changeTempTribeName(imSvc, name, pass, p1);
    }

    @Implementation
    protected boolean FeatureExitTempTribe(long imSvc, long pass, long p1) {
        return server().exitTempTribe(imSvc, pass, p1);
    }

    @Implementation
    protected boolean CanYouJoinToTribe(long imSvc, int objType, long objInstance, String objGuid, long tribeId,
            String tribeGuid, String name, long count, String desc, String private_key, long fromTag) {
        // (pic, gid, name, servId, adminNbr, adminName, adminUserId, newNbr, newName, newUserId)
        return server().canYouJoinToTribe(imSvc, objType, objInstance, objGuid, tribeId, tribeGuid, name, count, desc,
                private_key, fromTag);
    }

    @Implementation
    protected boolean CanIJoinToTribe(long imSvc, int objType, long objInstance, String objGuid, long tribeId,
            String tribeGuid, String p, long memberCount, String name, String gmtExpire, long fromTag,
            String validCode) {
        // (pic, gid, name, servId, adminNbr, adminName, adminUserId, newNbr, newName, newUserId, "")
        return server().canIJoinToTribe(imSvc, objType, objInstance, objGuid, tribeId, tribeGuid, p, memberCount, name,
                gmtExpire, fromTag);
    }

    @Implementation
    protected boolean SendJoinToTribeResult(long imSvc, int cmdType, int post, long cmdParam0, String destNbr,
            long result, String message, String p, long results, String strData, String destGuid, long instanceId,
            String strData1) {
        // (cmd, pic, gid, name, servId, destNbr, adminName, adminUserId, newNbr, newName, newUserId, msg)
        return server().sendJoinToTribeResult(imSvc, cmdType, post, cmdParam0, destNbr, result, message, p, results,
                strData, destGuid, instanceId, strData1);
    }

    // ---------------------------------------------------------------- helpers of other layers

    /** null: the SIP layer passes the bytes through as they are. */
    @Implementation
    protected byte[] EncodeSip(long imSvc, byte[] buf, int len) {
        return null;
    }

    @Implementation
    protected byte[] DecodeSip(long imSvc, byte[] buf, int len) {
        return null;
    }

    /** The org zip is served unencrypted, so decrypting is a copy. */
    @Implementation
    protected boolean FileDeCrypt(long imSvc, String inFile, String outFile, int secKey) {
        try {
            Files.copy(new File(inFile).toPath(), new File(outFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected boolean FeatureGetSrvNotifyMsg(long imSvc, long p1) {
        return false;
    }
}
