/*
 * Serializes a token, an account number and a new password into one JSON string through
 * toJsonString; all three fields are write-only and are sent under keys spelled like the fields.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重置成员密码数据
 */

public class ResetMemberPwdData {

	String token;
	String accNbr;
	String password;

	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("accNbr", accNbr);
		map.put("password", password);

		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}

	public void setToken(String token) {
		this.token = token;
	}
	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}
	public void setPassword(String password) {
		this.password = password;
	}

}
