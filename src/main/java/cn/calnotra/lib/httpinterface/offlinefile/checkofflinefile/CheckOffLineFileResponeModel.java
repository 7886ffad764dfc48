/*
 * Response model for the file-existence check. parse copies describe and code, falling back to ""
 * and 0 when a key is absent. parseByGson returns null, so only parse fills the model.
 */
package cn.calnotra.lib.httpinterface.offlinefile.checkofflinefile;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOffLineFileResponeModel extends BaseModel{

	public int code;
	final int codeUnExist = 202;

	public boolean isExist = false;

	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}


}
