/*
 * Holds the reply to the verification-code request, reading describe and code from JSON; absent
 * fields become an empty string and 0.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdCodeResponseModel extends BaseModel
{
	public String describe;
	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException
	{
		describe = json.optString("describe");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}
}
