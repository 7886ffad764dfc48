/*
 * Keeps one SQLiteOpenHelper for the account database, created by the first getInstance call.
 * getDb returns a readable or writable handle and creates the helper from the application context
 * if nobody called getInstance first. Version 1 creates the account table, and onUpgrade makes no
 * changes.
 */
package cn.calnotra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.db.table.AccountTable;

/**
 * 登录账号数据库，所有账号共用一个文件（SimbaDatabase 则每个账号一个文件）
 */
public class AccountDatabase {

	/**数据库名称*/
	private static final String DATABASE_NAME = "simba_account.db";
	private static final int DATABASE_VERSION = 1;

	private static AccountDatabase instance = null;
	/**
	 * Static so that the static getDb can reach it. It is set only through the private
	 * constructor, which getInstance runs at most once.
	 */
	private static DatabaseHelper mOpenHelper = null;

	private AccountDatabase(Context context) {
		mOpenHelper = new DatabaseHelper(context);
	}

	public static synchronized AccountDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDatabase(context);
		}
		return instance;
	}

	/**
	 * 打开失败时返回null
	 */
	public synchronized static SQLiteDatabase getDb(boolean isWritable) {
		try {
			// Lets callers use getDb without calling getInstance first.
			if (mOpenHelper == null) {
				getInstance(SimbaApplication.mContext);
			}
			if (isWritable) {
				return mOpenHelper.getWritableDatabase();
			}
			return mOpenHelper.getReadableDatabase();
		} catch (Exception e) {
			return null;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			/*登录账号*/
			db.execSQL(AccountTable.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
