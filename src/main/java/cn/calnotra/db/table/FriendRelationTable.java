/*
 * Defines t_friendrelation, assigning each userid one fgid; userid is the integer primary key, so
 * a user can hold only one row.
 */
package cn.calnotra.db.table;

public class FriendRelationTable {

	public static final String CREATE_TABLE = "create table "+FriendRelationTable.TABLE_NAME+" ("+
			FriendRelationTable.FIELD_USERID+" integer primary key  ,"+
			FriendRelationTable.FIELD_FGID+" integer )";

	public static final String TABLE_NAME = "t_friendrelation";

	public static final String FIELD_USERID = "userid";
	public static final String FIELD_FGID = "fgid";
	
}
