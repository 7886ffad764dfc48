/*
 * Holds one department parsed from a DOM element or from a pull-parser event, and reads or writes
 * a per-user, per-department message-prompt flag in shared preferences. Both parsing constructors
 * fill the name and id, but only the pull-parser one records the parent id, and neither links
 * parentDepart. The prompt key joins the current user id with departId, so the instance and static
 * accessors reach the same stored value.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

/**
 * 部门
 */
public class DepartBean {
	public String departName;
	public int departId;
	public int depth;
	//父DepartBean
	public DepartBean parentDepart;
	//父部门id
	public int parentDepartId;

	public DepartBean() {

	}

	public DepartBean(Element unit) {
		// The id attribute must be a decimal integer string, otherwise Integer.valueOf throws
		// NumberFormatException and no bean is built.
		departId = Integer.valueOf(unit.getAttribute("id"));
		departName = unit.getAttribute("name");
	}

	public DepartBean(XmlPullParser parser, int parentDepartId) {
		// A null parser leaves every field at its default: departId 0 and departName null.
		if (parser != null) {
			departName = parser.getAttributeValue("", "name");
			departId = RegexUtils.getInt(parser.getAttributeValue("", "id"));
			this.parentDepartId = parentDepartId;
		}
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DepartBean:departName=" + departName);
		return strBuf.toString();
	}
	
	/**
	 * 是否需要提示消息
	 */
	public boolean isPromptMsg(){	
		// Key is userId_depart_departId_prompt, e.g. user 7 and department 12 give
		// 7_depart_12_prompt; true is returned when nothing was stored.
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", true);
	}
	
	/**
	 * 设置是否需要提示消息
	 * @param promptFlag
	 */
	public void setPromtMsg(boolean promptFlag){
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", promptFlag);
	}
	
	/**
	 * 是否需要提示消息
	 */
	public static boolean isPromtMsg(int departId){	
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", true);
	}
	
	/**
	 * 设置是否需要提示消息
	 * @param promptFlag
	 */
	public static void setPromptMsg(int departId,boolean promptFlag){
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", promptFlag);
	}
}
