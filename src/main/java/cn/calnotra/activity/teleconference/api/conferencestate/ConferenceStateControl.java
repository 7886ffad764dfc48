/*
 * Asks for a conference's state by sending type "conferenceInfo", the conference id and the
 * current token to "SimbaConference/ScheduleConferenceUpdate" on the meeting domain. The request
 * is built just like ConferenceNowControl's, but the reply is parsed into ConferenceStateModel.
 */
package cn.calnotra.activity.teleconference.api.conferencestate;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class ConferenceStateControl extends BaseControl {
    /**
     * Includes an extra path segment that the other controls leave out, under the same meeting
     * domain.
     */
    private String address = "SimbaConference/ScheduleConferenceUpdate";
    String tag = "ConferenceStateControl";

    public ConferenceStateControl(ActivityProxy mProxy) {
        super(mProxy);
    }

    /**
     * flagId becomes the request id; the Ajax is registered with the helper before it is sent and
     * then returned.
     */
    public Ajax getData(String tmCid, int flagId,ConferenceStateParse parser,
                        OnSuccessListener<ConferenceStateModel> success, OnErrorListener error){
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
