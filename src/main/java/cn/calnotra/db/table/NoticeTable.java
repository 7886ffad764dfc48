/*
 * Defines t_notice, one row per notice keyed by the text noticeId, holding userName, sendSimbaid,
 * title, publishTime, content and the integer columns isRead, isReply, noticeType, isattachment,
 * canReply and recipient.
 */
package cn.calnotra.db.table;

public class NoticeTable {

	/**
	 * No column has a default, so an integer column left out of an insert, such as isRead, holds
	 * NULL rather than 0; publishTime is text and orders as a string.
	 */
	public static final String CREATE_TABLE = "create table "+NoticeTable.TABLE_NAME+" ("
			+NoticeTable.FIELD_NOTICEID+" text primary key ,"
			+NoticeTable.FIELD_USERNAME+" text ,"
			+NoticeTable.FIELD_SENDSIMBAID+" integer ,"
			+NoticeTable.FIELD_TITLE+" text ,"
			+NoticeTable.FIELD_PUBLISHTIME+" text ,"
			+NoticeTable.FIELD_ISREAD+" integer ,"
			+NoticeTable.FIELD_ISREPLY+" integer ,"
			+NoticeTable.FIELD_NOTICETYPE+" integer ,"
			+NoticeTable.FIELD_ISATTACHMENT+" integer ,"
			+NoticeTable.FIELD_CONTENT+" text ,"
			+NoticeTable.FIELD_CANREPLY+" integer ,"
			+NoticeTable.FIELD_RECIPIENT+" integer )";

	public static final String TABLE_NAME = "t_notice";

	//通知ID
	public static final String FIELD_NOTICEID = "noticeId";
	public static final String FIELD_USERNAME = "userName";
	public static final String FIELD_SENDSIMBAID = "sendSimbaid";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_PUBLISHTIME = "publishTime";
	public static final String FIELD_ISREAD = "isRead";
	public static final String FIELD_ISREPLY = "isReply";
	public static final String FIELD_NOTICETYPE = "noticeType";
	public static final String FIELD_ISATTACHMENT = "isattachment";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_CANREPLY = "canReply";
	public static final String FIELD_RECIPIENT = "recipient";
	
}
