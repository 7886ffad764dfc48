/*
 * Stores and reads contact records in table t_tm_tmcontactrecord. One private converter turns a
 * bean into column values for both single and batch writes. A nested row mapper fills a bean from
 * the cursor's current row when reading. Writes use replace, so a row that clashes with a unique
 * key in the table is overwritten rather than rejected.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.TmContactRecordDao;

import java.util.ArrayList;
import java.util.List;

public class TmContactRecordDaoImpl extends BaseDao implements TmContactRecordDao{

	public final static int DEL = 25; 
	public final static int MAX = 125;
	
	@Override
	public void insert(TmContactRecordBean bean) {
		Query query = new Query();
		query.into("t_tm_tmcontactrecord");
		query.values(tmContactRecordBeanToValues(bean));
		
		sqliteTemplate.replace(query);
		
	}

	@Override
	public void delete(TmContactRecordBean bean) {
	}

	/**
	 * Writes the whole list in one transaction on the writable database. If any replace throws,
	 * endTransaction runs without the success mark, so none of the rows are kept and the exception
	 * is only logged. Records with a null or empty phone number are skipped, e.g. a list of three
	 * with one blank number writes two rows.
	 */
	@Override
	public void insertList(List<TmContactRecordBean> list) {
		if(list != null){
			try {
				SQLiteDatabase db = sqliteTemplate.getDb(true);
				db.beginTransaction();
				try {

				int len = list.size();

				for (int i = 0; i < len; i++) {
					TmContactRecordBean recordBean = list.get(i);
					if(recordBean.phoneNumber != null && !recordBean.phoneNumber.equals("")){
						db.replace("t_tm_tmcontactrecord", null, tmContactRecordBeanToValues(recordBean));
					}
				}

				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<TmContactRecordBean> searchAll() {
		Query query = new Query();
		query.from("t_tm_tmcontactrecord", null).orderBy("system_time DESC");

		// Rows come back with the largest system_time first.
		List<TmContactRecordBean> lst_bean = sqliteTemplate.queryForList(query, new TmContactRecordBeanMapper());
		// A null result becomes an empty list, so callers can iterate without a null check.
		if(lst_bean == null){
			lst_bean = new ArrayList<TmContactRecordBean>();
		}

		return lst_bean;
	}

	private ContentValues tmContactRecordBeanToValues(TmContactRecordBean recordBean){
		ContentValues v = new ContentValues();
		
		v.put("name", recordBean.name);
		v.put("phone_number", recordBean.phoneNumber);
		v.put("source_type", recordBean.source);
		v.put("remark", recordBean.remark);
		v.put("state_success_intm", recordBean.state);
		v.put("system_time", recordBean.sysTime);
		v.put("time_create_tm", recordBean.createTime);
		v.put("tm_title", recordBean.title);
		return v;
	}
	
	private static final class TmContactRecordBeanMapper implements RowMapper<TmContactRecordBean> {

		@Override
		public TmContactRecordBean mapRow(Cursor cursor, int rowNum) {

			TmContactRecordBean record = new TmContactRecordBean();

			// On a null or empty cursor the mapper still returns a bean, left with default field
			// values.
			if (null != cursor && cursor.getCount() > 0) {

				record.createTime = cursor.getLong(cursor.getColumnIndex("time_create_tm"));
				record.name = cursor.getString(cursor.getColumnIndex("name"));
				record.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
				record.remark = cursor.getString(cursor.getColumnIndex("remark"));
				record.source = cursor.getInt(cursor.getColumnIndex("source_type"));
				record.state = cursor.getInt(cursor.getColumnIndex("state_success_intm"));
				record.sysTime = cursor.getLong(cursor.getColumnIndex("system_time"));
				record.title = cursor.getString(cursor.getColumnIndex("tm_title"));

			}

			return record;
		}
	}


}
