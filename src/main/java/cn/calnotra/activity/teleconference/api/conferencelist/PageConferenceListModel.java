/*
 * Holds one page of conferences with page counters and user info, filled by Gson from the response
 * JSON. Error text and code live in fields from BaseModel, which this class exposes through its
 * own getters and setters.
 */
package cn.calnotra.activity.teleconference.api.conferencelist;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.UserInfo;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageConferenceListModel extends BaseModel {
    List<TmConferenceInfo> conferences;
    /**
     * Page counters stay Strings exactly as the server sends them; callers must convert them
     * before doing arithmetic.
     */
    String totalPage;
    String currentPage;
    UserInfo userInfo;
    @Override
    public void parse(JSONObject jo) throws JSONException {

    }

    @Override
    public BaseModel parseByGson(JSONObject json) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(),
                PageConferenceListModel.class);
    }

    public List<TmConferenceInfo> getConferences() {
        return conferences;
    }

    public void setConferences(List<TmConferenceInfo> conferences) {
        this.conferences = conferences;
    }

    /**
     * Reads the inherited describe field, the same field that the error getter and setter work on.
     */
    public String getErrorMsg() {
        return describe;
    }

    public void setErrorMsg(String errorMsg) {
        this.describe = errorMsg;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Exposes the inherited code field.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Joins each conference's user name after "==", so two conferences with users a and b give
     * "==a==b".
     */
    @Override
    public String toString() {
        String s="";
        if(conferences!=null){
            for(int i=0;i<conferences.size();i++){
                s = s+"=="+conferences.get(i).getUserName();
            }
            return s;
        }else{
            // A null conference list gives an empty string, the same as an empty list.
            return s;
        }
    }
}
