/*
 * Holds the reply to the set-new-password request: describe and code, read from JSON with an empty
 * string and 0 for absent fields.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdResponeModel extends BaseModel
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
