/*
 * Keeps rows in t_uace, each a text obj with a text type and keyed by the BaseColumns _ID column
 * "_id", declared integer primary key autoincrement so ids are not reused after deletes.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

/**
 * 统一视图 部门及子部门列表
 */
public class UaceViewDepartmentTable implements BaseColumns {
	
	public static final String CREATE_TABLE = "create table " + UaceViewDepartmentTable.TABLE_NAME + " ("
			+ UaceViewDepartmentTable._ID + " integer primary key autoincrement, "
			+ UaceViewDepartmentTable.FIELD_OBJ + " text ,"
			+ UaceViewDepartmentTable.FIELD_TYPE + "  text )";

	public static final String TABLE_NAME = "t_uace";

	public static final String FIELD_OBJ = "obj";
	public static final String FIELD_TYPE = "type";

}
