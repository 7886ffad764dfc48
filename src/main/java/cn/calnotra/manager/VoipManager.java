/*
 * Writes finished voice calls to the call log as in, out or miss. It also loads and merges call
 * history for display, and adds a call entry to the chat history of a matched internal user. The
 * save methods read either the shared VaxStatus call state or values the caller passes in.
 * initCallRecordData runs on the application thread pool, merges the app's stored records with the
 * system call log, and fills the shared all and missed lists before it broadcasts completion.
 */
package cn.calnotra.manager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VoipCallRecord;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.database.CallLogHelper;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.voipnew.VaxStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VoipManager {

	public static void saveCallRecordToDB(String currentPhoneNum, String name, boolean isIncoming) {
		// A connected call logs its talk time in whole seconds since talkStartTime; for example,
		// 90500 ms gives 90. An unanswered incoming call is logged as miss with its ringing time,
		// and an unanswered outgoing call as out with 0.
		if (VaxStatus.getInstance().isConnected) {
			long time = (System.currentTimeMillis() - VaxStatus.getInstance().talkStartTime) / 1000;
			if (isIncoming) {
				CallLogHelper.saveCallRecord(currentPhoneNum, name, time, "in");
			} else {
				CallLogHelper.saveCallRecord(currentPhoneNum, name, time, "out");
			}
		} else {
			if (isIncoming) {
				long time = (System.currentTimeMillis() - VaxStatus.getInstance().incomingStartTime) / 1000;
				CallLogHelper.saveCallRecord(currentPhoneNum, name, time, "miss");
			} else {
				CallLogHelper.saveCallRecord(currentPhoneNum, name, 0, "out");
			}
		}
	}
	
	/*** 结束当前通话，存记录 */
	public static void saveCurrentCallRecordToDB(){
        // Does nothing when no current number is set.
        if(!TextUtil.isEmpty(VaxStatus.getInstance().currentPhoneNum))
			saveCallRecordToDB(VaxStatus.getInstance().currentPhoneNum, VaxStatus.getInstance().currentPhoneUserName, VaxStatus.getInstance().isInComing);
	}

	/**
	 * @param currentPhoneNum
	 * @param phoneUserName
	 * @param isInComing
	 * @param isConnected
	 * @param time
	 *            （单位秒）
	 */
	public static void saveCallRecordToDB(String currentPhoneNum, String phoneUserName, boolean isInComing, boolean isConnected, long time) {
		if (isConnected) {
			if (isInComing) {
				CallLogHelper.saveCallRecord(currentPhoneNum, phoneUserName, time, "in");
			} else {
				CallLogHelper.saveCallRecord(currentPhoneNum, phoneUserName, time, "out");
			}
		} else {
			if (isInComing) {
				CallLogHelper.saveCallRecord(currentPhoneNum, phoneUserName, time, "miss");
			} else {
				// An unconnected outgoing call ignores the given time and logs 0.
				CallLogHelper.saveCallRecord(currentPhoneNum, phoneUserName, 0, "out");
			}
		}
	}
	
	private static boolean isLoadingCallRecord=false;
	/**初始化通话记录数据
	 */
	public static void initCallRecordData(){
		// The flag skips a new load while one is running; it is cleared only when the task reaches
		// its last steps.
		if(!isLoadingCallRecord){
			isLoadingCallRecord=true;
			SimbaApplication.simbaThreadpool.execute(new Runnable(){
				@Override
				public void run() {
					VaxStatus.getInstance().allList = DaoFactory.getInstance().getCallRecordDao().searchAll();
					// The system call log is kept between loads and is read again only while fewer
					// than 10 entries are held.
					if(list_phoneCallRecord.size()<10){
						list_phoneCallRecord=SystemContactDBHelper.searchPhoneCallRecordAll(SimbaApplication.mContext);
					}
					VaxStatus.getInstance().allList.addAll(list_phoneCallRecord);
					CommonUtil.sortList(VaxStatus.getInstance().allList);
					
					VaxStatus.getInstance().missList = new ArrayList<CallRecordBean>();
					for (CallRecordBean record : VaxStatus.getInstance().allList) {
						if (record.call_type.equals("miss")) {
							VaxStatus.getInstance().missList.add(record);
						}
					}
					isLoadingCallRecord=false;
					CallReceiverHandle.sendBroad_RefreshCallRecordComplete();
				}
			});
		}
	}
	
	
	private static List<CallRecordBean> list_phoneCallRecord=new ArrayList<CallRecordBean>();
	
	/**通话消息记录
	 * @param phoneNumber 对方号码
	 * @param isIncoming 是否呼入
	 */
	public static void startVoipCallRecord(String phoneNumber,boolean isIncoming){
		int simbaid=RegexUtils.getInt(phoneNumber);
		int departUserid=0;
		// A number that parses to 0, or that maps to no cached user, adds no chat entry.
		if(simbaid!=0){
			departUserid=UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
		}
		if(departUserid!=0){
			SimbaChatMessage imMsg=new SimbaChatMessage();
			imMsg.id=UUID.randomUUID().toString();
			imMsg.mMsgType=SimbaChatMessage.VOIPRECORDTYPE;
			imMsg.mCcUserid=departUserid;
			// The sender is the other user for an incoming call and the current user for an
			// outgoing one; the session is always the other user.
			if(isIncoming){
				//来电
				imMsg.mFromId=departUserid;
			}else{
				//去电
				imMsg.mFromId=GlobalVarData.getInstance().getCurrentUserId();
			}
			imMsg.mSimbaid=simbaid;
			imMsg.mSessionid=departUserid;
			imMsg.mContactType=ChatContactBean.USERTYPE;
			DaoFactory.getInstance().getChatRecordDao().insert(imMsg);
			
			VoipCallRecord cr=new VoipCallRecord();
			cr.msgid=imMsg.id;
		}
	}
	
	public static void endVoipCallRecord(){
		
	}
}
