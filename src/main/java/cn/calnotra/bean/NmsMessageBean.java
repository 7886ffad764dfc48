/*
 * Holds a message's business code and type, both set at construction, plus a title, sender id and
 * version that the caller fills in afterwards.
 */
package cn.calnotra.bean;

public class NmsMessageBean {
	public NmsMessageBean(int busiCode, int busiType)
	{
		busi_code = busiCode;
		busi_type = busiType;
	}
	/**
	 * 业务号
	 */
	public int busi_code;
	/**
	 * 业务类型
	 */
	public int busi_type;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 消息发送小e
	 */
	public String senderSimbaid;
	public int version;
	
}
