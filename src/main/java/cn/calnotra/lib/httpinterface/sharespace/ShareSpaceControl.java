/*
 * Requests one page of a department's or group's shared-space listing from the SharingSpaceServlet
 * URL, authenticating with the IM token. The Ajax gets the caller's listeners and parser, is
 * registered with the proxy's helper and is sent at once.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;

public class ShareSpaceControl extends BaseControl
{
	final int count = 30;
	
	public ShareSpaceControl(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * 为部门或群组
	 */
	public Ajax getRequestShareSpaceFile(String clan_id, int page, long fold_id,String key,
			OnSuccessListener<ShareSpaceResponeModel> successListener,
			OnErrorListener errorListener,Parser parse)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),TempUtil.getShareSpaceIPurl());
		
		String token = AotImCom.getInstance().getToken();

		// The page number also serves as the request id, so each page's request carries its own
		// id.
		ajax.setId(page);
		
		ajax.setData("token", token);
		
		ajax.setData("clan_id", clan_id);
		
		ajax.setData("pagesize", "30");
		
		ajax.setData("page",page + "");
		
		// fileName is sent only for a non-empty key, and fold_id only when it is non-zero, so a
		// zero fold_id sends no folder field.
		if(key != null && !"".equals(key))
		{
			ajax.setData("fileName", key);
		}
		
		if(fold_id != 0)
		{
			ajax.setData("fold_id", fold_id);
		}

		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);

		ajax.send();

		return ajax;
	}
}
