/*
 * Java binding to a native IM service whose handle lives in the imSvc field: the service-level
 * natives take that handle first, and the Create* natives also take it and return further long
 * handles for vectors, pair lists, packet descriptors, chat message parsers, builders and
 * user-defined message parsers. Those handles are then passed to their own setter, reader and
 * Destroy calls. Construction runs initImSvc, which creates the handle and, only if it is nonzero,
 * passes the server URL, app version name, a device identifier from getGuid and the device model
 * to SetInitParam. OnImEvent hands each non-null event to the AotImEventControl singleton. Two
 * factory methods return blank event and user-status objects.
 */
package cn.calnotra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.im.AotImEventControl;
import cn.calnotra.util.SimbaLog;

import java.util.UUID;

public class AotImSvc {
    
    
    /**
     * A zero return is treated as failure: initImSvc then skips all setup, and createImSvc only
     * rebuilds when the stored handle is nonzero.
     */
    public native long CreateImSvc();
    public native void DestroyImSvc(long imSvc);
    /**
     * The vector, pair-list and ISP creators each return a long handle that the matching PushBack
     * or Set calls and the matching Destroy call take as an argument. None of these follow-up
     * calls take imSvc.
     */
    public native long CreateLongVector(long imSvc);
    public native void LongVectorPushBack(long id, long v);
    public native void DestroyLongVector(long v);
    public native long CreateImGroupPairList(long imSvc);
    public native void DestroyImGroupPairList(long gl);
    public native void ImGroupPairListPushBack(long gl, long key, long value);
    public native long CreateISP(long imSvc);
	/**
	 * Source and destination values are each passed split into a high and a low long.
	 */
	public native void ISPSetSrcStdi(long p, long high, long low);
	public native void ISPSetDestStdi(long p, long high, long low);
    public native void ISPSetExhdFlag(long p, long flag);
    public native void ISPSetExhdFlagEx(long p, int p1, int p2, int p3);
	public native void ISPSetCustomBusiCode(long p, long code);
	public native void ISPSetDestGuid(long p, String guid);
    public native void ISPSetStrUserKey(long p, String key);
    public native void DestroyISP(long isp);
	/**
	 * Returns objects of the status class defined alongside, whose Status and LoginType drive its
	 * isOnLine and getStatusDesc.
	 */
	public native AotImUserStatusInfo[] GetAotImUserStatusInfoList(long imSvc, long list);
    public native String IMDReadServerConfigString(long imSvc, String p1, String p2);
	public native int IMDReadServerConfigInt(long imSvc, String p1, int p2);
    public native boolean ChangeMyStatus(long imSvc, int status);
    public native String GetMyNbr(long imSvc);
	public native String GetMyToken(long imSvc);
    public native boolean ImsIsOnline(long imSvc);
    public native boolean SendGetUserListStatus(long imSvc, long list);
	public native boolean ImsLogin(long imSvc, int loginMode);
	public native boolean ImsLogout(long imSvc);
	public native boolean SetInitParam(long imSvc, String p1, String p2, String p3, String p4, int i1, int i2, int i3, String p5, String p6, String p7);
	public native boolean GetTribeMemberOnlineList(long imSvc , long tribeId, int a);

	public native String GetImPktRowBodyCopy(long imSvc, long imPkt);
	public native boolean SendDelBuddy(long imSvc, long requestId, String nbr);
	
    public native void DestroyBuffer(long b);
    public native int BufferGetLength(long buffer);
    public native long BufferGetRdPtr(long buffer);


	/**
	 * Every ChatMsgParser call below takes the cp handle returned here. ParseImPkt takes a packet
	 * handle plus cp, and each header getter takes a caller-supplied default string.
	 */
	public native long CreateChatMsgParser(long imSvc);
	public native void DestroyChatMsgParser(long cp);
	public native boolean ChatMsgParserParseImPkt(long cp, long imPkt);
	public native boolean ChatMsgParserHasCmd(long cp);
	public native int ChatMsgParserGetCmd(long cp);
	public native String ChatMsgParserGetCmdParam(long cp, String name, String defaultValue);
	public native String ChatMsgParserGetOldCmdInfo(long cp, String name);
	public native boolean ChatMsgParserHasMsg(long cp);
	public native void ChatMsgParserGotoFirstMsgItem(long cp);
	public native boolean ChatMsgParserMsgItemIsEnd(long cp);
	public native void ChatMsgParserGotoNextMsgItem(long cp);
	public native int ChatMsgParserGetMsgItemType(long cp);
	public native String ChatMsgParserGetMsgItemData(long cp);
	public native String ChatMsgParserGetHeaderSenderNbr(long cp, String defaultValue);
	public native String ChatMsgParserGetHeaderSenderNickname(long cp, String defaultValue);
	public native String ChatMsgParserGetHeaderID(long cp, String defaultValue);
	public native int ChatMsgParserGetHeaderVersion(long cp);


	/**
	 * Every ChatMsgBuilder setter takes the cb handle returned here, and ChatMsgBuilderBuild
	 * returns its result as a long.
	 */
	public native long CreateChatMsgBuilder(long imSvc);
	public native void DestroyChatMsgBuilder(long cb);
	public native void ChatMsgBuilderSetHeaderSenderNbr(long cb, String senderNbr);
	public native void ChatMsgBuilderSetHeaderSenderNickname(long cb, String senderNickname);
	public native void ChatMsgBuilderSetHeaderID(long cb, String id);
	public native void ChatMsgBuilderSetHeaderVersion(long cb, int version);
	public native void ChatMsgBuilderSetCmd(long cb, int cmd);
	public native void ChatMsgBuilderSetCmdParam(long cb, String name, String value);
	public native void ChatMsgBuilderAddMsgItem(long cb, String msg, int msgType);
	public native long ChatMsgBuilderBuild(long cb);

    /**
     * The same parser handle serves both reads and writes, addressed by group and key strings. The
     * Read calls take a default, and UserDefineMsgParserBuild returns a long.
     */
    public native long CreateUserDefineMsgParser(long imSvc);
    public native void DestroyUserDefineMsgParser(long parser);
    public native boolean UserDefineMsgParserParseImPkt(long parser, long imPkt);
    public native int UserDefineMsgParserReadInt(long parser, String group, String key, int defaultValue);
    public native String UserDefineMsgParserReadString(long parser, String group, String key, String defaultValue);

    public native boolean UserDefineMsgParserWriteInt(long parser, String group, String key, int i);
    public native boolean UserDefineMsgParserWriteString(long parser, String group, String key, String data);
    public native long UserDefineMsgParserBuild(long parser);

    public native void DestroyImEvent(long imSvc, long imEventImpl);

    public native String EncodePwd(long imSvc, String userName, String pwd);

    public native boolean LgsAuth(long imSvc, String password);
    public native boolean LgsGetBuddyList(long imSvc);
    public native boolean LgsGetTribeMemberList(long imSvc, String tribeGuid);
    public native void LgsCancel(long imSvc);
    public native boolean LgsGetUserData(long imSvc);
    public native boolean LgsGetConfig(long imSvc, long flag);
    public native boolean LgsGetNbr(long imSvc, String token);

    public native boolean FeatureGetAccountBalance(long imSvc, long p1);
    public native boolean FeatureAddMemberToTempTribe(long imSvc, long pass, String nbr, long p1);
    public native boolean FeatureAddMemberToTribe(long imSvc, long pass, String nbr, long p1);
    public native boolean FeatureGetBuddyInfo(long imSvc, String nbr, long p1);
    public native boolean FeatureAddBuddyToDB(long imSvc, int groupId, String nbr, long p1);
    public native boolean FeatureChangeBuddyMemo(long imSvc, String nbr, String memo, long p1);

    public native boolean FeatureChangeBuddyGroup(long imSvc, String nbr, int groupId, String groupName, long p1);
    public native boolean FeatureAddBuddyGroup(long imSvc, String groupName, long p1);
    public native boolean FeatureDeleteBuddyGroup(long imSvc, int groupId, long p1);
    public native boolean FeatureDeleteTribeMember(long imSvc, long pass,String nbr, long p);
    public native boolean FeatureSetTribeMemberPower(long imSvc, long pass, String nbr, int power, long p);

    public native boolean FeatureMoveBuddyToGroup(long imSvc, int groupId, String nbr, long p1);
    public native boolean FeatureDeleteTribe(long imSvc, long pass, long p1);
    public native boolean FeatureGetSrvNotifyMsg(long imSvc, long p1);
    public native boolean FeatureChangeTataInfo(long imSvc, String name, String sex, 
            String age, String org, String job, String salary, String userIco, 
            String addr, String tel, String qq, String email, long p);

    public native boolean FeatureGetUserInfo(long imSvc, String nbr, long p1);
    public native boolean FeatureGetTribeInfo(long imSvc, long pass, long p1);
    public native boolean FeatureCreateTempTribe(long imSvc, String name, String notice , long p1);
    public native boolean FeatureExitTempTribe(long imSvc, long pass, long p1);
    public native boolean FeatureGetBuddyList(long imSvc, long p1);
    public native boolean FeatureCreateTribe(long imSvc, String name, int located, int category, int maxCount,
            int IsVerify, String district, String notice, int joinMode, long p1);
    public native boolean FeatureGetTribeMemberList(long imSvc, long pass, long p1);
    public native boolean FeatureDeleteBuddyToDB(long imSvc, String nbr, long groupId, long p);
    public native boolean FeatureChangeTribeInfoe(long imSvc, long tribeId, String name, int located, int category, int maxCount,
            int isVerify, String district, String notice,int joinMode, long p1);
    public native boolean FeatureChangeTempTribeName(long imSvc, String name, long pass, long p1);

    
    public native boolean SendChatInputting(long imSvc, long cmdType, String userNbr, String strData);
    public native boolean SendAddBuddyInvite(long imSvc, long cmdType, String destNbr, String name,
            int groupId, long p0, String p,String p1,String p2);
    public native boolean SendAddBuddyResult(long imSvc, int cmdType, long result, String destNbr, String userGuid,
            int groupId, long p0, String p,String p1,String p2);
    
    public native boolean SubscribeMsgTribe(long imSvc, long tribeId);
    public native boolean SubscribeMsgEnt(long imSvc, long tribeId);
    //取消订阅群消息
    public native boolean UndoSubscribeMsgTribe(long imSvc, long tribeId);

    public native boolean SendExchangeBuddyInfo(long imSvc, long cmdType, String strData, int len, String userNbr);
    /**
     * Overload that sends only the command type, without the data string, length and user number
     * of the form above.
     */
    public native boolean SendExchangeBuddyInfo(long imSvc, long cmdType);
    public native boolean ReadBuddyOfflineMsg(long imSvc);
    public native boolean ReadTribeOfflineMsg(long imSvc, long tribeId);
    public native boolean SendGetMyDeviceOnlineList(long imSvc);
    public native boolean SendBuddyList(long imSvc, long stringSet);
    public native void InitEntInfo(long imSvc, int entId, int entVersion);
    public native boolean ReadEntOfflineMsg(long imSvc,long entId);
    public native boolean SendExchangeUserPersonData(long imSvc, long cmdType, String userNbr, long infoVersion, int loginTypeLimit);
    
    public native boolean SendJoinToTribeResult(long imSvc, int cmdType, int post, long cmdParam0, String destNbr, long result,
            String message, String p, long results, String strData, String destGuid, long instanceId, String strData1);
    public native boolean SendSingleChatMsg(long imSvc, long cmdType, String userNbr, long instanceId, long imId);
    public native boolean SendTribeChatMsg(long imSvc, long tribeId, long instanceId, long imId);
    public native boolean SendEntChatMsg(long imSvc, long entId, long instanceId, long imId, long msgId);
    public native boolean SendD2DChatMsg(long imSvc, long instanceId, long imId);

    public native boolean SendT2TUserDefineMsg(long imSvc, long cmdType, String userNbr, long instanceId, long flag);
    public native boolean SendD2DUserDefineMsg(long imSvc, long instanceId, long flag);
    public native boolean SendTbmUserDefineMsg(long imSvc, long cmdType, long instanceId, long flag);
    public native boolean SendEbmUserDefineMsg(long imSvc, long snderEntId, long cmdType, long instanceId, long flag);

    /**
     * Both take a byte array plus an explicit length and return a new array.
     */
    public native byte[] EncodeSip(long imSvc, byte[] buf, int len);
    public native byte[] DecodeSip(long imSvc, byte[] buf, int len);

    // 扩展
    public native boolean CanIJoinToTribe(long imSvc, int objType, long objInstance, String objGuid, long tribeId, String 
                tribeGuid, String p, long memberCount, String name, String gmtExpire, long fromTag, String validCode);
    public native boolean CanYouJoinToTribe(long imSvc, int objType, long objInstance, String objGuid, long tribeId, String 
                tribeGuid, String name, long count , String desc, String private_key, long fromTag);
    
    /**
     * Encryption takes a key length as well as the key, while decryption takes only the key.
     */
    public native boolean FileEnCrypt(long imSvc, String inFile, String outFile, int secKey ,int keyLen);
    public native boolean FileDeCrypt(long imSvc, String inFile, String outFile, int secKey);

	
	/**
	 * Zero means no native service exists. The value is overwritten by initImSvc and createImSvc,
	 * and every native that takes imSvc expects this value.
	 */
	public long imSvc; 
	public static final String TAG = "AotImSvc";
	/**
	 * Builds and initialises the native service in one step, so a new instance is ready for login
	 * calls once the constructor returns with a nonzero imSvc.
	 */
	public AotImSvc(String url) {
		if(imSvc != 0) {
			DestroyImSvc(imSvc);
		}
		// The returned handle is not used here; callers learn of failure by reading imSvc, which
		// stays 0 when CreateImSvc fails.
		initImSvc( url);
	}

	/**
	 * Creates the native service and, on a nonzero handle, gathers setup values before calling
	 * SetInitParam. It returns the handle whatever SetInitParam reports, and returns 0 with no
	 * further calls when creation fails.
	 */
	public long initImSvc(String url) {
		imSvc = CreateImSvc();
		
		if(imSvc != 0) {
			// SimbaApplication.mContext must be set before any AotImSvc is constructed, because it
			// is dereferenced here and again in getGuid.
			PackageManager manager = SimbaApplication.mContext.getPackageManager();
			String version = null;
			 try {
             PackageInfo info = manager.getPackageInfo(SimbaApplication.mContext.getPackageName(), 0);
              version = info.versionName;
			 } catch (PackageManager.NameNotFoundException e) {
			      e.printStackTrace();
			  }
			 // Covers both a failed package lookup and a null versionName, so SetInitParam always
			 // gets a non-null version.
			 if(version == null) {
			     version = "1";
			 }
			 String guid = getGuid();
			 
			 // The value passed is the device model string from Build.MODEL, with "Android" used
			 // if it is null.
			 String manufacturer = Build.MODEL;
			 if(manufacturer == null) {
			     manufacturer = "Android";
			 }
			 // Argument order is url, version, then two fixed strings, three fixed ints, then
			 // guid, device model and a fixed trailing string. The literals are passed exactly as
			 // written.
			 SetInitParam(imSvc, url, version, "WOWO_UNICOM", "Android", 4, 1, 60,
					guid, manufacturer, "aot.simba");
			 // Logs under the literal tag "AotImCom" rather than this class's TAG.
			 SimbaLog.v("AotImCom", "send initImSv, imSvcvalue:" + imSvc);
			 
		}
		return imSvc;
		
	}
	
	
	/**
	 * Only acts when a handle already exists: it destroys it and creates a new one. It does not
	 * call SetInitParam again, and with imSvc at 0 it does nothing.
	 */
	public void createImSvc() {
		if(imSvc != 0) {
			DestroyImSvc(imSvc);
			imSvc = CreateImSvc();
		}
		
	}
	
	// 依次尝试设备号、MAC地址，都取不到时使用随机UUID
	public String getGuid() {
	    // Starting from an empty string means a null TelephonyManager falls straight through to
	    // the MAC lookup.
	    String strDeviceID = "";
	    TelephonyManager tm = (TelephonyManager) SimbaApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            // TelephonyManager.getDeviceId needs the phone-state permission on Android, and no
            // exception from it is caught here.
            strDeviceID = tm.getDeviceId();
        }
		 
        // Null and empty are treated alike at each step, so an empty device id moves on to the
        // Wi-Fi MAC address.
        if(strDeviceID == null || "".equals(strDeviceID)) {
            WifiManager wm = (WifiManager) SimbaApplication.mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            strDeviceID = info.getMacAddress();
        }
        if(strDeviceID == null || "".equals(strDeviceID)) {
            // A random UUID differs on every call. For example, with no device id and no MAC
            // address, two service instances report different identifiers to SetInitParam.
            UUID uuid = UUID.randomUUID();
            strDeviceID = uuid.toString();
        }
        return strDeviceID;
	}
	
	
    
	/**
	 * Static factory with the same effect as the constructor.
	 */
	public static AotImSvc createAotImsvc(String url) {
		AotImSvc svc = new AotImSvc(url);
		return svc;
	}


    
    /**
     * A null event is dropped. A non-null one is passed synchronously, on the calling thread, to
     * the shared AotImEventControl dispatcher.
     */
    public void OnImEvent(AotImEvent aotImEvent) {
        if(aotImEvent != null) {
            AotImEventControl.getInstance().callBackEventDistribute(aotImEvent);
        }
    }
    
    /**
     * Returns an event with every field at its default, 0 or null.
     */
    public AotImEvent createAotImEventObj() {
        return new AotImEvent();
    }
    /**
     * Returns a status record with every field at its default apart from TAG, so Status is 0 and
     * isOnLine reports true.
     */
    public AotImUserStatusInfo createAotImUserStatusInfo() {
        return new AotImUserStatusInfo();
    }
    
}
