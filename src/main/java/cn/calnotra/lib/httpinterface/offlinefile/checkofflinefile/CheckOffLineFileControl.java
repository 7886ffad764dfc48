/*
 * Builds and sends a GET request asking the offline-file server whether a given file still exists.
 * The URL is the configured offline prefix domain followed by "DownFile", and the token, a fixed
 * type value and the file id go in as parameters. The caller's listeners and parser are attached
 * before the request is sent, and the same Ajax object is returned.
 */
package cn.calnotra.lib.httpinterface.offlinefile.checkofflinefile;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;

public class CheckOffLineFileControl extends BaseControl{

	final String path = "DownFile";

	public CheckOffLineFileControl(ActivityProxy proxy){
		super(proxy);
	}

	/**
	 * 检查离线文件是否存在的请求
	 * @param id
	 * @param success
	 * @param error
	 * @param parser
	 * @return
	 */
	public Ajax getRequestCheckOffLineFile(String id, OnSuccessListener<CheckOffLineFileResponeModel> success, OnErrorListener error, Parser parser) {

		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOffLinePrefixDomain(mProxy.getActivity()) + this.path);

		// The token is read from the IM singleton on every call, so each request carries the
		// current one.
		String token = AotImCom.getInstance().getToken();
		ajax.setData("token", token);
		ajax.setData("type", "isFileExsit");
		ajax.setData("id", id);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		// The request is registered with the proxy helper before send() is called.
		mProxy.getHelper().addAjax(ajax);
		ajax.send();

		return ajax;
	}


}
