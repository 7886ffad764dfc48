/*
 * Holds a conference's state code, the join data that comes with it, and the close tip, all filled
 * by Gson.
 */
package cn.calnotra.activity.teleconference.api.conferencestate;

import cn.calnotra.activity.teleconference.api.beans.EnterConferenceResp;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议状态响应返回
 *
 */
public class ConferenceStateModel extends BaseModel {

    /**
     * State codes are Strings, so compare them to conferenceState with equals. They are static but
     * not final, so any code can reassign them.
     */
    public static String STATE_reserve = "1";//"1:预约中"
    public static String STATE_creating = "2";//"2:创建中"
    public static String STATE_doing = "3";//"3:进行中"
    public static String STATE_over = "4";//"4:已结束"
    public static String STATE_cancel = "5";//"5:已取消"
    public static String STATE_createFalse = "6";//"6:创建失败"

    /**
     * Expected to hold one of the STATE_ codes above, for example "3" for an ongoing conference.
     */
    public String conferenceState;// 会议状态
    public EnterConferenceResp resp; // sip密码等返回信息
    public String confCloseTips;//会议解散提示

    @Override
    public void parse(JSONObject jo) throws JSONException {
    }

    @Override
    public BaseModel parseByGson(JSONObject json) throws JSONException {
        // Gson fills conferenceState, resp and confCloseTips from JSON keys of the same names and
        // returns a new model.
        Gson gson = new Gson();
        return gson.fromJson(json.toString(),
                ConferenceStateModel.class);
    }

    public String getConferenceState() {
        return conferenceState;
    }

    public void setConferenceState(String conferenceState) {
        this.conferenceState = conferenceState;
    }

    public EnterConferenceResp getResp() {
        return resp;
    }

    public void setResp(EnterConferenceResp resp) {
        this.resp = resp;
    }

    public String getConfCloseTips() {
        return confCloseTips;
    }

    public void setConfCloseTips(String confCloseTips) {
        this.confCloseTips = confCloseTips;
    }
}
