/*
 * Fills description and code from the "description" and "code" keys of a response; a missing key
 * yields "" or 0, and parseByGson returns null.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改/删除成员的返回
 */
public class ModifyMemberResponseModel extends BaseModel
{
	String description = "";
	int code = 0;

	@Override
	public void parse(JSONObject json) throws JSONException
	{
		description = json.optString("description");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}

}
