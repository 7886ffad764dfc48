package cn.calnotra.db.dao;

import cn.calnotra.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices are keyed by int nid, and both delete methods report success as a boolean.
 */
public interface NoticeDao {
	/**
	 * 插入通知正文
	 * @param bean
	 */
	public void insert(NoticeBean bean);
	
	/**
	 * 一次插入多个通知正文
	 * @param list
	 */
	public void inserts(ArrayList<NoticeBean> list);
	
	/**
	 * 搜索所有的通知正文
	 * @return list
	 */
	public List<NoticeBean> search();
	
	/**
	 * 根据搜索通知的id查询通知正文内容
	 * @param nid
	 * @return
	 */
	public NoticeBean searchNotice(int nid);
	
	/**
	 * 删除指定通知
	 * @param nid 通知id
	 */
	public boolean delete(int nid);
	
	/**
	 * 删除所有通知
	 */
	public boolean delete();
	
	/**
	 * Returns the single notice with the latest time.
	 */
	public NoticeBean searchByLastTime();
}
