/*
 * Persists notice attachments in t_attachment and reads them back by notice id. Single saves,
 * lookups and deletes go through Query and the inherited SqliteTemplate, while inserts writes a
 * whole batch directly on the writable SimbaDatabase inside one transaction. attachmentToValues
 * and AttachmentBeanMapper use the same five columns, so a saved bean reads back with the same
 * fields.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.AttachmentBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.AttachmentDao;

import java.util.List;

/**
 * Description:	附件表及其操作
 */
public class AttachmentDaoImpl extends BaseDao implements AttachmentDao {

	@Override
	public void save(AttachmentBean attachment) {
		Query query = new Query();
		query.into("t_attachment");
		query.values(attachmentToValues(attachment));
		// replace is used so that a row clashing with an existing one under the table's unique
		// constraints is overwritten instead of failing.
		query.replace();
	}

	@Override
	public void inserts(List<AttachmentBean> bens) {
		try {
			if (bens == null) {
				return;
			}
			// If no writable database is available the batch is skipped without any error reaching
			// the caller.
			SQLiteDatabase db = SimbaDatabase.getDb(true);
			if (db != null) {
				db.beginTransaction();
				// If any replace throws, setTransactionSuccessful is never reached and
				// endTransaction in the finally block rolls the whole batch back; the exception is
				// then caught and printed below, so the caller sees no failure.
				try {
				int size = bens.size();
				for(int i=0; i<size; i++){
					AttachmentBean bean = bens.get(i);
					// Null entries are skipped so one missing bean does not abort the rest of the
					// batch.
					if(bean!=null){
						db.replace("t_attachment", null, attachmentToValues(bean));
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

	@Override
	public List<AttachmentBean> searchByNoticeid(int noticeid) {
		Query query = new Query();
		query.from("t_attachment", null).where("noticeid=?", noticeid);
		return sqliteTemplate.queryForList(query, new AttachmentBeanMapper());
	}
	
	private static final class AttachmentBeanMapper implements RowMapper<AttachmentBean>{

		@Override
		public AttachmentBean mapRow(Cursor cursor, int rowNum) {
			AttachmentBean attachmentBean = new AttachmentBean();
			// An empty or null cursor produces a bean with default values instead of null.
			if(null != cursor && cursor.getCount() > 0){
				attachmentBean.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
				attachmentBean.attachmentId = cursor.getInt(cursor.getColumnIndex("attachmentId"));
				attachmentBean.name = cursor.getString(cursor.getColumnIndex("name"));
				attachmentBean.noticeid = cursor.getInt(cursor.getColumnIndex("noticeid"));
				attachmentBean.url = cursor.getString(cursor.getColumnIndex("url"));
			}
			return attachmentBean;
		}
		
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_attachment", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteByNoticeid(int noticeid) {
		Query query = new Query();
		query.from("t_attachment", null).where("noticeid=?", noticeid);
		sqliteTemplate.delete(query);
	}
	
	private ContentValues attachmentToValues(AttachmentBean attachment){
		ContentValues v = new ContentValues();
		v.put("fileSize", attachment.fileSize);
		v.put("attachmentId", attachment.attachmentId);
		v.put("name", attachment.name);
		v.put("noticeid", attachment.noticeid);
		v.put("url", attachment.url);
		return v;
	}

}
