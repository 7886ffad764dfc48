/*
 * Reports whether external storage is mounted and, only then, its root path; getSdCardPath returns
 * null otherwise, so callers must check for null.
 */
package cn.calnotra.util;

import android.os.Environment;

public class SdCardUtils {

	/**
	 * 获取sd卡路径
	 * @return
	 */
	public static String getSdCardPath(){
		boolean exist = isSdCardExist();
        String sdpath = null;
        if(exist){
           sdpath = Environment.getExternalStorageDirectory().toString();
        }
        return sdpath;
	}
	
	/**
	 * sd卡是否存在
	 * @return
	 */
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
