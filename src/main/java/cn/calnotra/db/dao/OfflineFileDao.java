/*
 * Saves offline file records and reads one back by its string fileid.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.OfflineFileBean;

public interface OfflineFileDao {

	public void insert(OfflineFileBean bean);
	
	public OfflineFileBean search(String fileid);
}
