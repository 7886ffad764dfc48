/*
 * Sends two token-authenticated requests to the mySharingSpaceServlet URL from TempUtil. One asks
 * for getSharingFilesPages, and the other asks for getSharingFolderFilesCount on a folder f_id;
 * each can be filtered by a non-empty fileName. Both register the Ajax with the proxy's helper,
 * use the caller's id, listeners and parser, send at once and return the Ajax.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefilepage;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.TempUtil;

public class AllSpaceFilePageControl extends BaseControl
{

	public AllSpaceFilePageControl(ActivityProxy proxy)
	{
		super(proxy);
	}

	public Ajax getRequestAllSpaceFilePage(int id, String fileName,
			OnSuccessListener<AllSpaceFilePageResponeModel> successListener,
			OnErrorListener errorListener,Parser parse)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),TempUtil.getAllShareSpaceIPurl());
		
		String token = AotImCom.getInstance().getToken();

		ajax.setId(id);
		
		ajax.setData("token", token);
		
		ajax.setData("type", "getSharingFilesPages");
		
		// A null or empty fileName leaves the field out entirely rather than sending an empty
		// filter.
		if(fileName != null && !"".equals(fileName))
		{
			ajax.setData("fileName", fileName);
		}

		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);

		ajax.send();

		return ajax;
	}
	
	/**
	 * Unlike getRequestAllSpaceFilePage, this adds the folder's f_id and asks for type
	 * getSharingFolderFilesCount.
	 */
	public Ajax getRequestAllSpaceFolderPage(int id, int f_id, String fileName,
			OnSuccessListener<AllSpaceFilePageResponeModel> successListener,
			OnErrorListener errorListener,Parser parse)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),TempUtil.getAllShareSpaceIPurl());
		
		String token = AotImCom.getInstance().getToken();

		ajax.setId(id);
		
		ajax.setData("token", token);
		
		ajax.setData("type", "getSharingFolderFilesCount");
		
		// f_id is sent as a decimal string, so folder 42 becomes "42".
		ajax.setData("f_id", f_id + "");
		
		if(fileName != null && !"".equals(fileName))
		{
			ajax.setData("fileName", fileName);
		}

		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);

		ajax.send();

		return ajax;
	}
}
