package cn.calnotra.db.dao;

import cn.calnotra.bean.TmContactRecordBean;

import java.util.List;

/**
 * Stores selected contacts. A row is removed by passing the whole bean rather than an id.
 */
public interface TmContactRecordDao {
	
	/**
	 * 插入到已选到联系人表中
	 * @param bean
	 */
	public void insert(TmContactRecordBean bean);
	
	/**
	 * 将联系人列表信息插入到表中
	 * @param list
	 */
	public void insertList(List<TmContactRecordBean> list);
	
	/**
	 * 查询所有已选到联系人
	 * @return
	 */
	public List<TmContactRecordBean> searchAll();
	
	/**
	 * 删除相对应的记录
	 * @param bean
	 */
	public void delete(TmContactRecordBean bean);
}
