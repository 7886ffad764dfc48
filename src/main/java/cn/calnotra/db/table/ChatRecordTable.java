/*
 * Defines t_chatrecord, one row per chat message keyed by a text id, storing sender, chattype,
 * isshow, msgtype, msgcontent, sessionid, datetime, ccuserid, msgstatus and username.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies the _ID constant, whose value is "_id"; it is declared as a
 * text primary key here, so it is not a rowid alias and ids must be supplied on insert.
 */
public class ChatRecordTable implements BaseColumns {

	public static final String CREATE_TABLE = "create table " + ChatRecordTable.TABLE_NAME + " ("
			+ ChatRecordTable._ID + " text primary key ," + ChatRecordTable.FIELD_SENDUSERID + " integer ,"
			+ ChatRecordTable.FIELD_CONTACTTYPE + " text , "
			+ ChatRecordTable.FIELD_ISSHOW + " text , "
			+ ChatRecordTable.FIELD_MSGTYPE + " integer, "
			+ ChatRecordTable.FIELD_SESSIONID + " integer, "
			+ ChatRecordTable.FIELD_DATETIME + " text, "
			+ ChatRecordTable.FIELD_MSGCONTENT + " text, " 
			+ ChatRecordTable.FIELD_CCUSERID + " integer, "
			+ ChatRecordTable.FIELD_STATUS + " integer, " 
			+ ChatRecordTable.FIELD_USERNAME + " text )";

	public static final String TABLE_NAME = "t_chatrecord";

	public static final String FIELD_SENDUSERID = "senduserid";
	public static final String FIELD_CONTACTTYPE = "chattype";
	public static final String FIELD_ISSHOW = "isshow";

	public static final String FIELD_MSGTYPE = "msgtype";
	public static final String FIELD_MSGCONTENT = "msgcontent";

	public static final String FIELD_DATETIME = "datetime";

	public static final String FIELD_SESSIONID = "sessionid";
	
	public static final String FIELD_CCUSERID = "ccuserid";
	
	//信息发送状态字段
	public static final String FIELD_STATUS = "msgstatus";
	
	public static final String FIELD_USERNAME = "username";
	
}
