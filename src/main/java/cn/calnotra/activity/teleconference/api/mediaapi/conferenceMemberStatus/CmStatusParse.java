/*
 * Parser for member-status replies: it counts code 0 as success and, on success, hands the JSON to
 * CmStatusModel.parseByGson.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.lib.base.ModelParser;

import org.json.JSONObject;

public class CmStatusParse extends ModelParser<CmStatusModel> {

	public CmStatusParse(){
		successCode = 0;
	}
	@Override
	public CmStatusModel getModel() {
		return new CmStatusModel();
	}
	
	@Override
	public CmStatusModel parse(JSONObject json) throws Exception {
		if (json == null)
			return null;

		// getInt throws if the code key is missing or not numeric, so such replies fail the parse
		// by exception.
		int code = json.getInt(codeName);
		if (code != successCode) {
			mErrCode = json.getInt(codeName);
			// When the reply has no error-text key, a fixed failure message is used instead.
			mErrMsg = json.optString(nameOferrorMsg, null);
			if (mErrMsg == null)
				mErrMsg = "获取失败";
			return null;
		}
		CmStatusModel model = getModel();
		// The success flag is set only after the code check passes. A null reply returns null
		// without touching any state.
		mIsSuccess = true;
		return (CmStatusModel)model.parseByGson(json);
	}

}
