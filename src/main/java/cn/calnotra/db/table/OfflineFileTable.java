/*
 * Defines t_offlinefile, keyed by a text id (FIELD_MESSAGEID), with an integer filesize and two
 * text columns reached through FIELD_URL and FIELD_FILENAME, whose column strings are latitude and
 * longitude.
 */
package cn.calnotra.db.table;

public class OfflineFileTable {

	public static final String CREATE_TABLE = "create table "+OfflineFileTable.TABLE_NAME+" ("+
			OfflineFileTable.FIELD_MESSAGEID+"  text primary key  ,"+
			OfflineFileTable.FIELD_URL+" text ,"+
			OfflineFileTable.FIELD_FILESIZE+" integer ,"+
			OfflineFileTable.FIELD_FILENAME+"  text )";

	public static final String TABLE_NAME = "t_offlinefile";

	public static final String FIELD_MESSAGEID = "id";
	public static final String FIELD_URL = "latitude";
	public static final String FIELD_FILESIZE = "filesize";
	public static final String FIELD_FILENAME = "longitude";

	
}
