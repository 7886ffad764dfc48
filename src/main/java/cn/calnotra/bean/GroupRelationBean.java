/*
 * Holds one member's relation to a group. The constructor fills it from an XML element's
 * attributes, and parseGroupMemberPower fills it from a power-change element. Numeric attributes
 * go through RegexUtils.getInt. In the second path the user id is looked up in the user cache by
 * the number instead of being read from the element.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;

public class GroupRelationBean {

	public int gId;// 群id
	public int userId;// 维度网用户id
	public String username;// 昵称
	public int nbr;// 号码
	public int sex;// 性别
	public int popedom_flag;// 02权限
	public String person_label;

	public GroupRelationBean(){

	}

	/**
	 * A null element leaves every field at its default.
	 */
	public GroupRelationBean(Element e) {

		if (e != null) {
			gId = RegexUtils.getInt(e.getAttribute("clan_id"));
			userId = RegexUtils.getInt(e.getAttribute("inner_id"));
			username = e.getAttribute("nick_name");
			nbr = RegexUtils.getInt(e.getAttribute("nbr"));
			sex = RegexUtils.getInt(e.getAttribute("sex"));
			popedom_flag = RegexUtils.getInt(e.getAttribute("popedom_flag"));
			person_label = e.getAttribute("person_label");
		}
	}


	public void parseGroupMemberPower(Element e) {

		if (e != null) {
			gId = RegexUtils.getInt(e.getAttribute("tribe_id"));
			nbr = RegexUtils.getInt(e.getAttribute("member_user_id"));
			// This must run after nbr is set, because the cache lookup keys on it. The method does
			// not touch username, sex or person_label.
			userId = UserCacheManager.getInstance().getUserIdBySimbaId(nbr);
			
			popedom_flag = RegexUtils.getInt(e.getAttribute("member_new_power"));
		}
	}

}
