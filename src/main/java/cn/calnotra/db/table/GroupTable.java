/*
 * Defines t_group, one row per group keyed by integer gid, with text columns for groupname,
 * broadcast, memo, ver, creator, pic, type, tdbs, synopsis, auth_flag and clan_buddy_version.
 */
package cn.calnotra.db.table;

public class GroupTable {

	/**
	 * Because gid is declared integer primary key, SQLite makes it the rowid alias: an insert
	 * without gid gets one assigned, and a non-integer gid is rejected with a datatype mismatch.
	 */
	public static final String CREATE_TABLE = "create table "+GroupTable.TABLE_NAME+" ("+
			GroupTable.FIELD_GID+" integer primary key  ,"+
			GroupTable.FIELD_GROUPNAME+" text  ,"+
			GroupTable.FIELD_BROADCAST+" text  ,"+
			GroupTable.FIELD_MEMO+" text  ,"+
			GroupTable.FIELD_VER+" text  ,"+
			GroupTable.FIELD_CREATOR+" text,"+
			GroupTable.FIELD_PIC+" text  ,"+
			GroupTable.FIELD_TYPE+" text  ,"+
			GroupTable.FIELD_TDBS+" text  ,"+
			GroupTable.FIELD_SYNOPSIS+" text  ,"+
			GroupTable.FIELD_AUTHFLAG+" text  ,"+
			GroupTable.FIELD_BUDDYVERSION+" text  )";

	public static final String TABLE_NAME = "t_group";

	public static final String FIELD_GID = "gid";
	public static final String FIELD_GROUPNAME = "groupname";
	public static final String FIELD_BROADCAST = "broadcast";
	public static final String FIELD_MEMO = "memo";
	public static final String FIELD_VER = "ver";
	public static final String FIELD_CREATOR = "creator";
	public static final String FIELD_PIC = "pic";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_TDBS = "tdbs";
	public static final String FIELD_SYNOPSIS = "synopsis";
	public static final String FIELD_AUTHFLAG = "auth_flag";
	public static final String FIELD_BUDDYVERSION = "clan_buddy_version";

}
