/*
 * Sends a companyInfo update request to the Eos domain from Config, carrying the given company
 * data as a JSON string, and hands the reply to the parser and listeners.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.SimbaLog;

public class ModifyCompanyCotrol extends BaseControl
{

	public ModifyCompanyCotrol(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * Fixed values sent with every update request; the key for the second one is lowercase
	 * "subtype" here.
	 */
	String type = "companyInfo";
	String subtype = "update";

	/** 
	* @Description: 修改公司信息
	* @param @param ajaxId
	* @param @param requestData
	* @param @param parser
	* @param @param success
	* @param @param error
	* @param @return 设定文件 
	* @return Ajax    返回类型 
	* @throws 
	*/ 
	public Ajax getData(int ajaxId,ModifyCompanyData requestData,ModifyCompanyParser parser,OnSuccessListener<ModifyCompanyResponeModel> success,OnErrorListener error)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),Config.getEosDomain(mProxy.getActivity()));
		ajax.setData("type", type);
		ajax.setData("subtype", subtype);
		ajax.setData("requestData", requestData.toJsonString());
		SimbaLog.v("ModifyCompanyCotrol", "requestData.toJsonString()="+requestData.toJsonString());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		
		// The request is registered with the proxy's helper and given its id before send is
		// called.
		mProxy.getHelper().addAjax(ajax);

		ajax.setId(ajaxId);
		ajax.send();

		return ajax;
	}

}
