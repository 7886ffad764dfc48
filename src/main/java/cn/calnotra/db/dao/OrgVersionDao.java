/*
 * Stores organization version data; search takes no key and returns one bean.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.OrgVersionBean;

public interface OrgVersionDao {
	
	public void insert(OrgVersionBean bean);//插入组织版本数据
	
	public OrgVersionBean search();//查询组织版本数据，返回类对象
	
	public void delete();//删除组织版本数据
}
