/*
 * Keeps a process-wide copy of the device's contacts, loaded once in the background. startLoadData
 * runs the system-contact query on the application's thread pool and strips spaces from each phone
 * number into list_bean. It then sets the flags and broadcasts completion through
 * DataLoadCompReceiverHandle. Readers should wait for that broadcast or check isLoadFinish before
 * using list_bean.
 */
package cn.calnotra.activity.teleconference;

import android.database.Cursor;

import cn.calnotra.activity.teleconference.receive.DataLoadCompReceiverHandle;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.database.SystemContactDBHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalAllContactsCache {
	private static LocalAllContactsCache localAllContactsCache=null;
	
	public List<ContactBean> list_bean = new ArrayList<ContactBean>();

	public boolean isLoadingData=false;

	public boolean isLoadFinish=false;

	
	public static synchronized LocalAllContactsCache getInstance()
	{
		if(localAllContactsCache==null)
		{
			localAllContactsCache=new LocalAllContactsCache();
		}
		return localAllContactsCache;
	}
	
	public void startLoadData() {
		// Only a call made while neither loading nor finished starts work. Later calls return at
		// once, so the contacts are read at most once unless the flags are reset.
		if(!isLoadingData&&!isLoadFinish)
		{
			isLoadingData = true;
			SimbaApplication.simbaThreadpool.execute(new Runnable() {
				
				@Override
				public void run() {
					Cursor cursor = SystemContactDBHelper.searchAllContact();
					List<ContactBean> list_result = new ArrayList<ContactBean>();
					if (cursor != null) {
						// A null cursor leaves list_result empty, so the cache finishes with no
						// contacts.
						list_result = SystemContactDBHelper.getContactBeanByCursor(
								cursor, true, true, false);
						
					}
					
					// list_bean is cleared and refilled on the pool thread, not the caller's
					// thread.
					list_bean.clear();
					for (ContactBean contactBean : list_result) {
						contactBean.phoneNum.trim();
						// Removes every space, so "12 34 56" becomes "123456".
						contactBean.phoneNum = contactBean.phoneNum.replace(" ", "");
						list_bean.add(contactBean);
					}
					// The flags flip only after list_bean is filled, and the broadcast follows, so
					// listeners see the full list.
					isLoadingData = false;
					isLoadFinish = true;
					DataLoadCompReceiverHandle.sendDataCompBroad(DataLoadCompReceiverHandle.VALUE_datatype_loacalAllContact);

				}
			});

		}
	
	}
}
