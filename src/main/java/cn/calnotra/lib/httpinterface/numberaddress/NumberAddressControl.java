/*
 * Looks up the home region of an IP address or phone number on the Config.getOtherDomain server.
 * getNumberAddress works from the ActivityProxy and registers the request with its helper.
 * getNumberAddressWithContext uses the Context from the second constructor and skips that
 * registration. Both send type "beloging", choose an ip or mobile subtype, and attach the IM
 * token.
 */
package cn.calnotra.lib.httpinterface.numberaddress;

import android.content.Context;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 *  根据手机号获取归属地
 */

public class NumberAddressControl extends BaseControl {

	/**
	 * Only the (Context, int) constructor sets this, and only getNumberAddressWithContext reads
	 * it.
	 */
	Context context;

	public NumberAddressControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * Pairs with getNumberAddressWithContext; the taskId argument is not kept.
	 */
	public NumberAddressControl(Context context, int taskId) {
		this.context = context;
	}

	public Ajax getNumberAddress(int ajaxId, NumberAddressParser parser,
			OnSuccessListener<NumberAddressResponseModel> listener,
			OnErrorListener errorListener, String ip, String recNo) {
		Ajax ajax;
		ajax = AjaxUtil.get(mProxy.getActivity(),
				Config.getOtherDomain(mProxy.getActivity()));

		ajax.setData("type", "beloging");
		if (ip != null && ip.length() >= 1) {
			ajax.setData("subType", "ip");
			ajax.setData("ip", ip);
		} else {
			ajax.setData("subType", "mobile");
			ajax.setData("phone", recNo);
		}

		ajax.setData("token", AotImCom.getInstance().getToken());

		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}

	public Ajax getNumberAddressWithContext(int ajaxId,
			NumberAddressParser parser,
			OnSuccessListener<NumberAddressResponseModel> listener,
			OnErrorListener errorListener, String ip, String recNo) {
		Ajax ajax;
		ajax = AjaxUtil.get(context, Config.getOtherDomain(context));

		ajax.setData("type", "beloging");
		if (ip != null && ip.length() >= 1) {
			ajax.setData("subType", "ip");
			ajax.setData("ip", ip);
		} else {
			ajax.setData("subType", "mobile");
			ajax.setData("phone", recNo);
		}

		ajax.setData("token", AotImCom.getInstance().getToken());

		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);

		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}
}
