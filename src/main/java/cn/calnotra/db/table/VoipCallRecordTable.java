/*
 * Defines t_voipcallrecord, one row per call keyed by the text msgid, with integer starttime,
 * endtime, time, status, fromsimbaid and tosimbaid columns.
 */
package cn.calnotra.db.table;

public class VoipCallRecordTable {
	
	public static final String CREATE_TABLE = "create table "+VoipCallRecordTable.TABLE_NAME+" ("+
			VoipCallRecordTable.FIELD_STARTTIME+" integer ,"+
			VoipCallRecordTable.FIELD_STATUS+" integer ,"+
			VoipCallRecordTable.FIELD_ENDTIME+" integer ,"+
			VoipCallRecordTable.FIELD_FROMSIMBAID+" integer ,"+
			VoipCallRecordTable.FIELD_TOSIMBAID+" integer ,"+
			VoipCallRecordTable.FIELD_TIME+" integer ,"+
			VoipCallRecordTable.FIELD_MSGID+"  text primary key )";

	public static final String TABLE_NAME = "t_voipcallrecord";

	public static final String FIELD_STARTTIME = "starttime";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_ENDTIME = "endtime";
	public static final String FIELD_FROMSIMBAID = "fromsimbaid";
	public static final String FIELD_TOSIMBAID = "tosimbaid";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_MSGID = "msgid";
	
	/**
	 * The projection starts with msgid, the last column in CREATE_TABLE, so cursor index 0 is
	 * msgid and index 6 is tosimbaid.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {FIELD_MSGID,FIELD_STATUS,FIELD_STARTTIME,FIELD_ENDTIME,FIELD_TIME,FIELD_FROMSIMBAID,FIELD_TOSIMBAID};
}
