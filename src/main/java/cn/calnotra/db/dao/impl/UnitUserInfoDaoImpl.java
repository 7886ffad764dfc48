/*
 * Stores the unit's user directory in table t_unituserinfo and reads it back. Beans become column
 * values through userInfoToValues for insert, update and the first batch loader, while inserts2
 * binds a precompiled statement directly. Reads use one of two mappers: a light one for lists and
 * keyword searches, and a full one for single-user lookups. Keyword searches build their like
 * clauses as SQL text, while id lookups pass the id as a bound argument.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UnitUserInfoDao;
import cn.calnotra.db.table.UnitUserInfoTable;

import java.util.List;

public class UnitUserInfoDaoImpl extends BaseDao implements UnitUserInfoDao {
	
	/**
	 * Uses plain insert rather than replace, inside one transaction. An exception in the loop
	 * skips setTransactionSuccessful, so endTransaction rolls back the batch and the error is only
	 * logged. A null list or a missing database does nothing.
	 */
	@Override
	public void inserts(List<UserInfoBean> list) {
		if(list != null){
			try {
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				if (db != null) {
					db.beginTransaction();
					try {
					int len = list.size();
					for (int i = 0; i < len; i++) {
						UserInfoBean userInfo = list.get(i);
						ContentValues cv = userInfoToValues(userInfo);
						db.insert("t_unituserinfo", null, cv);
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

	/**
	 * Compiles one insert and rebinds its seventeen parameters for each user inside a single
	 * transaction. Android's bindString throws IllegalArgumentException for a null value, so one
	 * user with, say, a null email is caught by the second catch; setTransactionSuccessful is
	 * skipped and the whole batch is rolled back. Unlike userInfoToValues, this also writes
	 * tel_fix_ext and depart_id, and UserInfoBeanMapper reads depart_id into parentDepartId.
	 */
	@Override
	public void inserts2(List<UserInfoBean> list) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (db != null) {
			SQLiteStatement sqlListStatment = null;
			try {
				String sql = "insert into t_unituserinfo(user_id,nickname,byname,remark,sex,birthday,email,mobile,tel_fix_home,tel_fix_work,tel_fix_ext,depart_id,nbr,pinyin,pinyin2,login_name,headship) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();

				int len = list.size();
				for (int i = 0; i < len; i++) {
					UserInfoBean user = list.get(i);

					sqlListStatment.bindLong(1, user.userid);
					// The nickname fills both nickname and byname, matching userInfoToValues, and
					// the mappers read it back from byname.
					sqlListStatment.bindString(2, user.getNickName());
					sqlListStatment.bindString(3, user.getNickName());
					sqlListStatment.bindString(4, user.remark);
					sqlListStatment.bindLong(5, user.sex);
					sqlListStatment.bindString(6, user.birthday);
					sqlListStatment.bindString(7, user.email);
					sqlListStatment.bindString(8, user.mobile);
					sqlListStatment.bindString(9, user.homePhone);
					sqlListStatment.bindString(10, user.workPhone);
					sqlListStatment.bindString(11, user.ext);
					sqlListStatment.bindLong(12, user.parentDepartId);
					sqlListStatment.bindLong(13, user.simbaId);
					sqlListStatment.bindString(14, user.pinyin);
					sqlListStatment.bindString(15, user.pinyin2);
					sqlListStatment.bindString(16, user.loginName);
					sqlListStatment.bindString(17, user.headship);

					sqlListStatment.executeInsert();
				}

				db.setTransactionSuccessful();

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
				if (sqlListStatment != null) {
					sqlListStatment.close();
				}
			}
		}
	}

	/**
	 * Covers fifteen columns. depart_id, tel_fix_ext, face and face_url are not among them, so
	 * insert, inserts and update never write those columns.
	 */
	private ContentValues userInfoToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();

		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("mobile", user.mobile);
		v.put("nickname", user.getNickName());
		v.put("remark", user.remark);
		v.put("sex", user.sex);
		v.put("tel_fix_work", user.workPhone);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaId);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		v.put("headship", user.headship);
		v.put("login_name", user.loginName);

		return v;
	}

	@Override
	public UserInfoBean searchByUserId(int userid) {
		Query query = new Query();
		query.from("t_unituserinfo", null).where(
				"user_id=?", userid);

		return sqliteTemplate.queryForObject(query,
				new UserInfoBeanMapper());
	}

	@Override
	public void update(UserInfoBean user) {
		Query query = new Query();
		// Matches the row by user_id and overwrites it with every value from userInfoToValues, so
		// null bean fields become null columns.
		query.from("t_unituserinfo", UnitUserInfoTable.TABLE_COLUMNS)
			.where("user_id=?", user.userid)
			.values(userInfoToValues(user));
		
		sqliteTemplate.update(query);
	}

	@Override
	public void insert(UserInfoBean user) {
		Query query = new Query();
		query.into("t_unituserinfo");
		query.values(userInfoToValues(user));
		
		sqliteTemplate.replace(query);
	}

	@Override
	public boolean deleteOne(int userid) {
		Query query = new Query();
		query.from("t_unituserinfo", null).where("user_id=?", userid);
		
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<UserInfoBean> searchAll() {
		Query query = new Query();
		// COLLATE NOCASE makes the pinyin order ignore letter case, e.g. "abc" and "ABD" sort as
		// abc, ABD.
		query.from("t_unituserinfo", null).orderBy("pinyin COLLATE NOCASE ASC");

		return sqliteTemplate.queryForList(query, new SimpleUserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchUserByKey(String key) {
		// Double single quotes so the key stays inside the SQL string literal
		String safeKey = key == null ? null : key.replace("'", "''");
		Query query = new Query();
		// Matches the key anywhere inside nickname, pinyin, nbr, remark or pinyin2. With key "12",
		// a row whose nbr is 51230 matches, because like compares the number as text. Rows come
		// back through the light mapper, so fields such as mobile and email stay unset.
		query.from("t_unituserinfo", null).where("nickname like "
				+ "'%" + safeKey + "%' or "
				+ "pinyin like "
				+ "'%" + safeKey + "%' or "
				+ "nbr like "
				+ "'%" + safeKey + "%' or "
				+ "remark like "
				+ "'%" + safeKey + "%' or "
				+ "pinyin2 like "
				+ "'%" + safeKey + "%'");
		query.orderBy("nbr ASC");
		
		return sqliteTemplate.queryForList(query, new SimpleUserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userid) {
		// Double single quotes so the key stays inside the SQL string literal
		String safeKey = key == null ? null : key.replace("'", "''");
		Query query = new Query();
		query.from("t_unituserinfo", null).where("nickname like "
				+ "'%" + safeKey + "%' or "
				+ "pinyin like "
				+ "'%" + safeKey + "%' or "
				+ "nbr like "
				+ "'%" + safeKey + "%' or "
				+ "remark like "
				+ "'%" + safeKey + "%' or "
				+ "pinyin2 like "
				+ "'%" + safeKey + "%'")
				.where("user_id <> 0")
				.where("user_id <> " + userid);
		query.orderBy("pinyin2 COLLATE NOCASE ASC");
		
		return sqliteTemplate.queryForList(query, new SimpleUserInfoBeanMapper());
	}

	@Override
	public UserInfoBean searchByUserSimba(int simba) {
		Query query = new Query();
		query.from("t_unituserinfo", null).where("nbr=?", simba);
		
		return sqliteTemplate.queryForObject(query,
				new UserInfoBeanMapper());
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_unituserinfo", null);
		sqliteTemplate.delete(query);
	}

	private static final class SimpleUserInfoBeanMapper implements
			RowMapper<UserInfoBean> {

		@Override
		public UserInfoBean mapRow(Cursor cursor, int rowNum) {

			UserInfoBean userInfo = new UserInfoBean();

			// Fills only nbr, byname, remark, user_id, pinyin and pinyin2. An empty or null cursor
			// gives a bean with default fields.
			if (null != cursor && cursor.getCount() > 0) {

				userInfo.simbaId = cursor.getInt(cursor
						.getColumnIndex("nbr"));
				userInfo.setNickName(cursor.getString(cursor
						.getColumnIndex("byname")));
				userInfo.remark = cursor.getString(cursor
						.getColumnIndex("remark"));
				userInfo.userid = cursor.getInt(cursor
						.getColumnIndex("user_id"));
				userInfo.pinyin = cursor.getString(cursor
						.getColumnIndex("pinyin"));
				userInfo.pinyin2 = cursor.getString(cursor
						.getColumnIndex("pinyin2"));

			}
			return userInfo;
		}
	}

	private static final class UserInfoBeanMapper implements
			RowMapper<UserInfoBean> {

		@Override
		public UserInfoBean mapRow(Cursor cursor, int rowNum) {

			UserInfoBean userInfo = new UserInfoBean();

			// An empty or null cursor yields a bean with default fields instead of null.
			if (null != cursor && cursor.getCount() > 0) {

				userInfo.birthday = cursor.getString(cursor
						.getColumnIndex("birthday"));
				userInfo.simbaId = cursor.getInt(cursor
						.getColumnIndex("nbr"));
				userInfo.setNickName(cursor.getString(cursor
						.getColumnIndex("byname")));
				userInfo.email = cursor.getString(cursor
						.getColumnIndex("email"));
				userInfo.workPhone = cursor.getString(cursor
						.getColumnIndex("tel_fix_work"));
				userInfo.face = cursor.getString(cursor
						.getColumnIndex("face"));
				userInfo.faceUrl = cursor.getString(cursor
						.getColumnIndex("face_url"));
				userInfo.sex = cursor.getInt(cursor
						.getColumnIndex("sex"));
				userInfo.remark = cursor.getString(cursor
						.getColumnIndex("remark"));
				userInfo.userid = cursor.getInt(cursor
						.getColumnIndex("user_id"));
				userInfo.mobile = cursor.getString(cursor
						.getColumnIndex("mobile"));
				userInfo.homePhone = cursor.getString(cursor
						.getColumnIndex("tel_fix_home"));
				userInfo.parentDepartId = cursor.getInt(cursor
						.getColumnIndex("depart_id"));
				userInfo.pinyin = cursor.getString(cursor
						.getColumnIndex("pinyin"));
				userInfo.pinyin2 = cursor.getString(cursor
						.getColumnIndex("pinyin2"));
				userInfo.headship = cursor.getString(cursor
						.getColumnIndex("headship"));
				userInfo.loginName = cursor.getString(cursor
						.getColumnIndex("login_name"));
			}
			return userInfo;
		}
	}

	@Override
	public int getUserTotal() {
		Query query = new Query();
		query.from("t_unituserinfo", new String[]{"count(*)"});
		
		// Total row count of t_unituserinfo.
		return sqliteTemplate.queryForInt(query);
	}
}
