/*
 * Sends member requests of type "user" to the Config.getEosDomain server: an info update, a delete
 * and a password reset. Each method builds an Ajax for the proxy's activity and sets type, subtype
 * and the data object's JSON as requestData. It attaches the listeners and parser, registers the
 * Ajax with the proxy's helper, assigns the caller's id, sends it and returns it. All three
 * success listeners take a ModifyMemberResponseModel.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 
 * 更改成员信息数据
 */

public class ModifyMemberCotrol extends BaseControl {

	String type="user";
	/**
	 * Default subtype, shared by the info update and the password reset; the delete passes
	 * "delete" in its place.
	 */
	String subtype="update";
	
	public ModifyMemberCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * 更改成员信息
	 */
	public Ajax getModifyMemberData(
			int ajaxId,ModifyMemberData data,
			ModifyMemberParser parser,
			OnSuccessListener<ModifyMemberResponseModel> listener,
			OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		ajax.setData("subtype", subtype);
		ajax.setData("requestData", data.toJsonString());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		
		return ajax;
	}
	
	/**
	 * 删除成员
	 */
	public Ajax getDeleteMemberData(
			int ajaxId,DeleteMemberData data,
			DeleteMemberParser parser,
			OnSuccessListener<ModifyMemberResponseModel> listener,
			OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		ajax.setData("subtype", "delete");
		ajax.setData("requestData", data.toJsonString());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		
		return ajax;
	}
	
	/**
	 * 修改用户密码
	 */
	public Ajax getResetMemberPwdData(
			int ajaxId,ResetMemberPwdData data,
			ModifyMemberParser parser,
			OnSuccessListener<ModifyMemberResponseModel> listener,
			OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		// This uses the same type, subtype and parser class as getModifyMemberData, so the two
		// requests differ only in the requestData built from ResetMemberPwdData.
		ajax.setData("subtype", subtype);
		ajax.setData("requestData", data.toJsonString());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		
		return ajax;
	}
}
