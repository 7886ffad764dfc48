/*
 * Defines t_departrelation, linking a user_id to a depart_id and company_id with an integer
 * orderid; the composite key over the three text ids lets one user appear under many pairs but
 * only once per pair.
 */
package cn.calnotra.db.table;

public class DepartRelationTable {

	public static final String CREATE_TABLE = "create table "+DepartRelationTable.TABLE_NAME+" ("+
			DepartRelationTable.FIELD_DEPARTID+" text ,"+
			DepartRelationTable.FIELD_COMPANYID+" text ,"+
			DepartRelationTable.FIELD_USERID+" text ,"+
			DepartRelationTable.FIELD_ORDER+" integer , "+
			"constraint pk_t3 primary key ("+DepartRelationTable.FIELD_DEPARTID+","+DepartRelationTable.FIELD_COMPANYID+","+DepartRelationTable.FIELD_USERID+"))";

	// table name
	public static final String TABLE_NAME = "t_departrelation";

	// fields
	public static final String FIELD_DEPARTID = "depart_id";
	public static final String FIELD_COMPANYID = "company_id";
	public static final String FIELD_USERID = "user_id";
	public static final String FIELD_ORDER = "orderid";
	
}
