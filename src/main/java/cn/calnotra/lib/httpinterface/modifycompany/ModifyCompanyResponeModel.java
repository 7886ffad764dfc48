/*
 * Holds the company-update reply, reading description and code; the key is description rather than
 * describe, and absent fields become an empty string and 0.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description: 修改公司信息
*/ 
public class ModifyCompanyResponeModel extends BaseModel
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
