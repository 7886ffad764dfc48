/*
 * Holds the state of the open chat window: the contact, its message list, a refresh flag and
 * whether the window is in the background. Callers set and clear these fields, and nothing here
 * loads them. validateSendChatRight checks department rules through the DAO and group settings
 * through GroupCacheManager, and shows a toast for each refusal.
 */
package cn.calnotra.data;

import android.content.Context;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;

import java.util.List;

/**
 * 当前聊天窗口的信息
 */
public class CurrentChatData
{
	
	private static CurrentChatData instance = null;

	private ChatContactBean mContact;
	public List<SimbaChatMessage> mList;
	private boolean isRefreshChatRecord = false;
	private boolean isPause = false; // 是否在后台

	private CurrentChatData()
	{
	}

	public static CurrentChatData getInstance()
	{
		if (instance == null)
		{
			instance = new CurrentChatData();
		}
		return instance;
	}

	public ChatContactBean getCurrentChatContact()
	{
		return mContact;
	}

	public void setCurrentChatContact(ChatContactBean currentChatContact)
	{
		mContact = currentChatContact;
	}
	
	public void clearCurrentChatContact()
	{
	    mContact = null;
	}

	/**
	 * mList is public, so its contents are cleared before the field is dropped; any other holder
	 * of the same list sees it emptied.
	 */
	public void clear()
	{
		isRefreshChatRecord = false;
		mContact = null;
		if(mList!=null){
			mList.clear();
		}
		mList = null;
	}

	public boolean isRefreshChatRecord()
	{
		return isRefreshChatRecord;
	}

	public void setRefreshChatRecord(boolean isRefreshChatRecord)
	{
		this.isRefreshChatRecord = isRefreshChatRecord;
	}

	/**
	 * True only for a group or discussion contact whose sessionId equals sessionid; user contacts,
	 * department contacts and null give false.
	 */
	public boolean validateClearContact(int sessionid, ChatContactBean contact)
	{
		if (contact != null && contact.sessionId == sessionid
				&& (contact.type == ChatContactBean.GROUPTYPE || contact.type == ChatContactBean.DISCUSSIONTYPE))
		{
			return true;
		}

		return false;
	}
	
	public void setCurrentChatContactPause(boolean flag){
		isPause = flag;
	}
	
	public boolean getCurrentChatContactPause(){
		return isPause;
	}
	
	/**
	 * 验证能否向部门群、群、讨论组发送消息
	 * @param mContext
	 * @param contact
	 * @return true为无权限，false为有权限
	 */
	public boolean validateSendChatRight(Context mContext,ChatContactBean contact){
		boolean flag = true;
		if(contact !=null ){
			
			// A department chat is refused when the type-1 search count is 0, or when neither "-1"
			// nor this session id is found under type 1.
			if(contact.type == ChatContactBean.DEPARTTYPE){
				//部门禁言不能发送消息
				if(DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(1) == 0
						|| (!DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, "-1") && 
							!DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, contact.getSessionId()+""))){
					ToastUtils.display(mContext, "对不起，由于管理员限制你不能向该部门群发消息.");
					return flag;
				}
			}else if(contact.type == ChatContactBean.GROUPTYPE || contact.type == ChatContactBean.DISCUSSIONTYPE){
				// A group missing from the cache is let through; only a cached group with message
				// receiving turned off blocks sending.
				GroupBean gb = GroupCacheManager.getInstance().getGroup(contact.sessionId);
				//群是否准许接收消息
				if(gb != null && !gb.isReceiveMsg()){
					if(contact.type == ChatContactBean.GROUPTYPE){
						ToastUtils.display(mContext, "对不起，由于屏蔽了该群消息，不能向该群发送消息.");
						return flag;
					}else if (contact.type == ChatContactBean.DISCUSSIONTYPE){
						ToastUtils.display(mContext, "对不起，由于屏蔽了该讨论组消息，不能向该讨论组发送消息.");
						return flag;
					}		
				}				
			}			
		}
		// Reached for a null contact, for user chats and whenever no check refused, so a result of
		// false means sending is allowed.
		return false;
	}

}
