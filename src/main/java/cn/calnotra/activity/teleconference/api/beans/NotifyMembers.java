/*
 * Serializable holder for one conference member, with two groups of fields: public local flags
 * that callers read and write directly, and private fields behind getter and setter pairs. The
 * subscriber state drives isInConference, and calloutFlag is kept as a raw int with its own
 * accessors.
 */
package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;

public class NotifyMembers implements Serializable{
	// 定义本地变量
	public int local_userid;
	public String local_name;
	public String local_number;
	private boolean local_isOnline = false;
	public boolean local_isSelect = false;
	public boolean local_isSimbaNum; 
	public boolean local_isEmptyForAdd;
	private boolean local_isExpend = false;
	// member 拓展字段
	private Integer subscriberState = -1; // 0/1:通话中/呼叫中 -1/2/3： 无/未接听/离开的
	private int calloutFlag = 0; // 是否呼叫中

	public boolean isInConference() {
		// Only a state of exactly 0 counts; the default -1 and values 1 to 3 return false. The
		// Integer is unboxed for the comparison, so the state must not be null when this is
		// called.
		return subscriberState == 0;
	}
	
	public int getCalloutFlag() {
		return calloutFlag;
	}

	/**
	 * Stores the raw int; nothing here limits it to 0 or 1.
	 */
	public void setCalloutFlag(int calloutFlag) {
		this.calloutFlag = calloutFlag;
	}

	/**  service fields **/
	private Long recId;
	private String conferenceId; // 会议ID
	private String subscriberId; //成员号码
	private String callId;
	private Integer isMute; // 是否被禁言(1:禁言，0：非禁言)
	private Integer canListen; // 是否可收听 (1:可收听，0：不可收听)
	private String enterTimeStr;
	private String exitTimeStr;
	private String subscriberName;

	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	public String getConferenceId() {
		return conferenceId;
	}
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	public String getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public Integer getSubscriberState() {
		return subscriberState;
	}
	public void setSubscriberState(Integer subscriberState) {
		this.subscriberState = subscriberState;
	}
	public Integer getIsMute() {
		return isMute;
	}
	public void setIsMute(Integer isMute) {
		this.isMute = isMute;
	}
	public Integer getCanListen() {
		return canListen;
	}
	public void setCanListen(Integer canListen) {
		this.canListen = canListen;
	}
	public String getEnterTimeStr() {
		return enterTimeStr;

	}
	public void setEnterTimeStr(String enterTimeStr) {
		this.enterTimeStr = enterTimeStr;
	}
	public String getExitTimeStr() {
		return exitTimeStr;
	}
	public void setExitTimeStr(String exitTimeStr) {
		this.exitTimeStr = exitTimeStr;
	}
	public String getSubscriberName() {
		return subscriberName;
	}
	public void setSubscriberName(String subscriberName) {
		this.subscriberName = subscriberName;
	}
	
	
}
