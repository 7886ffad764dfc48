/*
 * Static pass-throughs that persist organization data: unit users, departments, the company, tree
 * nodes and department relations. They also run two department queries. Each save skips a null
 * argument, except saveUserInfo.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.SimbaLog;

import java.util.List;

public class OrganizationDbManager {
	public static void  saveUnitUserInfoToDB(List<UserInfoBean> list){
		if(list != null){
			DaoFactory.getInstance().getUnitUserInfoDao().inserts2(list);
		}
	}
	
	public static void saveDepartToDB(List<DepartBean> list){
		if(list != null){
			DaoFactory.getInstance().getDepartDao().inserts2(list);
		}
	}
	
	/**
	 * 保存企业数据
	 * @param company
	 */
	public static void saveCompanyToDB(CompanyBean company){
		// Existing company data is deleted before the insert, so a save replaces the stored
		// company rather than adding one.
		if(company != null){
			DaoFactory.getInstance().getCompanyDao().delete();
			DaoFactory.getInstance().getCompanyDao().insert(company);
		}
	}
	/**
	 * 保存树的枝杈
	 * @param list
	 */
	public static void saveTreeNodesToDB(List<TreeNodeBean> list){
		if(list != null){
			DaoFactory.getInstance().getTreeNodeDao().inserts2(list);
		}
	}
	/**
	 * 删除 treeNode 表
	 */
	public static void deleteTreeNodes(){
		// Clears the tree-node table, for example before a fresh set of branches is saved.
		DaoFactory.getInstance().getTreeNodeDao().delete();
	}
	
	/**
	 * 保存部门关系
	 * @param list
	 */
	public static void saveDepartRelationToDB(List<DepartRelationBean> list){
		if(list != null){
			DaoFactory.getInstance().getDepartRelationDao().inserts2(list);
		}
	}
	
	/**
	 * Returns the DAO's relations for one department id.
	 */
	public static List<DepartRelationBean> searchDepartRelation(int departid){
		return DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(departid);
	}
	
	/**
	 * 根据父ID，从数据库查找部门
	 */
	public static List<DepartBean> searchDepartByParentId(int parentid){
		return DaoFactory.getInstance().getDepartDao().searchDepartByParentId(parentid);
	}
	
	public static void saveUserInfo(List<UserInfoBean> list) {
		// Only times the bulk insert; the elapsed milliseconds go to the info log.
		long time = System.currentTimeMillis();
		DaoFactory.getInstance().getUserInfoDao().insertsUnitUser(list);
		SimbaLog.i("saveUserInfo", "时间差1："+ 
				(System.currentTimeMillis() - time)+"ms");
	}
}
