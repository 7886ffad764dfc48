/*
 * Saves one call-log entry by building a record from the number, name, duration and type, stamping
 * it with the current time, inserting it through the call-record DAO, and then passing the same
 * record to the call-record manager. A null or empty number is dropped without saving.
 */
package cn.calnotra.database;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.voipnew.observer.CallRecordManager;

/**
 * 通话记录类
 */
public class CallLogHelper {

	public static Object lock = new Object();

	/**
	 * @describe  保存通话记录
	 * @param phoneNum 电话号码
	 * @param name     名称
	 * @param time     通话时长
	 * @param callType 通话类型
	 */
    public static void saveCallRecord(final String phoneNum, final String name, final long time,
                                       String callType) {

        if (phoneNum == null || phoneNum.length() < 1) {
            return;
        }

        final CallRecordBean callRecordBean = new CallRecordBean();
        callRecordBean.phone_number = phoneNum;
        callRecordBean.nickname = name;
        // Wall-clock time of saving in epoch milliseconds, separate from call_time, which holds
        // the call duration.
        callRecordBean.system_time = System.currentTimeMillis();
        callRecordBean.call_time = time;
        callRecordBean.call_type = callType;

        DaoFactory.getInstance().getCallRecordDao().insert(callRecordBean);
        // Runs after the insert, so the manager receives a record that is already stored.
        CallRecordManager.getInstance().update(callRecordBean);
    }

}
