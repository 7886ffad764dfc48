/*
 * Requests one page of current conferences from the "ListCurrentConferences" endpoint on the
 * meeting domain. The page number and page size are sent as given, together with the current
 * token. The listeners receive the parsed PageConferenceListModel or the error.
 */
package cn.calnotra.activity.teleconference.api.conferencelist;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class PageConferenceListControl extends BaseControl {

    private String address = "ListCurrentConferences";
    /**
     * Request field names for the page number, page size and token.
     */
    private String key_currentPage = "currentPage";
    private String key_pageSize = "pageSize";
    private String key_token = "token";

    public PageConferenceListControl(ActivityProxy pactivityProxy) {
        super(pactivityProxy);
    }

    /**
     * flagAjax, the last parameter, becomes the request id; the Ajax is registered with the helper
     * before send and returned.
     */
    public Ajax getData(int currentPage, int pageSize,PageConferenceListParse parser,
            OnSuccessListener<PageConferenceListModel> success, OnErrorListener error,int flagAjax) {
        Ajax mAjax = AjaxUtil.get(mProxy.getActivity(),TmConfig.getSimbaMeetingDomain()+ address);
        mAjax.setData(key_currentPage, currentPage);
        mAjax.setData(key_pageSize, pageSize);
        mAjax.setData(key_token, TmConfig.getToken());
        mAjax.setOnSuccessListener(success);
        mAjax.setOnErrorListener(error);
        mAjax.setParser(parser);
        mProxy.getHelper().addAjax(mAjax);
        mAjax.setId(flagAjax);
        mAjax.send();
        return mAjax;
    }
}
