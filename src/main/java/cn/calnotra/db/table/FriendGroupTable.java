/*
 * Defines t_friendgroup, mapping an integer fgid to a groupname; because fgid is declared integer
 * primary key, SQLite treats it as the rowid alias.
 */
package cn.calnotra.db.table;

public class FriendGroupTable {

	public static final String CREATE_TABLE = "create table "+FriendGroupTable.TABLE_NAME+" ("+
			FriendGroupTable.FIELD_FGID+" integer primary key  ,"+
			FriendGroupTable.FIELD_GROUPNAME+" text )";

	public static final String TABLE_NAME = "t_friendgroup";

	public static final String FIELD_FGID = "fgid";
	public static final String FIELD_GROUPNAME = "groupname";
	
	public static final String[] TABLE_COLUMNS = new String[] {FIELD_FGID,FIELD_GROUPNAME};
	
}
