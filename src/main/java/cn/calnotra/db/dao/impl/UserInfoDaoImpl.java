/*
 * Stores and queries user records in t_userinfo. Three converters decide which columns each write
 * path touches: userInfoToValues for organisation members and update, friendRelationToValues for
 * friends, updateRemark and single inserts, and groupRelationToValues for new group members. Batch
 * writes open their own transaction on the database from SimbaDatabase.getDb(true), while
 * single-row reads, updates and deletes build a Query for the inherited sqliteTemplate. Searches
 * build LIKE filters over names, pinyin, nbr and remark, and two row mappers fill either three or
 * sixteen bean fields.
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
import cn.calnotra.db.dao.UserInfoDao;
import cn.calnotra.db.table.UserInfoTable;
import cn.calnotra.util.SimbaLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserInfoDaoImpl extends BaseDao implements UserInfoDao {

	private static final String TAG = "UserInfoDaoImpl";
	
	/**
	 *  批量写入机构成员信息，userid为0的跳过
	 */
	@Override
	public void insertsUnitUser(List<UserInfoBean> unitUserList) {
		// Users with userid 0 are skipped and the rest are replaced in one transaction; if any
		// replace throws, the catch prints the trace and the finally ends the transaction
		// unmarked, so the whole batch rolls back.
		if(unitUserList != null){
			SQLiteDatabase db = null;
			try {
				db = SimbaDatabase.getDb(true);
				if(db != null){
					db.beginTransaction();
					for(int i = 0, size = unitUserList.size(); i < size; ++i){
						UserInfoBean user = unitUserList.get(i);
						if(user.userid != 0){
							// On a clash with an existing row on a unique key, replace deletes the
							// old row, so the new one holds only the userInfoToValues columns plus
							// column defaults.
							db.replace("t_userinfo", null, userInfoToValues(user));
						}
					}
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null)
					db.endTransaction();
			}
		}
	}

	
	/**
	 * 删除列表中的机构成员
	 * @param unitUserList
	 */
	public void deleteUnitUser(List<UserInfoBean> unitUserList){		
		// The statement is compiled once and its single placeholder is rebound to each id, so
		// in(?) holds one id per execution. unitUserList must not be null, since its size is read
		// without a check.
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if(db != null){			
			SQLiteStatement sqlListStatment = null;
			
			String sqlString = "delete from t_userinfo where user_id in(?)";
			
			try {
				sqlListStatment = db.compileStatement(sqlString);
				db.beginTransaction();
				int userInfoSize = unitUserList.size();
				HashSet<Integer> userIDset = new HashSet<Integer>(); // 记录已经绑定过的key,防止重复绑定。
				for(int i = 0; i < userInfoSize; i++){
					
					UserInfoBean user = unitUserList.get(i);
					
					if(!userIDset.contains(user.userid)){
						userIDset.add(user.userid);
						sqlListStatment.bindLong(1, user.userid);
						sqlListStatment.executeUpdateDelete();
					}
				}
				
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				if(db != null)
					db.endTransaction();
				if(sqlListStatment != null)
					sqlListStatment.close();
			}
		}
	}
	
	/**
	 * 插入机构内所有员工信息
	 */
	@Override
	public void insertsUnitUser2(List<UserInfoBean> unitUserList) {
		// Deletes every listed id first, in its own committed transaction, then inserts the users
		// afresh; the logged time covers only the delete. If the insert transaction fails, it
		// rolls back while the deletes stay.
		long time1 = System.currentTimeMillis();
		deleteUnitUser(unitUserList);
		SimbaLog.i("insertsUnitUser2", "时间差："+(System.currentTimeMillis()-time1)+"ms");
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if(db != null){			
			SQLiteStatement sqlListStatment = null;
			
			// The 17 placeholders follow the column list in order: nickname and byname (2 and 3)
			// are both bound from getNickName, and nbr (13) takes simbaId.
			String sqlString = "insert into t_userinfo(user_id,nickname,byname,remark,sex,birthday,email,mobile,tel_fix_home,tel_fix_work,tel_fix_ext,depart_id,nbr,pinyin,pinyin2,login_name,headship) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			try {
				sqlListStatment = db.compileStatement(sqlString);
				db.beginTransaction();
				int userInfoSize = unitUserList.size();
				HashSet<Integer> userIDset = new HashSet<Integer>(); // 记录已经绑定过的key,防止重复绑定。
				for(int i = 0; i < userInfoSize; i++){
					
					UserInfoBean user = unitUserList.get(i);
					// The set keeps the first bean for each id: for ids 7, 7, 9 the insert runs
					// for the first 7 and for 9, and the later 7 is dropped even if its fields
					// differ.
					if(!userIDset.contains(user.userid)){
						userIDset.add(user.userid);
						sqlListStatment.bindLong(1, user.userid);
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
						// Bindings persist between executions, and all 17 indexes are rebound
						// before each insert, so no value carries over from the previous user.
						sqlListStatment.executeInsert();
					}
				}
				
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				if(db != null)
					db.endTransaction();
				if(sqlListStatment != null)
					sqlListStatment.close();
			}
		}
	}
	

	@Override
	public void insertsByFriendRelation(List<UserInfoBean> friendUserList) {
		// Replaces each row with the friend column set inside one transaction; unlike the member
		// paths, users with userid 0 are not skipped.
		if(friendUserList != null){
			try {
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				if(db != null){
					db.beginTransaction();
					try {
					for(int i = 0, size = friendUserList.size(); i < size; ++i){
						UserInfoBean user = friendUserList.get(i);
						db.replace("t_userinfo", null, friendRelationToValues(user));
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

	@Override
	public void insertByGroupRelatons(List<UserInfoBean> userlist) {
		// Adds only group members that are not stored yet, so existing rows are never overwritten
		// by this path; a null or empty list returns at once.
		if(userlist == null || userlist.size() == 0)
			return;
		try {
			SQLiteDatabase db = SimbaDatabase.getDb(true);
			if(db != null){
				db.beginTransaction();
				try {
				for(int i = 0, size = userlist.size(); i < size; ++i){
					UserInfoBean user = userlist.get(i);
					if(user.userid == 0)
						continue;
					// One lookup per user inside the transaction; a null or empty cursor means the
					// id is absent, and the cursor is closed either way before the next user.
					Cursor c = db.query("t_userinfo", null, "user_id = ? ", new String[] { String.valueOf(user.userid) }, null, null, null);
					if(c == null || c.getCount() == 0)
						db.insert("t_userinfo", null, groupRelationToValues(user));
					if(c != null){
						c.close();
					}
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
	
	/**
	 * Member column set: nickname comes from getUnitNickName and byname from getNickName; face,
	 * face_url and remark are absent, so update leaves them as stored.
	 */
	private ContentValues userInfoToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();
		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("mobile", user.mobile);
		v.put("nickname", user.getUnitNickName());
		v.put("sex", user.sex);
		v.put("sign", user.sign);
		v.put("tel_fix_work", user.workPhone);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaId);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);	
		v.put("depart_id", user.parentDepartId);
		
		return v;
	}

	/**
	 * Friend column set: it carries face, face_url, remark and sign but not depart_id, so an
	 * update through updateRemark keeps the stored depart_id.
	 */
	private ContentValues friendRelationToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();
		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("face", user.face);
		v.put("face_url", user.faceUrl);
		v.put("mobile", user.mobile);
		v.put("tel_fix_work", user.workPhone);
		v.put("nickname", user.getUnitNickName());
		v.put("remark", user.remark);
		v.put("sex", user.sex);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaId);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);	
		v.put("sign", user.sign);
		
		return v;
	}
	
	/**
	 * Minimal set for new group members; user_id is included so later lookups by id find the row.
	 */
	private ContentValues groupRelationToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();
		v.put("nickname", user.getUnitNickName());
		v.put("remark", user.remark);
		v.put("sex", user.sex);
		v.put("nbr", user.simbaId);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);	
		
		return v;
	}
	//此处无用
	private ContentValues unitUserNameToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();
		v.put("nickname", user.getNickName());
		v.put("nbr", user.simbaId);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);	
		
		return v;
	}
	
	// 转义单引号，防止拼接到SQL中的搜索词破坏语句
	private static String escapeQuotes(String search) {
		// For O'Neil this returns O''Neil, which SQLite reads as one quote inside the '%...%'
		// literal; a null stays null and then enters the pattern as the text null.
		return search == null ? null : search.replace("'", "''");
	}
	
	@Override
	public UserInfoBean searchByUserId(int userid) {
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null);
		simpleQuery.where("user_id=?", userid);
		
		return sqliteTemplate.queryForObject(simpleQuery, new UserInfoBeanMapper());
	}
	
	/**
	 * 随机取指定数量的用户
	 * @param returnCount
	 */
	@Override
	public List<UserInfoBean> randomSearch(int returnCount){
		// ORDER BY random() shuffles the whole table before the limit takes returnCount rows, so
		// each call can return a different set.
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null)
		           .orderBy(" random() ")
        		   .limit(returnCount);
		
		return sqliteTemplate.queryForList(simpleQuery, new UserInfoBeanMapper());
	}
	
	@Override
	public List<UserInfoBean> searchUserByKey(String search) {
		// Matches the term as a substring of nickname, pinyin, nbr, remark or pinyin2, drops rows
		// whose user_id is 0 and sorts by pinyin2 ignoring case; the simple mapper fills only nbr,
		// user_id and nickname.
		search = escapeQuotes(search);
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null)
		           .where("nickname like '%" + search + "%' or " 
					    +"pinyin like '%" + search + "%' or " 
					    +"nbr like '%" + search + "%' or " 
					    +"remark like '%" + search + "%' or " 
					    +"pinyin2 like '%" + search + "%'")
				   .where("user_id <> 0")
				   .orderBy("pinyin2 COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(simpleQuery, new SimpleUserInfoBeanMapper());
	}



	@Override
	public List<UserInfoBean> searchUserByKey(String search, int limit) {
		// Same filter, exclusion and sort as the one-argument version, capped at limit rows.
		search = escapeQuotes(search);
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null).where("nickname like '%" + search + "%' or " 
						    +"pinyin like '%" + search + "%' or " 
						    +"nbr like '%" + search + "%' or " 
						    +"remark like '%" + search + "%' or " 
						    +"pinyin2 like '%" + search + "%'")
				   .where("user_id <> 0").limit(limit)
				   .orderBy("pinyin2 COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(simpleQuery, new SimpleUserInfoBeanMapper());
	}
	
	@Override
	public List<UserInfoBean> searchUserByKeyFilteUserid(String search, int userid) {
		// Also excludes the given userid, concatenated as a number, and maps rows with the full
		// mapper, so callers get all mapped fields.
		search = escapeQuotes(search);
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null)
		           .where("nickname like '%" + search + "%' or " 
					    +"pinyin like '%" + search + "%' or " 
					    +"nbr like '%" + search + "%' or " 
					    +"remark like '%" + search + "%' or " 
					    +"pinyin2 like '%" + search + "%'")
				   .where("user_id <> 0")
				   .where("user_id <> " + userid)
				   .orderBy("pinyin2 COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(simpleQuery, new UserInfoBeanMapper());
	}

	@Override
	public void update(UserInfoBean userInfo) {
		// Writes the member column set to the row matching userInfo.userid; columns outside
		// userInfoToValues keep their stored values.
		Query query = new Query();
		query.from("t_userinfo", UserInfoTable.TABLE_COLUMNS);
		query.where("user_id=?", userInfo.userid);
		query.values(userInfoToValues(userInfo));
		sqliteTemplate.update(query);
	}


	@Override
	public void updateRemark(UserInfoBean userInfo) {
		// Same user_id match as update, but writes the friend column set, which is the one
		// carrying remark, face and face_url.
		Query query = new Query();
		query.from("t_userinfo", UserInfoTable.TABLE_COLUMNS);
		query.where("user_id=?", userInfo.userid);
		query.values(friendRelationToValues(userInfo));
		sqliteTemplate.update(query);
	}
	
	@Override
	public void insert(UserInfoBean user) {
		// Ids of 0 are ignored. A lookup chooses between a replace with the friend column set for
		// an unknown id and update, which writes the member column set, for a stored one; the
		// cursor is closed after either branch.
		if(user.userid != 0){
			SQLiteDatabase db = SimbaDatabase.getDb(false);
			if(db != null){
				Cursor c = db.query("t_userinfo", null, "user_id = ? ", new String[] { String.valueOf(user.userid) }, null, null, null);
				if(c == null || c.getCount() == 0){
					Query query = new Query();
					query.into("t_userinfo");
					query.values(friendRelationToValues(user));
					sqliteTemplate.replace(query);
				}else{
					update(user);
				}
				if(c != null){
					c.close();
				}
			}
		}
	}
	
	@Override
	public UserInfoBean searchBySimbaNum(int simbaNum) {
		Query simpleQuery = new Query();
		simpleQuery.from("t_userinfo", null);
		// Looks up by nbr, which the write paths fill from simbaId.
		simpleQuery.where("nbr=?", simbaNum);
		
		return sqliteTemplate.queryForObject(simpleQuery, new UserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchAllByASC_alphalet() {
		Query simpleQuery = new Query();
		// Returns every row with a non-zero nbr, ordered by pinyin2 without regard to case.
		simpleQuery.from("t_userinfo", null);
		simpleQuery.where("nbr<> ?", 0);
		simpleQuery.orderBy("pinyin2 COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(simpleQuery, new UserInfoBeanMapper());
	}

	@Override
	public boolean deleteByUserId(int userid) {
		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("user_id=?", userid);
		return sqliteTemplate.delete(query);
	}

	
	@Override
	public void deleteUnitUser() {
		Query query = new Query();
		query.from("t_userinfo", null);
		// Removes every row with a non-zero depart_id; rows whose depart_id is 0 remain.
		query.where("depart_id <> 0");
		sqliteTemplate.delete(query);
	}
	
	
	@Override
	public boolean deleteByUserIds(Set<Integer> userids){
		// Builds a parenthesised id list for an IN clause: {5, 9} becomes (5,9), and an empty set
		// becomes (), which SQLite accepts and which matches no row.
		StringBuffer ids =new StringBuffer();
		
		int i = 0;
		Iterator<Integer>iterator=userids.iterator();
		while(iterator.hasNext()){
			Integer deleteid=iterator.next();
			// The first id opens the parenthesis; each later id is preceded by a comma.
			if(i==0){
				ids.append("(");
				ids.append(deleteid);
			}else{
				ids.append(",");
				ids.append(deleteid);
			}
			i++;
		}
		// With no ids the loop never opened the parenthesis, so it is added here before the
		// closing one.
		if(i == 0){
			ids.append("(");
		}
		ids.append(")");

		
		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("user_id in " + ids.toString());
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * Reads only nbr, user_id and nickname, so other fields keep their defaults; a null or empty
	 * cursor yields a bean with all defaults.
	 */
	private static final class SimpleUserInfoBeanMapper implements RowMapper<UserInfoBean> {
        public UserInfoBean mapRow(Cursor cursor, int rowNum) {
        	UserInfoBean user = new UserInfoBean();
        	if(cursor != null && cursor.getCount() > 0){
        		user.simbaId			= cursor.getInt(cursor.getColumnIndex("nbr"));
        		user.userid				= cursor.getInt(cursor.getColumnIndex("user_id"));
        		user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
        	}
        	return user;
        }
    }
	
	/**
	 * Reads sixteen columns into the bean, nickname through setNickName; byname, tel_fix_ext,
	 * login_name and headship, which insertsUnitUser2 writes, are not read back. A null or empty
	 * cursor yields a default bean.
	 */
	private static final class UserInfoBeanMapper implements RowMapper<UserInfoBean> {
        public UserInfoBean mapRow(Cursor cursor, int rowNum) {
        	UserInfoBean user = new UserInfoBean();
        	if(cursor != null && cursor.getCount() > 0){
        		user.birthday 			= cursor.getString(cursor.getColumnIndex("birthday"));
        		user.simbaId			= cursor.getInt(cursor.getColumnIndex("nbr"));
        		user.email				= cursor.getString(cursor.getColumnIndex("email"));
        		user.workPhone			= cursor.getString(cursor.getColumnIndex("tel_fix_work"));
        		user.face				= cursor.getString(cursor.getColumnIndex("face"));
        		user.faceUrl			= cursor.getString(cursor.getColumnIndex("face_url"));
        		user.sex				= cursor.getInt(cursor.getColumnIndex("sex"));
        		user.sign				= cursor.getString(cursor.getColumnIndex("sign"));
        		user.remark				= cursor.getString(cursor.getColumnIndex("remark"));
        		user.userid				= cursor.getInt(cursor.getColumnIndex("user_id"));
        		user.mobile				= cursor.getString(cursor.getColumnIndex("mobile"));
        		user.homePhone			= cursor.getString(cursor.getColumnIndex("tel_fix_home"));
        		user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
        		user.parentDepartId		= cursor.getInt(cursor.getColumnIndex("depart_id"));
        		user.pinyin				= cursor.getString(cursor.getColumnIndex("pinyin"));
    			user.pinyin2			= cursor.getString(cursor.getColumnIndex("pinyin2"));
    			
        	}
        	
        	return user;
        }
    }

	@Override
	public int getUserTotal() {
		Query query = new Query();
		// Counts every row, user_id 0 included, and returns that single value through queryForInt.
		query.from("t_userinfo", new String[]{"count(*)"});
		return sqliteTemplate.queryForInt(query);
	}
	
}
