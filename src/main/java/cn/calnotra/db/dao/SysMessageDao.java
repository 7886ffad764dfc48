package cn.calnotra.db.dao;

import cn.calnotra.bean.SysMsgBean;

import java.util.List;

/**
 * System messages are read in pages of pageSize. searchCount gives the total, for working out how
 * many pages there are.
 */
public interface SysMessageDao {
	/**
	 * 保存系统消息
	 * @param bean
	 */
	public void insert(SysMsgBean bean);
	
	/**
	 * 搜索系统消息记录
	 * @param pageIndex 当前页
	 * @param pageSize 每页数量
	 * @return
	 */
	public List<SysMsgBean> search(int pageIndex, int pageSize);
	
	/**
	 * 查询系统消息数量
	 * @return
	 */
	public int searchCount();
	
	/**
	 * 获取最后一条新的系统消息(查询是否含有最新未读)
	 * @return
	 */
	public SysMsgBean searchLastMsg();
	
	/**
	 * 更新所有未读最新系统消息为已读
	 */
	public void updeateShow();
	
	/**
	 * 删除指定的系统消息
	 * @param msgId
	 */
	public void delete(String msgId);
	
	/**
	 * 清空系统消息
	 */
	public void deleteAll();
	
}
