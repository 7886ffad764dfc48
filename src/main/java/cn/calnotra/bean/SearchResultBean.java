/*
 * A search hit that is a user, a group or a department, with type recording which reference is
 * set. Each constructor computes the display name once through getName, which then returns the
 * cached value. For departments, the name may come from the company record and may be prefixed
 * with a cc user's name.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;

public class SearchResultBean 
{
	public static final int USERTYPE = 0;
	public static final int GROUPTYPE = 1;
	public static final int DEPARTTYPE = 2;
	public int type;
	public UserInfoBean user;
	public GroupBean group;
	public DepartBean depart;
	public int ccUserId;//抄送标记
	public String name = null;
	public SearchResultBean(UserInfoBean user)
	{
		this.user = user;
		type = USERTYPE;
		this.getName();
	}
	
	public SearchResultBean(GroupBean group)
	{
		this.group = group;
		type = GROUPTYPE;
		this.getName();
	}
	
	public SearchResultBean(DepartBean depart, int ccUserId)
	{
		this.depart = depart;
		type = DEPARTTYPE;
		this.ccUserId =ccUserId;
		this.getName();
	}
	
	public int getUserid()
	{
		if(user != null) return user.userid;
		else return 0;
	}
	
	public String getName() {
		
		// Once name is set it is never recomputed, so later changes to user, group or depart do
		// not affect it.
		if(this.name != null)
			return this.name;
		
		switch (type) {
		case USERTYPE:
			// A null user has no break, so control falls through to the group check.
			if(user != null)
			{
				this.name = user.getNickName();
				return this.name;
			}
		case GROUPTYPE:
			if(group != null)
			{
				this.name = group.groupName;
				return this.name;
			}
			break;
		case DEPARTTYPE:
			// When there is no department or its departId is 0, the company record is used. The
			// name becomes the company name if the company id matches the department id; otherwise
			// it is null.
			if(depart != null && depart.departId != 0)
			{
				this.name = depart.departName;
			}
			else 
			{
				CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
                if (company != null && depart != null && company.id == depart.departId) 
                {
                	this.name = company.name;
				}
				else 
				{
					this.name = null;
				}
			}

			// For example, ccUserId 12 with no cached user and department name "Sales" gives
			// "12+Sales". If the department name is null, the result is "12+null".
			if (ccUserId != 0) 
			{
				UserInfoBean ccUser = UserCacheManager.getInstance().getUserInfoByUserId(ccUserId);
				if (ccUser == null) {
					this.name = ccUserId + "+" + this.name;
				}
				else {
					this.name = ccUser.getUnitNickName() + "+" + this.name;
				}
				
			}
			break;
		default:
			break;
		}
		
		// Any missing name is stored as "", so getName never returns null.
		if(this.name == null)
			this.name = "";
		return this.name;
	}
	
}
