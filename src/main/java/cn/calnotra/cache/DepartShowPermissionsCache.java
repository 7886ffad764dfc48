/*
 * Answers whether department views may be shown, using a show-all flag and a per-department map of
 * SHOW or NOSHOW. Both are filled lazily from the UaceViewDepartment DAO or pushed in through put.
 * The show-all flag is loaded once on the first query, unless setShowAllView or put(List) has
 * already marked it initialized. clear resets everything so the next query reloads.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.DepartShowPermissionsManager;
import cn.calnotra.util.RegexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartShowPermissionsCache 
{
	private static final String TAG = DepartShowPermissionsCache.class.getName();
	
	private static DepartShowPermissionsCache instance = null;
	
	private boolean isShowAllView = false;
	private boolean isInit = false;
	private Map<Integer, Integer> showDepartMap;
	
	public final int SHOW = 1;
	public final int NOSHOW = 0;
	
	private DepartShowPermissionsCache()
	{
		showDepartMap = new HashMap<Integer, Integer>();
	}
	
	public static DepartShowPermissionsCache getInstance()
	{
		if(instance == null)
		{
			 instance = new DepartShowPermissionsCache();
		}
		return instance;
	}
	
	public void clear()
	{
		 isInit = false;
		 isShowAllView = false;
		 showDepartMap.clear();
	}
	
	public boolean isShowAllView()
	{
		initShwAllView();
		return isShowAllView;
	}
	
	/**
	 * Marks the flag initialized, so the DAO is not consulted for it until clear.
	 */
	public void setShowAllView(boolean show)
	{
		isInit = true;
		isShowAllView = show;
	}
	
	public void initShwAllView()
	{
	    if(!isInit)
	    {
		   isInit = true;
		   isShowAllView = DaoFactory.getInstance().getUaceViewDepartmentDao().search(UaceViewDepartment.UaceViewDepartment, "");
		}
	}
	
	public void setShowDepartView(int departid)
	{
		showDepartMap.put(departid, SHOW);
	}
	
	/**
	 * Show-all wins. Otherwise a cached answer is used. Otherwise the DAO is queried with the id
	 * as text, and the result, true or false, is cached, so each id reaches the database once
	 * until clear.
	 */
	public boolean getShowDepartViewByDepartid(int departid)
	{
		if(isShowAllView() == true)
		{
		   return true;
		}
		else if(showDepartMap.containsKey(departid) == true)	
	    {
			int show = showDepartMap.get(departid);
			return (show == SHOW);
	    }
		else
		{
			boolean bool = DaoFactory.getInstance().getUaceViewDepartmentDao().search(UaceViewDepartment.UaceViewDepartment, departid + "");
			if(bool == true)
			{
			   showDepartMap.put(departid,SHOW);
			}
			else
			{
			   showDepartMap.put(departid, NOSHOW);
			}
			return bool;
		}
	}
	
	/**
	 * An obj equal to "" sets show-all. Any other obj is parsed to an int and, if nonzero, marked
	 * SHOW; this path never records NOSHOW. When flag is true, the entry is also saved through
	 * DepartShowPermissionsManager.
	 */
	public void put(UaceViewDepartment uaceViewDepartment, boolean flag)
	{
		if(uaceViewDepartment != null)
		{
			if("".equals(uaceViewDepartment.obj))
			{
				 isShowAllView = true;
			}
			else
			{
			   int departid = RegexUtils.getInt(uaceViewDepartment.obj);
			   if(departid != 0)
			   {
			      showDepartMap.put(departid,SHOW);
			   }
			}
			
			if(flag)
			{
			  DepartShowPermissionsManager.getInstance().save(uaceViewDepartment);
			}
		}
	}
	
	/**
	 * Marks the show-all flag initialized without loading it from the DAO. Each entry is cached
	 * without its own save, and then the whole list is saved once.
	 */
	public void put(List<UaceViewDepartment> list)
	{
		if(isInit == false)
		{
			isInit = true;
		}
		if(list != null)
		{
		    for(UaceViewDepartment viewDepartment : list)
		    {
		    	put(viewDepartment, false);
		    }
		}
		
		DepartShowPermissionsManager.getInstance().save(list);
	}

}
