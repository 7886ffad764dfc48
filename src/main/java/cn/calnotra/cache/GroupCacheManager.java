/*
 * Caches group records by id behind soft references, so the garbage collector may drop them under
 * memory pressure. getGroup falls back to the group DAO and caches what it loads.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.db.DaoFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class GroupCacheManager
{
    private static GroupCacheManager instance;

    private HashMap<Integer, SoftReference<GroupBean>> mCache = new HashMap<Integer, SoftReference<GroupBean>>();

    private GroupCacheManager()
    {

    }

    /**
     * A missing entry or a cleared reference counts as a miss and is reloaded from the DAO. The
     * loaded record is cached only when its gid equals the requested id; otherwise it is returned
     * without being stored.
     */
    public GroupBean getGroup(int groupid)
    {
        GroupBean group = null;
        if(mCache.containsKey(groupid))
        {
            SoftReference<GroupBean> s = mCache.get(groupid);
            if(s != null)
            {
                GroupBean gBean = s.get();
                if(gBean != null)
                {
                    group = s.get();
                    return group;
                }
            }
        }

        group = DaoFactory.getInstance().getGroupDao().searchById(groupid);
        if(group != null && group.gid == groupid)
        {
            put(group);
        }

        return group;
    }

    public void clear()
    {
        mCache.clear();
    }

    /**
     * Drops one group so the next getGroup reloads it from the DAO.
     */
    public void clearByGid(int gid)
    {
    	 if(mCache.containsKey(gid))
         {
			mCache.remove(gid);
         }
    }
    
    /**
     * Keyed by the group's own gid, replacing any earlier entry for it.
     */
    public void put(GroupBean group)
    {
        if(group != null)
        {
            SoftReference<GroupBean> s = new SoftReference<GroupBean>(group);
            mCache.put(group.gid, s);
        }
    }

    public static GroupCacheManager getInstance()
    {
        if(instance == null)
        {
            instance = new GroupCacheManager();
        }
        return instance;
    }
}
