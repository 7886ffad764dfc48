/*
 * Holds the space size reply: used and total sizes read as longs, and a page count read as an int.
 */
package cn.calnotra.lib.httpinterface.sharespace.spacesize;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceSizeResponeModel extends BaseModel {
    
    public int code;
    public int pageCount;// 页数
    public long usedSize;// 空间已使用大小
    public long totalSize;// 空间总大小

    @Override
    public void parse(JSONObject jsonObj) throws JSONException {
        // optInt and optLong return 0 for missing keys, so an absent size or page count reads as
        // zero instead of throwing.
        describe = jsonObj.optString("describe");
        code = jsonObj.optInt("code");
        pageCount = jsonObj.optInt("pageCount");
        usedSize = jsonObj.optLong("usedSize");
        totalSize = jsonObj.optLong("totalSize");
    }

    @Override
    public BaseModel parseByGson(JSONObject jsonObj) throws JSONException {
        return null;
    }
}
