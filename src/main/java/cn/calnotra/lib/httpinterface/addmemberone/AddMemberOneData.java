/*
 * Holds the fields for a request that adds one member and turns them into a JSON string. Callers
 * fill the fields through the setters and then call toJsonString. Each field is written under a
 * key spelled like the field, so renaming a field leaves the wire key unchanged, but editing a put
 * key changes what the server receives. Int fields that were never set are sent as 0.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增成员（单个）数据
 */

public class AddMemberOneData {

	/**
	 * Sent under the "token" key; the class gives it a setter but no getter.
	 */
	String token;
	int deptId;
	String loginName;
	String mobile;
	String userName;
	int sortNo;
	String email;
	String birthday;
	String officePhone;
	String homePhone;
	int sex;

	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("deptId", deptId);
		map.put("loginName", loginName);
		map.put("mobile", mobile);
		map.put("userName", userName);
		map.put("sortNo", sortNo);
		map.put("email", email);
		map.put("birthday", birthday);
		map.put("officePhone", officePhone);
		map.put("homePhone", homePhone);
		map.put("sex", sex);

		// The map is a HashMap, so the key order in the output string is not fixed and must not be
		// relied on.
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}

	public void setToken(String token) {
		this.token = token;
	}
	public int getDeptId() {
		return deptId;
	}
	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}

}
