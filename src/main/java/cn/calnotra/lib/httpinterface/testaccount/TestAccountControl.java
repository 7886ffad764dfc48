/*
 * Requests test account details from the domain returned by Config.getOtherDomain, sending only
 * type "testAccount" and no token.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class TestAccountControl extends BaseControl {

	public TestAccountControl(ActivityProxy proxy) {
		super(proxy);

	}

	public Ajax getRequestTestAccount(int requestId, TestAccountParser tfParser,
			OnSuccessListener<TestAccountResponseModel> sListener,
			OnErrorListener eListener) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", "testAccount");
		ajax.setOnSuccessListener(sListener);
		ajax.setOnErrorListener(eListener);
		ajax.setParser(tfParser);
		mProxy.getHelper().addAjax(ajax);
		// The id is set after the request is registered with the helper, but before send, so it is
		// in place when the request goes out.
		ajax.setId(requestId);
		ajax.send();
		return ajax;
	}

}
