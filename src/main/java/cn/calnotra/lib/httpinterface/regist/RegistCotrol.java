/*
 * Builds and sends the two phone registration requests to the domain from Config.getOtherDomain:
 * one asks for a check code for a phone number, and the other submits the registration form. Both
 * tag the request with type simbaUnitRegist and a subType. Each attaches the caller's listeners
 * and parser, registers the Ajax with the proxy's helper, sets the caller's id, sends it and
 * returns the live Ajax.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class RegistCotrol extends BaseControl {

	public RegistCotrol(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * The phone number is sent as the account field, and the reply is parsed into a
	 * GetCheckCodeResponseModel.
	 */
	public Ajax getRequestCheckCode(int ajaxid, String phone,GetCheckCodeParser parser,
			OnSuccessListener<GetCheckCodeResponseModel> successListener,
			OnErrorListener errorListener)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),Config.getOtherDomain(mProxy.getActivity()));
		
		ajax.setData("type", "simbaUnitRegist");
		ajax.setData("subType", "getValidCode");
		ajax.setData("account", phone); 

		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxid);
		ajax.send();
		return ajax;
	}
	
	/**
	 * Sends every field from PhoneRegistData.toMapData, plus a fixed sid and the type and subType
	 * pair.
	 */
	public Ajax getRequestRegist(int ajaxid, PhoneRegistData data,PhoneRegistParser parser,
			OnSuccessListener<RegistResponeModel> successListener,
			OnErrorListener errorListener)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),Config.getOtherDomain(mProxy.getActivity()));
		
		ajax.setData(data.toMapData());
		
		ajax.setData("sid", "WOWO_UNICOM");
		ajax.setData("type", "simbaUnitRegist");
		ajax.setData("subType", "phoneRegist");

		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxid);
		ajax.send();
		return ajax;
	}

}
