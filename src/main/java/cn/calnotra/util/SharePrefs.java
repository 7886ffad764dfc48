/*
 * Reads and writes app settings in the SharedPreferences file named after the package, opened in
 * private mode. The typed set and get overloads are the base that all the named helpers go
 * through; those helpers build keys from group ids, user ids or file names, and the URL helpers
 * pair a stored key with a built-in default. The URL helpers take their Context from
 * SimbaApplication.mContext, so it must be set before they are called, while the others take one
 * from the caller. Writes use commit, which writes synchronously and blocks the calling thread
 * until done.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.calnotra.application.SimbaApplication;

public class SharePrefs
{
    /**
     * Public and mutable; while false, getLog returns an empty string whatever is stored under the
     * log key.
     */
    public static boolean DEBUG = true;
    /**
     * The DEFAULT_ constants are the fallbacks the URL getters return when nothing is stored under
     * their key.
     */
    public static final String DEFAULT_EOS_SERVICE_PATH = "http://eos.example/eos/service";//默认EOS上传地址
    
    public static final String DEFAULT_NOTICE_SERVELET="http://203.0.113.28:8080/SimbaEmbeded";
    
    public static final String DEFAULT_EMBEDED_SERVICE_PATH = "http://203.0.113.23/SimbaEmbeded/service";//默认嵌入上传地址
    
	/**
	 * An empty default, so getUploadFileServiceUrl and getCommonFileUploadServiceUrl return an
	 * empty string until a URL is stored.
	 */
	public final static String DEFAULT_UPLOAD_FILE_PATH = "";//默认文件上传地址

    public static final String DEFAULT_UPLOAD_FACE_FILE_PATH = "http://203.0.113.25:8090/Simba-IFS/UploadFaceForMobile";//默认头像上传地址

    /**
     * The constants from here on are preference keys, not URLs; WEB_SERVER_URL_PATH and
     * SPACE_SERVER_URL have no default and read back as an empty string until set.
     */
    public static final String EOS_SERVICE_PATH = "eos_service_url";//EOS上传地址

    private static final String WEB_SERVER_URL_PATH = "web_server_url";//WEB上传地址
    
    private static final String SPACE_SERVER_URL = "space_server_url";//空间地址

    public static final String EMBEDED_SERVICE_PATH = "embeded_service_url";//嵌入上传地址
	
    public static final String UPLOAD_FACE_FILE_PATH = "upload_face_for_mobile";//头像上传地址
	
    public final static String IMAGE_UPLOAD_FILE_PATH = "upload_for_mobile";//文件上传地址
    
    public static final String EMBEDED_NOTICE_SERVLET_PATH="embeded_notice_servlet";
    
    public final static String COMMAN_FILE_UPLOAD_PATH = "upload_file_path";//通用文件上传地址
    
    // 保存到本地xml文件的键
    public static final String KEY_USERNAME = "username";
    
    public static final String SIMBACOUNT = "simba";

    public static final String ISCREATICON = "isCreateIcon";

    public static final String ISREMEMBERPWD = "isRememberPwd";

    public static final String LASTCALL = "lastCall";

    /**
     * String setter: opens the package-named private file and commits this one key at once, so a
     * following get sees the new value.
     */
    public static void set(Context context, String key, String value)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes getString
     * throw ClassCastException, so each key must keep one type.
     */
    public static String get(Context context, String key, String defValue)
    {
        String result = null;

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        result = sp.getString(key, defValue);

        return result;
    }

    /**
     * Boolean overload; read back only through the boolean get, since the typed getters throw on a
     * type mismatch.
     */
    public static void set(Context context, String key, boolean value)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean get(Context context, String key, boolean defValue)
    {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);

    }

    public static void setLong(Context context, String key, long value)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }
    
    public static void setInt(Context context, String key, int value)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns defValue for an absent key; a value stored with setInt cannot be read with getLong,
     * nor the reverse.
     */
    public static long getLong(Context context, String key, long defValue)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }
    
    public static int getInt(Context context, String key, int defValue)
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * 群是否接收通知
     * 
     * @param context
     * @param groupId
     * @return
     */
    public static boolean isNeedNoteGroupMSG(Context context, int groupId)
    {
        // The key is the group id followed by tag_note, e.g. group 12 uses 12tag_note; the default
        // true keeps notification on until it is turned off.
        return SharePrefs.get(context, groupId + "tag_note", true);
    }

    /**
     * 设置群组是否提醒
     * 
     * @param context
     * @param groupId
     * @param isNote
     */
    public static void setIsNeedNoteGroupMSG(Context context, int groupId, boolean isNote)
    {
        SharePrefs.set(context, groupId + "tag_note", isNote);
    }

    /**
     * 群是否接收消息
     * 
     * @param context
     * @param groupId
     * @return
     */
    public static boolean isNeedReceiveGroupMSG(Context context, int groupId)
    {
        // Same scheme with tag_receive, e.g. 12tag_receive; receiving defaults to true.
        return SharePrefs.get(context, groupId + "tag_receive", true);
    }

    /**
     * 群组是否接收消息
     * 
     * @param context
     * @param groupId
     * @param isreceive
     */
    public static void setIsNeedReceiveGroupMSG(Context context, int groupId, boolean isreceive)
    {
        SharePrefs.set(context, groupId + "tag_receive", isreceive);
    }
    
    public static long getDuration(Context context,String fileName){
    	// The file name itself is the key, and -1 means no duration has been stored for it.
    	return SharePrefs.getLong(context, fileName, -1);
    }
    
    public static void setDuration(Context context,String fileName,long duration){
    	SharePrefs.setLong(context, fileName, duration);
    }
    
    /**
     * 是否自动登录
     * @param context
     * @param auto
     */
    public static void setAutoLogin(Context context,boolean auto){
    	// Stored under the key auto; getAutoLogin reads it back with false as default.
    	SharePrefs.set(context, "auto", auto);
    }
    
    public static boolean getAutoLogin(Context context){
    	return SharePrefs.get(context, "auto", false);
    }
    
    public static String getEosServiceUrl()
    {
        // Returns the stored EOS URL, or DEFAULT_EOS_SERVICE_PATH when none was saved, using the
        // application context rather than a caller's.
        return SharePrefs.get(SimbaApplication.mContext, EOS_SERVICE_PATH, DEFAULT_EOS_SERVICE_PATH);
    }
    
    public static void setEosServiceUrl(String value)
    {
        SharePrefs.set(SimbaApplication.mContext, EOS_SERVICE_PATH, value);
    }

    /**
     * 获取嵌入上传路径
     * @return
     */
    public static String getEmbededServiceUrl(){
    	return SharePrefs.get(SimbaApplication.mContext, EMBEDED_SERVICE_PATH, DEFAULT_EMBEDED_SERVICE_PATH);
    }

    /**
     * 获取嵌入地址
     * @return
     */
    public static String getSimbaEmbededUrl(){
    	// Reads the key written by setWebServerUrl; empty string when unset.
    	return SharePrefs.get(SimbaApplication.mContext, WEB_SERVER_URL_PATH, "");
    }
    
    /**
     * 获取空间地址
     * @return
     */
    public static String getSapceServerUrl(){
    	// Reads the key written by setSapceServerUrl; empty string when unset.
    	return SharePrefs.get(SimbaApplication.mContext, SPACE_SERVER_URL, "");
    }
    
    /**
     * 设置嵌入上传路径
     * @param value
     */
    public static void setEmbededServiceUrl(String value){
    	SharePrefs.set(SimbaApplication.mContext, EMBEDED_SERVICE_PATH, value);
    }
    
    
    
    /**
     * 获取ifs上传头像接口地址
     * @return
     */
    public static String getUploadFaceFileServiceUrl(){
    	return SharePrefs.get(SimbaApplication.mContext, UPLOAD_FACE_FILE_PATH, DEFAULT_UPLOAD_FACE_FILE_PATH);
    }

    /**
     * 更新头像时，上传接口可能变动。 所以仍由服务器指定
     * 
     * @param value
     */
    public static void setUploadFaceFileServiceUrl(String value)
    {
        SharePrefs.set(SimbaApplication.mContext, UPLOAD_FACE_FILE_PATH, value);
    }

    public static void setNoticeServletUrl(String value){
    	SharePrefs.set(SimbaApplication.mContext, EMBEDED_NOTICE_SERVLET_PATH, value);
    }

    public static String getNoticeServletUrl(){
    	// Falls back to DEFAULT_NOTICE_SERVELET when no servlet URL was stored.
    	return SharePrefs.get(SimbaApplication.mContext, EMBEDED_NOTICE_SERVLET_PATH, DEFAULT_NOTICE_SERVELET);
    }

    /**
     * 设置文件上传地址
     * 
     * @param value
     */
    public static void setUploadFileServiceUrl(String value)
    {
        SharePrefs.set(SimbaApplication.mContext, IMAGE_UPLOAD_FILE_PATH, value);
    }

    /**
     * 获取文件上传地址
     * 
     * @return
     */
    public static String getUploadFileServiceUrl()
    {
        // IMAGE_UPLOAD_FILE_PATH and COMMAN_FILE_UPLOAD_PATH are separate keys that share the
        // empty default.
        return SharePrefs.get(SimbaApplication.mContext, IMAGE_UPLOAD_FILE_PATH, DEFAULT_UPLOAD_FILE_PATH);
    }

    /**
     * 获取通用文件上传地址
     * 
     * @return
     */
    public static String getCommonFileUploadServiceUrl()
    {
        return SharePrefs.get(SimbaApplication.mContext, COMMAN_FILE_UPLOAD_PATH, DEFAULT_UPLOAD_FILE_PATH);
    }
    
    /**
     * 设置通用文件上传Url
     * @param url
     */
    public static void setCommonFileUPloadServiceUrl(String url){
        SharePrefs.set(SimbaApplication.mContext, COMMAN_FILE_UPLOAD_PATH, url);
    }
    
    /**
     * 清除日志
     * @param context
     */
    public static void clearLog(Context context)
    {
    	// Stores an empty string rather than removing the key, so getLog then returns empty.
    	SharePrefs.set(context,"log","");
    }
    
    /**
     * 获取日志文件
     * @param context
     * @return
     */
    public static String getLog(Context context)
    {
        if (DEBUG)
        {
            return SharePrefs.get(context, "log", "");
        }
        return "";
    }
    
    /**
     * 判断通讯录是否被更新了
     * @param userid
     * @return
     */
    public static boolean getOrgUpdate(int userid){
   	
    	// Every userid reads the same key update, which is true until setOrgUpdate stores false.
    	return SharePrefs.get(SimbaApplication.mContext,"update",true);
    }
 
    /**
     * 设置通讯录是更新了。是否更新了
     * @param userid
     */
    public static void setOrgUpdate(int userid,boolean update){
    	// Writes that single update key; the userid argument does not change which key is written.
    	SharePrefs.set(SimbaApplication.mContext,"update",update);
    }
    public static void setWebServerUrl(String webServerUrl) {
    	SharePrefs.set(SimbaApplication.mContext, WEB_SERVER_URL_PATH, webServerUrl);
	}
    
    public static void setSapceServerUrl(String spaceServerUrl) {
    	SharePrefs.set(SimbaApplication.mContext, SPACE_SERVER_URL, spaceServerUrl);
	}
    /**
     * 某个商户是否显示过新手引导
     * @param userid
     */
    public static boolean getGuideMessage(int userid){
   	
    	// A per-user key, e.g. user 7 uses guide_message_7; true when nothing was stored.
    	return SharePrefs.get(SimbaApplication.mContext,"guide_message_"+userid,true);
    }
 
    /**
     * 某个商户是否显示过新手引导
     * @param userid
     */
    public static void setGuideMessage(int userid,boolean flag){
    	SharePrefs.set(SimbaApplication.mContext,"guide_message_"+userid,flag);
    }
}
