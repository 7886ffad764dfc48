/*
 * Defines t_treenode, holding rows for a tree of nodes, each with departid, companyid, userid,
 * parent_deaprtid, level, type, usercount, name and orderid; every column is integer except name.
 */
package cn.calnotra.db.table;

public class TreeNodeTable {

	/**
	 * The primary key spans departid, companyid, type and userid, so rows may share three of these
	 * as long as the fourth differs, and a repeat of all four fails on insert.
	 */
	public static final String CREATE_TABLE = "create table "+TreeNodeTable.TABLE_NAME+" ("+
			TreeNodeTable.FIELD_DEPARTID+" integer  ,"+
			TreeNodeTable.FIELD_COMPANYID+" integer ,"+
			TreeNodeTable.FIELD_USERID+" integer, "+
			TreeNodeTable.FIELD_PARENTDEPARTID+" integer ,"+
			TreeNodeTable.FIELD_LEVEL+" integer ,"+
			TreeNodeTable.FIELD_TYPE+" integer ,"+
			TreeNodeTable.FIELD_USERCOUNT+" integer ,"+
			TreeNodeTable.FIELD_NAME+" text ,"+
			TreeNodeTable.FIELD_ORDER+" integer , "+
			"constraint pk_t3 primary key ("+TreeNodeTable.FIELD_DEPARTID+","+TreeNodeTable.FIELD_COMPANYID+","+TreeNodeTable.FIELD_TYPE+","+TreeNodeTable.FIELD_USERID+"))";

	public static final String TABLE_NAME = "t_treenode";

	public static final String FIELD_DEPARTID = "departid";
	public static final String FIELD_PARENTDEPARTID = "parent_deaprtid";
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_USERCOUNT = "usercount";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_COMPANYID = "companyid";
	public static final String FIELD_ORDER = "orderid";
	public static final String FIELD_USERID = "userid";
	
}
