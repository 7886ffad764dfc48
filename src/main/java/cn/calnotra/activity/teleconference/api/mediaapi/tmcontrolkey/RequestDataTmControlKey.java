/*
 * Builds the controlLogin request body from a conference id, a user id and a numeric password. It
 * derives reqStr from the last two and serializes all three fields with Gson.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import com.google.gson.Gson;

public class RequestDataTmControlKey {
	int conferenceId = 0;//会议号
	String accNbr = "";//自己的unique
	int reqStr = 0;//当前用户身份认证
	
	
	/**
	 * @param conferenceId 会议号
	 * @param simbaId 用户id
	 * @param pwd 会议密码
	 */
	public RequestDataTmControlKey(int conferenceId,int simbaId,String pwd)
	{
		this.conferenceId = conferenceId;
		// accNbr is the decimal text of simbaId.
		this.accNbr = simbaId+"";
		// Integer.valueOf throws NumberFormatException for an empty or non-numeric pwd.
		int p = Integer.valueOf(pwd);
		// Example: simbaId 1000 and pwd "12" give 1000 + 12*97 = 2164. Large values wrap around in
		// int arithmetic.
		this.reqStr = simbaId+p*97;//客户端加密规则
	}

	public int getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(int conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}

	public int getReqStr() {
		return reqStr;
	}

	public void setReqStr(int reqStr) {
		this.reqStr = reqStr;
	}
	
	public String toJsonStr()
	{
		Gson g = new Gson();
		return g.toJson(this);
	}
	
	
	
}
