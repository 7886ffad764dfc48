/*
 * Requests one page of the offline file list from the server path "offline/getOfflineFiles". Each
 * request carries the current token, a fixed page size and the page number supplied by the caller.
 * The caller's listeners and parser are attached, the request is registered with the proxy helper,
 * and it is then sent. The Ajax object is returned to the caller.
 */
package cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;

public class CompanyOffLineFileControl extends BaseControl{

	final String path = "offline/getOfflineFiles";
	/**
	 * Sent as the string "20" in every request, so each page asks for 20 files.
	 */
	final int count = 20;

	public CompanyOffLineFileControl(ActivityProxy proxy){
		super(proxy);
	}

	/**
	 * 获取离线文件请求
	 * @param activePage
	 * @param success
	 * @param error
	 * @param parser
	 * @return
	 */
	public Ajax getRequestGetOffLineFile(String activePage, OnSuccessListener<CompanyOffLineFileResponeModel> success, OnErrorListener error, Parser parser) {

		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOffLinePrefixDomain(mProxy.getActivity()) + this.path);

		String token = AotImCom.getInstance().getToken();
		ajax.setData("token", token);
		ajax.setData("pagesize", String.valueOf(this.count));
		// The page number is passed through unchanged as a string, with no parsing or range check
		// here.
		ajax.setData("activepage", activePage);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.send();

		return ajax;
	}


}
