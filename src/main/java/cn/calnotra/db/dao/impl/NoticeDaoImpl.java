/*
 * Persists notices in t_notice and reads them back newest first by publishTime. Writes go through
 * noticeBeanToValues and replace, either one at a time or as a batch sharing one transaction.
 * Reads use NoticeBeanMapper, whose column names must match those written, including accNbr stored
 * as sendSimbaid and sendUserName stored as userName.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.NoticeDao;

import java.util.ArrayList;
import java.util.List;

public class NoticeDaoImpl extends BaseDao implements NoticeDao {

	/**
	 * 插入一条数据
	 */
	@Override
	public void insert(NoticeBean noticebean) {
		Query q = new Query();
		q.into("t_notice").values(noticeBeanToValues(noticebean));
		sqliteTemplate.replace(q);
	}
	
	/**
	 * 插入多条通知数据
	 */
	public void inserts(ArrayList<NoticeBean> list)
	{
		if(list == null)
		{
			return;
		}
		
		// 开启事务
		try
		{
			// The batch uses the template's writable database directly so all rows share one
			// transaction. An exception before setTransactionSuccessful makes endTransaction roll
			// the whole batch back.
			SQLiteDatabase database = sqliteTemplate.getDb(true);
			database.beginTransaction();
			try
			{
			int len = list.size();
			for(int i=0;i<len;i++)
			{
			    NoticeBean bean = list.get(i);
			    // Beans whose noticeId is 0 are skipped, so a list with ids 5, 0 and 8 writes only
			    // 5 and 8.
			    if(bean.noticeId == 0)
			    {
			        continue;
			    }
				database.replace("t_notice", null, noticeBeanToValues(bean));
			}
			
			database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}
		}
		catch(Exception e)
		{
			// Errors are only printed, and the caller gets no sign that the batch was rolled back.
			e.printStackTrace();
		}
		
	}

	/**
	 * 获取最新的一条通知信息
	 */
	@Override
	public NoticeBean searchByLastTime() {
		Query q = new Query();
		// LIMIT 0,1 means offset 0 and one row, so after sorting by publishTime descending only
		// the newest notice is mapped.
		q.from("t_notice",null).orderBy("publishTime DESC").limit(String.format(" %s,%s ",0,1));
		return sqliteTemplate.queryForObject(q, new NoticeBeanMapper());
	}

	/**
	 * 获取所有的通知信息
	 */
	@Override
	public List<NoticeBean> search() {
	    Query q = new Query();
	    q.from("t_notice",null).orderBy("publishTime DESC");
		// Unlike searchByLastTime, no limit is set, so every stored notice is returned, newest
		// first.
		return sqliteTemplate.queryForList(q,new NoticeBeanMapper());
	}

	/**
	 * 删除, 通过id
	 */
	@Override
	public boolean delete(int noticeId) {
		Query q = new Query();
		q.from("t_notice",null).where("noticeId=?", noticeId);
		return sqliteTemplate.delete(q);
	}

	/**
	 * 全部删除
	 */
	@Override
	public boolean delete() {
		Query q = new Query();
		q.from("t_notice",null);
		// There is no where clause, so every notice is removed.
		return sqliteTemplate.delete(q);
	}
	
	/**
	 * 通过NoticeId
	 * @param noticeId
	 * @return 
	 */
	public NoticeBean searchNotice(int noticeId){
		Query q = new Query();
		q.from("t_notice",null).where("noticeId=?", noticeId);
		return sqliteTemplate.queryForObject(q, new NoticeBeanMapper());
	}
	
	
	private static final class NoticeBeanMapper implements RowMapper<NoticeBean>
	{

		@Override
		public NoticeBean mapRow(Cursor rs, int rowNum) {
			NoticeBean bean = new NoticeBean();
			// A null or empty cursor gives a bean with default fields instead of null.
			if(rs != null && rs.getCount()>0)
			{
				bean.canReply = rs.getInt(rs.getColumnIndex("canReply"));
				bean.content = rs.getString(rs.getColumnIndex("content"));
				bean.isRead = rs.getInt(rs.getColumnIndex("isRead"));
				bean.isReply = rs.getInt(rs.getColumnIndex("isReply"));
				bean.noticeId = rs.getInt(rs.getColumnIndex("noticeId"));
				bean.isAttachment = rs.getInt(rs.getColumnIndex("isattachment"));
                bean.noticeType = rs.getInt(rs.getColumnIndex("noticeType"));
                bean.publishTime = rs.getLong(rs.getColumnIndex("publishTime"));
                bean.recipient = rs.getString(rs.getColumnIndex("recipient"));
                bean.accNbr = rs.getString(rs.getColumnIndex("sendSimbaid"));
                bean.title = rs.getString(rs.getColumnIndex("title"));
                bean.sendUserName = rs.getString(rs.getColumnIndex("userName"));
			}
			return bean;
		}
		
	}
	
	private ContentValues noticeBeanToValues(NoticeBean bean)
	{

		ContentValues cv = new ContentValues();
		cv.put("canReply", bean.canReply);
		cv.put("content",bean.content);
		cv.put("isRead", bean.isRead);
		cv.put("isReply", bean.isReply);
		cv.put("noticeId", bean.noticeId);
		cv.put("noticeType", bean.noticeType);
		cv.put("publishTime", bean.publishTime);
		cv.put("recipient",bean.recipient);
		cv.put("sendSimbaid", bean.accNbr);
		cv.put("title", bean.title);
		cv.put("userName", bean.sendUserName);
		cv.put("isattachment", bean.isAttachment);
		return cv;
	}

}
