/*
 * Sends an "inviteNew" request that adds a conference member by phone number and name. The key,
 * name and phone are wrapped in InviteNewRequestData and sent as JSON under "requestData". The
 * Ajax from AjaxUtil.get gets the listeners and the InviteNewParse parser, is registered with the
 * proxy's helper, and is then sent. The caller gets the Ajax back.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 新增成员-操作控制类
 */
public class InviteNewControl extends BaseControl{
	
	/**
	 * Appended to the media domain; being empty, the request URL is the domain itself.
	 */
	private String address = "";
	
	public InviteNewControl(ActivityProxy proxy)
	{
		super(proxy);
	}
	/**
	 * 执行操作控制类
	 * @param memberPhone 新成员电话
	 * @param memberName 新成员名
	 * @param key 操作key
	 * @param parser 该控制类对应的解析类
	 * @param success 成功监听器
	 * @param error 失败监听器
	 * @return AJAX
	 */
	public Ajax inviteControl(
			String memberPhone,String memberName,
			String key,
			InviteNewParse parser,
			OnSuccessListener<InviteNewControlModel> success, OnErrorListener error)
	{
		InviteNewRequestData requestData = new InviteNewRequestData(key,memberName,memberPhone);
		//ajax请求参数
		Ajax mAjax;
		mAjax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		// Fixed id 14, distinct from the ids 7–13 used by member operations.
		mAjax.setId(14);
		mAjax.setData("opType", "inviteNew");
		mAjax.setData("requestData", requestData.toJsonString());
		mAjax.setOnSuccessListener(success);
		mAjax.setOnErrorListener(error);
		mAjax.setParser(parser);
		mProxy.getHelper().addAjax(mAjax);

		mAjax.send();

		return mAjax;
	}

}
