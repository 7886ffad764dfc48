/*
 * Keeps the organisation version record in t_org, made of a download url, a version number and
 * entid. insert writes it with replace, search reads one row through OrgVersionBeanMapper, and
 * delete clears the table.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.OrgVersionDao;

public class OrgVersionDaoImpl extends BaseDao implements OrgVersionDao {

	/**
	 * 插入数据
	 */
	@Override
	public void insert(OrgVersionBean bean) {
		Query q = new Query();
		q.into("t_org");
		q.values(orgVersionToValues(bean));
		sqliteTemplate.replace(q);
	}

	/**
	 * 查询
	 */
	@Override
	public OrgVersionBean search() {
		Query q = new Query();
		q.from("t_org");
		// No where clause is set, so the lookup runs over the whole table.
		return sqliteTemplate.queryForObject(q, new OrgVersionBeanMapper());
	}

	/**
	 * 删除
	 */
	@Override
	public void delete() {
		Query q = new Query();
		q.from("t_org");
		// Without a where clause, every row in t_org is removed.
		sqliteTemplate.delete(q);
	}

	
	private ContentValues orgVersionToValues(OrgVersionBean bean)
	{
		ContentValues cv = new ContentValues();
		// downloadurl is stored in the url column, which is the name the mapper reads back.
		cv.put("url", bean.downloadurl);
		cv.put("version", bean.version);
		cv.put("entid", bean.entid);
		return cv;
	}
	
	private static final class OrgVersionBeanMapper implements RowMapper<OrgVersionBean>
	{

		@Override
		public OrgVersionBean mapRow(Cursor rs, int rowNum) {
			OrgVersionBean bean = new OrgVersionBean();
			if(rs != null && rs.getCount()>0)
			{
				bean.downloadurl = rs.getString(rs.getColumnIndex("url"));
				bean.version = rs.getInt(rs.getColumnIndex("version"));
				bean.entid = rs.getString(rs.getColumnIndex("entid"));
			}
			return bean;
		}
		
	}
}
