/*
 * Defines t_tm_tmcontactrecord, one row per phone_number with its integer source_type and
 * state_success_intm, name, tm_title, remark and two time columns declared long. CREATE_TABLE is
 * run once, and TABLE_COLUMNS reads all eight columns back.
 */
package cn.calnotra.db.table;

public class TmContactRecordTable {

	/**
	 * phone_number is a text primary key, so a second row for the same number fails unless it is
	 * inserted with a replace strategy; the long columns get NUMERIC affinity in SQLite.
	 */
	public static final String CREATE_TABLE = "create table "+TmContactRecordTable.TABLE_NAME+" ("+
			TmContactRecordTable.FIELD_PHONE_SOURCE_TYPE+" integer  ,"+// 号码类型
			TmContactRecordTable.FIELD_STATE_SUCCESS+" integer  ,"+// 是否成功接入TM平台
			TmContactRecordTable.FIELD_NAME+" text, "+// 昵称
			TmContactRecordTable.FIELD_PHONE_NUM+" text primary key ,"+// 号码
			TmContactRecordTable.FIELD_TIME_CREATE_TM+" long, "+// 通讯录拨号时间戳
			TmContactRecordTable.FIELD_TM_TITLE+" text, "+// 名称
			TmContactRecordTable.FIELD_SYSTEM_TIME+" long, "+// 系统时间
			TmContactRecordTable.FIELD_REMARK+" text )";// 备注

	// table name
	public static final String TABLE_NAME = "t_tm_tmcontactrecord";

	// fields
	public static final String FIELD_PHONE_SOURCE_TYPE = "source_type";
	public static final String FIELD_STATE_SUCCESS = "state_success_intm";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PHONE_NUM = "phone_number";
	public static final String FIELD_TIME_CREATE_TM = "time_create_tm";
	public static final String FIELD_TM_TITLE = "tm_title";
	public static final String FIELD_SYSTEM_TIME = "system_time";
	public static final String FIELD_REMARK = "remark";

	/**
	 * As in CallRecordTable, remark comes before system_time here, so this projection puts remark
	 * at cursor index 6 and system_time at index 7.
	 */
	public static final String[] TABLE_COLUMNS = {
		FIELD_PHONE_SOURCE_TYPE,
		FIELD_STATE_SUCCESS,
		FIELD_NAME,
		FIELD_PHONE_NUM,
		FIELD_TIME_CREATE_TM,
		FIELD_TM_TITLE,
		FIELD_REMARK,
		FIELD_SYSTEM_TIME,
	};
	
	
}
