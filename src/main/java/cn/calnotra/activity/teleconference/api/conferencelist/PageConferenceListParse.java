/*
 * Turns a conference-list response into a PageConferenceListModel, accepting code 200 and also 471
 * as success.
 */
package cn.calnotra.activity.teleconference.api.conferencelist;

import cn.calnotra.lib.base.ModelParser;

import org.json.JSONObject;

public class PageConferenceListParse extends ModelParser<PageConferenceListModel> {

    public PageConferenceListParse(){
        successCode = 200;
    }

    @Override
    public PageConferenceListModel getModel() {
        return new PageConferenceListModel();
    }

    @Override
    public PageConferenceListModel parse(JSONObject jo) throws Exception {
        PageConferenceListModel model = null;
        // A null response yields null without setting error code or message.
        if (jo == null) {
            return null;
        }
        // code 471 is parsed like a successful response
        if (jo.getInt(codeName) != successCode
                & jo.getInt(codeName) != 471) {
            // On failure, the code is kept and the message is taken from the response or replaced
            // by a fixed default.
            mErrCode = jo.getInt(codeName);
            mErrMsg = jo.optString(nameOferrorMsg,null);
            if(mErrMsg==null){
                mErrMsg = "获取失败";
            }
            return null;
        }
        // Only reached for accepted codes; the success flag is set before Gson builds the model.
        model = getModel();
        mIsSuccess = true;
        return (PageConferenceListModel) model.parseByGson(jo);
    }
}
