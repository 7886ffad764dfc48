/*
 * Defines t_friendsysmsg, one row per friend system message keyed by a text id, recording the
 * type, sender and receiver ids, simbanum values and names, the time, an integer result and
 * authcontent.
 */
package cn.calnotra.db.table;

public class FriendSysMsgTable {

	/**
	 * Only result is declared integer; id, time and the sender and receiver ids are text, so
	 * sorting by time compares strings, and a repeat insert of the same id fails under the default
	 * conflict rule.
	 */
	public static final String CREATE_TABLE = "create table "+FriendSysMsgTable.TABLE_NAME+" ("+
			FriendSysMsgTable.FIELD_ID+" text primary key ,"+
			FriendSysMsgTable.FIELD_TYPE+" text  ,"+// action
			FriendSysMsgTable.FIELD_SENDERID+" text  ,"+//senderid
			FriendSysMsgTable.FIELD_SENDERSIMBANUM+" text , "+// sendersimbanum
			FriendSysMsgTable.FIELD_SENDERNAME+" text, "+// sendername
			FriendSysMsgTable.FIELD_RECEIVEID+" text, "+// receiverid
			FriendSysMsgTable.FIELD_RECEIVESIMBANUM+" text, "+// receiversimbanum
			FriendSysMsgTable.FIELD_RECEIVENAME+" text, "+// receivername
			FriendSysMsgTable.FIELD_TIME+" text, "+// datetime
			FriendSysMsgTable.FIELD_RESULT+" integer, "+// result
			FriendSysMsgTable.FIELD_AUTHCONTENT+" text )";// extinfo

	// table name
	public static final String TABLE_NAME = "t_friendsysmsg";

	// fields
	public static final String FIELD_ID = "id";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_SENDERID = "senderid";
	public static final String FIELD_SENDERSIMBANUM = "sendersimbanum";
	public static final String FIELD_SENDERNAME = "sendername";
	public static final String FIELD_RECEIVEID = "receiveid";
	public static final String FIELD_RECEIVESIMBANUM = "receivesimbanum";
	public static final String FIELD_RECEIVENAME = "receivename";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_RESULT = "result";
	public static final String FIELD_AUTHCONTENT = "authcontent";
	
}
