/*
 * Keeps call records in t_voipcallrecord, keyed by msgid. voipCallRecordToValues maps a record
 * onto its seven columns; update and delete match on msgid through the template, and deleteAll
 * sends a delete with no filter. insert builds a Query with the same values but calls replace on
 * the Query itself, not on the template. VoipCallRecordMapper maps columns back to fields.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.VoipCallRecord;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SqliteTemplate;
import cn.calnotra.db.dao.VoipCallRecordDao;
import cn.calnotra.db.table.VoipCallRecordTable;

public class VoipCallRecordDaoImpl implements VoipCallRecordDao {
	/**
	 * This class does not extend BaseDao like the other DAOs, so it creates its own template.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public void insert(VoipCallRecord vcr) {
		Query query = new Query();
		query.into("t_voipcallrecord");
		query.values(voipCallRecordToValues(vcr));
		query.replace();
	}

	@Override
	public void update(VoipCallRecord vcr) {
		Query query = new Query();
		query.from("t_voipcallrecord", VoipCallRecordTable.TABLE_COLUMNS);
		query.where("msgid=?", vcr.msgid);
		query.values(voipCallRecordToValues(vcr));
		sqliteTemplate.update(query);
	}

	@Override
	public void delete(String msgId) {
		Query query = new Query();
		query.from("t_voipcallrecord", null);
		query.where("msgid=?", msgId);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteAll() {
		Query query = new Query();
		query.from("t_voipcallrecord", null);
		// No where clause is set, so the delete is not limited to any msgid.
		sqliteTemplate.delete(query);
	}

	
	/**
	 * formSimbaid feeds the fromsimbaid column; endtime and starttime come from the long fields
	 * that the mapper reads back with getLong.
	 */
	private ContentValues voipCallRecordToValues(VoipCallRecord vcr) {
		ContentValues v = new ContentValues();
		
		v.put("endtime", vcr.endTime);
		v.put("fromsimbaid", vcr.formSimbaid);
		v.put("msgid", vcr.msgid);
		v.put("starttime", vcr.startTime);
		v.put("status", vcr.status);
		v.put("time", vcr.time);
		v.put("tosimbaid", vcr.toSimbaId);

		return v;
	}

	/**
	 * Copies the current row into a new record; a null or empty cursor yields a record with
	 * default values.
	 */
	private static final class VoipCallRecordMapper implements RowMapper<VoipCallRecord> {
        public VoipCallRecord mapRow(Cursor cursor, int rowNum) {
        	VoipCallRecord vcr = new VoipCallRecord();
        	if(cursor != null && cursor.getCount() > 0){
        		
        		vcr.endTime 	= cursor.getLong(cursor.getColumnIndex("endtime"));
        		vcr.formSimbaid	= cursor.getInt(cursor.getColumnIndex("fromsimbaid"));
        		vcr.msgid		= cursor.getString(cursor.getColumnIndex("msgid"));
        		vcr.startTime	= cursor.getLong(cursor.getColumnIndex("starttime"));
        		vcr.status		= cursor.getInt(cursor.getColumnIndex("status"));
        		vcr.time		= cursor.getInt(cursor.getColumnIndex("time"));
        		vcr.toSimbaId	= cursor.getInt(cursor.getColumnIndex("tosimbaid"));
        	}
        	
        	return vcr;
        }
    }
	
}
