/*
 * Parses one page of offline files exchanged with a buddy. Status fields default to 0 or "" when
 * absent. Each element of rows becomes an ImOfflineFilesToJson appended to offlineFiles in array
 * order.
 */
package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesToJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendOffLineFileResponeModel extends BaseModel{

	private JSONArray rows;

	public int code;
	public int pages;
	public int curpage;
	public String errmsg;

	/**
	 * The list is created once per model and parse only appends to it, so parsing twice on one
	 * instance doubles the entries.
	 */
	public List<ImOfflineFilesToJson> offlineFiles = new ArrayList<ImOfflineFilesToJson>();

	@Override
	public void parse(JSONObject json) throws JSONException {

		errmsg = json.optString("errmsg");
		code = json.optInt("code");
		pages = json.optInt("pages");
		curpage = json.optInt("curpage");

		rows = json.optJSONArray("rows");
		// If rows is absent the list stays empty. If an element is not an object, getJSONObject
		// throws and ends parse, and the rows read before it stay in the list.
		if(rows!=null){
			for(int i=0; i<rows.length(); i++){
				JSONObject jsonMap = rows.getJSONObject(i);
				ImOfflineFilesToJson file = new ImOfflineFilesToJson(jsonMap);
				this.offlineFiles.add(file);
			}
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}


}
