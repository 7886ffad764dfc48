/*
 * Fetches the department relations of a department through the department-relation DAO on every
 * call; no results are kept between calls, and clear has no effect.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class ChildDepartRelationCacheManager
{
    private static ChildDepartRelationCacheManager instance = null;

    private ChildDepartRelationCacheManager()
    {

    }

    public static ChildDepartRelationCacheManager getInstance()
    {
        if(instance == null)
        {
            instance = new ChildDepartRelationCacheManager();
        }
        return instance;
    }

    public void clear()
    {

    }

    public List<DepartRelationBean> getChildDepart(int departid)
    {
        // An id of 0 returns null instead of a list, and the DAO is never queried for it.
        if(departid == 0)
        {
            return null;
        }
        return DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(departid);
    }

}
