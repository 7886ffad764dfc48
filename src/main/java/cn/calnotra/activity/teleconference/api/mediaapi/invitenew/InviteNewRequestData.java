/*
 * Holds the control key, new member name and phone. Gson serializes it into the JSON sent as
 * requestData, using the field names as keys.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import com.google.gson.Gson;

public class InviteNewRequestData {
	
	String controlKey = "";//操作key
	String memberName = "";//新成员名
	String memberPhone = "";//新成员电话
	
	//构造请求类
	public InviteNewRequestData(String controlKey,String memberName,String memberPhone)
	{
		this.controlKey = controlKey;
		this.memberName = memberName;
		this.memberPhone = memberPhone;
	}
	
	public String toJsonString()
	{
		Gson g = new Gson();
		// By default, Gson omits null fields from the output.
		return g.toJson(this);
	}

}
