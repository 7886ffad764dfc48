package cn.calnotra.db.dao;

import cn.calnotra.bean.AttachmentBean;

import java.util.List;

/**
 * Stores notice attachments. The int notice id is the only key for lookup and for per-notice
 * deletion.
 */
public interface AttachmentDao {
	
	/**
	 * 插入通知正文附件
	 * @param bean
	 */
	public void save(AttachmentBean bean);
	
	/**
	 * 一次插入多个附件
	 * @param list
	 */
	public void inserts(List<AttachmentBean> list);
	
	/**
	 * 根据搜索通知的id查询通知的附件
	 * @param nid
	 * @return
	 */
	public List<AttachmentBean> searchByNoticeid(int nid);
	
	/**
	 * 删除指定通知附件
	 * @param nid 通知id
	 */
	public void deleteByNoticeid(int nid);
	
	/**
	 * 删除所有通知附件
	 */
	public void delete();
	
}
