/*
 * Remembers the last refresh time, writes it as a label onto pull-to-refresh views, and allows a
 * new refresh only after 90 seconds.
 */
package cn.calnotra.cache;

import android.content.Context;
import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullRefreshTimeCache {
	private static PullRefreshTimeCache instance = null;
	private final int interval = 90;//秒
	
	private long lastUpdateTime;
	/**
	 * The constructor is public, so an instance made directly keeps its own time apart from the
	 * one from getInstance.
	 */
	public PullRefreshTimeCache(){
		lastUpdateTime = 0;
	}
	
	public static PullRefreshTimeCache getInstance(){
		if(instance == null)
			instance = new PullRefreshTimeCache();
		return instance;
	}
	
	public void setLastUpdateTime(Context context, long updateTime, PullToRefreshBase... plvs){
		this.lastUpdateTime = updateTime;
		
		String label = DateUtils.formatDateTime(context, this.lastUpdateTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		if(plvs != null && plvs.length>0){
			for(PullToRefreshBase plv:plvs){
				// Update the LastUpdatedLabel
				plv.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新:" + label);
			}
		}
	}
	
	public boolean isCanRefresh(){
		long c = System.currentTimeMillis();
		
		long timeInterval = c-lastUpdateTime;
		
		// Integer division truncates: 90999 ms gives 90 and returns false, 91000 ms gives 91 and
		// returns true. With lastUpdateTime still 0, the first check returns true.
		return (timeInterval/1000)>interval; 
	}
}
