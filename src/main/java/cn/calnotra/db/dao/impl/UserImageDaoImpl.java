/*
 * Stores and reads per-user image data (face, face URL, picture URL) in t_userimage, keyed by user
 * id. Both write paths convert a bean through userImageToValues and use replace, so a row that
 * clashes with an existing one overwrites it instead of failing: inserts writes a list in one
 * transaction, and insert sends a single row through the inherited sqliteTemplate. search reads
 * one row back through UserImageBeanMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.UserImageBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UserImageDao;

import java.util.List;

public class UserImageDaoImpl extends BaseDao implements UserImageDao {
	
	/**
	 * A null list does nothing, and nothing is written when getDb returns null; list elements must
	 * be non-null.
	 */
	@Override
	public void inserts(List<UserImageBean> userImageList) {
		if(userImageList != null){
			try {
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				if(db != null){
					db.beginTransaction();
					try {
					for(int i = 0, size = userImageList.size(); i < size; ++i){
						UserImageBean user = userImageList.get(i);
						db.replace("t_userimage", null, userImageToValues(user));
					}
					// Reached only after every replace succeeded; otherwise endTransaction in the
					// finally rolls the whole batch back, and the outer catch only prints the
					// trace.
					db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void insert(UserImageBean user) {
		if(user != null){
			Query query = new Query();
			query.into("t_userimage");
			query.values(userImageToValues(user));
			sqliteTemplate.replace(query);
		}
	}


	
	@Override
	public UserImageBean search(int userid) {
		Query simpleQuery = new Query();
		simpleQuery.from("t_userimage", null);
		simpleQuery.where("userid=?", userid);
		
		return sqliteTemplate.queryForObject(simpleQuery, new UserImageBeanMapper());
	}
	
	private ContentValues userImageToValues(UserImageBean user) {
		ContentValues v = new ContentValues();
		v.put("userid", user.userId);
		v.put("face", user.face);
		v.put("faceurl", user.faceUrl);
		v.put("picurl", user.picUrl);
		
		return v;
	}
	
	/**
	 * Copies the current row into a new bean; a null or empty cursor yields a bean with default
	 * field values rather than null.
	 */
	private static final class UserImageBeanMapper implements RowMapper<UserImageBean> {
        public UserImageBean mapRow(Cursor cursor, int rowNum) {
        	UserImageBean user = new UserImageBean();
        	if(cursor != null && cursor.getCount() > 0){
        		user.face 				= cursor.getString(cursor.getColumnIndex("face"));
        		user.userId				= cursor.getInt(cursor.getColumnIndex("userid"));
        		user.faceUrl			= cursor.getString(cursor.getColumnIndex("faceurl"));
        		user.picUrl				= cursor.getString(cursor.getColumnIndex("picurl"));
        	}
        	
        	return user;
        }
    }

}
