/*
 * Request body for member operations. It carries the control key and one id or a comma-joined list
 * of ids, and is serialized by Gson with field names as keys.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import com.google.gson.Gson;

import java.util.List;

public class MemberControlRequestData {
	
	String controlKey = "";//操作key
	String memberId = "";//其他人ID
	
	//构造请求类
	public MemberControlRequestData(String controlKey)
	{
		this.controlKey = controlKey;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	/**
	 * Example: ["a","b","c"] gives "a,b,c". A null or empty list leaves memberId as it was.
	 */
	public void setMemberIds(List<String> list_memberids)
	{
		if(list_memberids!=null)
		{
			for(int i=0;i<list_memberids.size();i++)
			{
				// The first element replaces any earlier value instead of being appended.
				if(i==0)
					this.memberId = list_memberids.get(i);
				else
					this.memberId+=","+list_memberids.get(i);
			}
			
		}
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
	
	public String toJsonString()
	{
		Gson g = new Gson();
		return g.toJson(this);
	}

}
