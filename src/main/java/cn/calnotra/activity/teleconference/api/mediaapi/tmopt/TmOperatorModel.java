/*
 * Holds the result of an operation request, with code and describe inherited from BaseModel behind
 * error-message accessors. parse(JSONObject) does nothing. parseByGson builds a separate instance
 * from the whole response, so callers must use its return value.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusResponseData;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TmOperatorModel extends BaseModel
{
	/**
	 * Gson fills this from a response key named exactly "responseData".
	 */
	CmStatusResponseData responseData;
	
	public TmOperatorModel()
	{
		
	}

	@Override
	public void parse(JSONObject json) throws JSONException 
	{
		
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException 
	{
		Gson gson = new Gson();
		// Returns a new object; the receiver stays empty.
		return gson.fromJson(json.toString(), TmOperatorModel.class);
	}
	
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
