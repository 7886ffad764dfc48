/*
 * Provides an activity base whose ActivityHelper is created in onCreate, returned by getHelper and
 * released in onDestroy, with empty Ajax success and error callbacks. The static
 * reBuildOrgLocaldata empties the child-department and department-member caches, then rebuilds the
 * tree list, department groups, online counts and company tree nodes, in that order.
 */
package cn.calnotra.activity.operateorg;

import android.app.Activity;
import android.os.Bundle;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.cache.ChildDepartCacheManager;
import cn.calnotra.cache.ChildDepartRelationCacheManager;
import cn.calnotra.data.TreeNodeData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.manager.TreeNodeManager;

public class SimbaHeaderOrgActivity extends SimbaHeaderActivity implements ActivityProxy,OnSuccessListener,OnErrorListener
{
	ActivityHelper actHelper;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so getHelper returns null if called before this point.
        actHelper = new ActivityHelper(this);
    }
	
	@Override
	public ActivityHelper getHelper()
	{
		return actHelper;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The helper is released after the parent activity has finished its own teardown.
		actHelper.onDestroy();
	}
	
	@Override
	public Activity getActivity(){
		return this;
	}

	@Override
	public void onSuccess(Object v, Response response) {}

	@Override
	public void onError(Ajax ajax, Response response) {}
	
    /**
     * 重新构建所有的机构缓存表数据和IMgroup表数据
     */
    public static void reBuildOrgLocaldata(){
    	 //清全部子部门表
    	ChildDepartCacheManager.getInstance().clear();
    	//清全部子部门人员关系表
    	ChildDepartRelationCacheManager.getInstance().clear();
    	//重建树形结构表
    	TreeNodeManager.getInstance().buildTreeList();
    	//注册部门群组
    	AotImCom.getInstance().registDepartGroupList();
    	//重新计算部门在线人数
    	ImStatusCacheManager.getInstance().calculateDepartOnlineCount();
        // Runs last, after buildTreeList has rebuilt the tree table from the emptied caches.
        TreeNodeData.getInstance().initCompanyTreeNodes();
    }
}
