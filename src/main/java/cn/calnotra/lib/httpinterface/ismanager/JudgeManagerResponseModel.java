/*
 * Holds the judgeManager reply: isManager, describe and code, read with optString and optInt so
 * absent fields become empty strings or 0; JudgeManagerControl treats only "1" as manager.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeManagerResponseModel extends BaseModel{

	//1是管理员
	public String isManager;
    public String describe;
    public int code;
	@Override
	public void parse(JSONObject json) throws JSONException {
		isManager = json.optString("isManager");
		describe = json.optString("describe");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

}
