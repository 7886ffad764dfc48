/*
 * Stores and looks up location messages in t_location, keyed by a string id with longitude and
 * latitude. insert writes through locationToValues with replace, and search reads one row back
 * through LocationMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.LocationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.LocationDao;

public class LocationDaoImpl extends BaseDao implements LocationDao {

	
	@Override
	public void insert(LocationBean bean) {
		Query q = new Query();
		q.into("t_location").values(locationToValues(bean));
		// replace overwrites a row that clashes on a unique key instead of failing.
		sqliteTemplate.replace(q);
	}
	
	/**
	 * 通过id查询地理位置消息
	 * @param id
	 * @return
	 */
	@Override
	public LocationBean search(String id) {
		Query q = new Query();
		q.from("t_location",null).where("id = ?", id).orderBy("id DESC ");
		return sqliteTemplate.queryForObject(q, new LocationMapper());
	}

	
	private static final class LocationMapper implements RowMapper<LocationBean>{

		@Override
		public LocationBean mapRow(Cursor rs, int rowNum) {
			LocationBean bean = new LocationBean();
			// With a null or empty cursor, the bean keeps its default field values instead of
			// being null.
			if(rs != null && rs.getCount()>0){
				bean.id = rs.getString(rs.getColumnIndex("id"));
				bean.mLongitude = rs.getInt(rs.getColumnIndex("longitude"));
				bean.mLatitude = rs.getInt(rs.getColumnIndex("latitude"));
			}
			return bean;
		}

		
	}
	
	/**
	 * These column names must match the ones LocationMapper reads back.
	 */
	private ContentValues locationToValues(LocationBean bean){
		ContentValues cv = new ContentValues();
		cv.put("id", bean.id);
		cv.put("longitude", bean.mLongitude);
		cv.put("latitude", bean.mLatitude);
		return cv;
	}
	

}
