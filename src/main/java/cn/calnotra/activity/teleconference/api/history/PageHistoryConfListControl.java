/*
 * Fetches one page of conference history with a GET request. getData puts the page number, the
 * page size and the stored token into the request. It attaches the listeners and the parser,
 * registers the request with the proxy's helper, tags it with flagAjax, sends it, and returns the
 * handle.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class PageHistoryConfListControl extends BaseControl {

	public PageHistoryConfListControl(ActivityProxy proxy) {
		super(proxy);
	}
	private String address = "ListHistoryConferences";
	private String key_token = "token";
	private String key_currentPage = "currentPage";
	private String key_pageSize = "pageSize";

	public Ajax getData(final String currentPage, final String pageSize,
			final PageHistoryConfListParse parse,
			final OnSuccessListener<PageHistoryConfListModel> successListener,
			final OnErrorListener errorListener, final int flagAjax) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingDomain()
				+ address);
		// Page number and size are passed through as strings exactly as given, without any range
		// check here.
		ajax.setData(key_currentPage, currentPage);
		ajax.setData(key_pageSize, pageSize);
		ajax.setData(key_token, TmConfig.getToken());
		
		ajax.setOnSuccessListener(successListener);
		ajax.setOnErrorListener(errorListener);
		ajax.setParser(parse);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(flagAjax);
		ajax.send();

		return ajax;
	}
}
