/*
 * Member-status reply model: it wraps a responseData object and exposes the inherited code and
 * describe values as code and error message. Gson fills it from the full reply JSON in
 * parseByGson, while parse is left empty.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CmStatusModel extends BaseModel {

	@Override
	public void parse(JSONObject json) throws JSONException {
		
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		
		return gson.fromJson(json.toString(), CmStatusModel.class);
	}

	
	/**
	 * Filled by Gson from the responseData key of the reply, and null if that key is absent.
	 */
	CmStatusResponseData responseData;
	
	public CmStatusResponseData getResponseData() {
		return responseData;
	}

	public void setResponseData(CmStatusResponseData responseData) {
		this.responseData = responseData;
	}

	public String getErrorMsg() {
		return describe;
	}

	public void setErrorMsg(String errorMsg) {
		this.describe = errorMsg;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
