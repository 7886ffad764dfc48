package cn.calnotra.db.dao;

import cn.calnotra.bean.ChatContactBean;

import java.util.List;

/**
 * 会话联系人数据库操作接口
 */
public interface ChatContactDao {
	/**
	 * 查询所有会话联系人
	 * @return 会话联系人列表
	 */
	public List<ChatContactBean> searchContact();
	
	/**
	 * 根据联系人的类型，查询所有的该类型的联系人
	 * @param contactType
	 */
	public List<ChatContactBean> searchContactByContactType(int contactType);
	
	
	
	/**
	 * 新增一个会话联系人
	 */
	public void insert(ChatContactBean contact);

	/**
	 * 获取置顶会话联系人的数量
	 * @return
	 */
	public int getSetTopCount();

	/**
	 * 删除所有会话联系人
	 */
	public void deleteAllContact();
	
	/**
	 * Deletes by session id, cc user id and contact type taken together. The overload below takes
	 * the whole contact bean instead.
	 */
	public void deleteContact(int sessionid, int ccuserid, int contacttype);
	
	/**
	 * 删除某个会话联系人
	 * @param contactBean
	 */
	public void deleteContact(ChatContactBean contactBean);
	
}
