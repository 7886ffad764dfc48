/*
 * Bean for a member delete request: the token, department id and account number are set through
 * setters and serialized by toJsonString into the request data.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除成员数据
 */

public class DeleteMemberData {

	/**
	 * No constructor sets these, so they keep their defaults, null or 0, until the setters run.
	 */
	String token;
	int deptId;
	String accNbr;
	
	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("deptId", deptId);
		map.put("accNbr", accNbr);

		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
	public String getToken() {
		return token;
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
	public String getAccNbr() {
		return accNbr;
	}
	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}
	
	
}
