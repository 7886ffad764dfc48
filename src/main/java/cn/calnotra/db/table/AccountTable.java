/*
 * Holds the SQL and column names for t_account, one row per username with its password, userid,
 * loginTime and two integer flags; callers run CREATE_TABLE once and use the names in queries.
 */
package cn.calnotra.db.table;

public class AccountTable {

	/**
	 * This works although it is declared before the constants it uses, because every part is a
	 * compile-time constant reached through the class name; if any part were computed at run time,
	 * the string would contain null for it.
	 */
	public static final String CREATE_TABLE = "create table "+AccountTable.TABLE_NAME+" ("+
			AccountTable.FIELD_USERID+" text ,"+
			AccountTable.FIELD_PASSWORD+" text ,"+
			AccountTable.FIELD_LOGINTIME+" text ,"+
			AccountTable.FIELD_REMEBERPASSWORD+" integer ,"+
			AccountTable.FIELD_AUTOLOGIN+" integer ,"+
			AccountTable.FIELD_USERNAME+"  text primary key )";
	
	public static final String TABLE_NAME = "t_account";
	
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_USERID = "userid";
	public static final String FIELD_LOGINTIME = "loginTime";
	public static final String FIELD_AUTOLOGIN = "autologin";
	public static final String FIELD_REMEBERPASSWORD = "savepassword";
	
	/**
	 * This projection order differs from the CREATE_TABLE order, so a cursor built from it has
	 * username at index 0 and savepassword at index 5.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {FIELD_USERNAME,FIELD_PASSWORD,FIELD_USERID,FIELD_LOGINTIME,FIELD_AUTOLOGIN,FIELD_REMEBERPASSWORD};
	
}
