package cn.calnotra.db.table;

/**
 * One row per userid, keyed as text here. defaultImageId and gray_defaultImageId are integers,
 * while face, faceurl and picurl are text.
 */
public class UserImageTable {

	public static final String CREATE_TABLE = "create table "+UserImageTable.TABLE_NAME+" ("+
			UserImageTable.FIELD_USERID+" text  primary key ,"+
			UserImageTable.FIELD_FACEURL+" text ,"+
			UserImageTable.FIELD_DEFAULT+" integer ,"+
			UserImageTable.FIELD_GRAY_DEFAULT+" integer ,"+
			UserImageTable.FIELD_PICURL+" text ,"+
			UserImageTable.FIELD_FACE+"  text )";

	public static final String TABLE_NAME = "t_userimage";

	public static final String FIELD_USERID = "userid";
	public static final String FIELD_FACEURL = "faceurl";
	public static final String FIELD_FACE = "face";
	public static final String FIELD_DEFAULT = "defaultImageId";
	public static final String FIELD_GRAY_DEFAULT = "gray_defaultImageId";
	public static final String FIELD_PICURL = "picurl";

	/**
	 * Covers all six columns in an order different from CREATE_TABLE.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{
		FIELD_USERID,
		FIELD_FACEURL,
		FIELD_FACE,
		FIELD_DEFAULT,
		FIELD_PICURL,
		FIELD_GRAY_DEFAULT
	};
	
}
