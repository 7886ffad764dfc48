/*
 * Sends one member operation for a given member id and control key. The OPTYPE constants are the
 * opType strings the server receives. Each known type is also mapped to its own Ajax id: invite 7,
 * hangup 8, setSilence 9, mute 10, cancelSetSilence 11, cancelMute 12, openMemberRing 13. The body
 * holds the key and member id as JSON. The request gets the listeners and parser, is registered
 * with the helper and sent.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 访问私聊会议操作中的控制类
 */
public class MemberControlControl extends BaseControl{
	
	private String address = "";
	
	//成员操作类型
	public static final String OPTYPE_invite = "invite";//邀请
	public static final String OPTYPE_cancelMute = "cancelMute";//取消哑音
	public static final String OPTYPE_cancelSetSilence = "cancelSetSilence";//解除静音
	public static final String OPTYPE_hangup = "hangup";//踢出
	public static final String OPTYPE_mute = "mute";//设为哑音
	public static final String OPTYPE_openMemberRing = "openMemberRing";//开成员铃音
	public static final String OPTYPE_setSilence = "setSilence";//禁言
	
	public MemberControlControl(ActivityProxy proxy)
	{
		super(proxy);
	}
	/**
	 * 执行成员操作控制类
	 * @param controlType 操作类型
	 * @param memberId 要操作用户id
	 * @param key 操作key
	 * @param parser 该控制类对应的解析类
	 * @param success 成功监听器
	 * @param error 失败监听器
	 * @return AJAX
	 */
	public Ajax memeberControl(String controlType,String memberId, String key,
			MemberControlParse parser,
			OnSuccessListener<MemberControlModel> success, OnErrorListener error)
	{
		// Only a single id is set here; comma-joined lists come from setMemberIds instead.
		MemberControlRequestData requestData = new MemberControlRequestData(key);
		requestData.setMemberId(memberId);//添加要操作的用户ID
		//ajax请求参数
		Ajax mAjax;
		mAjax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		// A null controlType throws here. An unrecognized type leaves the id unset but is still
		// sent under that opType.
		if(controlType.equals(OPTYPE_invite))
			mAjax.setId(7);
		else if(controlType.equals(OPTYPE_cancelMute))
			mAjax.setId(12);
		else if(controlType.equals(OPTYPE_cancelSetSilence))
			mAjax.setId(11);
		else if(controlType.equals(OPTYPE_hangup))
			mAjax.setId(8);
		else if(controlType.equals(OPTYPE_mute))
			mAjax.setId(10);
		else if(controlType.equals(OPTYPE_openMemberRing))
			mAjax.setId(13);
		else if(controlType.equals(OPTYPE_setSilence))
			mAjax.setId(9);
		// The raw controlType is sent, so the server sees exactly what the caller passed.
		mAjax.setData("opType", controlType);
		mAjax.setData("requestData", requestData.toJsonString());
		mAjax.setOnSuccessListener(success);
		mAjax.setOnErrorListener(error);
		mAjax.setParser(parser);
		mProxy.getHelper().addAjax(mAjax);

		mAjax.send();

		return mAjax;
		
	}

}
