/*
 * Model for control-key responses. Gson fills responseData from the response's "responseData"
 * object. The error-message and code accessors map onto the inherited describe and code fields.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TmControlKeyModel extends BaseModel{
	
	/**
	 * Gson matches this field by name, so the JSON key must be exactly "responseData".
	 */
	public ResponseDataTmControlKey responseData;
	
	/**
	 * Empty; only parseByGson produces a model.
	 */
	@Override
	public void parse(JSONObject obj) throws JSONException {
		
	}
	@Override
	public BaseModel parseByGson(JSONObject obj) throws JSONException {
		Gson gson = new Gson();
		// A new instance is returned rather than filling this one.
		return gson.fromJson(obj.toString(), TmControlKeyModel.class);
	}
	
	public ResponseDataTmControlKey getResponseData() {
		return responseData;
	}
	public void setResponseData(ResponseDataTmControlKey responseData) {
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
