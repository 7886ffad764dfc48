/*
 * Stores organization data per user in shared preferences: the Organization.xml version, the
 * download url and the entid. Every key is the current user id, then the literal "_+", then a
 * fixed name, so user 42 reads "42_+org_ver". With no user loaded, the id is 0 and all such
 * lookups share the "0_+" keys.
 */
package cn.calnotra.data;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.SharePrefs;

/**
 * 组织机构相关数据的存储
 */
public class OrgSharePrefsData
{
	private static final String ENTID = "ent_id";
	private static final String VER = "org_ver";
	private static final String ORGURL = "org_url";
	
	/**
     * 保存Organization.xml的ver版本号
     * @param orgVer
     */
    public static void saveOrgVer(int orgVer){
        SharePrefs.setLong(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+VER, orgVer);
    }
	
	/**
     * 保存下载部门用户信息的url
     * @param url
     */
    public static void saveOrgDownloadUrl(String url){
        SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+ORGURL, url);
    }
    
    /**
     * 获取下载部门用户信息的url
     * @return
     */
    public static String getOrgDownLoadUrl(){
        return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+ORGURL, "");
    }
    
    /**
     * 获取Organization.xml的ver版本号
     * @return
     */
    public static int getOrgVer(){
        // The version is written as a long and cast back to int here; 0 is returned when none has
        // been saved.
        return (int) SharePrefs.getLong(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+VER, 0);
    }
    
    
    /**
     * 获取部门用户信息的entid
     * @return
     */
    public static String getEntId(){
        return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+ENTID, "");
    }
    
	/**
     * 保存部门用户信息的entid
     * @param entid
     */
    public static void saveEntId(String entid){
        SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_+"+ENTID, entid);
    }
}
