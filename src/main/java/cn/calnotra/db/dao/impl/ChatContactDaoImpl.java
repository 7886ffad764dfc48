/*
 * Keeps the recent-chat list in t_contactrecord and lists it with pinned entries first. Writes
 * convert a ChatContactBean through contactToValues and reads map rows back through
 * ChatContactMapper over the same six columns. Listing queries sort by settop and then time, both
 * descending, and cap how many rows come back.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.ChatContactDao;

import java.util.List;

/**
 * Description:	最近聊天表及其操作
 */
public class ChatContactDaoImpl extends BaseDao implements ChatContactDao {

	@Override
	public void insert(ChatContactBean contact) {
		Query query = new Query();
		query.into("t_contactrecord");
		query.values(contactToValues(contact));
		// replace is used so that a contact row clashing with an existing one under the table's
		// unique constraints overwrites it instead of failing.
		sqliteTemplate.replace(query);
	}

	@Override
	public List<ChatContactBean> searchContact() {
		Query query = new Query();
		// Contacts with a larger settop come first, and rows with equal settop are ordered newest
		// time first; no more than 50 rows are returned.
		query.from("t_contactrecord")
		.orderBy("settop" + " DESC , " + "time" + " DESC ")
		.limit(50);
		return sqliteTemplate.queryForList(query, new ChatContactMapper());
	}

	@Override
	public void deleteAllContact() {
		Query query = new Query();
		query.from("t_contactrecord");
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteContact(ChatContactBean contact) {
		Query query = new Query();
		query.from("t_contactrecord").where("sessionid" + "=?", contact.getSessionId());
		// The where calls give the delete conditions on session id, type and ccuserid, aiming it
		// at one contact's entry rather than the whole session.
		query.where("type" + "=?", contact.type);
		query.where("ccuserid" + "=?", contact.ccuserid);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteContact(int sessionid, int ccuserid, int contacttype) {
		Query query = new Query();
		query.from("t_contactrecord").where("sessionid" + "=?", sessionid);
		query.where("type" + "=?", contacttype);
		query.where("ccuserid" + "=?", ccuserid);
		sqliteTemplate.delete(query);
	}
	
	private ContentValues contactToValues(ChatContactBean contact) {
		ContentValues v = new ContentValues();
		v.put("sessionid", contact.getSessionId());
		v.put("type", contact.type);
		if(contact.time == 0){
			//当时间为0的时候，系统自动初始化为当前时间
			v.put("time", System.currentTimeMillis());
		}else{
			v.put("time", contact.time);
		}

		v.put("name", contact.getContactName());
		v.put("ccuserid", contact.ccuserid);
		// settop holds a long; getSetTopCount treats any value above zero as pinned.
		v.put("settop", contact.setTop);
		return v;
	}
	
	private static final class ChatContactMapper implements RowMapper<ChatContactBean>{
		@Override
		public ChatContactBean mapRow(Cursor cursor, int rowNum) {
			ChatContactBean contact = new ChatContactBean();
			if(null != cursor && cursor.getCount() > 0){
				contact.sessionId = cursor.getInt(cursor.getColumnIndex("sessionid"));
				contact.type = cursor.getInt(cursor.getColumnIndex("type"));
				contact.contactName = cursor.getString(cursor.getColumnIndex("name"));
				contact.ccuserid = cursor.getInt(cursor.getColumnIndex("ccuserid"));
				contact.setTop = cursor.getLong(cursor.getColumnIndex("settop"));
				contact.time = cursor.getLong(cursor.getColumnIndex("time"));
			}
			return contact;
		}
		
	}
	@Override
	public List<ChatContactBean> searchContactByContactType(int contactType){
		Query query = new Query();
		query.from("t_contactrecord").where("type" + "=?", contactType)
		.orderBy("settop" + " DESC , " + "time" + " DESC ")
		.limit(30);
		return sqliteTemplate.queryForList(query, new ChatContactMapper());
		
	}

	
	@Override
	public int getSetTopCount() {
		Query query = new Query();
		// Only count(*) is selected, so queryForInt reads the number of pinned rows from the
		// single result column.
		query.from("t_contactrecord", new String[] { "count(*)" });
		query.where("settop"+">0");
		return sqliteTemplate.queryForInt(query);
	}
	
}
