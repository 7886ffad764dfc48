/*
 * Holds the reply to a single member add: parse reads description and code from the top level and
 * accNbr and innerId from the nested responseData object.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberOneResponseModel extends BaseModel {

	String description = "";
	int code = 0;
	JSONObject responseData;
	String accNbr;
	String innerId;

	/**
	 * Expects responseData to be a JSON object, since its fields are read without a null check.
	 * Missing accNbr or innerId become empty strings from optString, while before parse runs both
	 * fields are null.
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
		description = json.optString("description");
		code = json.optInt("code");
		responseData = json.optJSONObject("responseData");
		accNbr = responseData.optString("accNbr");
		innerId = responseData.optString("innerId");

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

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}

	public String getInnerId() {
		return innerId;
	}

	public void setInnerId(String innerId) {
		this.innerId = innerId;
	}

}
