/*
 * A channel entry read from a JSON object. A null object leaves the defaults in place.
 */
package cn.calnotra.bean;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.Base64;
import cn.calnotra.util.JsonObjecthelper;

import org.json.JSONObject;

public class Channel {

	public int recId;//记录ID

	public long enterId;//所属企业ID
	
	public String channelName;//频道名称
	
	public String imageUrl;//图片路径
	
	public String channelUrl;//访问路径
	
	public String createTime;//创建时间
	
	public Channel()
	{
		
	}
	
	public Channel(JSONObject val) {
		if (val != null) {
			recId = JsonObjecthelper.getInt(val, "recId");
			enterId = JsonObjecthelper.getLong(val, "enterId");
			channelName = JsonObjecthelper.getString(val, "channelName");
			imageUrl = JsonObjecthelper.getString(val, "imageUrl");
			channelUrl = JsonObjecthelper.getString(val, "channelUrl");
			createTime = JsonObjecthelper.getString(val, "createTime");
		}
	}
	
	/**
	 * The key is the Base64 of "userId|channelName|channelUrl". For example, user 7 with name N
	 * and url U encodes "7|N|U". The same channel therefore gets a different key for each
	 * logged-in user.
	 */
	public String getKey() {
		return Base64.encode(String.format("%s|%s|%s",GlobalVarData.getInstance().getCurrentUserId(),channelName, channelUrl));
	}
}
