/*
 * Opens ChatActivity for a chosen conversation, putting the contact type and the matching id and
 * display name into the intent extras. openChatActivityByContact dispatches on the contact's type
 * to the per-type methods. Each of these returns without doing anything when the context is null
 * or the id fails its check. A user chat with the current user's own id is routed to the my-device
 * chat. The three-argument department overload first checks department-message permission in the
 * local database; when OrganizationManager.hasDepartUser reports false, it also adds the current
 * user as cc user.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.Intent;

import cn.calnotra.activity.ChatActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.OrganizationManager;

/**
 * 跳转到聊天窗
 */
public class OpenChatActivityUtil {
	
	public static void openChatActivityByContact(ChatContactBean contact,Context context,String lefttitle){
		if (contact==null || context==null)
			return;
		switch (contact.type) {
		case ChatContactBean.USERTYPE:
			openChatActivityByUser(contact.getSessionId(), context);
			break;
		case ChatContactBean.GROUPTYPE:
			openChatActivityByGroup(contact.getSessionId(), contact.getContactName(),  context);
			break;
		case ChatContactBean.DISCUSSIONTYPE:
			openChatActivityByDiscussion(contact.getSessionId(), contact.getContactName(),  context);
			break;
		case ChatContactBean.DEPARTTYPE:
			// Department contacts go through the four-argument overload, which passes the
			// contact's stored ccuserid and does not run the permission checks.
			openChatActivityByDepart(contact.getSessionId(),contact.ccuserid , contact.getContactName(),  context);
			break;
		case ChatContactBean.MYDEVICETYPE:
			openChatActivityByMyDevice(context);
			break;
		default:
			break;
		}
	}
	
	public static void openChatActivityByUser(int userId,Context context){
		// User ids of 1 or less are rejected.
		if (context==null || userId<=1)
			return;
		// Opening a chat with one's own id shows the my-device chat instead.
		if (userId == GlobalVarData.getInstance().getCurrentUserId()){
			openChatActivityByMyDevice(context);
			return;
		}
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.USERTYPE);
		intent.putExtra("userid", userId);
		context.startActivity(intent);
	}
	
	public static void openChatActivityByMyDevice(Context context){
		if (context==null)
			return;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.MYDEVICETYPE);
		context.startActivity(intent);
	}
	
	
	public static void openChatActivityByGroup(int groupId,String groupName,Context context){
		if (context==null || groupId==0)
			return;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.GROUPTYPE);
		intent.putExtra("groupid", groupId);
		intent.putExtra("contactname", groupName);
		context.startActivity(intent);
	}
	
	public static void openChatActivityByDiscussion(int discussionId,String discussionName,Context context){
		if (context==null || discussionId==0)
			return;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.DISCUSSIONTYPE);
		// Discussions reuse the "groupid" extra; only "contacttype" tells them apart from groups.
		intent.putExtra("groupid", discussionId);
		intent.putExtra("contactname", discussionName);
		context.startActivity(intent);
	}
	
	
	public static void openChatActivityByDepart(int departid,String departName,Context context){
		if (context==null || departid==0)
			return;
		// When searchByType returns 0 for the send-department-message permission, nothing opens.
		if(DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(UaceViewDepartment.UaceSendDepartmentMessage)==0)
			return;
		// An entry for "-1" is accepted for every department; otherwise an entry must match
		// departid as a string, e.g. "15" for department 15.
		boolean canOpenDepart = DaoFactory.getInstance().getUaceViewDepartmentDao().search(UaceViewDepartment.UaceSendDepartmentMessage,"-1");
		if (!canOpenDepart){//当前深处不是根节点，则判断权限是否有该部门权限
			canOpenDepart = DaoFactory.getInstance().getUaceViewDepartmentDao().search(UaceViewDepartment.UaceSendDepartmentMessage,departid+"");
			if (!canOpenDepart)
				return;
		}
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.DEPARTTYPE);
		// The cc user is added and the title becomes "<userName>+<departName>" when
		// hasDepartUser(departid, true) is false.
		if (!OrganizationManager.getInstance().hasDepartUser(departid, true)) {
			intent.putExtra("ccUserid", GlobalVarData.getInstance().getCurrentUserId());
			departName = GlobalVarData.getInstance().getCurrentUserName()+"+"+departName;
		}
		intent.putExtra("departid", departid);
		intent.putExtra("contactname", departName);
		context.startActivity(intent);
	}
	
	public static void openChatActivityByDepart(int departid,int ccuserId,String departName,Context context){
		if (context==null || departid==0)
			return;
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("contacttype", ChatContactBean.DEPARTTYPE);
		// ccUserid is always put, even when it is 0.
		intent.putExtra("ccUserid", ccuserId);
		intent.putExtra("departid", departid);
		intent.putExtra("contactname", departName);
		context.startActivity(intent);
	}
	
}
