/*
 * Holds a friend's user id and friend-group id, filled either from a friend element or from an
 * add-friend reply.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;

/**
 * 好友关系
 */
public class FriendRelationBean 
{
	public int userId;
	public int fgid;	
	
	//添加好友返回状态
	public int ret;
	
	public FriendRelationBean(){
		
	}
	
	public void parseAddFriendResultXml(Element unit){
		if (unit != null) 
		{
			// All three attributes must be integers. Integer.valueOf throws on any other text, and
			// fields assigned before the failure keep their new values.
			ret = Integer.valueOf(unit.getAttribute("ret"));
			userId = Integer.valueOf(unit.getAttribute("buddy_inner_id"));
			fgid = Integer.valueOf(unit.getAttribute("buddy_group_id"));
		}
	}
	
	/**
	 * 直接根据friend节点初始化
	 * @param unit
	 */
	public FriendRelationBean(Element unit)
	{
		if (unit != null) 
		{
			String groupStr = unit.getAttribute("group_id");
			// Non-numeric ids are skipped, leaving 0.
			if (RegexUtils.isNumeric(groupStr)) {
				fgid = Integer.valueOf(groupStr);
			}
			
			String innerStr = unit.getAttribute("inner_id");
			if (RegexUtils.isNumeric(innerStr)) {
				userId = Integer.valueOf(innerStr);
			}
		}
	}
}
