/*
 * Result of a create-conference reply. It holds the conference id and start time, and exposes the
 * inherited code and describe values as code and error message.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateResultModel extends BaseModel {

	/**
	 * Left empty, so data arrives only through parseByGson.
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
		
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		
		Gson gson = new Gson();
		
		// Builds a new instance from the whole reply JSON by field name, so tmConfId and
		// conStartTime must match the reply keys. The receiving object itself stays unfilled.
		return gson.fromJson(json.toString(), CreateResultModel.class);
	}
	
	String tmConfId;
	String conStartTime;
    public String getTmConfId() {
		return tmConfId;
	}

	public void setTmConfId(String tmConfId) {
		this.tmConfId = tmConfId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getConStartTime() {
		return conStartTime;
	}

	public void setConStartTime(String conStartTime) {
		this.conStartTime = conStartTime;
	}

	public String getErrorMsg() {
		return describe;
	}

	public void setErrorMsg(String errorMsg) {
		this.describe = errorMsg;
	}

}
