/*
 * Sends department delete and update requests to the server domain given by Config.getEosDomain.
 * Each method builds an Ajax for the proxy's activity and tags it with type "department" and a
 * subtype. It attaches the data object's JSON as requestData, along with the two listeners and a
 * ModifyDepartmentParser. It then registers the Ajax with the proxy's helper, sets the caller's
 * id, sends it, and returns it as a handle.
 */
package cn.calnotra.lib.httpinterface.modifydepartment;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.CommonResponseModel;

/**
 * 操作部门
 */

public class ModifyDepartmentCotrol extends BaseControl {

	/**
	 * Both requests send this as the "type" field; only the subtype, "delete" or "update", differs
	 * between them.
	 */
	String type = "department";
	
	public ModifyDepartmentCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * 删除部门信息
	 */
	public Ajax getDelteDepData(
			int ajaxId,DeleteDepartmentData data,
			ModifyDepartmentParser parser,
			OnSuccessListener<CommonResponseModel> listener,
			OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		ajax.setData("subtype", "delete");
		ajax.setData("requestData", data.toJsonString());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		// Registration with the helper comes before send, so the request is already tracked when
		// it goes out.
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		
		return ajax;
	}
	
	/**
	 * 更新部门信息
	 */
	public Ajax getEditDepNameData(
			int ajaxId,EditNameDepartmentData data,
			ModifyDepartmentParser parser,
			OnSuccessListener<CommonResponseModel> listener,
			OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		ajax.setData("subtype", "update");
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
