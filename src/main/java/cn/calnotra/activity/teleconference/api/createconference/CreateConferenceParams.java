/*
 * Holds the fields of a create-conference request and turns its participant lists into
 * comma-separated strings for the request. The constructor sets the type and the chair phone. The
 * ordinary participant list starts empty, the SMS list starts null, and the remaining fields start
 * as empty strings until setters fill them. CreateConferenceControl reads them afterwards.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import java.util.ArrayList;
import java.util.List;

public class CreateConferenceParams {


	String token = "";// token 码
	String conferenceType = CreateConferenceControl.conferenceType_i;// 会议类型
	String subject = "";// 会议主题
	String chairPhone = "";// 主持人号码
	/**
	 * Stays null until setSms is called, and getSmsStr iterates it without a null check, so it
	 * must be set before a scheduled conference is posted.
	 */
	List<String> sms_AZ;// 短信参会者
	List<String> genelPhones_AZ = new ArrayList<String>();// 普通参会者号码
	String startDate = "";// 会议开始时间
	String startTime = "";// 会议开始时间
	String accessNum = ""; // 会议接入号
	String modeType = "0";// 会议类型 0——普通会议， 1——高清会议

	/**
	 * Pass one of the CreateConferenceControl type constants, since postData compares against the
	 * schedule constant to decide which fields to send.
	 */
	public CreateConferenceParams(String conferenceType,String chairPhone){
		this.conferenceType = conferenceType;
		this.chairPhone = chairPhone;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(String conferenceType) {
		this.conferenceType = conferenceType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getChairPhone() {
		return chairPhone;
	}

	public void setChairPhone(String chairPhone) {
		this.chairPhone = chairPhone;
	}

	public List<String> getSms() {
		return sms_AZ;
	}

	/**
	 * Appends a comma after every element except the last. For ["a","b"] the result is "a,b", and
	 * an empty list gives "". A null entry is concatenated as the text null.
	 */
	public String getSmsStr() {
		String str = "";
		for (int i = 0; i < sms_AZ.size(); i++) {
			String strTmp = "";
			if(i != sms_AZ.size() - 1){
				strTmp = ",";
			}
			str += sms_AZ.get(i) + strTmp;
		}
		return str;
	}

	public void setSms(List<String> sms) {
		sms_AZ = sms;
	}

	public List<String> getGenelPhones_AZ() {
		return genelPhones_AZ;
	}

	/**
	 * Skips null entries and puts the comma before each entry after the first one actually
	 * written. So [null,"a","b"] yields "a,b" with no leading comma, and an all-null list gives
	 * "".
	 */
	public String getGenelPhonesStr() {
		String str = "";
		boolean first = true;
		for (int i = 0; i < genelPhones_AZ.size(); i++) {
			String strTmp = "";
			if(!first){
				strTmp = ",";
			}
			if(genelPhones_AZ.get(i) != null){
				str += strTmp + genelPhones_AZ.get(i);
				first = false;
			}
		}
		return str;
	}

	public void setGenelPhones_AZ(List<String> genelPhones) {
		genelPhones_AZ = genelPhones;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAccessNum() {
		return accessNum;
	}

	public void setAccessNum(String accessNum) {
		this.accessNum = accessNum;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}

}
