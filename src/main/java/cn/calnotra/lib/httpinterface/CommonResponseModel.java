/*
 * Model reading description and code from response JSON; parseByGson returns null.
 */
package cn.calnotra.lib.httpinterface;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponseModel extends BaseModel{

	@Override
	public void parse(JSONObject jsonobj) throws JSONException {
		// The opt accessors give empty text and 0 for absent keys, so missing fields never throw.
		description = jsonobj.optString("description");
		code = jsonobj.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject jsonobj) throws JSONException {
		return null;
	}
	String description="";
	int code = 0;
}
