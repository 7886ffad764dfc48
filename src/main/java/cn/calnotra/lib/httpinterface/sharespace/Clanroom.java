/*
 * Represents one shared-space entry, a file or a folder, built from a server JSON object. The
 * constructor copies the JSON fields. When the reply has no clanName, initDapart fills departName
 * and grouptype on a background thread, checking the local company table, then the department
 * table, then the group cache. isDir and isExist read the string flags fileType and objstate.
 * Equality and hashing use f_id alone, so two entries with the same id match in collections.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Clanroom implements Serializable{
	public int f_id;//文件id
	public long objsize;//文件大小
	public String objname;//文件名
	public long create_time;//文件上传时间
	public String showTime = "";//文件上传时间
	public String memo;//文件描述
	public String user_name;//上传人名字
	public String fileType;//是否是文件夹 1----文件 0----文件夹
	public int enter_id;
	public String clanName;
	public int clan_id;//群组或部门或公司id
	public String departName = "";//部门名称
	public int grouptype = 0;//群组类型（群组 部门 公司）
	public String createaccnbr;
	public int auth_num;//文件权限
	public String objstate;
	public String parent_id;//父文件id
	public String objRealName;//文件在系统中的保存名
	public String downUrl;//文件下载地址
	public String path;//文件路径

	/**
	 * A null object leaves every field at its default, so showTime and departName stay empty and
	 * no background lookup starts.
	 */
	public Clanroom(JSONObject obj)
	{
		if (obj == null)
		{
			return;
		}
		f_id = obj.optInt("f_id");
		objname = obj.optString("objname");
		objsize = obj.optLong("objsize");
		JSONObject jtime = obj.optJSONObject("createDate");
		if (jtime != null)
		{
			create_time = jtime.optLong("time");
			// create_time comes from the nested createDate.time, and showTime is formatted only
			// when that object exists; otherwise both keep their defaults.
			showTime = TimeUtils.parseDate(TimeUtils.getDate(create_time), TimeUtils.TYPE_SHARESPACE);
		}
		path = obj.optString("path");
		objstate = obj.optString("objstate");
		createaccnbr = obj.optString("createaccnbr");
		fileType = obj.optString("fileType");
		enter_id = obj.optInt("enter_id");
		clan_id = obj.optInt("clan_id");
		auth_num = obj.optInt("auth_num");
		downUrl = obj.optString("downUrl");
		parent_id = obj.optString("parent_id");
		objRealName = obj.optString("objRealName");
		user_name = obj.optString("user_name");
		memo = obj.optString("memo");
		
		departName = obj.optString("clanName");
		
		initDapart();
	}

	/**
	 * The lookup runs on SimbaApplication.simbaThreadpool, so departName and grouptype may still
	 * be empty and zero right after construction and change later from another thread.
	 */
	public void initDapart()
	{	
		if(TextUtil.isEmpty(departName)) {
			SimbaApplication.simbaThreadpool.execute(new Runnable(){
						@Override
						public void run() {
							
							CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
							// A company match and a department match both set DEPARTTYPE. Only a
							// group cache hit can give GROUPTYPE or DISCUSSIONTYPE, and any other
							// group type leaves grouptype unchanged.
							if (companyBean != null && companyBean.id == clan_id)
							{
								departName = companyBean.getName();
								grouptype = ChatContactBean.DEPARTTYPE;
							}
							else
							{
								DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(clan_id);
								if (departBean != null && departBean.departId == clan_id)
								{
									
									departName = departBean.departName;
									grouptype = ChatContactBean.DEPARTTYPE;
								}
								else
								{
									GroupBean groupBean = GroupCacheManager.getInstance().getGroup(clan_id);
									if(groupBean.gid == clan_id)
									{
										departName = groupBean.groupName;
										if (groupBean.type == GroupBean.GROUPTYPE)
										{
											grouptype = ChatContactBean.GROUPTYPE;
										}
										else if (groupBean.type == GroupBean.DISCUSSIONTYPE)
										{
											grouptype = ChatContactBean.DISCUSSIONTYPE;
										}
									}
								}
							}
						}						
					}
			);
		}
	}
	
	/**
	 * Any fileType other than "1", including null, counts as a folder.
	 */
	public boolean isDir()
	{
		return fileType == null || !fileType.equals("1");
	}
	
	public boolean isExist()
	{
		return objstate != null && objstate.equals("1");
	}
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof Clanroom)
		{
			Clanroom croom = (Clanroom)o;
			return croom.f_id == f_id;
		}
		return false;
	}
	@Override
	public int hashCode()
	{
		return f_id;
	}
}
