/*
 * Request body for the member-status query. toJsonString serializes every field with Gson,
 * currently just controlKey, so any added field changes the sent JSON.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import com.google.gson.Gson;

public class CmStatusRequestData {

	String controlKey = "";// 流程控制 key

	public CmStatusRequestData(String controlKey) {
		this.controlKey = controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public String toJsonString() {
		Gson gson = new Gson();

		return gson.toJson(this);
	}
}
