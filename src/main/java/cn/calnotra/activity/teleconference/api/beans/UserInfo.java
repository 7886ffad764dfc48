/*
 * Serializable holder for one user's account identifiers, phone numbers, display name and session
 * credentials. Every field is private, starts as null and is reached only through a plain getter
 * and setter pair, with no validation or derived values.
 */
package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;

/**
 * 功能：电话会议票据信息
 * 
 */
public class UserInfo implements Serializable {

	/**
	 * The boxed Long ids stay null until set, so a caller that unboxes getNumberId or getEnterId
	 * needs a value assigned first.
	 */
	private Long numberId;
	private String accNbr; // AccNbr
	private String callOutShow;
	private Long enterId; // enterId
	private String enterMobile; // enterMobile
	private String personalMobile; // 个人号码
	private String userName;
	/**
	 * The token and session id are plain strings, and nothing here checks them or tracks their
	 * expiry.
	 */
	private String token; // token
	private String sessionId; // sessionId
	private String sessionType;
	/**
	 * sum is kept as a String, so any arithmetic needs the caller to parse it and handle a null or
	 * malformed value.
	 */
	private String sum;
	
	public Long getNumberId() {
		return numberId;
	}

	public void setNumberId(Long numberId) {
		this.numberId = numberId;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}

	public String getCallOutShow() {
		return callOutShow;
	}

	public void setCallOutShow(String callOutShow) {
		this.callOutShow = callOutShow;
	}

	public Long getEnterId() {
		return enterId;
	}

	public void setEnterId(Long enterId) {
		this.enterId = enterId;
	}

	public String getEnterMobile() {
		return enterMobile;
	}

	public void setEnterMobile(String enterMobile) {
		this.enterMobile = enterMobile;
	}

	public String getPersonalMobile() {
		return personalMobile;
	}

	public void setPersonalMobile(String personalMobile) {
		this.personalMobile = personalMobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

}
