/*
 * Keeps the call history in the call_record table and reads it back newest first. Lookups by
 * number, by several numbers or by call type go through Query and the inherited SqliteTemplate;
 * searchAll also prunes the table when it has grown past MAX rows. Only some of the columns
 * written by callRecordBeanToValues are read back by CallRecordBeanMapper, so fields such as face,
 * remark or title come back unset from the queries here.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.CallRecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 通话记录操作
 */
public class CallRecordDaoImpl extends BaseDao implements CallRecordDao{

    /**
     * Row count that searchAll must exceed before it prunes the table.
     */
    public static final int MAX=125;
    /**
     * Number of oldest records searchAll deletes in one prune.
     */
    public static final int DEL=25;
	
	@Override
	public void inserts(List<CallRecordBean> bens) {
		
	}
	@Override
	public void insert(CallRecordBean callRecordBean){
		Query query = new Query();
		query.into("call_record").values(callRecordBeanToValues(callRecordBean));
		sqliteTemplate.insert(query);
	}
	private ContentValues callRecordBeanToValues(CallRecordBean callRecordBean){
		ContentValues v = new ContentValues();
		v.put("call_chanel", callRecordBean.call_chanel);
		v.put("call_state", callRecordBean.call_state);
		v.put("call_time", callRecordBean.call_time);
		v.put("call_type", callRecordBean.call_type);
		v.put("date", callRecordBean.date);
		v.put("face", callRecordBean.face);
		v.put("nickname", callRecordBean.nickname);
		v.put("number_addr", callRecordBean.number_addr);
		v.put("number_type", callRecordBean.number_type);
		v.put("phone_number", callRecordBean.phone_number);
		v.put("remark", callRecordBean.remark);
		v.put("time", callRecordBean.time);
		v.put("title", callRecordBean.title);
		v.put("user_id", callRecordBean.user_id);
		v.put("system_time", callRecordBean.system_time);
		return v;
	}

	@Override
	public List<CallRecordBean> searchByNumber(String phone_number) {
		Query query = new Query();
		query.from("call_record", null).where("phone_number=?", phone_number).orderBy("id DESC");
		return sqliteTemplate.queryForList(query, new CallRecordBeanMapper());
	}

	@Override
	public List<CallRecordBean> searchByNumbers(List<String> phone_number) {
		Query query = new Query();
		query.from("call_record", null).where(getNumbers(phone_number)).orderBy("id DESC");
		return sqliteTemplate.queryForList(query, new CallRecordBeanMapper());
	}
	/**
	 * Builds a chain of OR conditions, for example the list "10086", "10010" gives
	 * phone_number='10086' or phone_number='10010'; an empty list builds no condition text at all.
	 */
	private String getNumbers(List<String> phone_number){
		String s="";
		for (int i=0; i<phone_number.size(); i++) {
			// quotes are doubled so a number cannot break out of the SQL literal
			String number = String.valueOf(phone_number.get(i)).replace("'", "''");
			if (i==0) {
				s+="phone_number"+"='"+number+"'";
			}else {
				s+=" or "+"phone_number"+"='"+number+"'";
			}
		}
		return s;
	}
	@Override
	public List<CallRecordBean> searchByCallType(String call_type) {
		Query query = new Query();
		query.from("call_record", null).where("call_type=?", call_type).orderBy("id DESC");
		return sqliteTemplate.queryForList(query, new CallRecordBeanMapper());
	}

	@Override
	public List<CallRecordBean> searchAll() {
		Query query = new Query();
		// Sorting by system_time descending leaves the oldest records at the end of the list,
		// which is where pruning removes them from.
		query.from("call_record", null).orderBy("system_time DESC");
		List<CallRecordBean> lst_bean=sqliteTemplate.queryForList(query, new CallRecordBeanMapper());
		if (lst_bean==null) {
			lst_bean=new ArrayList<CallRecordBean>();
		}else if (lst_bean.size()>MAX) {
			SQLiteDatabase db = SimbaDatabase.getDb(true);
			if (db != null) {
				db.beginTransaction();
				try {
				for (int i = 0; i < DEL; i++) {
					String s = "delete from call_record where id=" + lst_bean.get(lst_bean.size() - 1).id;
					SimbaDatabase.getDb(true).execSQL(s);
					lst_bean.remove(lst_bean.size()-1);
				}
				// All deletes commit together; an exception before this point makes endTransaction
				// roll every one of them back.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}else {
				// When no writable database is available an empty list is returned instead of the
				// unpruned rows.
				return new ArrayList<CallRecordBean>();
			}
		}
		
		
		return lst_bean;
	}

	@Override
	public boolean delete() {
		Query query = new Query();
		query.from("call_record", null);
		// Each delete method hands back the boolean result of the template's delete unchanged.
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteById(String id) {
		Query query = new Query();
		query.from("call_record", null).where("id=?", id);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteByNumber(String number) {
		Query query = new Query();
		query.from("call_record", null).where("phone_number=?", number);
		return sqliteTemplate.delete(query);
	}
	private static final class CallRecordBeanMapper implements RowMapper<CallRecordBean>{
		@Override
		public CallRecordBean mapRow(Cursor cursor, int rowNum) {
			CallRecordBean record = new CallRecordBean();
			// An empty or null cursor yields a bean with default values rather than null.
			if(null != cursor && cursor.getCount() > 0){
				record.call_type=cursor.getString(cursor.getColumnIndex("call_type"));
				record.nickname=cursor.getString(cursor.getColumnIndex("nickname"));
				record.phone_number=cursor.getString(cursor.getColumnIndex("phone_number"));
				record.id=cursor.getInt(cursor.getColumnIndex("id"));
				record.system_time=cursor.getLong(cursor.getColumnIndex("system_time"));
				record.date=cursor.getString(cursor.getColumnIndex("date"));
				record.time=cursor.getString(cursor.getColumnIndex("time"));
				record.call_time=cursor.getLong(cursor.getColumnIndex("call_time"));
			}
			return record;
		}
		
	}

}
