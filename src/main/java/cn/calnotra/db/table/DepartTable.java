/*
 * Defines t_depart, one row per text id with parent_id and name columns; TABLE_COLUMNS reads them
 * back as id, name, parent_id, which differs from the CREATE_TABLE order.
 */
package cn.calnotra.db.table;

public class DepartTable {

	public static final String CREATE_TABLE = "create table "+DepartTable.TABLE_NAME+" ("+
			DepartTable.FIELD_DEPARTID+" text primary key ,"+
			DepartTable.FIELD_PARENTID+" text ,"+
			DepartTable.FIELD_NAME+" text )";

	public static final String TABLE_NAME = "t_depart";

	public static final String FIELD_DEPARTID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PARENTID = "parent_id";
	
	public static final String[] TABLE_COLUMNS = new String[] {FIELD_DEPARTID,FIELD_NAME,FIELD_PARENTID};
	
}
