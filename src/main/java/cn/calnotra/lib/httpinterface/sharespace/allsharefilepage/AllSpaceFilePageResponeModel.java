/*
 * Reads "describe", "code" and "pages" from a response object into the inherited describe field
 * and the two public ints; any missing key gives "" or 0. parseByGson returns null.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefilepage;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSpaceFilePageResponeModel extends BaseModel {

    public int code;
    /**
     * Stays 0 when the response carries no "pages" key.
     */
    public int pages;// 页数

    @Override
    public void parse(JSONObject jsonObj) throws JSONException {
        describe = jsonObj.optString("describe");
        code = jsonObj.optInt("code");
        pages = jsonObj.optInt("pages");
    }

    @Override
    public BaseModel parseByGson(JSONObject jsonObj) throws JSONException {
        return null;
    }
}
