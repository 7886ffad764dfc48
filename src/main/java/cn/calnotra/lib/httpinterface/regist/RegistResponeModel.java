/*
 * Holds a phone registration reply. parse reads description and code, keeps the nested
 * responseData object and takes newDeptId from it. Getters and setters expose each field, and
 * parseByGson returns null.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistResponeModel extends BaseModel
{
	String description = "";
	int code = 0;
	JSONObject responseData;
    int newDeptId = 0;
	@Override
	public void parse(JSONObject json) throws JSONException
	{
		description = json.optString("description");
		code = json.optInt("code");
		responseData = json.optJSONObject("responseData");
		// responseData is null when the key is missing or is not an object; newDeptId then keeps
		// its prior value, which is zero on a fresh model.
		if (responseData != null)
		{
			newDeptId = responseData.optInt("newDeptId");
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}

	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public int getCode()
	{
		return code;
	}
	public void setCode(int code)
	{
		this.code = code;
	}
	public JSONObject getResponseData()
	{
		return responseData;
	}
	public void setResponseData(JSONObject responseData)
	{
		this.responseData = responseData;
	}

	public int getNewDeptId() {
		return newDeptId;
	}

	public void setNewDeptId(int newDeptId) {
		this.newDeptId = newDeptId;
	}

}
