/*
 * Carries the control key for an operation; toJsonString serializes this object with Gson as
 * {"controlKey":...}.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import com.google.gson.Gson;

public class TmOperatorRequestData
{
	String controlKey = "";

	public TmOperatorRequestData(String controlKey)
	{
		super();
		this.controlKey = controlKey;
	}
	
	public void setControlKey(String controlKey)
	{
		this.controlKey = controlKey;
	}
	
	public String toJsonString()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
