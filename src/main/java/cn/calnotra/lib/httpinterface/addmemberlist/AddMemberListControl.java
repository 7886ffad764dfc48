/*
 * Sends a request to add a list of members. It builds an Ajax call to the domain from
 * Config.getEosDomain and tags it with type user and subtype addList. The JSON from
 * AddMemberListData goes under requestData. AddMemberListParser turns the reply into an
 * AddMemberListResponseModel for the success listener, and the call is registered with the proxy's
 * helper before it is given its id and sent.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 新增成员（列表）
 */
public class AddMemberListControl extends BaseControl {

	public AddMemberListControl(ActivityProxy activityProxy) {
		super(activityProxy);
	}

	/**
	 * Shares type user with the single-member control; only subtype addList tells the two
	 * operations apart.
	 */
	String type = "user";
	String subtype = "addList";

	public Ajax getAddMemberListData(final int ajaxId, AddMemberListData ad, AddMemberListParser addParser, OnSuccessListener<AddMemberListResponseModel> onSuccessListener,
			OnErrorListener onerror) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getEosDomain(mProxy.getActivity()));

		ajax.setData("type", type);
		ajax.setData("subtype", subtype);

		ajax.setData("requestData", ad.toJsonString());

		ajax.setOnSuccessListener(onSuccessListener);
		ajax.setOnErrorListener(onerror);
		ajax.setParser(addParser);

		mProxy.getHelper().addAjax(ajax);

		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}
}
