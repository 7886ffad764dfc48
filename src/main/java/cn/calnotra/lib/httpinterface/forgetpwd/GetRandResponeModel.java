/*
 * Holds the reply to the code-check step: describe, code and a rand string, the same key that
 * getRequestResetPwd later sends; optString and optInt turn missing fields into an empty string or
 * 0.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRandResponeModel extends BaseModel
{
	public String describe;
	public int code;
	/**
	 * Starts as an empty string; parse overwrites it with the reply's rand, which is again empty
	 * when absent.
	 */
	String rand = "";

	@Override
	public void parse(JSONObject json) throws JSONException
	{
		describe = json.optString("describe");
		rand = json.optString("rand");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}

	public String getDescribe()
	{
		return describe;
	}

	public void setDescribe(String describe)
	{
		this.describe = describe;
	}

	public String getRand()
	{
		return rand;
	}

	public void setRand(String rand)
	{
		this.rand = rand;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

}
