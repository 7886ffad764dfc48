/*
 * Requests one page of offline files exchanged with a single buddy, using the same
 * "offline/getOfflineFiles" path as the company list. The request carries the current token, the
 * buddy number, a fixed page size and the caller's page number. The listeners and parser are
 * attached, the request is registered with the proxy helper, and it is then sent. The Ajax object
 * is returned.
 */
package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;

public class FriendOffLineFileControl extends BaseControl{

	final String path = "offline/getOfflineFiles";
	/**
	 * Sent as the string "20" in every request, so each page asks for 20 files.
	 */
	final int count = 20;

	public FriendOffLineFileControl(ActivityProxy proxy){
		super(proxy);
	}

	/**
	 * 获取离线文件请求
	 * @param simba
	 * @param activePage
	 * @param success
	 * @param error
	 * @param parser
	 * @return
	 */
	public Ajax getRequestGetOffLineFile(String simba, String activePage, OnSuccessListener<FriendOffLineFileResponeModel> success, OnErrorListener error, Parser parser) {

		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOffLinePrefixDomain(mProxy.getActivity()) + this.path);

		String token = AotImCom.getInstance().getToken();
		ajax.setData("token", token);
		// The buddy number is the only parameter that differs from the company request to the same
		// path.
		ajax.setData("buddynbr", simba);
		ajax.setData("pagesize", String.valueOf(this.count));
		ajax.setData("activepage", activePage);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.send();

		return ajax;
	}


}
