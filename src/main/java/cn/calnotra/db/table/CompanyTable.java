/*
 * Defines t_company, one row per record keyed by the text column id (FIELD_DEPARTID), with
 * thirteen further text columns: name, enter_id, nbr, ver, domain, short_name, post_no, tdbs,
 * address, tel_no, fax_no, email and link_man. CREATE_TABLE is run once to build it, and
 * TABLE_COLUMNS reads every column back.
 */
package cn.calnotra.db.table;

public class CompanyTable {

	public static final String CREATE_TABLE = "create table "+CompanyTable.TABLE_NAME+" ("+
			CompanyTable.FIELD_DEPARTID+" text primary key ,"+
			CompanyTable.FIELD_NAME+" text  ,"+
			CompanyTable.FIELD_ENTERID+" text  ,"+
			CompanyTable.FIELD_NBR+" text , "+
			CompanyTable.FIELD_VER+" text, "+
			CompanyTable.FIELD_DOMAIN+" text, "+
			CompanyTable.FIELD_SHORTNAME+" text, "+
			CompanyTable.FIELD_POSTNO+" text, "+
			CompanyTable.FIELD_TDBS+" text, "+
			CompanyTable.FIELD_ADDRESS+" text, "+
			CompanyTable.FIELD_TELNO+" text, "+
			CompanyTable.FIELD_FAXNO+" text, "+
			CompanyTable.FIELD_EMAIL+" text, "+
			CompanyTable.FIELD_LINKMAN+" text )";

	// table name
	public static final String TABLE_NAME = "t_company";

	// fields
	public static final String FIELD_DEPARTID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ENTERID = "enter_id";
	public static final String FIELD_NBR = "nbr";
	public static final String FIELD_VER = "ver";
	public static final String FIELD_DOMAIN = "domain";
	public static final String FIELD_SHORTNAME = "short_name";
	public static final String FIELD_POSTNO = "post_no";
	public static final String FIELD_TDBS = "tdbs";
	public static final String FIELD_ADDRESS = "address";
	public static final String FIELD_TELNO = "tel_no";
	public static final String FIELD_FAXNO = "fax_no";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_LINKMAN = "link_man";
	
	/**
	 * The projection lists all 14 columns in its own order, for example ver at index 2 and
	 * enter_id at index 4, so positional cursor reads must follow this array.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {FIELD_DEPARTID,FIELD_NAME,FIELD_VER,FIELD_NBR,
		FIELD_ENTERID,FIELD_DOMAIN,FIELD_POSTNO,FIELD_SHORTNAME,FIELD_ADDRESS,FIELD_TDBS,FIELD_TELNO,FIELD_FAXNO,FIELD_EMAIL,FIELD_LINKMAN};

}
