/*
 * Fetches details of one conference from the "GetInformation" endpoint on the meeting domain,
 * sending type "conferenceInfo", the conference id and the current token. The parsed
 * ConferenceNowModel or the error goes to the caller's listeners.
 */
package cn.calnotra.activity.teleconference.api.conferenceinfo;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class ConferenceNowControl extends BaseControl {
    private String address = "GetInformation";
    String tag = "ConferenceNowControl";

    public ConferenceNowControl(ActivityProxy mProxy) {
        super(mProxy);
    }

    /**
     * Unlike ConferenceManagerControl, the caller picks the request id through flagId; the Ajax is
     * registered with the helper before it is sent and then returned.
     */
    public Ajax getData(String tmCid, int flagId, ConferenceNowParse parser,
                        OnSuccessListener success, OnErrorListener error){
        Ajax mAjax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingDomain()+ address);
        mAjax.setData("type", "conferenceInfo");
        mAjax.setData("tmConfIdStr", tmCid);
        mAjax.setData("token", TmConfig.getToken());
        mAjax.setOnSuccessListener(success);
        mAjax.setOnErrorListener(error);
        mAjax.setParser(parser);
        mProxy.getHelper().addAjax(mAjax);
        mAjax.setId(flagId);
        mAjax.send();
        return mAjax;
    }
}
