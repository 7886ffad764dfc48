/*
 * Builds and sends the POST request that creates a conference. postData reads the request fields
 * from a CreateConferenceParams and adds the stored token from TmConfig. It attaches the caller's
 * listeners and the CreateConferenceParse parser, registers the request with the proxy's helper,
 * tags it with flagAjax, sends it, and returns the Ajax handle. The SMS participants, start date
 * and start time are sent only when the conference type equals the schedule constant.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class CreateConferenceControl extends BaseControl {

	/**
	 * Endpoint path appended to the TmConfig meeting domain to form the request URL.
	 */
	private String address = "ScheduleConference";

	String tag = "CreateConferenceControl";

	/**
	 * 即时会议
	 */
	public final static String conferenceType_i = "immediate";
	/**
	 * 预约会议
	 */
	public final static String conferenceType_s = "schedule";

	public CreateConferenceControl(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax postData(CreateConferenceParams params, int flagAjax,
			CreateConferenceParse parse,
			OnSuccessListener<CreateResultModel> successListener,
			OnErrorListener errorListener) {

		Ajax ajaxSendMsg = AjaxUtil.post(mProxy.getActivity(),
				TmConfig.getSimbaMeetingDomain() + address);

		ajaxSendMsg.setData("token", TmConfig.getToken());// 用户token
		ajaxSendMsg.setData("conferenceType", params.getConferenceType());// 会议类型
		ajaxSendMsg.setData("subject_AZ", params.getSubject());// 会议名称
		ajaxSendMsg.setData("chairPhone", params.getChairPhone());// 主持人号码

		ajaxSendMsg.setData("accessNum", params.getAccessNum());// 会议接入号
		// Sent as the fixed value 1 on every call.
		ajaxSendMsg.setData("modeType", Integer.valueOf(1));// 0——普通会议，1——高清会议

		ajaxSendMsg.setData("genelPhones_AZ", params.getGenelPhonesStr());// 参与者号码，多个以逗号间隔
		
		// Calls equals on the params value, so the conference type must be non-null. Immediate
		// conferences skip the three scheduling fields.
		if(params.getConferenceType().equals(conferenceType_s)){
			ajaxSendMsg.setData("sms_AZ", params.getSmsStr());// 短信参会者
			// 如果是预约会议，需传如下参数
			ajaxSendMsg.setData("startDate", params.getStartDate());
			ajaxSendMsg.setData("startTime", params.getStartTime());
		}
		
		
		ajaxSendMsg.setOnSuccessListener(successListener);
		ajaxSendMsg.setOnErrorListener(errorListener);
		ajaxSendMsg.setParser(parse);
		mProxy.getHelper().addAjax(ajaxSendMsg);
		// The id is set after registration and before send, so it is in place when the request
		// goes out.
		ajaxSendMsg.setId(flagAjax);

		ajaxSendMsg.send();

		return ajaxSendMsg;
	}

}
