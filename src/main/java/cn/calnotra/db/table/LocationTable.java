/*
 * Defines t_location, storing an integer longitude and latitude for each text id
 * (FIELD_MESSAGEID), the primary key, so each id holds one position.
 */
package cn.calnotra.db.table;

public class LocationTable {

	public static final String CREATE_TABLE = "create table "+LocationTable.TABLE_NAME+" ("+
			LocationTable.FIELD_MESSAGEID+"  text primary key  ,"+
			LocationTable.FIELD_LONGITUDE+" integer ,"+
			LocationTable.FIELD_LATITUDE+"  integer )";

	public static final String TABLE_NAME = "t_location";

	public static final String FIELD_MESSAGEID = "id";
	public static final String FIELD_LONGITUDE = "longitude";
	public static final String FIELD_LATITUDE = "latitude";

	
}
