/*
 * A lazily created singleton that forwards department-visibility records to their DAO. It inserts
 * either one record or a list, skipping null arguments, and can remove the stored records.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class DepartShowPermissionsManager {
	
	private static DepartShowPermissionsManager instance = null;
	
	private DepartShowPermissionsManager(){}
	
	public static DepartShowPermissionsManager getInstance(){
		if(instance == null){
			instance = new DepartShowPermissionsManager();
		}
		return instance;
	}
	
	/**
	 * 保存数据
	 * @param uaceViewDepartment
	 */
	public void save(final UaceViewDepartment uaceViewDepartment){
		if(uaceViewDepartment!=null){
			DaoFactory.getInstance().getUaceViewDepartmentDao().insert(uaceViewDepartment);
		}
	}
	
	/**
	 * 保存数据
	 * @param list
	 */
	public void save(final List<UaceViewDepartment> list){
		// A null list is ignored; an empty list is passed straight to inserts.
		if(list!=null){
			DaoFactory.getInstance().getUaceViewDepartmentDao().inserts(list);
		}
	}
	
	/**
	 * 删除部门可见权限数据库数据
	 */
	public void deleteDbData(){
		DaoFactory.getInstance().getUaceViewDepartmentDao().delete();
	}
	
}
