package cn.calnotra.bean;

/**
 * 组织机构版本号bean
 * 
 */
public class OrgVersionBean {
	
	/**
	 * 版本号
	 */
	public int version;
	/**
	 * 下载地址
	 */
	public String downloadurl;
	/**
	 * 企业id
	 */
	public String entid;
}
