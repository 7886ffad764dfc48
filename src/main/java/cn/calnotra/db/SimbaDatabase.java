/*
 * Keeps one SQLite database file per user number, with a fixed schema at version 11 and a stepwise
 * upgrade path from older versions. getInstance builds a fresh wrapper and a new DatabaseHelper,
 * and stores the number in shared preferences. Callers mostly use the static getDb, which reuses
 * the shared helper or rebuilds it from that stored number, and static close, which shuts the
 * helper and clears the instance. getInstance, getDb and close are all static synchronized
 * methods, so they take turns on the class lock. DatabaseHelper creates every table when the file
 * is new and runs the version chain when it is older.
 */
package cn.calnotra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.SharePrefs;

import java.io.File;

public class SimbaDatabase {

	
	/**数据库名称*/
    private static final String DEFAULT_DATABASE_NAME = "simba";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file goes to
     * onCreate, and a lower stored version goes to onUpgrade. Raising it needs a matching new case
     * at the end of the onUpgrade chain.
     */
    private static final int DATABASE_VERSION = 11;
    
    
    /**上下文*/
    private Context mContext = null;
    /**数据库单例*/
    private static SimbaDatabase instance = null;
    /**
     * Static and shared by every instance, so the static getDb and close can reach it with no
     * instance. Each getInstance call replaces it.
     */
    private static DatabaseHelper mOpenHelper = null;
    
    /**
     * Builds the helper before saving the number, so the stored "username" always names the file
     * that the current helper opens.
     */
    private SimbaDatabase(Context context,String simbaNbr) {
        mContext = context;
        mOpenHelper = new DatabaseHelper(context,simbaNbr);
        // Saved so that getDb, when it finds no helper, can rebuild one for the same user file
        // from SharePrefs alone.
        SharePrefs.set(context, "username", simbaNbr);
    }

    
    /**
     * 每次调用都会新建实例
     */
    public static synchronized SimbaDatabase getInstance(Context context,String simbaNbr) {
            // The previous instance and its helper are replaced, not reused. The new helper's file
            // name comes from this simbaNbr.
            instance = new SimbaDatabase(context,simbaNbr);
        return instance;
    }
    
    /**
     * 获取SQLiteOpenHelper对象
     */
    public SQLiteOpenHelper getSQLiteOpenHelper() {
		// Returns the static helper, so after a later getInstance it is the newer user's helper
		// and not the one this instance built.
		return mOpenHelper;
	}
    
    
    /**
     * 关闭数据库
     */
    public synchronized static void close() {
		// Closes the helper even when instance is null, which includes the case where getDb built
		// the helper itself. mOpenHelper stays set, so a later getDb reopens the same file through
		// the closed helper.
		if (mOpenHelper != null){
			mOpenHelper.close();
		}
		if (instance != null) {
			instance = null;
		}
	}
    
    
    /**
     * 删除数据库
     */
    private boolean deleteDatabase() {
        // getDatabasePath resolves the name inside the app's database directory. delete returns
        // false when the file is absent or cannot be removed.
        File dbFile = mContext.getDatabasePath(DEFAULT_DATABASE_NAME);
        return dbFile.delete();
    }
    
    
    /**
     * Returns the open database, or null when opening fails in any way, so callers must check for
     * null before use. The first open of a file runs onCreate or onUpgrade inside this call.
     */
    public synchronized static SQLiteDatabase getDb(boolean isWritable){
    	try {
    		SQLiteDatabase db = null;
    		if(mOpenHelper ==null ){
    			// Rebuilds the helper from the application context and the number last saved by
    			// the constructor, so the same per-user file is opened again.
    			mOpenHelper = new DatabaseHelper(SimbaApplication.mContext,SharePrefs.get(SimbaApplication.mContext, "username", ""));
    		}
    		if (isWritable) {
				// SQLiteOpenHelper caches the open database, so repeated calls return the same
				// connection until the helper is closed.
				db =  mOpenHelper.getWritableDatabase();
			}else{
				// The platform returns the writable database when it can and falls back to
				// read-only only when a writable open fails.
				db =  mOpenHelper.getReadableDatabase();
			}
    		return db;
		} catch (Exception e) {
			return null;
		}
    }
    

	/**
	 * All three constructors chain into the four-argument one with a null cursor factory, which
	 * means the default cursor is used.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = "DatabaseHelper";		

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String nbr) {
			// Builds the per-user file name, for example nbr "10086" gives "simba_10086.db",
			// always at the current DATABASE_VERSION.
			this(context , "simba_" + nbr +".db" , DATABASE_VERSION);		
		}
		
		public DatabaseHelper(Context context, String name, int version) {
			this(context , name , null , version);
		}
		
		/**
		 * Builds the full version-11 schema in one pass. Any table or column added here must also
		 * be added to a new onUpgrade case, or upgraded files will differ from new ones.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			/*用户详细资料*/
			db.execSQL("create table t_userinfo (user_id integer primary key ,"+
					"nickname text , remark text , byname text, sex integer, nbr integer, email text, pinyin text, sign text, pinyin2 text, mobile text, "+ 
					"tel_fix_home text, tel_fix_work text, tel_fix_ext text, face text, face_url text, "+
					"login_name text, headship text, depart_id text, birthday text )");
			
			/*部门*/
		    db.execSQL("create table t_depart (id text primary key ," +
		    		"parent_id text ," +
		    		"name text )"); 
		    
		    /*公司*/
		    db.execSQL("create table t_company (id text primary key ," +
		    		"name text  ," +
		    		"enter_id text  ," +
		    		"nbr text , " +
		    		"ver text, " +
		    		"domain text, " +
		    		"short_name text, " +
		    		"post_no text, " +
		    		"tdbs text, " +
		    		"address text, " +
		    		"tel_no text, " +
		    		"fax_no text, " +
		    		"email text, " +
		    		"link_man text )"); 
		    
		    /*部门-用户关系*/
			db.execSQL("create table t_departrelation (depart_id text ,"+
					"company_id text ," +
					"user_id text ," +
					"orderid integer , " +
					"constraint pk_t3 primary key (depart_id,company_id,user_id))");
		    
			 /*组织结构信息表*/
			db.execSQL("create table t_treenode (departid integer  ," +
					"companyid integer ," +
					"userid integer, " +
					"parent_deaprtid integer ," +
					"level integer ," +
					"type integer ," +
					"usercount integer ," +
					"name text ," +
					"orderid integer , " +
					"constraint pk_t3 primary key (departid,companyid,type,userid))");
			
			/*音频 视频通话记录*/
			db.execSQL("create table call_record (id integer primary key autoincrement ," +
					"call_type text  ," +
					"call_state text  ," +
					"call_chanel text , " +
					"number_type text, " +
					"user_id text, " +
					"nickname text, " +
					"phone_number text, " +
					"number_addr text, " +
					"face text, " +
					"date text, " +
					"time text, " +
					"call_time long, " +
					"title text, " +
					"system_time long, " +
					"remark text )"); 
			
			
		    /*分组*/
			 db.execSQL("create table t_friendgroup (fgid integer primary key  ," +
			    		"groupname text )"); 
			
			 /*联系人和分组的关系*/
				 db.execSQL("create table t_friendrelation (userid integer primary key  ," +
				    		"fgid integer )"); 
			
			 /*群组*/
			db.execSQL("create table t_group (gid integer primary key  ," +
		    		"groupname text  ," +
		    		"broadcast text  ," +
		    		"memo text  ," +
		    		"ver text  ," +
		    		"creator text," +
		    		"pic text  ," +
		    		"type text  ," +
		    		"tdbs text  ," +
		    		"synopsis text  ," +
		    		"auth_flag text  ," +
		    		"clan_buddy_version text  )"); 
			
			/*Group&Member*/
			db.execSQL("create table t_grouprelation (gid integer ," +
					"userid integer ," +
					"username text ," +
					"nbr integer ," +
					"sex integer ," +
					"popedom_flag text ," +
					"person_label text , " +
					"constraint pk_t2 primary key (gid,userid))"); 
			
			/*图片信息表*/
			db.execSQL("create table t_userimage (userid text  primary key ," +
					"faceurl text ," +
					"defaultImageId integer ," +
					"gray_defaultImageId integer ," +
					"picurl text ," +
					"face  text )"); 
		    
			/*群聊天内容*/
			db.execSQL("create table t_chatrecord (_id text primary key ," +
					"senduserid integer ," +
					"chattype text , " +
					"isshow text , " +
					"msgtype integer, " +
					"sessionid integer, " +
					"datetime text, " +
					"msgcontent text, " +
					"ccuserid integer, " +
					"msgstatus integer, " +
					"username text )"); 
		    
		    /*消息联系人*/
		    db.execSQL("create table t_contactrecord (sessionid integer  ," +
		    		"type integer  ," +
		    		"name text  ," +
		    		"time text ," +
		    		"ccuserid integer ," +
		    		"settop integer , " +
		    		"constraint pk_t3 primary key (sessionid,type,ccuserid))");
		    
		    
		    /*取得组织结构后存放的版本信息*/
		    db.execSQL("create table t_org (version integer primary key ," +
					"url text, " +
					"entid text, " +
					"download_finish integer )"); 
		    
		    /*接收群消息*/
		    db.execSQL("create table t_groupreceivemsg (gid text primary key ," +
					"receive text )"); 
		    
		    
		    /*企业外部联系人*/
		    db.execSQL("create table t_unituserinfo (user_id integer primary key ,"+
					"nickname text , remark text , byname text, sex integer, nbr integer, email text, pinyin text, pinyin2 text, mobile text, "+
					"tel_fix_home text, tel_fix_work text, tel_fix_ext text, face text, face_url text, "+ 
					"depart_id text, birthday text, login_name text, headship text )");
		    
		    /*系统消息表*/
			 db.execSQL("create table t_sysmsg (id text primary key ," +
			    		"type text  ," +
			    		"msgid text  ," +
			    		"show integer  ," +
			    		"time text )"); 
			 
			 /*好友系统消息表*/
			 db.execSQL("create table t_friendsysmsg (id text primary key ," +
			    		"type text  ," +
			    		"senderid text  ," +
			    		"sendersimbanum text , " +
			    		"sendername text, " +
			    		"receiveid text, " +
			    		"receivesimbanum text, " +
			    		"receivename text, " +
			    		"time text, " +
			    		"result integer, " +
			    		"authcontent text )"); 
			 /*群系统消息表*/
			 db.execSQL("create table t_groupsysmsg (id text primary key ," +
			    		"type text  ," +
			    		"adminid text  ," +
			    		"adminsimbanum text , " +
			    		"adminname text, " +
			    		"receiveid text, " +
			    		"receivesimbanum text, " +
			    		"receivename text, " +
			    		"time text, " +
			    		"result integer, " +
			    		"groupname text, " +
			    		"servid text, " +
			    		"picid text, " +
			    		"groupid text )"); 
			 
			 /*U招意图投递表*/
			 db.execSQL("create table t_uace (_id integer primary key autoincrement, " +
					    "obj text ,"+
					    "type  text )");
			 
			 /*位置坐标表*/
			 db.execSQL("create table t_location (id  text primary key  ," +
					 "longitude integer ,"+
					 "latitude  integer )");
			 
			 /*音频 视频通话记录*/
			db.execSQL("create table t_voipcallrecord (starttime integer ," +
					"status integer ," +
					"endtime integer ," +
					"fromsimbaid integer ," +
					"tosimbaid integer ," +
					"time integer ," +
					"msgid  text primary key )"); 
			 

			 /*通知*/
			 db.execSQL("create table t_notice (noticeId text primary key ," +
			    		"userName text ," +
			    		"sendSimbaid integer ," +
			    		"title text ," +
			    		"publishTime text ," +
			    		"isRead integer ," +
			    		"isReply integer ," +
			    		"noticeType integer ," +
			    		"isattachment integer ," +
			    		"content text ," +
			    		"canReply integer ," +
			    		"recipient integer )");
			 
			 /*附件*/
			 db.execSQL("create table t_attachment (url text ," +
			    		"name text ," +
			    		"fileSize integer ," +
			    		"noticeid integer ," +
			    		"attachmentId  text primary key )");
			 
			/*未发送的离线文件*/
			 db.execSQL("create table t_offlinefile (id  text primary key  ," +
					 "latitude text ,"+
					 "filesize integer ,"+
					 "longitude  text )");
			 /*TM通讯录*/
			 // 通过主键 手机号码保证唯一性
			 db.execSQL("create table t_tm_tmcontactrecord (source_type integer  ," +
					 "state_success_intm integer  ," +
					 "name text, " +
					 "phone_number text primary key ," +
					 "time_create_tm long, " +
					 "tm_title text, " +
					 "system_time long, " +
					 "remark text )");
		}
		
		/**
		 * Synchronized, like the outer static close, so closing cannot overlap another
		 * synchronized call on this helper.
		 */
		@Override
		public synchronized void close(){
			super.close();
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
		
		/**
		 * Runs only when the stored version is lower than DATABASE_VERSION. The oldVersion picks
		 * the entry case, and every later case then runs in turn.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// 各版本依次贯穿执行，逐步升级到最新版本
			int version = oldVersion;
			// No case ends in break before 11. For example, oldVersion 9 creates t_offlinefile,
			// then t_tm_tmcontactrecord, then stops at case 11. oldVersion 1 runs every step.
			switch (version) {
			// Version 1 files lack t_location, so it is created here before falling into the later
			// steps.
			case 1 :
				/*位置表*/
				db.execSQL("create table t_location (id  text primary key  ," +
						 "longitude integer ,"+
						 "latitude  integer )");
			case 2 :
			// Versions 2 and 3 share this step. Both tables are dropped and recreated, so any
			// company and external contact rows are lost, and the tables are refilled later from
			// elsewhere.
			case 3 :				
				/*企业表重建*/
				db.execSQL("DROP TABLE IF EXISTS t_company");
				/*企业外部联系人表重建*/
				db.execSQL("DROP TABLE IF EXISTS t_unituserinfo");
				db.execSQL("create table t_unituserinfo (user_id integer primary key ,"+
						"nickname text , remark text , byname text, sex integer, nbr integer, email text, pinyin text, pinyin2 text, mobile text, "+
						"tel_fix_home text, tel_fix_work text, tel_fix_ext text, face text, face_url text, "+ 
						"depart_id text, birthday text, login_name text, headship text )");
				db.execSQL("create table t_company (id text primary key ," +
			    		"name text  ," +
			    		"enter_id text  ," +
			    		"nbr text , " +
			    		"ver text, " +
			    		"domain text, " +
			    		"short_name text, " +
			    		"post_no text, " +
			    		"tdbs text, " +
			    		"address text, " +
			    		"tel_no text, " +
			    		"fax_no text, " +
			    		"email text, " +
			    		"link_man text )");
			 // Adds the VoIP call table that versions below 5 lack, matching the one in onCreate.
			 case 4:
				/*增加voip 记录 表*/
				db.execSQL("create table t_voipcallrecord (starttime integer ," +
						"status integer ," +
						"endtime integer ," +
						"fromsimbaid integer ," +
						"tosimbaid integer ," +
						"time integer ," +
						"msgid  text primary key )"); 
			// Creates t_notice for files below version 6. For any start below 8, case 7 then drops
			// and recreates it before data is written.
			case 5:
				 /*通知*/
				db.execSQL("create table t_notice (noticeId text primary key ," +
			    		"userName text ," +
			    		"sendSimbaid integer ," +
			    		"title text ," +
			    		"publishTime text ," +
			    		"isRead integer ," +
			    		"isReply integer ," +
			    		"noticeType integer ," +
			    		"isattachment integer ," +
			    		"content text ," +
			    		"canReply integer ," +
			    		"recipient integer )");
			// Adds the attachment table with the same columns as in onCreate.
			case 6 :
				 /*附件表*/
				db.execSQL("create table t_attachment (url text ," +
			    		"name text ," +
			    		"fileSize integer ," +
			    		"noticeid integer ," +
			    		"attachmentId  text primary key )");
			case 7:
				// Dropping first keeps the create statement below from failing on files where
				// t_notice already exists, such as those from version 6 or 7. Any stored notices
				// are discarded.
				db.execSQL("DROP TABLE IF EXISTS t_notice");
				//创建表结构
				db.execSQL("create table t_notice (noticeId text primary key ," +
	                    "userName text ," +
	                    "sendSimbaid integer ," +
	                    "title text ," +
	                    "publishTime text ," +
	                    "isRead integer ," +
	                    "isReply integer ," +
	                    "noticeType integer ," +
	                    "isattachment integer ," +
	                    "content text ," +
	                    "canReply integer ," +
	                    "recipient integer )");
			case 8:
				// ALTER TABLE ADD keeps the existing rows in t_contactrecord, and those rows get a
				// null settop.
				db.execSQL("ALTER TABLE t_contactrecord ADD settop text ");
				
			// Adds the table for offline files that have not yet been sent.
			case  9 :
				 /*增加未发送离线文件 记录 表*/
				db.execSQL("create table t_offlinefile (id  text primary key  ," +
						 "latitude text ,"+
						 "filesize integer ,"+
						 "longitude  text )");
			// Adds the TM contact table, which is the last schema change before version 11.
			case  10 :
				 /*TM通讯录*/
				db.execSQL("create table t_tm_tmcontactrecord (source_type integer  ," +
						 "state_success_intm integer  ," +
						 "name text, " +
						 "phone_number text primary key ," +
						 "time_create_tm long, " +
						 "tm_title text, " +
						 "system_time long, " +
						 "remark text )");
			// The end of the chain. A step for version 12 would be added in front of it as case 11
			// and would need DATABASE_VERSION raised to 12.
			case 11 :
				 /*预留做后续用*/
				break;
			}
			
			
		}
		
		
		/**
		 * Each drop uses IF EXISTS, so tables that an older file never had are skipped and no
		 * error is raised.
		 */
		private void dropAllTables(SQLiteDatabase db) {
			/*用户详细资料*/
			db.execSQL("DROP TABLE IF EXISTS t_userinfo");
			/*部门*/
			db.execSQL("DROP TABLE IF EXISTS t_depart");
			/*公司*/
			db.execSQL("DROP TABLE IF EXISTS t_company");
			/*部门-用户关系*/
			db.execSQL("DROP TABLE IF EXISTS t_departrelation");
			/*组织结构信息表*/
			db.execSQL("DROP TABLE IF EXISTS t_treenode");
			/*音频 视频通话记录*/
			db.execSQL("DROP TABLE IF EXISTS call_record");
			/*分组*/
			db.execSQL("DROP TABLE IF EXISTS t_friendgroup");
			/*联系人和分组的关系*/
			db.execSQL("DROP TABLE IF EXISTS t_friendrelation");
			/*群组*/
			db.execSQL("DROP TABLE IF EXISTS t_group");
			/*Group&Member*/
			db.execSQL("DROP TABLE IF EXISTS t_grouprelation");
			/*图片信息表*/
			db.execSQL("DROP TABLE IF EXISTS t_userimage");
			/*群聊天内容*/
			db.execSQL("DROP TABLE IF EXISTS t_chatrecord");
			/*消息联系人*/
			db.execSQL("DROP TABLE IF EXISTS t_contactrecord");
			/*取得组织结构后存放的版本信息*/
			db.execSQL("DROP TABLE IF EXISTS t_org");
			/*接收群消息*/
			db.execSQL("DROP TABLE IF EXISTS t_groupreceivemsg");
			/*企业外部联系人*/
			db.execSQL("DROP TABLE IF EXISTS t_unituserinfo");
			/*系统消息表*/
			db.execSQL("DROP TABLE IF EXISTS t_sysmsg");
			/*好友系统消息表*/
			db.execSQL("DROP TABLE IF EXISTS t_friendsysmsg");
			/*群系统消息表*/
			db.execSQL("DROP TABLE IF EXISTS t_groupsysmsg");
			/*U招意图投递表*/
			db.execSQL("DROP TABLE IF EXISTS t_uace");
			/*位置坐标表*/
			db.execSQL("DROP TABLE IF EXISTS t_location");
			/*音频 视频通话记录*/
			db.execSQL("DROP TABLE IF EXISTS t_voipcallrecord");
			/*通知*/
			db.execSQL("DROP TABLE IF EXISTS t_notice");
			/*附件*/
			db.execSQL("DROP TABLE IF EXISTS t_attachment");
			/*TM通讯录*/
			db.execSQL("DROP TABLE IF EXISTS t_tm_tmcontactrecord");

		}

	}
	
}
