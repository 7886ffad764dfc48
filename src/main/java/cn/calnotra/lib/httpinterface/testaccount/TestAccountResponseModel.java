/*
 * Holds the test account reply: account number, login name, password, describe text and code, each
 * read from the JSON key of the same name.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAccountResponseModel extends BaseModel {

	public String accNbr;//账号
	public String loginName;//登录名
	public String passWord;//登录密码
	public String describe;//描述
	public int code;

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {

		accNbr = jsonObject.optString("accNbr");
		loginName = jsonObject.optString("loginName");
		passWord = jsonObject.optString("passWord");
		describe = jsonObject.optString("describe");
		// Since the opt methods do not throw, a missing code reads as 0.
		code = jsonObject.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject responObj) throws JSONException {
		return null;
	}

}
