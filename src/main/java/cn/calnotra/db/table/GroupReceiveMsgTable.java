/*
 * Defines t_groupreceivemsg, holding one receive value per group keyed by the text gid;
 * TABLE_COLUMNS is the projection that reads gid and then receive.
 */
package cn.calnotra.db.table;

public class GroupReceiveMsgTable {
	
	public static final String CREATE_TABLE = "create table "+GroupReceiveMsgTable.TABLE_NAME+" ("+
			GroupReceiveMsgTable.FIELD_GROUPID+" text primary key ,"+
			GroupReceiveMsgTable.FIELD_RECEIVE+" text )";

	public static final String TABLE_NAME = "t_groupreceivemsg";

	public static final String FIELD_GROUPID = "gid";
	public static final String FIELD_RECEIVE = "receive";

	public static final String[] TABLE_COLUMNS = new String[]{
		FIELD_GROUPID,
		FIELD_RECEIVE
	};
}
