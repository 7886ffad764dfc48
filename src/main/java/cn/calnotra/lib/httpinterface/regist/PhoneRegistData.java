/*
 * Holds the data of a company sign-up by phone and hands it over as a parameter map rather than a
 * JSON string. Each call to toMapData builds a new HashMap with the six fields under keys spelled
 * like the fields. Fields never set go in as null values, which a HashMap keeps.
 */
package cn.calnotra.lib.httpinterface.regist;

import java.util.HashMap;

/**
 * 手机注册单位: the fields go out as request parameters of the same names.
 */
public class PhoneRegistData {

	String adminName;
	String adminPwd;
	String enterDomain;
	String enterName;
	String mobile;
	String validCode;

	public HashMap<String, Object> toMapData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("adminName", adminName);
		map.put("adminPwd", adminPwd);
		map.put("enterDomain", enterDomain);
		map.put("enterName", enterName);
		map.put("mobile", mobile);
		map.put("validCode", validCode);
		// The caller owns the returned map; changing it does not touch these fields.
		return map;
	}

	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
	public String getAdminPwd() {
		return adminPwd;
	}
	public void setAdminPwd(String adminPwd) {
		this.adminPwd = adminPwd;
	}
	public String getEnterDomain() {
		return enterDomain;
	}
	public void setEnterDomain(String enterDomain) {
		this.enterDomain = enterDomain;
	}
	public String getEnterName() {
		return enterName;
	}
	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}
	/**
	 * mobile and validCode can be set but have no getters in this class.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

}
