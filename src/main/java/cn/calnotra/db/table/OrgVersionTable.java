/*
 * Defines t_org, one row per integer version, which SQLite treats as the rowid alias, with text
 * url and entid columns and an integer download_finish column.
 */
package cn.calnotra.db.table;

public class OrgVersionTable {

	public static final String CREATE_TABLE = "create table "+OrgVersionTable.TABLE_NAME+" ("+
			OrgVersionTable.FIELD_VERSION+" integer primary key ,"+
			OrgVersionTable.FIELD_DOWNLOADURL+" text, "+
			OrgVersionTable.FIELD_ENTID+" text, "+
			OrgVersionTable.FIELD_DOWNLOADFINISH+" integer )";

	// table name
	public static final String TABLE_NAME = "t_org";

	// fields
	public static final String FIELD_VERSION = "version";
	public static final String FIELD_DOWNLOADFINISH = "download_finish";
	public static final String FIELD_ENTID = "entid";
	public static final String FIELD_DOWNLOADURL = "url";
}
