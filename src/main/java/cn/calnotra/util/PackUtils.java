/*
 * Package-level helpers that check whether this app's package owns the top running task, whether
 * another package is installed, launch another app by package name, relaunch this app, and read
 * its version name or top activity. Install checks and launches go through PackageManager.
 * Foreground and top-activity checks read the first entry of ActivityManager.getRunningTasks(1).
 */
package cn.calnotra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

import java.util.List;

public class PackUtils {
	//判断程序是否在前台运行  
    public static boolean isTopActivity(Context context) {  
        String packageName = context.getPackageName();  
        ActivityManager activityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager  
                .getRunningTasks(1);  
        // Only the first running task is compared; an empty list gives false.
        if (tasksInfo.size() > 0) {  
            // 应用程序位于堆栈的顶层  
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) { 
            	return true;
            }  
        }  
        return false;  
    }
    
    /**
	    * 判断是否安装目标应用 
	    * @param packagename 目标应用安装后的包名
	    * @return 是否已安装目标应用
	    */ 
	public static boolean hasPackageName(String packagename){
		// Stays true unless the lookup throws NameNotFoundException and leaves packageInfo null.
		boolean has_app=true;
		PackageInfo packageInfo=null;
		try{
			packageInfo=SimbaApplication.mContext.getPackageManager().getPackageInfo(packagename, 0);
		}catch(PackageManager.NameNotFoundException e){
			packageInfo=null;
		}
		if(packageInfo==null){
			has_app=false;
		}
		return has_app;
	}
	
	/**
	    * 跳转到目标应用
	    * @param pContext 当前应用activity
	    * @param packagename 目标应用安装后的包名
	    * @param classname 未使用
	    * @param appname 未使用
	    */ 
	public static boolean jumpPackage(Context pContext,String packagename,String classname,String appname){
		boolean has_app=false;
		// Returns true whenever the package is installed, even if jumpActivity then finds no
		// launch intent and starts nothing.
		if(hasPackageName(packagename)){
			has_app=true;
			jumpActivity(pContext,packagename);
		}
		return has_app;
	}

	public static void jumpActivity(Context pContext,String packageName){
		// The jump flag in GlobalVarData is set before any check, so it is set even when nothing
		// gets launched.
		GlobalVarData.getInstance().setJump(true);
		Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(packageName);
		try{
			pContext.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A package without a launcher entry gives a null intent, and nothing starts.
		if(intent!=null)
			pContext.startActivity(intent);
	}
	
	public static void resetProgram(Context context){
		if(context != null){
			Intent i = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			// Restarts from this app's own launch intent; CLEAR_TOP removes activities above that
			// launcher activity if it is already in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
	
	 /**
	     * 获取当前版本号
	     */
		public static String getVersionName(Context context)
		{
			if (context == null) {
				// A null context gives "", and a failed lookup also leaves "".
				return "";
			}
			String versionName = "";
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}
		
		public static String getTopActivity(Activity context)
		{
			if(context!=null)
			{
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
				// A null task list gives null; otherwise the first task's top activity is returned
				// as its ComponentName string.
				if (runningTaskInfos != null)
					return (runningTaskInfos.get(0).topActivity).toString();
				else
					return null;
			}
			else
				return null;
			
		}
}
