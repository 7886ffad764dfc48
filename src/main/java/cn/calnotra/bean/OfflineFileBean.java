/*
 * Describes a file offered through a message: its download URL, name, size and whether loading it
 * failed. filesize starts at 0 and loadFail at false until set.
 */
package cn.calnotra.bean;

public class OfflineFileBean {
	public String msgid;//webim消息id
	public String url;//文件下载地址
	public String filename;//文件名
	public long filesize = 0;//文件大小
	public boolean loadFail = false;//是否加载失败
	
	public OfflineFileBean(String url, String filename) {
		this.url = url;
		this.filename = filename;
	}
	
	public OfflineFileBean() {
	}
	
	
}
