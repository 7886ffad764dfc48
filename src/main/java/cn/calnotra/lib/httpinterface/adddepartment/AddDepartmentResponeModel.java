/*
 * Holds the reply to a department add: parse reads description and code from the top level and
 * newDeptId from the nested responseData object.
 */
package cn.calnotra.lib.httpinterface.adddepartment;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentResponeModel extends BaseModel {

	String description = "";
	int code = 0;
	JSONObject responseData;
	int newDeptId = 0;

	/**
	 * Expects responseData to be a JSON object, since optJSONObject yields null when it is missing
	 * and the next line reads from it without a check. Missing description or code fields give
	 * optString's empty string or optInt's 0, and a missing newDeptId also reads as 0.
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
		description = json.optString("description");
		code = json.optInt("code");
		responseData = json.optJSONObject("responseData");
		newDeptId = responseData.optInt("newDeptId");

	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		
		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public JSONObject getResponseData() {
		return responseData;
	}

	public void setResponseData(JSONObject responseData) {
		this.responseData = responseData;
	}

	public int getNewDeptId() {
		return newDeptId;
	}

	public void setNewDeptId(int newDeptId) {
		this.newDeptId = newDeptId;
	}

}
