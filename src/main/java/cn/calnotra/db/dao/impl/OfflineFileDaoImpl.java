/*
 * Saves and loads offline-file records in t_offlinefile by message id, writing through
 * offlineFileToValues with replace and reading through OfflineFileMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.OfflineFileDao;

public class OfflineFileDaoImpl extends BaseDao implements OfflineFileDao {

	@Override
	public void insert(OfflineFileBean bean) {
		Query q = new Query();
		q.into("t_offlinefile").values(offlineFileToValues(bean));
		sqliteTemplate.replace(q);
	}
	
	public OfflineFileBean search(String msgid){
		Query q = new Query();
		q.from("t_offlinefile", null).where("id = ?", msgid).orderBy("id DESC ");
		return sqliteTemplate.queryForObject(q, new OfflineFileMapper());
	}
	
	private ContentValues offlineFileToValues(OfflineFileBean bean){
		ContentValues cv = new ContentValues();
		cv.put("id", bean.msgid);
		// The url is stored in the latitude column and the filename in the longitude column.
		// OfflineFileMapper reads them back from those same columns, so the two must change
		// together.
		cv.put("latitude", bean.url);
		cv.put("longitude", bean.filename);
		cv.put("filesize", bean.filesize);
		return cv;
	}
	
	
	private static final class OfflineFileMapper implements RowMapper<OfflineFileBean>{

		@Override
		public OfflineFileBean mapRow(Cursor rs, int rowNum) {
			OfflineFileBean bean = new OfflineFileBean();
			// A null or empty cursor returns a bean with default fields, not null.
			if(rs != null && rs.getCount()>0){
				bean.msgid = rs.getString(rs.getColumnIndex("id"));
				bean.url = rs.getString(rs.getColumnIndex("latitude"));
				bean.filename = rs.getString(rs.getColumnIndex("longitude"));
				bean.filesize = rs.getInt(rs.getColumnIndex("filesize"));
			}
			return bean;
		}
		
	}

}
