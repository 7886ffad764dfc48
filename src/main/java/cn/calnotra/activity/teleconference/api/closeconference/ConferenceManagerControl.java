/*
 * Sends conference-management requests to the "ScheduleConferenceUpdate" endpoint on the meeting
 * domain from TmConfig, always with the current token. The two operations share one address and
 * differ in their "type" value and extra fields. Each method registers its Ajax with the proxy's
 * helper, gives it a fixed id, sends it, and returns it to the caller.
 */
package cn.calnotra.activity.teleconference.api.closeconference;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class ConferenceManagerControl extends BaseControl {
    /**
     * Relative path, appended to the meeting domain for every request this control builds.
     */
    private String address = "ScheduleConferenceUpdate";
    String tag = "ConferenceManagerControl";

    public ConferenceManagerControl(ActivityProxy mProxy) {
        super(mProxy);
    }

    /**
     * Asks the server to close conference tmId; the result is handed to success or error after
     * parsing by parser.
     */
    public Ajax close(String tmId,ConferenceManagerParse parser,OnSuccessListener success, OnErrorListener error){
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingDomain()+ address);
        ajax.setData("type", "close");
        ajax.setData("tmConfIdStr", tmId);
        ajax.setData("token", TmConfig.getToken());
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);
        mProxy.getHelper().addAjax(ajax);
        // Fixed id 5 here, 21 in modifySubject.
        ajax.setId(5);
        ajax.send();
        return ajax;
    }

    /**
     * Renames conference confId to subject, using the same address with type "modifySubject".
     */
    public Ajax modifySubject(String confId,String subject,ConferenceManagerParse parser,OnSuccessListener success, OnErrorListener error){
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingDomain()+ address);
        ajax.setData("type", "modifySubject");
        ajax.setData("tmConfIdStr", confId);
        ajax.setData("subject", subject);
        ajax.setData("token", TmConfig.getToken());
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);
        mProxy.getHelper().addAjax(ajax);
        ajax.setId(21);
        ajax.send();
        return ajax;
    }
}
