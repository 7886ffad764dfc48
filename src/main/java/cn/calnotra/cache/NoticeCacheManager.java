/*
 * Read-through memory cache of notices keyed by noticeId. A miss queries the notice DAO and stores
 * the result.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeCacheManager {

	private static NoticeCacheManager instance;
	
	private HashMap<Integer, NoticeBean> mCache = new HashMap<Integer, NoticeBean>();
	
	private NoticeCacheManager()
	{
	}
	
	public NoticeBean getNoticeById(int noticeid)
	{
		NoticeBean notice;
		if(mCache.containsKey(noticeid))
		{
			notice = mCache.get(noticeid);
		}
		else
		{
			notice = DaoFactory.getInstance().getNoticeDao().searchNotice(noticeid);
			
			// The id check keeps a mismatched DAO row from being cached under the wrong key. A
			// null result is not cached, so every later miss queries the database again.
			if(notice != null && notice.noticeId == noticeid)
				put(notice);
		}
		return notice;
	}

	public void clear()
	{
		mCache.clear();
	}
	
	public void put(NoticeBean notice)
	{
		// A notice with id 0 is never cached.
		if(notice != null && notice.noticeId != 0)
			mCache.put(notice.noticeId, notice);
	}
	
	public void put(ArrayList<NoticeBean> list)
	{
		if(list == null)
			return;
		for(NoticeBean notice:list)
			put(notice);
	}
	
	public static NoticeCacheManager getInstance()
	{
		if(instance == null)
			instance = new NoticeCacheManager();
		
		return instance;
	}
	
	public void clear(int noticeId){
		if(mCache.containsKey(noticeId))
			mCache.remove(noticeId);
	}
}
