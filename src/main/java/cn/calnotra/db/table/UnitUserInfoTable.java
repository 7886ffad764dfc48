/*
 * Defines t_unituserinfo, one row per user keyed by the integer user_id, holding nickname, remark,
 * byname, sex, nbr, email, pinyin, pinyin2, mobile, three fixed-line numbers, face, face_url,
 * depart_id, birthday, login_name and headship. It has the same columns as UserInfoTable except
 * sign. CREATE_TABLE is run once to build it, and TABLE_COLUMNS reads every column back.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

// 统一视图 个人信息
public class UnitUserInfoTable implements BaseColumns {

	/**
	 * Because user_id is the integer primary key and rowid alias, saving the same user twice fails
	 * unless a replace strategy is used; sex and nbr are the other integer columns, and the rest,
	 * including birthday and depart_id, are text.
	 */
	public static final String CREATE_TABLE = "create table "
			+ UnitUserInfoTable.TABLE_NAME
			+ " ("
			+ UnitUserInfoTable.FIELD_USERID
			+ " integer primary key ,"
			+ UnitUserInfoTable.FIELD_NICKNAME
			+ " text , "
			+ UnitUserInfoTable.FIELD_REMARK
			+ " text , "
			+ UnitUserInfoTable.FIELD_BYNAME
			+ " text, "
			+ UnitUserInfoTable.FIELD_SEX
			+ " integer, "
			+ UnitUserInfoTable.FIELD_NBR
			+ " integer, "
			+ UnitUserInfoTable.FIELD_EMAIL
			+ " text, "
			+ UnitUserInfoTable.FIELD_PINYIN
			+ " text, "
			+ UnitUserInfoTable.FIELD_PINYIN2
			+ " text, "
			+ UnitUserInfoTable.FIELD_MOBILE
			+ " text, "
			+ UnitUserInfoTable.FIELD_TELFIXHOME
			+ " text, "
			+ UnitUserInfoTable.FIELD_TELFIXWORK
			+ " text, "
			+ UnitUserInfoTable.FIELD_TELFIXEXT
			+ " text, "
			+ UnitUserInfoTable.FIELD_FACE
			+ " text, "
			+ UnitUserInfoTable.FIELD_FACEURL
			+ " text, "
			+ UnitUserInfoTable.FIELD_PARENTDEPARTID
			+ " text, "
			+ UnitUserInfoTable.FIELD_BIRTHDAY
			+ " text, "
			+ UnitUserInfoTable.FIELD_LOGINNAME
			+ " text, "
			+ UnitUserInfoTable.FIELD_HEADSHIP
			+ " text )";

	public static final String TABLE_NAME = "t_unituserinfo";

	// fields
	public static final String FIELD_USERID = "user_id";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_BYNAME = "byname";
	public static final String FIELD_REMARK = "remark";
	public static final String FIELD_SEX = "sex";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_MOBILE = "mobile";

	/**
	 * watchpin
	 */
	public static final String FIELD_NBR = "nbr";

	public static final String FIELD_TELFIXHOME = "tel_fix_home";

	public static final String FIELD_TELFIXWORK = "tel_fix_work";

	public static final String FIELD_TELFIXEXT = "tel_fix_ext";

	public static final String FIELD_FACE = "face";

	public static final String FIELD_FACEURL = "face_url";

	public static final String FIELD_BIRTHDAY = "birthday";

	public static final String FIELD_PARENTDEPARTID = "depart_id";

	public static final String FIELD_PINYIN = "pinyin";
	
	public static final String FIELD_PINYIN2 = "pinyin2";
	
	public static final String FIELD_LOGINNAME = "login_name";
	/**
	 * 职务
	 */
	public static final String FIELD_HEADSHIP = "headship";

	/**
	 * The projection holds all 19 columns in an order that differs from CREATE_TABLE, for example
	 * byname at index 2 and headship at index 18, so positional cursor reads must follow this
	 * array.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { FIELD_USERID,
			FIELD_NICKNAME, FIELD_BYNAME, FIELD_REMARK, FIELD_SEX, FIELD_EMAIL,
			FIELD_MOBILE, FIELD_NBR, FIELD_TELFIXHOME, FIELD_TELFIXWORK,
			FIELD_TELFIXEXT, FIELD_FACE, FIELD_FACEURL,
			FIELD_BIRTHDAY, FIELD_PARENTDEPARTID, FIELD_PINYIN,
			FIELD_PINYIN2, FIELD_LOGINNAME, FIELD_HEADSHIP };
}
