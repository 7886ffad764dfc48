/*
 * Keeps the chat contact list for the conversation screen. Contacts come from the chat contact
 * DAO, and getCurrentChatContacts also puts the user's own online devices at the front. Add and
 * delete calls write to the DAO. Deletes and clear also drop the matching entry from the cached
 * chatContactList, but adds never put the contact into it. addContact reads the cached list to
 * keep a contact's setTop value, so it works from whatever list the last init or get call loaded.
 */
package cn.calnotra.data;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collection;
import java.util.List;

public class ChatContactData
{

	private static ChatContactData instance = new ChatContactData();
	
	/**
	 * Holds the last list loaded from the DAO and is null until initChatContacts or
	 * getCurrentChatContacts runs; the other methods treat null as an empty list.
	 */
	public List<ChatContactBean> chatContactList;
	
	private ChatContactData()
	{
	}
	
	public static ChatContactData getInstance()
	{
		
		if(instance==null){
		    instance = new ChatContactData();
		}
		return instance;
	}

	
	
	
	public List<ChatContactBean> initChatContacts()
    {
        chatContactList = DaoFactory.getInstance().getChatContactDao().searchContact();
        return chatContactList;
    }
	/**
	 * 把在线的设备加到列表的0位置
	 * @param tmpList 联系人列表
	 */
    public void addMyDevices(List<ChatContactBean> tmpList)
    {
        // Existing device entries are removed only once an online device is found, so when every
        // device is offline the list keeps any device entries it already had. Each online device
        // is inserted at index 0, which reverses the iteration order: devices A then B online give
        // [B, A, ...rest].
        Collection<AotImUserStatusInfo> myDeviceStatusList = ImStatusCacheManager.getInstance().getMyDeviceStatus();
      //没有设备
        if(myDeviceStatusList==null || myDeviceStatusList.size() <= 0){return;}
        
        boolean removeFlag = false;
        MyDeviceBean deviceBean = null;
        ChatContactBean ccb = null;
        ChatContactBean tcontact = null;
        
        for (AotImUserStatusInfo userStatusInfo : myDeviceStatusList)
        {
            // 4 为离线
            if (userStatusInfo.Status != 4)
            {
            	//遇到第一个在线设备时，先删除列表中已有的设备项
                if (!removeFlag)
                {
                    removeFlag = true;
                    for (int i = 0; i < tmpList.size(); i++)
                    {
                    	tcontact = tmpList.get(i);
                        if (tcontact.type == ChatContactBean.MYDEVICETYPE)
                        {
                            tmpList.remove(i);
                            // Steps back so the element that shifted into slot i is checked too;
                            // without this, the second of two adjacent device entries would be
                            // left behind.
                            i--;
                        }
                    }
                    
                }
                deviceBean = new MyDeviceBean(userStatusInfo.Guid, userStatusInfo.LoginType, userStatusInfo.Status,
                        userStatusInfo.StrData);
                ccb = new ChatContactBean(deviceBean);
                tmpList.add(0, ccb);
                
            }
        }
    }

	/**
	 * Reloads from the DAO on every call and replaces chatContactList, then adds the devices into
	 * that same list, so the cached list holds the device entries too.
	 */
	public List<ChatContactBean> getCurrentChatContacts()
	{
	    chatContactList = DaoFactory.getInstance().getChatContactDao().searchContact();
	    addMyDevices(chatContactList);
	    
		return chatContactList;
	}

	/**
	 * Only the setTop flag is carried over from the cached entry equal to contact; the insert
	 * itself goes to the DAO, and chatContactList is not changed here.
	 */
	public void addContact(ChatContactBean contact)
	{
		// 把旧的值赋过去，防止setTop被清除
		if (chatContactList != null && chatContactList.contains(contact))
		{
			int index = chatContactList.indexOf(contact);
			if (index != -1)
			{
				ChatContactBean tmp = chatContactList.get(index);
				if (tmp != null)
				{
					contact.setTop = tmp.setTop;
				}
			}
		}
		DaoFactory.getInstance().getChatContactDao().insert(contact);
	}

	public ChatContactBean addContactByUserId(int userId)
	{
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = userId;
		contact.type = ChatContactBean.USERTYPE;
		addContact(contact);
		return contact;
	}

	/**
	 * If the group is not in GroupCacheManager, type keeps whatever value the new bean had, and
	 * the contact is still inserted.
	 */
	public ChatContactBean addContactByGroupId(int gid)
	{
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = gid;
		GroupBean gb =  GroupCacheManager.getInstance().getGroup(gid);
		// 加入到联系人列表中，不论聊天还是讨论组
		if (gb != null)
		{
			if (gb.type == GroupBean.GROUPTYPE)
			{
				contact.type = ChatContactBean.GROUPTYPE;
			}
			else
			{ // 讨论组
				contact.type = ChatContactBean.DISCUSSIONTYPE;
			}
		}
		addContact(contact);
		return contact;
	}

	public ChatContactBean addContactByDepartId(int id,int ccuserid)
	{
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = id;
		contact.ccuserid = ccuserid;
		contact.type = ChatContactBean.DEPARTTYPE;
		addContact(contact);
		return contact;
	}

	/**
	 * Builds a key bean with only sessionId and type set; which stored row and which list entry
	 * match depends on the DAO and on ChatContactBean equality.
	 */
	public ChatContactBean deleteContactByGroup(int gid)
	{
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = gid;
		contact.type = ChatContactBean.GROUPTYPE;
		deleteContact(contact);
		return contact;
	}

	public ChatContactBean deleteContactByDiscussion(int gid)
	{
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = gid;
		contact.type = ChatContactBean.DISCUSSIONTYPE;
		deleteContact(contact);
		return contact;
	}

	/**
	 * The DAO delete runs first; the cached list entry is removed only when the list is loaded and
	 * contains an equal bean.
	 */
	public void deleteContact(ChatContactBean contact)
	{
		DaoFactory.getInstance().getChatContactDao().deleteContact(contact);
		if (chatContactList != null && chatContactList.contains(contact))
		{
			chatContactList.remove(contact);
		}
	}

	public void clear()
	{
		DaoFactory.getInstance().getChatContactDao().deleteAllContact();
		if (chatContactList != null)
		{
			chatContactList.clear();
		}
	}

	/**
	 * Only type is set and sessionId keeps its default, so the match rests on the type.
	 */
	public void deleteSysContact()
	{
		ChatContactBean contact = new ChatContactBean();
		contact.type = ChatContactBean.SYSTEMMSGTYPE;
		deleteContact(contact);
	}
	
	public void deleteNoticeContact()
	{
		ChatContactBean contact = new ChatContactBean();
		contact.type = ChatContactBean.NOTICEMSGTYPE;
		deleteContact(contact);
	}

}
