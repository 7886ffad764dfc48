/*
 * Turns one call record into a VoIP-record chat message, then stores and shows it. The phone
 * number is parsed to an integer and mapped to a user id through the user cache. Calls with the
 * current user, or numbers that map to id 0 (group or unknown numbers), are dropped. call_type
 * decides direction: "in" and "miss" make the other user the sender, and any other value makes the
 * current user the sender. The message is inserted through the chat record DAO and then handed to
 * MsgQueue for display.
 */
package cn.calnotra.voipnew.observer;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.UUID;

public class CallRecordObserver implements CallRecordObserverListener {

    @Override
    public void update(CallRecordBean call) {
        if (call == null || TextUtil.isEmpty(call.phone_number)) {
            return;
        }

        // 解析出来号码，判断号码是不是群号
        int userid = UserCacheManager.getInstance().getUserIdBySimbaId(RegexUtils.getInt(call.phone_number));
        // A record whose number resolves to the signed-in user's own id would create a chat with
        // oneself, so it is skipped before the zero check.
        if (userid == GlobalVarData.getInstance().getCurrentUserId())
            return;
        if (userid == 0) {
            // 解析不了的，就是群号或陌生号码，过滤掉
            return;
        }

        SimbaChatMessage message = new SimbaChatMessage();
        message.id = UUID.randomUUID().toString();
        message.mMsgType = SimbaChatMessage.VOIPRECORDTYPE;
        message.mContactType = ChatContactBean.USERTYPE;

        // "in" with call_time above zero gets the formatted duration text; zero or less means the
        // call was never connected.
        if ("in".equals(call.call_type)) {
            message.mFromId = userid;
            message.mToUserId = GlobalVarData.getInstance().getCurrentUserId();

            // 通话时长大于0的接听了，否则未接听
            if (call.call_time > 0)
                message.mContent = "通话时长:" + CommonUtil.formatLongToTimeStr(call.call_time);
            else
                message.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
        } else if ("miss".equals(call.call_type)) {
            // A missed call always gets the not-established text, whatever call_time holds.
            message.mFromId = userid;
            message.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
            message.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
        } else {
            // Any call_type other than "in" or "miss", including null, is treated as outgoing, so
            // the current user becomes the sender.
            message.mFromId = GlobalVarData.getInstance().getCurrentUserId();
            message.mToUserId = userid;
            // 通话时长大于0的接听了，否则未接听
            if (call.call_time > 0)
                message.mContent = "通话时长:" + CommonUtil.formatLongToTimeStr(call.call_time);
            else
                message.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
        }
        // The session id is the other party's user id in every direction, so all call records with
        // one user go into one chat session.
        message.mSessionid = userid;
        // The message time is the record's system_time, not the time of insertion.
        message.mTime = call.system_time;
        message.mShow = 1;

        // The insert runs before attachShow, so the message is already persisted when it is queued
        // for display.
        DaoFactory.getInstance().getChatRecordDao().insert(message);

        MsgQueue.getInstance().attachShow(message);
    }

    @Override
    public void clear() {

    }

}
