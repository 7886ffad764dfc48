/*
 * Turns a share-space JSON reply into describe text, a numeric code and a list of Clanroom
 * objects, one for each element of "clanroomList".
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefiles;

import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSpaceFileResponeModel extends BaseModel {
    
    public int code;

    private JSONArray clanroomList;// 群信息列表

    public List<Clanroom> list_Clanroom = new ArrayList<Clanroom>();

    @Override
    public void parse(JSONObject jsonObj) throws JSONException {

        describe = jsonObj.optString("describe");
        code = jsonObj.optInt("code");
        clanroomList = jsonObj.optJSONArray("clanroomList");

        // A missing "clanroomList" leaves the list unchanged. Entries are appended to the existing
        // list rather than replacing it.
        if(list_Clanroom!=null && clanroomList!=null){
            for (int i=0;i<clanroomList.length();i++){
                list_Clanroom.add(new Clanroom(clanroomList.getJSONObject(i)));
            }
        }
    }

    @Override
    public BaseModel parseByGson(JSONObject jsonObj) throws JSONException {
        return null;
    }
}
