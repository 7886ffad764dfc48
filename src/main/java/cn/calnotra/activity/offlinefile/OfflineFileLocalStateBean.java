/*
 * Holds the state of one record: whether it is selected, its download progress, and a load type
 * taken from the four constants below (waiting by default).
 */
package cn.calnotra.activity.offlinefile;

/***
 * 该类用于记录每条记录状态
 * 
 * 
 */
public class OfflineFileLocalStateBean {
	
	
	
	//文件是否被选中
	public boolean isSelected=false;
	
	//文件当前下载的进度
	public int progress=0;
	
	//文件下载的状态
	public int loadtype=0;
	public static final int LoadType_waitLoad=0;
	public static final int LoadType_LoadComplete=1;
	public static final int LoadType_Loading=2;
	public static final int LoadType_pauseLoad=3;
	
	

}
