/*
 * Defines t_grouprelation, one row per gid and userid pair, both integers, carrying that user's
 * username, nbr, sex, popedom_flag and person_label.
 */
package cn.calnotra.db.table;

public class GroupRelationTable {
	
	/**
	 * The composite key over gid and userid allows the same user under many gids but only one row
	 * per gid; a second insert of the same pair fails unless a conflict strategy replaces it.
	 */
	public static final String CREATE_TABLE = "create table "+GroupRelationTable.TABLE_NAME+" ("+
			GroupRelationTable.FIELD_GID+" integer ,"+
			GroupRelationTable.FIELD_USERID+" integer ,"+
			GroupRelationTable.FIELD_USERNAME+" text ,"+
			GroupRelationTable.FIELD_NBR+" integer ,"+
			GroupRelationTable.FIELD_SEX+" integer ,"+
			GroupRelationTable.FIELD_POPEDOM_FLAG+" text ,"+
			GroupRelationTable.FIELD_PERSON_LABEL+" text , "+
			"constraint pk_t2 primary key ("+GroupRelationTable.FIELD_GID+","+GroupRelationTable.FIELD_USERID+"))";

	public static final String TABLE_NAME = "t_grouprelation";
	
	public static final String FIELD_GID = "gid";
	public static final String FIELD_USERID = "userid";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_NBR = "nbr";
	public static final String FIELD_SEX = "sex";
	public static final String FIELD_POPEDOM_FLAG = "popedom_flag";
	public static final String FIELD_PERSON_LABEL = "person_label";

}
