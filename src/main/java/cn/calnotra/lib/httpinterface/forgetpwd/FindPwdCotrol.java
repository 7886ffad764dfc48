package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * Three-step password recovery on the other domain: getValidCode sends a code to the account,
 * checkCode checks it, and setNewPwd sets the new password using rand.
 */
public class FindPwdCotrol extends BaseControl
{

	public FindPwdCotrol(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * @Description: 请求验证码
	 * @param @param ajaxId
	 * @param @param phone
	 * @param @param parser
	 * @param @param success
	 * @param @param error
	 * @param @return 设定文件
	 * @return Ajax 返回类型
	 * @throws
	 */
	public Ajax getRequestValidCode(int ajaxId, String phone, FindPwdCodeParser parser, OnSuccessListener<FindPwdCodeResponseModel> success,
			OnErrorListener error)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", "findPwd");
		ajax.setData("subType", "getValidCode");
		// The phone number goes out under the key "account", the same key checkCode uses.
		ajax.setData("account", phone);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		// The request is registered with the proxy's helper before its id is set and before it is
		// sent.
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		return ajax;
	}

	/**
	 * @Description: 找回密码 验证验证码
	 * @param @param ajaxId
	 * @param @param phone
	 * @param @param validCode
	 * @param @param parser
	 * @param @param success
	 * @param @param error
	 * @param @return 设定文件
	 * @return Ajax 返回类型
	 * @throws
	 */
	public Ajax getRequestGetRand(int ajaxId, String phone, String validCode, GetRandParser parser, OnSuccessListener<GetRandResponeModel> success,
			OnErrorListener error)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", "findPwd");
		// The reply is read by GetRandParser, whose model carries the rand that setNewPwd takes.
		ajax.setData("subType", "checkCode");
		ajax.setData("account", phone);
		ajax.setData("validCode", validCode);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		return ajax;
	}

	/**
	 * @Description: 重置找回密码 密码
	 * @param @param ajaxId
	 * @param @param rand
	 * @param @param newPassWord
	 * @param @param parser
	 * @param @param success
	 * @param @param error
	 * @param @return 设定文件
	 * @return Ajax 返回类型
	 * @throws
	 */
	public Ajax getRequestResetPwd(int ajaxId, String rand, String newPassWord, ResetPwdParser parser, OnSuccessListener<ResetPwdResponeModel> success,
			OnErrorListener error)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", "findPwd");
		ajax.setData("subType", "setNewPwd");
		// Only rand identifies the account here; no phone number or code is sent.
		ajax.setData("rand", rand);
		ajax.setData("newPassWord", newPassWord);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(ajaxId);
		ajax.send();
		return ajax;
	}

}
