/*
 * Defines t_userinfo, one row per user keyed by the integer user_id, storing nickname, remark,
 * byname, sex, nbr, email, pinyin, pinyin2, sign, mobile, three fixed-line numbers, face,
 * face_url, login_name, headship, depart_id and birthday. It carries UnitUserInfoTable's columns
 * plus sign. CREATE_TABLE builds it once, and TABLE_COLUMNS reads every column back.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

// 个人信息
public class UserInfoTable implements BaseColumns {

	/**
	 * Because user_id is the integer primary key and rowid alias, a second insert for the same
	 * user fails without a replace strategy; sex and nbr are the only other integer columns.
	 */
	public static final String CREATE_TABLE = "create table "
			+ UserInfoTable.TABLE_NAME + " ("
			+ UserInfoTable.FIELD_USERID + " integer primary key ,"
			+ UserInfoTable.FIELD_NICKNAME + " text , "
			+ UserInfoTable.FIELD_REMARK + " text , "
			+ UserInfoTable.FIELD_BYNAME + " text, "
			+ UserInfoTable.FIELD_SEX + " integer, "
			+ UserInfoTable.FIELD_NBR + " integer, "
			+ UserInfoTable.FIELD_EMAIL + " text, "
			+ UserInfoTable.FIELD_PINYIN + " text, "
			+ UserInfoTable.FIELD_SIGN + " text, "
			+ UserInfoTable.FIELD_PINYIN2 + " text, "
			+ UserInfoTable.FIELD_MOBILE + " text, "
			+ UserInfoTable.FIELD_TELFIXHOME + " text, "
			+ UserInfoTable.FIELD_TELFIXWORK + " text, "
			+ UserInfoTable.FIELD_TELFIXEXT + " text, "
			+ UserInfoTable.FIELD_FACE + " text, "
			+ UserInfoTable.FIELD_FACEURL + " text, "
			+ UserInfoTable.FIELD_LOGINNAME + " text, "
			+ UserInfoTable.FIELD_HEADSHIP + " text, "
			+ UserInfoTable.FIELD_PARENTDEPARTID + " text, "
			+ UserInfoTable.FIELD_BIRTHDAY + " text )";

	public static final String TABLE_NAME = "t_userinfo";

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

	public static final String FIELD_SIGN = "sign";

	public static final String FIELD_LOGINNAME = "login_name";
	public static final String FIELD_HEADSHIP = "headship";

	/**
	 * All 20 columns appear here in an order that differs from CREATE_TABLE, with sign at index 17
	 * and headship at index 19, so positional cursor access must follow this array.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { FIELD_USERID,
			FIELD_NICKNAME, FIELD_BYNAME, FIELD_REMARK, FIELD_SEX, FIELD_EMAIL,
			FIELD_MOBILE, FIELD_NBR, FIELD_TELFIXHOME, FIELD_TELFIXWORK,
			FIELD_TELFIXEXT, FIELD_FACE, FIELD_FACEURL,
			FIELD_BIRTHDAY, FIELD_PARENTDEPARTID, FIELD_PINYIN,
			FIELD_PINYIN2, FIELD_SIGN, FIELD_LOGINNAME, FIELD_HEADSHIP };
}
