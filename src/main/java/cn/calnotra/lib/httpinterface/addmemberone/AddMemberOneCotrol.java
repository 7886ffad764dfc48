/*
 * Sends a request to add one member. It builds an Ajax call to the domain from Config.getEosDomain
 * and tags it with type user and subtype add. The JSON from AddMemberOneData goes under
 * requestData. AddMemberOneParser turns the reply into an AddMemberOneResponseModel for the
 * success listener, and the call is registered with the proxy's helper before it is given its id
 * and sent.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 新增成员（单个）
 */
public class AddMemberOneCotrol extends BaseControl {

	public AddMemberOneCotrol(ActivityProxy activityProxy) {
		super(activityProxy);
	}

	/**
	 * subtype add with type user selects the single-member operation, as opposed to addList in the
	 * list control.
	 */
	String type = "user";
	String subtype = "add";

	public Ajax getAddMemberOneData(final int ajaxId, AddMemberOneData ad, AddMemberOneParser addMemberOneParser, OnSuccessListener<AddMemberOneResponseModel> onSuccessListener,
			OnErrorListener onerror) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getEosDomain(mProxy.getActivity()));

		ajax.setData("type", type);
		ajax.setData("subtype", subtype);

		ajax.setData("requestData", ad.toJsonString());

		ajax.setOnSuccessListener(onSuccessListener);
		ajax.setOnErrorListener(onerror);
		ajax.setParser(addMemberOneParser);

		mProxy.getHelper().addAjax(ajax);

		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}
}
