/*
 * Requests a conference control key by sending opType "controlLogin" with the JSON of a
 * RequestDataTmControlKey. The caller chooses the Ajax id through flagAjax, unlike the fixed ids
 * in the other controls. The request is registered with the proxy's helper and sent, and the Ajax
 * is returned.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 得到会议操作key
 */
public class TmControlKeyControl extends BaseControl{
	
	/**
	 * Empty, so the URL is the media domain alone.
	 */
	private String address = "";
	
	public TmControlKeyControl(ActivityProxy proxy)
	{
		super(proxy);
	}
	
	/*
	 * 获取得到会议操作key 主要数据是
	 * conferenceId 会议id
	 * accNbr
	 */
	public Ajax getData(RequestDataTmControlKey requestData,TmControlKeyParse parser,
			OnSuccessListener<TmControlKeyModel> success, OnErrorListener error,
			int flagAjax)
	{
		Ajax mAjax;
		mAjax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		
		mAjax.setData("opType", "controlLogin");
		mAjax.setData("requestData", requestData.toJsonStr());
		mAjax.setOnSuccessListener(success);
		mAjax.setOnErrorListener(error);
		mAjax.setParser(parser);
		mProxy.getHelper().addAjax(mAjax);
		// The id is set after registration but still before send().
		mAjax.setId(flagAjax);
		mAjax.send();
		return mAjax;
	}
	
}
