/*
 * Builds the requestData payload for adding several members to one department. The constructor
 * turns each User into a JSON object in userList, and toJsonString wraps token, deptId and that
 * array into one JSON string.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMemberListData {

	String token;
	int deptId;
	JSONArray userList = new JSONArray();

	/**
	 * 新增成员。
	 * @param token
	 *            token
	 * @param deptId
	 *            部门Id
	 * @param list_user
	 *            用户信息列表(姓名 手机号)
	 */
	public AddMemberListData(String token, int deptId, List<User> list_user) {
		this.token = token;
		this.deptId = deptId;

		// list_user must not be null; an empty list yields an empty userList array in the payload.
		for (User user : list_user) {
			userList.put(user.toJsonObj());
		}
	}

	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("deptId", deptId);
		map.put("userList", userList);
		JSONObject jsonObject = new JSONObject(map);
		return jsonObject.toString();
	}

	/**
	 * One member to add. Both fields default to empty strings, so unset values serialize as empty
	 * strings.
	 */
	public static class User {

		public String userName = "";
		public String mobile = "";

		public JSONObject toJsonObj() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			map.put("mobile", mobile);
			return new JSONObject(map);
		}
	}
}
