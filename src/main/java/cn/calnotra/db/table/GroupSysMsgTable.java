/*
 * Defines t_groupsysmsg, one row per group system message keyed by a text id, storing the type,
 * admin and recipient ids, simbanum values and names, the time, an integer result, and the group's
 * groupname, servid, picid and groupid.
 */
package cn.calnotra.db.table;

public class GroupSysMsgTable {

	/**
	 * Of the fourteen columns, only result is integer, so the text time and id columns sort and
	 * compare as strings; for example, "9" sorts after "10".
	 */
	public static final String CREATE_TABLE = "create table "+GroupSysMsgTable.TABLE_NAME+" ("+
			GroupSysMsgTable.FIELD_ID+" text primary key ,"+
			GroupSysMsgTable.FIELD_TYPE+" text  ,"+// action
			GroupSysMsgTable.FIELD_ADMINID+" text  ,"+//admin.adminId
			GroupSysMsgTable.FIELD_ADMINSIMBANUM+" text , "+// adminPin
			GroupSysMsgTable.FIELD_ADMINNAME+" text, "+// adminName
			GroupSysMsgTable.FIELD_RECEIVEID+" text, "+// recipientId
			GroupSysMsgTable.FIELD_RECEIVESIMBANUM+" text, "+// recipientPin
			GroupSysMsgTable.FIELD_RECEIVENAME+" text, "+// recipientName
			GroupSysMsgTable.FIELD_TIME+" text, "+// dateTime
			GroupSysMsgTable.FIELD_RESULT+" integer, "+// result
			GroupSysMsgTable.FIELD_GROUPNAME+" text, "+// groupname
			GroupSysMsgTable.FIELD_SERVID+" text, "+// servid
			GroupSysMsgTable.FIELD_PICID+" text, "+// picid
			GroupSysMsgTable.FIELD_GROUPID+" text )";// gid

	// table name
	public static final String TABLE_NAME = "t_groupsysmsg";

	// fields
	public static final String FIELD_ID = "id";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_ADMINID = "adminid";
	public static final String FIELD_ADMINSIMBANUM = "adminsimbanum";
	public static final String FIELD_ADMINNAME = "adminname";
	public static final String FIELD_RECEIVEID = "receiveid";
	public static final String FIELD_RECEIVESIMBANUM = "receivesimbanum";
	public static final String FIELD_RECEIVENAME = "receivename";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_RESULT = "result";
	public static final String FIELD_GROUPNAME = "groupname";
	public static final String FIELD_SERVID = "servid";
	public static final String FIELD_PICID = "picid";
	/**
	 * This column is named groupid, while GroupTable and GroupRelationTable call their group
	 * column gid, so a join must name both columns explicitly.
	 */
	public static final String FIELD_GROUPID = "groupid";

	
}
