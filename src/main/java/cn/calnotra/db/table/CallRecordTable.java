/*
 * Describes the call_record table, one row per call with an autoincrement integer id and text
 * columns for type, state, channel, number details, nickname, face, date, time, title and remark,
 * plus call_time and system_time declared long. CREATE_TABLE is the DDL to run once, and
 * TABLE_COLUMNS is the projection for reading every column back.
 */
package cn.calnotra.db.table;

public class CallRecordTable {

	/**
	 * In SQLite, integer primary key autoincrement makes id the rowid alias and never reuses a
	 * deleted id; the declared type long matches none of SQLite's affinity keywords, so call_time
	 * and system_time get NUMERIC affinity.
	 */
	public static final String CREATE_TABLE = "create table "+CallRecordTable.TABLE_NAME+" ("+
			CallRecordTable.FIELD_ID+" integer primary key autoincrement ,"+
			CallRecordTable.FIELD_CALL_TYPE+" text  ,"+// 通话类型，如呼入、呼出、未接等
			CallRecordTable.FIELD_CALL_STATE+" text  ,"+// 通话状态
			CallRecordTable.FIELD_CALL_CHANEL+" text , "+// 通话渠道
			CallRecordTable.FIELD_NUMBER_TYPE+" text, "+// 号码类型
			CallRecordTable.FIELD_USERID+" text, "+// 用户ID
			CallRecordTable.FIELD_NICKNAME+" text, "+// 昵称
			CallRecordTable.FIELD_PHONE_NUM+" text, "+// 号码
			CallRecordTable.FIELD_NUM_ADDRESS+" text, "+// 号码地址
			CallRecordTable.FIELD_FACE+" text, "+// 头像
			CallRecordTable.FIELD_DATE+" text, "+// 日期
			CallRecordTable.FIELD_TIME+" text, "+// 时间点
			CallRecordTable.FIELD_CALL_TIME+" long, "+// 通话时长
			CallRecordTable.FIELD_TITLE+" text, "+// 名称
			CallRecordTable.FIELD_SYSTEM_TIME+" long, "+// 系统时间
			CallRecordTable.FIELD_REMARK+" text )";// 备注

	// table name
	public static final String TABLE_NAME = "call_record";

	// fields
	public static final String FIELD_ID = "id";
	public static final String FIELD_CALL_TYPE = "call_type";
	public static final String FIELD_CALL_STATE = "call_state";
	public static final String FIELD_CALL_CHANEL = "call_chanel";
	public static final String FIELD_NUMBER_TYPE = "number_type";
	public static final String FIELD_USERID = "user_id";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_PHONE_NUM = "phone_number";
	public static final String FIELD_NUM_ADDRESS = "number_addr";
	public static final String FIELD_FACE = "face";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_CALL_TIME = "call_time";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_SYSTEM_TIME = "system_time";
	public static final String FIELD_REMARK = "remark";

	/**
	 * Here remark comes before system_time, the reverse of the CREATE_TABLE order, so with this
	 * projection remark is cursor index 14 and system_time index 15; the trailing comma is legal
	 * Java.
	 */
	public static final String[] TABLE_COLUMNS = {
		FIELD_ID,
		FIELD_CALL_TYPE,
		FIELD_CALL_STATE,
		FIELD_CALL_CHANEL,
		FIELD_NUMBER_TYPE,
		FIELD_USERID,
		FIELD_NICKNAME,
		FIELD_PHONE_NUM,
		FIELD_NUM_ADDRESS,
		FIELD_FACE,
		FIELD_DATE,
		FIELD_TIME,
		FIELD_CALL_TIME,
		FIELD_TITLE,
		FIELD_REMARK,
		FIELD_SYSTEM_TIME,
	};
	
	
}
