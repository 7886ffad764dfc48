/*
 * Sends a department add request. It builds an Ajax call to the domain from Config.getEosDomain
 * and tags it with type department and subtype add. The serialized AddDepartmentData goes under
 * requestData. AddDepartmentParser turns the reply into an AddDepartmentResponeModel for the
 * success listener, and the call is registered with the proxy's helper before it is given its id
 * and sent.
 */
package cn.calnotra.lib.httpinterface.adddepartment;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 创建部门
 */
public class AddDepartmentCotrol extends BaseControl {

	public AddDepartmentCotrol(ActivityProxy activityProxy) {
		super(activityProxy);
	}

	/**
	 * Together, type and subtype pick the server operation; the member controls send the same two
	 * keys with other values.
	 */
	String type = "department";
	String subtype = "add";

	public Ajax getAddDepData(final int ajaxId, AddDepartmentData ad, AddDepartmentParser addDepartmentParser,
			OnSuccessListener<AddDepartmentResponeModel> onSuccessListener, OnErrorListener onerror) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getEosDomain(mProxy.getActivity()));

		ajax.setData("type", type);
		ajax.setData("subtype", subtype);

		ajax.setData("requestData", ad.toJsonString());

		ajax.setOnSuccessListener(onSuccessListener);
		ajax.setOnErrorListener(onerror);
		ajax.setParser(addDepartmentParser);

		mProxy.getHelper().addAjax(ajax);

		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}
}
