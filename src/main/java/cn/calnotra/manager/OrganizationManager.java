/*
 * Downloads and parses the organization tree on the shared thread pool and records its version. UI
 * code follows progress through LOAD_COMPANY_* and REFRESH_USERDATA broadcasts. isLoading allows
 * one download at a time. compareComEnterVer asks the server for the enterprise version to decide
 * whether to download. saveDownLoadOrgVersion stores the download URL, and downLoadOrgData reads
 * it back to start a download. hasDepartUser decides whether a department is shown by walking up
 * its parent chain.
 */
package cn.calnotra.manager;

import android.text.TextUtils;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.DownLoadAndParseOrgXml;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.xml.parse.OrgXmlDocumentParse;
import cn.calnotra.util.xml.parse.OrgXmlParseException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class OrganizationManager {
	private static final String TAG = "OrganizationManager";
	private static OrganizationManager instance = new OrganizationManager();	
	/**
	 * Shared between the caller thread and the pool task. It is set before the task is submitted,
	 * so a second call made while the first is still queued already sees true.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean(false);
	/**
	 * Comes from either the server check or the version argument; saveOrgVersion writes it unless
	 * it is -1.
	 */
	private int mVersion = 0;
	
	private OrganizationManager(){}
	
	public  static OrganizationManager getInstance(){
		if(instance==null){
			instance = new OrganizationManager();
		}
		return instance;
	}
	
	/**
	 * 是否正在进行组织树加载解析
	 * @return
	 */
	public boolean isLoading(){
		return isLoading.get();
	}
	
	/**
	 * 对外提供 当前加载的组织版本号
	 * @return
	 */
	public int getVersion(){
		return mVersion;
	}
	
	/**
	 * 下载组织树，并更新进度条
	 * 
	 * @param url
	 * @param userid
	 * @param version
	 */
	public void downLoadOrganization(final String url, final int userid, final int version){
		// A busy loader or an empty URL is answered with FINISH, and nothing is downloaded.
		if(isLoading.get()){
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FINISH);
			return;
		}
		if(url == null || "".equals(url)){
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FINISH);
			return;
		}
		isLoading.set(true);
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				try {
					boolean isTofirst = SharePrefs.getOrgUpdate(userid);//判断重新加载组织树标志
					// The server comparison runs only when the reload flag is clear and version is
					// not above 0. Otherwise mVersion takes the argument: with the flag set and
					// version -1, mVersion becomes -1, and saveOrgVersion then skips its write.
					if(!isTofirst&&version<=0){
						boolean compareVersion = compareComEnterVer();
						if(!compareVersion){
							AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_NO_NEWVERSION);
							return;
						}
					}else{
						mVersion=version;
					}
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_START);
					// Type 1 when the URL contains "xml", otherwise 2.
					int type = 1;
					if(url != null && url.contains("xml")){
						type = 1;
					}else{
						type = 2;
					}
					
					InputSource isource = DownLoadAndParseOrgXml.download(url,type,userid);
					if(isource==null){
						AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FAIL);
						return;
					}else{
						OrgXmlDocumentParse parse = new OrgXmlDocumentParse(); 
						boolean parseFlag = parse.parseOrgXml(isource,userid);
						if(parseFlag){
							// After a successful parse the reload flag is cleared. Then
							// validateUserLogout throws if the account changed; the generic catch
							// turns that into a FAIL broadcast.
							SharePrefs.setOrgUpdate(userid, false);
							validateUserLogout(userid);
							saveOrgVersion();
							if(GlobalVarData.getInstance().updateOrg){
								GlobalVarData.getInstance().updateOrg=false;
							}
						}else{
							AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FAIL);
							return;
						}
					}
					// Cleared before group registration, so a new download may start while
					// registration runs.
					isLoading.set(false);
					
					// The user is checked again before and after registration. A switch in between
					// yields FAIL instead of REFRESH_USERDATA.
					validateUserLogout(userid);
					AotImCom.getInstance().registDepartGroupList();
					validateUserLogout(userid);
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);
				}catch (IOException e) {
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FAIL);
				} catch (HttpException e) {
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FAIL);
				} catch (Exception e) {
					e.printStackTrace();
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FAIL);
				}finally{
					// Runs on every path, including early returns, so the flag never stays set. It
					// also deletes the entries directly inside the enterprise download folder.
					if(isLoading.get()){
						isLoading.set(false);
					}
					try{
						File file = FileHelper.getEntPath();
						if(file != null && file.exists() && file.isDirectory()){
							File[] fileList = file.listFiles();
							if(null != fileList){
								for (File fileitem : fileList) {
									fileitem.delete();
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					}
				
				// Reached only when the try block runs to its end or an exception is caught. The
				// early returns after the version check, a null download or a failed parse skip
				// this cache clear and the timing log.
				DepartCacheManager.getInstance().clear();
				SimbaLog.v(TAG, String.format("生成组织树用时:+%s ms", (System.currentTimeMillis()-startTime)));
			}
		});
		
	}
	
	/**
	 * Throws when the logged-in user no longer matches the user who started the download.
	 */
	public static void validateUserLogout(int requestUserId) throws OrgXmlParseException{
		if(GlobalVarData.getInstance().getUserid()!=requestUserId){
			throw new OrgXmlParseException("用户切换帐号");
		}
	}
	
	
	/**
	 * Only an existing version record is rewritten, and only when mVersion is not -1. Without a
	 * record nothing is saved.
	 */
	public void saveOrgVersion(){
		OrgVersionBean entity = DaoFactory.getInstance().getOrgVersionDao().search();
		if(entity != null && getVersion() != -1){
			entity.version = getVersion();
			DaoFactory.getInstance().getOrgVersionDao().delete();
			DaoFactory.getInstance().getOrgVersionDao().insert(entity);
		}
	}
	
	/**
	 * Returns true when no company is stored or its enter_id is 0. Otherwise the server's
	 * enterVersion goes into mVersion, and the result is true only if a stored version record
	 * exists and differs. A JSON error, or a missing record, leaves false.
	 */
	public boolean compareComEnterVer() throws HttpException{
		String resultString = "";
		
		boolean update = false;
		
		CompanyBean tmpCom = DaoFactory.getInstance().getCompanyDao().search();
		if(tmpCom != null && tmpCom.enter_id != 0){
			try {
				resultString = EOSCom.getEnterVer(tmpCom.enter_id);
				if(resultString != null){
					JSONObject jsonObject = new JSONObject(resultString);
					JsonObjecthelper.getInt(jsonObject, "code");
					JSONObject responseData = JsonObjecthelper.getJSONObject(jsonObject,"responseData");
					int entVer = responseData.getInt("enterVersion");						
					mVersion = entVer;
					OrgVersionBean entity = DaoFactory.getInstance().getOrgVersionDao().search();
					
					if(entity != null && entity.version != entVer){//更新组织树
						update = true;
					}
					
				}
			} catch (JSONException e) {	
			} 
		}
		else{
			update = true;
		}
		
		return update;
	}
	
	
	/**
	 * 保存所下载组织树的版本，返回是否需要更新组织树
	 * @param entid
	 * @param versionCode
	 * @param downloadUrl
	 */
	public boolean saveDownLoadOrgVersion(String entid,int versionCode,String downloadUrl){
		
		boolean isUpdate = true;
		
		OrgVersionBean entity = DaoFactory.getInstance().getOrgVersionDao().search();
		if(entity == null){
			entity = new OrgVersionBean();
		}	
		
		// Example: stored version 5 with versionCode 5 returns false. Version 0 or 6 saves entid
		// and the URL and returns true. versionCode itself is not written here; saveOrgVersion
		// stores the version after a successful parse.
		if(entity.version==0||entity.version!=versionCode){
		    entity.entid = entid;
			entity.downloadurl = downloadUrl;
			DaoFactory.getInstance().getOrgVersionDao().insert(entity);
		}
		else{//版本号一致,不需要更新组织树
			isUpdate = false;
		}
		return isUpdate;
	}
	
	
	/**
	 * 根据部门是否有部门成员判断是否该显示部门，true为显示该部门
	 * @param departId
	 * @param isAll
	 * @return
	 */
	public boolean hasDepartUser(int departId,  boolean isAll){
		
		// Only the top-level call passes isAll, so the company shortcut never applies during the
		// parent walk.
		if(isAll){
			CompanyBean company=DaoFactory.getInstance().getCompanyDao().search();
			if(company!=null){
				if(company.id == departId){
					return true;
				}
			}
		}
		
		// A department is shown when the current user has a relation to it or to any ancestor.
		// Example: the user is in 4, and 9's parent is 4; no relation exists for 9, so the walk
		// tries 4 and returns true. The walk stops at parent 0 or at a department that is its own
		// parent.
		DepartRelationBean dr = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(departId, GlobalVarData.getInstance().getCurrentUserId());
		if(dr != null && dr.departId == departId){
			return true;
		}else{
			DepartBean db = DaoFactory.getInstance().getDepartDao().searchDepart(departId);
			if(db != null && db.parentDepartId != 0 && db.parentDepartId != departId){
				return hasDepartUser(db.parentDepartId, false);
			}else{
				return false;
			}
		}
		
	}
	
	public void downLoadOrgData(int userid){
		OrgVersionBean orgData = DaoFactory.getInstance().getOrgVersionDao().search();
		if(orgData != null && !TextUtils.isEmpty(orgData.downloadurl)){
			// Passing -1 means the download proceeds only if the reload flag is set or the server
			// reports a different version.
			downLoadOrganization(orgData.downloadurl, userid, -1);
		}else{
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_FINISH);
		}
	}
	
	/**
	 * 重置为初始状态
	 */
	public void reSetStart() {
		// Clears the busy flag without touching a running task.
		isLoading.set(false);
	}
	
}
