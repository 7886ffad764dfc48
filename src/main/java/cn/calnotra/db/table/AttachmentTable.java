/*
 * Defines t_attachment, keyed by the text attachmentId, holding each attachment's url, name,
 * integer fileSize and integer noticeid; CREATE_TABLE assembles the DDL from the field constants
 * below.
 */
package cn.calnotra.db.table;

public class AttachmentTable {

	public static final String CREATE_TABLE = "create table "+AttachmentTable.TABLE_NAME+" ("+
			AttachmentTable.FIELD_URL+" text ,"+
			AttachmentTable.FIELD_NAME+" text ,"+
			AttachmentTable.FIELD_FILESIZE+" integer ,"+
			AttachmentTable.FIELD_NOTICEID+" integer ,"+
			AttachmentTable.FIELD_ID+"  text primary key )";

	// table name
	public static final String TABLE_NAME = "t_attachment";

	// fields
	public static final String FIELD_URL = "url";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_FILESIZE = "fileSize";
	public static final String FIELD_NOTICEID = "noticeid";
	public static final String FIELD_ID = "attachmentId";

}
