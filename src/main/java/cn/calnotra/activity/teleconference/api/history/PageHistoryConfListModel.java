/*
 * One page of conference history: the conference list, the current page number and a total. Gson
 * fills these from the reply JSON through parseByGson.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageHistoryConfListModel extends BaseModel {

	@Override
	public void parse(JSONObject json) throws JSONException {
		
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		
		Gson gson = new Gson();
		
		// Gson maps the keys conferences, currentPage and total by field name and returns a fresh
		// object. Because parse is empty, this is the only path that yields data.
		return gson.fromJson(json.toString(), PageHistoryConfListModel.class);
	}

	/**
	 * Stays null if the reply has no conferences key; the two ints then stay 0.
	 */
	List<TmConferenceInfo> conferences; 
	int currentPage;
	int total;
	
	public List<TmConferenceInfo> getConferences() {
		return conferences;
	}

	public void setConferences(List<TmConferenceInfo> conferences) {
		this.conferences = conferences;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	
}
