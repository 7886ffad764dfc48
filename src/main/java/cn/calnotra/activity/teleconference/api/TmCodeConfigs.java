/*
 * Result codes from the conference server; fields in an interface are implicitly public, static
 * and final, so implementers can use them unqualified.
 */
package cn.calnotra.activity.teleconference.api;

public interface TmCodeConfigs {
	public int CODE_requestContentNotEnough = 400;//请求内容不足
	public int CODE_Token_false = 301;
	public int CODE_false = 201;

	/*------------- 会议状态相关*/
	public int CODE_conferenceNoExist = 441;// 会议不存在
	public int CODE_conferenceCreateFalse = 442;// 会议创建失败
	public int CODE_conferenceCanceled = 443;// 会议已取消
	public int CODE_conferenceHaveClose = 444;// 会议已结束
	public int CODE_conferenceNoStart = 445;// 会议未开始

	/* --------------- 历史会议相关 -- */
	public int CODE_noHistoryMeeting = 472;// 没有历史会议
	/**
	 * Both history codes report empty results rather than errors in the request.
	 */
	public int CODE_noAttendMan = 481;// 没有与会人员

}
