/*
 * A session-list entry identified by sessionId, type and ccuserid. Its display name is resolved on
 * demand from the user and group caches or the database, depending on the type. The last non-empty
 * result is cached in contactName. My-device entries also carry a list of devices that supplies
 * their name.
 */
package cn.calnotra.bean;

import android.text.TextUtils;

import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.receiver.AotImCallReceiverHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatContactBean implements Serializable {

	public static final int USERTYPE = 1;//用户
	
	public static final int GROUPTYPE = 2;//群组
	
	public static final int DISCUSSIONTYPE = 3;//讨论组
	
	public static final int DEPARTTYPE = 4;//部门 
	
	public static final int SYSTEMMSGTYPE = 5;//系统消息

	public static final int NOTICEMSGTYPE = 6;//公告消息
	
	public static final int MYDEVICETYPE = 7;//我的设备
	
	/**
	 * Used in equality. For department sessions, it prefixes the name with this user's nickname.
	 */
	public int ccuserid;
	
	public int sessionId;//会话
	
	protected List<MyDeviceBean> mDeviceList = new ArrayList<MyDeviceBean>();
	
	/**
	 * 置顶的存时间戳，否则存0
	 */
	public long setTop = 0;
	
	public long time = 0;
	
	public int type;//会话类型
	
	public MessageBean lastmsg;//最后一条消息
	
	public String contactName;//会话名称
	
	public static final String CONTACTNAME = "contactname";
	public static final String USERID = "userid";
	public static final String GROUPID = "groupid";
	public static final String DEPARTID = "departid";
	public static final String CCUSERID = "ccUserid";
	public static final String CONTACTTYPE = "contacttype";
	public static final String COMPANYID = "companyid";
	
	public ChatContactBean()
	{
		
	}
	
	/**
	 * Creates a my-device entry. A null device leaves the list empty, so the name falls back to
	 * "我的设备".
	 */
	public ChatContactBean(MyDeviceBean myDevice)
	{
		type = MYDEVICETYPE;
		mDeviceList.clear();
		if(myDevice != null){
			mDeviceList.add(myDevice);
		}
	}
	
	/**
	 * Appends to the device list. Only the first two devices appear in the name.
	 */
	public void setMyDevice(MyDeviceBean myDevice)
	{
		if(myDevice != null){
			mDeviceList.add(myDevice);
		}
	}
	
	public List<MyDeviceBean> getMyDevices()
	{
		return mDeviceList;
	}
	
	
	/**
	 * Resolves the name again on every call, rather than returning the cached field.
	 */
	public String getContactName() {
		contactName = getContactName(sessionId, type, ccuserid);
		return contactName;
	}
	
	@Override
	public String toString() {
		return String.format("sessionid=%s,ccuserid=%s,type=%s", sessionId+"",ccuserid+"",type+"");
	}
	
	public static ChatContactBean getNoticeChatContact() {
		ChatContactBean chatcontact = new ChatContactBean();
		chatcontact.type = ChatContactBean.NOTICEMSGTYPE;
		return chatcontact;
	}
	
	/**
	 * Resolves the name for one type. When a user session's user is not in the cache, the contact
	 * row is deleted and RECEIVECHATMSG is broadcast. The name then stays empty and falls back to
	 * the previously cached contactName.
	 */
	public String getContactName(int sessionid, int type , int ccUserid) {
		
		String contactNameTemp = "";
		switch (type) {
		case USERTYPE:
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(sessionid);
			if (user != null) {
				contactNameTemp = user.getUnitNickName();
			} else {
				DaoFactory.getInstance().getChatContactDao().deleteContact(sessionid, ccUserid, type);
				AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
			}
			break;

		case GROUPTYPE:
		case DISCUSSIONTYPE:
			GroupBean group = GroupCacheManager.getInstance().getGroup(sessionid);
			// The gid must match sessionid. Otherwise the numeric id is shown, so sessionid 42
			// displays as "42".
			if (group != null && group.gid == sessionid) {
				contactNameTemp = group.groupName;
			} else {
				contactNameTemp =  sessionid + "";
			}
			break;

		case DEPARTTYPE:
			DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(sessionid);
			if (depart != null && depart.departId != 0) {
				contactNameTemp = depart.departName;

			} else {
				// Used when no department matches. The company name is used only if the company id
				// equals sessionid.
				CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
				if (company != null && company.id == sessionid) {
					contactNameTemp = company.name;
				}
			}
			// With nickname N and department D, the name becomes "N+D". If the user is not cached,
			// the user id is used instead, so 5 gives "5+D".
			if (ccUserid != 0) {
				UserInfoBean user1 = UserCacheManager.getInstance().getUserInfoByUserId(ccUserid);
				if (user1 != null) {
					contactNameTemp = user1.getUnitNickName() + "+"+ contactNameTemp;
				} else {
					contactNameTemp = ccUserid + "+" + contactNameTemp;
				}
			}
			break;

		case SYSTEMMSGTYPE:
			contactNameTemp = "系统消息";
			break;

		case NOTICEMSGTYPE:
			contactNameTemp = "公告消息";
			break;
			
		case MYDEVICETYPE:
			// Devices are joined with "和" and followed by "(在线)", for example "A和B(在线)".
			if(mDeviceList.size() > 0){
				StringBuilder sb = new StringBuilder();
				MyDeviceBean device = mDeviceList.get(0);
				if(mDeviceList.size() > 0){
					MyDeviceBean device1 = mDeviceList.get(0);
					if(device1 != null){
						sb.append(device1.getDeviceLogin());
					}
				}
				if(mDeviceList.size() > 1){
					MyDeviceBean device2 = mDeviceList.get(1);
					if(device2 != null){
						sb.append("和");
						sb.append(device2.getDeviceLogin());
					}
				}
				sb.append("(在线)");
				contactNameTemp = sb.toString();
			}else{
				contactNameTemp = "我的设备";
			}
			break;

		default:
			break;
		}

		// A non-empty result is trimmed and cached. An empty result returns the previously cached
		// name, which may be null.
		if (!TextUtils.isEmpty(contactNameTemp)) {
			contactNameTemp = contactNameTemp.trim();
			contactName = contactNameTemp;
		} else {
			contactNameTemp = contactName;
		}
		return contactNameTemp;
	}

	public int getSessionId() {
		return sessionId;
	}

	/**
	 * Two entries are equal when sessionId, type and ccuserid all match. hashCode uses type alone,
	 * which stays consistent because equal entries always share a type.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ChatContactBean){
			ChatContactBean other = (ChatContactBean)o;
			return other.sessionId == sessionId && other.type == type && other.ccuserid == ccuserid;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return type;
	}
	
	/**
	 * Pinned entries store their timestamp in setTop, so any non-zero value means pinned.
	 */
	public boolean isSetTop() {
		if(setTop != 0){
			return true;
		}
		return false;
	}
}
