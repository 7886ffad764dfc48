/*
 * Holds whether one group's messages are received, as written by GroupBean.setReceiveMsg and read
 * by GroupBean.isReceiveMsg through the DAO.
 */
package cn.calnotra.bean;

/**
 * 群接收消息状态
 */
public class GroupReceiveMsgBean 
{
	public int groupid;
	
	//0表示接收，1表示不接收
	public int receive;
	
	public GroupReceiveMsgBean()
	{
		
	}
	
	public GroupReceiveMsgBean(int groupid,int receive)
	{
		this.groupid = groupid;
		this.receive = receive;
	}
	
	public void save()
	{
		
	}
}
