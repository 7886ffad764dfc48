/*
 * Response model with no fields of its own beyond what BaseModel holds; parse ignores its input,
 * and only parseByGson fills a model.
 */
package cn.calnotra.activity.teleconference.api.closeconference;

import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerResultModel extends BaseModel {

    @Override
    public void parse(JSONObject jo) throws JSONException {

    }

    @Override
    public BaseModel parseByGson(JSONObject json) throws JSONException {
        Gson gson = new Gson();
        // Gson builds a new instance from the JSON text; the object this is called on stays
        // unchanged.
        return gson.fromJson(json.toString(), ManagerResultModel.class);
    }
}
