/*
 * Holds shared VoIP constants: message codes in the 1000s, the "simba" number type name, call
 * direction and call state codes, and codes for why a call was not answered or failed. These
 * constants come with Chinese display labels for offline, busy and no answer. Fields declared in
 * an interface are implicitly public, static and final.
 */
package cn.calnotra.util;

public interface SimbaVoipConstant
{
	/**共用消息*/
    static final int TELEPHONOMETRY = 1000;// 通话计次
    static final int REFRESH_CALLRECORD = 1001;// 通话记录通知
  //类型名称字符串
    static final String simbaNumTypeName = "simba";
    static final String callFalseReason_offLine_str = "不在线";//不在线
    static final String callFalseReason_inBusy_str = "忙碌中";//忙碌中
    static final String callFalseReason_notAnswer_str = "无应答";//无应答
	static final int CLIENT_DEFAULT_STATE_END = 101;//默认状态
	static final int ON_getNumberAddress = 1003;//获得号码归属地
	
	    /**-----------------------------------------------------各种状态*@start--------------------------------*/
	  //通用
    static final int CLIENT_DEFAULT_STATE_false = 1002;// 默认状态
    /**
     * Direction codes 0 to 2 reuse values found in other groups (callFalseReason_non is also 0),
     * so a value should only be compared against constants of its own group.
     */
    static final int state_non = 0, state_in = 1, state_call_out = 2;// 通话方向
    static final int state_ringing = 4, state_ringing_media = 5,// 正在振铃
            state_onConnected = 7;// 通话连接成功
    static final int state_try_call_hold = 8,// 尝试保持通话  
    state_success_hold_other = 9,// 保持其他呼叫成功  
    state_try_recover_call = 10;// 尝试恢复呼叫    
    static final int state_be_forwarded = 11;// 来电已被其他号码接听
    static final int state_error_noSetUp=12;// 呼叫错误（无法建立呼叫）
    static final int state_callEnd=13;// 通话结束
    static final int state_onBeHoldCall=14;// 被保持
    static final int state_other_update=15;// 其他方已修改媒体消息
    static final int state_early_media=16;// 提前媒体消息到来
    static final int state_try_update_media=17;// 尝试修改媒体消息
    static final int state_calling_release=18;// 呼叫已被释放
    
    static final int state_success_unhold=19;// 恢复通话成功
    static final int state_onBeUnHoldCall=20;// 被恢复通话
	
    /**-----------------------------------------------------各种状态*@end--------------------------------*/
    /**未接来电原因*/
    static final int callFalseReason_non = 0;//未知
    /**
     * The offline, busy and no-answer reason codes (3, 6, 5) pair with the _str labels above for
     * display.
     */
    static final int callFalseReason_offLine = 3;//不在线
    static final int callFalseReason_numberWrong = 4;//号码错误
    static final int callFalseReason_notAnswer = 5;//无应答
    static final int callFalseReason_inBusy = 6;//忙碌中
    
    /*通话中失败原因*/
    static final int CALLFALSEREASON_NOMONEY = 7;//余额不足
}
