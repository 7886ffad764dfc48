/*
 * Holds one page of a shared-space listing: parse reads the inherited describe field, code and
 * pageCount, then appends a Clanroom for each object in sharingData.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.lib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSpaceResponeModel extends BaseModel
{
	public int code;
	
	public int pageCount;
	
	public List<Clanroom> list_Clanroom = new ArrayList<Clanroom>();
	
	private JSONArray sharingData;
	
	@Override
	public void parse(JSONObject json) throws JSONException
	{
		describe = json.optString("describe");
		code = json.optInt("code");
		pageCount = json.optInt("pageCount");
		sharingData = json.optJSONArray("sharingData");
		// parse adds to list_Clanroom without clearing it; when there is no sharingData array, the
		// list is left unchanged.
		if(list_Clanroom == null || sharingData == null)
		{
			return;
		}
		for(int i = 0; i < sharingData.length(); i ++)
		{
			// getJSONObject throws JSONException if an element is not an object, which ends
			// parsing partway.
			list_Clanroom.add(new Clanroom(sharingData.getJSONObject(i)));
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException
	{
		return null;
	}
	
}
