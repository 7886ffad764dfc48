/*
 * Looks up the child departments of a department through the department DAO on every call; nothing
 * is kept between calls, and clear has no effect.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class ChildDepartCacheManager
{
    private static ChildDepartCacheManager instance = null;

    private ChildDepartCacheManager()
    {

    }

    public static ChildDepartCacheManager getInstance()
    {
        if(instance == null)
        {
            instance = new ChildDepartCacheManager();
        }
        return instance;
    }

    public void clear()
    {

    }

    public List<DepartBean> getChildDepart(int parentDepartid)
    {
        // An id of 0 returns null instead of a list, and the DAO is not queried.
        if(parentDepartid == 0)
        {
            return null;
        }
        return DaoFactory.getInstance().getDepartDao().searchDepartByParentId(parentDepartid);
    }
}
