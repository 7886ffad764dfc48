/*
 * Links a user to a department and company; the user constructor copies only the user id and
 * leaves the other fields at 0.
 */
package cn.calnotra.bean;

/**
 * 部门人员关系
 */
public class DepartRelationBean 
{
	public int departId;
	
	public int userid;
	
	public int companyid;
	
	public int order;
	
	public DepartRelationBean()
	{
		
	}
	
	public DepartRelationBean(UserInfoBean user)
	{
		if (user != null) {
			userid = user.userid;
		}
	}
}
