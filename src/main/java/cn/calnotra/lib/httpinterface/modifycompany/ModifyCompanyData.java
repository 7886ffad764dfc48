/*
 * Holds the fields of a company-information change and serializes them into one JSON string with
 * toJsonString, each value under a key spelled like its field. Callers set the values first and
 * read the string last. Unset int fields are sent as 0.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改公司信息数据
 */

public class ModifyCompanyData {

	String token;
	String enterName;
	String shortName;
	String enterDomain;
	String linkMan;
	String telNo;
	String email;
	/**
	 * Sent under the "isSendSms" key; like token it can be set but not read back through this
	 * class.
	 */
	int isSendSms;

	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("enterName", enterName);
		map.put("shortName", shortName);
		map.put("enterDomain", enterDomain);
		map.put("linkMan", linkMan);
		map.put("telNo", telNo);
		map.put("email", email);
		map.put("isSendSms", isSendSms);

		JSONObject jsonObj = new JSONObject(map);
		// Key order follows the HashMap, not the order of the put calls above.
		return jsonObj.toString();
	}

	public void setToken(String token) {
		this.token = token;
	}
	public String getEnterName() {
		return enterName;
	}
	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getEnterDomain() {
		return enterDomain;
	}
	public void setEnterDomain(String enterDomain) {
		this.enterDomain = enterDomain;
	}
	public String getLinkMan() {
		return linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public String getTelNo() {
		return telNo;
	}
	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setIsSendSms(int isSendSms) {
		this.isSendSms = isSendSms;
	}

}
