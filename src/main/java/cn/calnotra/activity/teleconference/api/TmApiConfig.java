/*
 * Holds numeric codes for the member states that the notify-members session interface reports, and
 * the values for its mute and listen parameters. Members are compared against these integers.
 * Codes 0 to 7 describe a member's call state, and 8 means the state query itself failed.
 */
package cn.calnotra.activity.teleconference.api;

/**
 * 和会议相关的api配置相关
 */
public class TmApiConfig {
	/*-------------- 通知成员 会话接口通知的状态*/
	public final static int NotifyMembers_subscriberState_online = 0;// 活动
	public final static int NotifyMembers_subscriberState_calling = 1;// 始呼
	public final static int NotifyMembers_subscriberState_ing = 2;// 振铃
	public final static int NotifyMembers_subscriberState_offline = 3;// 无效
	public final static int NotifyMembers_subscriberState_noThisPhoneNum = 4;// 无此号码

	/**
	 * Codes 5 to 8 continue the same sequence; 8 reports a failed query rather than a member
	 * state.
	 */
	public final static int NotifyMembers_subscriberState_busyOrPowerOut = 5;// 忙或关机
	public final static int NotifyMembers_subscriberState_noRespone = 6;// 无响应
	public final static int NotifyMembers_subscriberState_null = 7;// 无状态
	public final static int NotifyMembers_subscriberState_false = 8;// 查询成员状态失败

	/*-------------- notifyMembers 会话接口的参数相关*/
	public final static int NotifyMembers_isMute_true = 1;// 静音
	/**
	 * Both parameters use 1 for true and 0 for false.
	 */
	public final static int NotifyMembers_isMute_false = 0;// 非静音
	public final static int NotifyMembers_canListen_true = 1;// 可听说
	public final static int NotifyMembers_canListen_false = 0;// 不可听说

}
