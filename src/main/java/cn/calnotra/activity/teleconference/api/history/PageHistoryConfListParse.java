/*
 * Parser for history-page replies: it counts code 200 as success and creates
 * PageHistoryConfListModel instances, and its other settings come from ModelParserGson.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

public class PageHistoryConfListParse extends
		ModelParserGson<PageHistoryConfListModel> {

	public PageHistoryConfListParse(){
		successCode = 200;
	}

	@Override
	public PageHistoryConfListModel getModel() {
		return new PageHistoryConfListModel();
	}

}
