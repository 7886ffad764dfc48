/*
 * Holds one friend group read from an XML element: its id, its name and, after a rename reply, the
 * previous name as well.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 好友分组
 */
public class FriendGroupBean 
{
	public int fgId;
	
	public String groupName;
	
	public String oldGroupName;
	
	// 好友分组下的所有联系人
	public List<FriendRelationBean> friendRelations;
	
	public FriendGroupBean()
	{
		
	}
	
	public FriendGroupBean(Element node)
	{
		if (node != null) 
		{
			String groupStr = node.getAttribute("group_id");
			// A non-numeric or empty group_id leaves fgId unchanged, which is 0 on a fresh bean.
			if (RegexUtils.isNumeric(groupStr)) {
				fgId = Integer.valueOf(groupStr);
			}
			groupName = node.getAttribute("group_name");
		}
	}
	
	public void initFriendGroup(Element forderNode)
	{
		// Same parsing as the Element constructor, but there is no null check, so forderNode must
		// not be null.
		String groupStr = forderNode.getAttribute("group_id");
		if (RegexUtils.isNumeric(groupStr)) {
			fgId = Integer.valueOf(groupStr);
		}
		groupName = forderNode.getAttribute("group_name");
	}
	
	/**
	 * 修改分组名称
	 * @param node
	 */
	public void initModifyName(Element node)
	{
		if (node != null) 
		{
			String groupStr = node.getAttribute("group_id");
			if (RegexUtils.isNumeric(groupStr)) {
				fgId = Integer.valueOf(groupStr);
			}
			// A rename reply carries both names; groupName takes the new one and oldGroupName
			// keeps the previous one.
			groupName = node.getAttribute("new_group_name");
			oldGroupName = node.getAttribute("old_group_name");
		}
	}
}
