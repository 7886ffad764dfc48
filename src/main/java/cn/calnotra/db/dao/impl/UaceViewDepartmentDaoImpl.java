/*
 * Saves and queries pairs of type and obj in table t_uace. Single and batch writes share one
 * converter and both use replace. search reports whether a pair exists, searchByType counts the
 * rows of a type, and delete clears the table.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UaceViewDepartmentDao;

import java.util.List;

public class UaceViewDepartmentDaoImpl extends BaseDao implements
		UaceViewDepartmentDao {

	/**
	 * Writes the list in one transaction. Any exception leaves the transaction unmarked, so
	 * endTransaction rolls back all rows and the error is only logged. A null list or a null
	 * database does nothing.
	 */
	@Override
	public void inserts(List<UaceViewDepartment> list) {
		if(list != null){
			try {
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				if (db != null) {
					db.beginTransaction();
					try {
					int len = list.size();
					for (int i = 0; i < len; i++) {
						UaceViewDepartment uaceViewDepartment = list.get(i);
						ContentValues cv = uaceViewDepartmentToValues(uaceViewDepartment);
						db.replace("t_uace", null, cv);
					}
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
	
	private ContentValues uaceViewDepartmentToValues(UaceViewDepartment mUaceViewDepartment) {
		ContentValues v = new ContentValues();

		v.put("type", mUaceViewDepartment.type);
		v.put("obj", mUaceViewDepartment.obj);

		return v;
	}

	@Override
	public void insert(UaceViewDepartment mUaceViewDepartment) {
		Query query = new Query();
		query.into("t_uace");
		query.values(uaceViewDepartmentToValues(mUaceViewDepartment));
		
		sqliteTemplate.replace(query);
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.setTable("t_uace");
		sqliteTemplate.delete(query);
	}

	@Override
	public boolean search(int type, String obj) {
		Query query = new Query();
		query.from("t_uace", null).where(
				"type=?", type).where(
				"obj=?", obj);
		UaceViewDepartment mUaceViewDepartment = sqliteTemplate.queryForObject(
				query, new UaceViewDepartmentMapper());
		// The mapper returns a bean with type 0 when the cursor is empty, so type 0 counts as not
		// found. A stored row whose type is 0 is therefore also reported as absent, e.g. search(0,
		// x) returns false.
		if (mUaceViewDepartment != null && mUaceViewDepartment.type != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public int searchByType(int type) {
		Query query = new Query();
		query.from("t_uace", new String[]{"count(*)"});
		query.where("type = ?", type);
		
		// Row count for the type.
		return sqliteTemplate.queryForInt(query);
	}
	
	private static final class UaceViewDepartmentMapper implements
			RowMapper<UaceViewDepartment> {

		@Override
		public UaceViewDepartment mapRow(Cursor cursor, int rowNum) {

			UaceViewDepartment mUaceViewDepartment = new UaceViewDepartment();

			// Without a row the bean keeps its defaults, type 0 and obj null, which search relies
			// on.
			if (null != cursor && cursor.getCount() > 0) {
				mUaceViewDepartment.type = cursor.getInt(cursor
						.getColumnIndex("type"));
				mUaceViewDepartment.obj = cursor
						.getString(cursor.getColumnIndex("obj"));
				
			}
			return mUaceViewDepartment;
		}
	}

}
