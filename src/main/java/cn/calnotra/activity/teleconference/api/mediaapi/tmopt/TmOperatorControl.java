/*
 * Builds and sends one conference operation request, which can mute or unmute all, start or pause
 * recording, or turn the conference ring on or off. operatorTm wraps the control key in a
 * TmOperatorRequestData JSON string and picks an Ajax id from the operation type, so shared
 * listeners can tell responses apart. It then attaches the caller's parser and listeners,
 * registers the Ajax with the proxy's helper and sends it. The returned Ajax is the caller's
 * handle to the request in flight.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class TmOperatorControl extends BaseControl
{
	//静音 flag
	public static final String OPTYPE_muteAll = "muteAll";
	//取消静音 flag
	public static final String OPTYPE_cancelMuteAll = "cancelMuteAll";
	//开始录制 flag
	public static final String OPTYPE_startRecord = "startRecord";
	//暂停 flag
	public static final String OPTYPE_pauseRecord = "pauseRecord";
	//打开会议铃声 flag
	public static final String OPTYPE_openConferenceRing = "openConferenceRing";
	//关闭会议铃声 flag
	public static final String OPTYPE_cancelConferenceRing = "cancelConferenceRing";

	//静音 id
	public static final int AJAX_ID_muteAll = 15;
	//取消静音 id
	public static final int AJAX_ID_cancelMuteAll = 16;
	//开始录制 id
	public static final int AJAX_ID_startRecord = 17;
	//暂停 id
	public static final int AJAX_ID_pauseRecord = 18;
	//打开会议铃声 id
	public static final int AJAX_ID_openConferenceRing = 19;
	//关闭会议铃声 id
	public static final int AJAX_ID_cancelConferenceRing = 20;
	
	//request address
	private  String address = "";
	
	public TmOperatorControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * A null controlType throws NullPointerException at the first equals call, after the Ajax is
	 * built but before it is sent.
	 */
	public Ajax operatorTm(String controlType, String controlKey,TmOperatorParse parse,
			   OnSuccessListener<TmOperatorModel> successListener, OnErrorListener errorListener)
	{
		TmOperatorRequestData data = new TmOperatorRequestData(controlKey);
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain()+address);
		// Each type string maps to the id constant with the same suffix, for example "pauseRecord"
		// sets 18. A type that matches none leaves the id as AjaxUtil.get set it, and the request
		// is still sent.
		if(controlType.equals(OPTYPE_muteAll))
		{
			ajax.setId(AJAX_ID_muteAll);
		}else if(controlType.equals(OPTYPE_cancelConferenceRing))
		{
			ajax.setId(AJAX_ID_cancelConferenceRing);
		}else if (controlType.equals(OPTYPE_openConferenceRing))
		{
			ajax.setId(AJAX_ID_openConferenceRing);
		}else if (controlType.equals(OPTYPE_cancelMuteAll))
		{
			ajax.setId(AJAX_ID_cancelMuteAll);
		}else if (controlType.equals(OPTYPE_pauseRecord))
		{
			ajax.setId(AJAX_ID_pauseRecord);
		}else if (controlType.equals(OPTYPE_startRecord))
		{
			ajax.setId(AJAX_ID_startRecord);
		}

		ajax.setData("opType", controlType);
		// With controlKey "k1" this sends {"controlKey":"k1"}; Gson omits null fields by default,
		// so a null key sends {}.
		ajax.setData("requestData", data.toJsonString());
		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);

		ajax.send();

		return ajax;
	}
	

}
