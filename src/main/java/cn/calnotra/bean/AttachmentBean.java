/*
 * A notice attachment read from a JSON object. A null object leaves every field at its default.
 * noticeid is not read from JSON, so the caller must set it.
 */
package cn.calnotra.bean;

import cn.calnotra.util.JsonObjecthelper;

import org.json.JSONObject;

public class AttachmentBean 
{
	public int noticeid;
	
	public int attachmentId;//附件ID
	
	public int fileSize;//文件大小
	
	public String url;//文件下载路径
	
	public String name;//文件名称
	
	public AttachmentBean()
	{
		
	}
	
	public AttachmentBean(JSONObject val) {
		if (val != null) {
			attachmentId = JsonObjecthelper.getInt(val, "attachmentId");
			fileSize = JsonObjecthelper.getInt(val, "fileSize");
			url = JsonObjecthelper.getString(val, "url");
			name = JsonObjecthelper.getString(val, "name");
		}
	}
}
