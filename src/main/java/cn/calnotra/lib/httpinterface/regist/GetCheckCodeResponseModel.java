/*
 * Holds a check-code reply. parse copies validCode, describe and code from the JSON; optString
 * gives an empty string and optInt gives zero when a key is absent. parseByGson returns null.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckCodeResponseModel extends BaseModel{

	public String validCode;
	public String describe;
	public int code;
	
	@Override
	public void parse(JSONObject json) throws JSONException
	{
		validCode = json.optString("validCode");
		describe = json.optString("describe");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}

}
