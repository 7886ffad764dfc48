/*
 * Holds one conference's information and its call-out text, filled only through parseByGson.
 */
package cn.calnotra.activity.teleconference.api.conferenceinfo;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceNowModel extends BaseModel {

    TmConferenceInfo tmConferenceInfo;//会议信息
    String callOutShow;//会议内的成员

    @Override
    public void parse(JSONObject jo) throws JSONException {

    }

    @Override
    public BaseModel parseByGson(JSONObject json) throws JSONException {
        // Gson matches the JSON keys tmConferenceInfo and callOutShow to these fields by name and
        // returns a new model rather than filling this one.
        Gson gson = new Gson();
        return gson.fromJson(json.toString(),ConferenceNowModel.class);
    }

    public TmConferenceInfo getTmConferenceInfo() {
        return tmConferenceInfo;
    }

    public void setTmConferenceInfo(TmConferenceInfo tmConferenceInfo) {
        this.tmConferenceInfo = tmConferenceInfo;
    }

    public String getCallOutShow() {
        return callOutShow;
    }

    /**
     * The value passed as inviteMan becomes callOutShow.
     */
    public void setCallOutShow(String inviteMan) {
        this.callOutShow = inviteMan;
    }
}
