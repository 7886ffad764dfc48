/*
 * Turns an invite-new response into a model. A null response gives null. A code other than
 * successCode records the error code and message and gives null. Code 0 marks success and builds
 * the model with Gson.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

import org.json.JSONObject;

public class InviteNewParse extends ModelParserGson<InviteNewControlModel> {
	public InviteNewParse()
	{
		this.successCode = 0;
	}

	@Override
	public InviteNewControlModel getModel() {
		return new InviteNewControlModel();
	}

	@Override
	public InviteNewControlModel parse(JSONObject response) throws Exception {
		InviteNewControlModel model = null;
		if (response == null) {
			model = null;
		} else if (response.getInt(codeName) != successCode) {
			mErrCode = response.getInt(codeName);
			mErrMsg = response.optString(nameOferrorMsg, null);
			// Falls back to a fixed message when the response carries none.
			mErrMsg = (mErrMsg == null) ? "获取失败" : mErrMsg;
			model = null;
		} else {
			InviteNewControlModel mModel = getModel();
			mIsSuccess = true;
			model = (InviteNewControlModel) mModel.parseByGson(response);
		}

		return model;
	}


}
