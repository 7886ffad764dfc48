/*
 * Stores saved login accounts in the t_account table of the account database and reads them back
 * as AccountBean objects. Reads, updates and deletes go through a SqliteTemplate bound to
 * AccountDatabase, while insert and isExists build Query objects directly on that database. Every
 * write stamps loginTime with the current time, so the lists and lookups ordered by loginTime
 * descending put the most recently saved account first. Username acts as the key: insert first
 * calls isExists and then either updates the matching row or adds a new one.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.AccountDatabase;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SqliteTemplate;
import cn.calnotra.db.dao.AccountDao;

import java.util.List;

/**
 * Description:	用户表及其操作
 */
public class AccountDaoImpl implements AccountDao {
	
	private SqliteTemplate sqliteTemplate = null;
	
	public AccountDaoImpl(){
		// The anonymous subclass points the template at AccountDatabase, so every template call in
		// this class reads and writes the account database, with the writable flag passed through
		// unchanged.
		sqliteTemplate = new SqliteTemplate(){

			@Override
			public SQLiteDatabase getDb(boolean writable) {
				return AccountDatabase.getDb(writable);
			}
			
		};
	}
	
	@Override
	public List<AccountBean> search(){
		Query query = new Query();
		query.from("t_account", null).orderBy("loginTime DESC ");
		return sqliteTemplate.queryForList(query, new AccountBeanMapper());
	}
	
	@Override
	public void deleteAllAccount() {
		Query query = new Query();
		query.from("t_account", null);
		sqliteTemplate.delete(query);
	}
	
	private static final class AccountBeanMapper implements RowMapper<AccountBean>{
		@Override
		public AccountBean mapRow(Cursor cursor, int rowNum) {
			AccountBean account = new AccountBean();
			// An empty or null cursor yields a bean with default field values rather than null, so
			// callers never get null from this mapper.
			if(null != cursor && cursor.getCount() > 0){
				account.username = cursor.getString(cursor.getColumnIndex("username"));
				account.password = cursor.getString(cursor.getColumnIndex("password"));
				account.userId = cursor.getInt(cursor.getColumnIndex("userid"));
				account.remeberPwd = cursor.getInt(cursor.getColumnIndex("savepassword"));
				account.autoLogin = cursor.getInt(cursor.getColumnIndex("autologin"));
			}
			return account;
		}
		
	}

	@Override
	public AccountBean searchByAccount(String username) {
		Query query = new Query();
		query.from("t_account", null).where("username=?", username);
		return sqliteTemplate.queryForObject(query, new AccountBeanMapper());
	}

	@Override
	public void deleteByUserName(String username) {
		Query query = new Query();
		query.from("t_account", null).where("username=?", username);
		sqliteTemplate.delete(query);
	}
	
	/**
	 * The column names here must match the ones AccountBeanMapper reads, or saved values will not
	 * come back; loginTime is always the current epoch milliseconds written as a string, whatever
	 * the bean holds.
	 */
	private ContentValues accountToValues(AccountBean account){
		ContentValues v = new ContentValues();
		v.put("password", account.password);
		v.put("userid", account.userId);
		v.put("username", account.username);
		v.put("autologin", account.autoLogin);
		v.put("savepassword", account.remeberPwd);
		v.put("loginTime", System.currentTimeMillis()+"");
		return v;
	}

	@Override
	public AccountBean searchByLastLonginTime() {
		Query q = new Query();
		q.from("t_account", null)
		.orderBy("loginTime DESC ");
		// Because rows are ordered by loginTime descending, queryForObject returns the account
		// that was saved most recently.
		return sqliteTemplate.queryForObject(q, new AccountBeanMapper());
	}

	@Override
	public void insert(AccountBean account) {
		// An existing username is updated in place through modify, so repeated saves for one
		// account keep a single row for it.
		if(isExists(account.username)){
			modify(account);
		}else{
			Query q3 = new Query();
			// Unlike the template-based methods, this Query is given the writable account database
			// explicitly before replace is called.
			q3.setDb(AccountDatabase.getDb(true));
			q3.into("t_account");
			q3.values(accountToValues(account));
			q3.replace();
		}
		
	}

	@Override
	public boolean isExists(final String accountName) {
		boolean isExists =false;
		Query query=new Query(AccountDatabase.getDb(false));
		query.from("t_account", null);
		query.where("username = ?", accountName);
		Cursor cursor=query.select();
		if(cursor!=null&&cursor.getCount()>0){
			isExists = true;
		}
		// The cursor is closed whether or not a matching row was found, and the result is taken
		// before closing.
		if(cursor!=null){
			cursor.close();
		}
		return isExists;
	}

	@Override
	public void modify(AccountBean account) {
		Query q2 = new Query();
		q2.from("t_account", null);
		q2.where("username = ?", account.username)
		.values(accountToValues(account));
		sqliteTemplate.update(q2);
	}

}
