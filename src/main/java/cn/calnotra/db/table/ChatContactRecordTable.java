/*
 * Defines t_contactrecord, listing chat contacts with a name, a text time and an integer settop
 * value, one row per combination of sessionid, type and ccuserid.
 */
package cn.calnotra.db.table;

public class ChatContactRecordTable {

	/**
	 * The composite primary key makes a row unique only on sessionid, type and ccuserid together;
	 * inserting the same triple twice fails unless a conflict strategy such as replace is used.
	 */
	public static final String CREATE_TABLE = "create table "+ChatContactRecordTable.TABLE_NAME+" ("+
			ChatContactRecordTable.FIELD_SESSIONID+" integer  ,"+
			ChatContactRecordTable.FIELD_TYPE+" integer  ,"+
			ChatContactRecordTable.FIELD_NAME+" text  ,"+
			ChatContactRecordTable.FIELD_TIME+" text ,"+
			ChatContactRecordTable.FIELD_CCUSERID+" integer ,"+
			ChatContactRecordTable.FIELD_SETTOP+" integer , "+
			"constraint pk_t3 primary key ("+ChatContactRecordTable.FIELD_SESSIONID+","+ChatContactRecordTable.FIELD_TYPE+","+ChatContactRecordTable.FIELD_CCUSERID+"))";

	public static final String TABLE_NAME = "t_contactrecord";

	public static final String FIELD_SESSIONID = "sessionid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_CCUSERID = "ccuserid";
	public static final String FIELD_SETTOP = "settop";
	
}
