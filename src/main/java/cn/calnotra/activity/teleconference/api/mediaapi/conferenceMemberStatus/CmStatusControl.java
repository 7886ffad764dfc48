/*
 * Queries the status of conference members over the media domain. getDataSyn sends opType
 * getConferenceMemberStatus together with the request data serialized to JSON, and attaches the
 * listeners and the parser. It sends through sendSyn rather than send, which the method's doc
 * comment calls a synchronous request.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class CmStatusControl extends BaseControl {

	public CmStatusControl(ActivityProxy proxy) {
		super(proxy);
	}
	private String address = "";
	/**
	 * 批量查询与会人员状态（同步请求）
	 */
	public Ajax getDataSyn(final CmStatusRequestData requestData,
			final CmStatusParse parse,
			final OnSuccessListener<CmStatusModel> successListener,
			final OnErrorListener errorListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain()
				+ address);
		ajax.setData("opType", "getConferenceMemberStatus");
		// The whole request object travels as one JSON string parameter, for example
		// {"controlKey":"k"}.
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);
		ajax.sendSyn();
		return ajax;
	}
}
