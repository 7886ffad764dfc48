/*
 * Parses the control-key response into a model. Null input yields null. A non-zero code stores
 * mErrCode and mErrMsg and yields null. Code 0 sets mIsSuccess and builds the model through
 * parseByGson.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import cn.calnotra.lib.base.ModelParser;

import org.json.JSONObject;

public class TmControlKeyParse extends ModelParser<TmControlKeyModel> {
	public TmControlKeyParse()
	{
		this.successCode = 0;
	}

	@Override
	public TmControlKeyModel getModel() {
		return new TmControlKeyModel();
	}

	@Override
	public TmControlKeyModel parse(JSONObject response) throws Exception {
		TmControlKeyModel model = null;
		if (response == null) {
			model = null;
		} else if (response.getInt(codeName) != successCode) {
			mErrCode = response.getInt(codeName);
			mErrMsg = response.optString(nameOferrorMsg, null);
			// Uses a default failure message when none is present.
			mErrMsg = (mErrMsg == null) ? "获取失败" : mErrMsg;
			model = null;
		} else {
			TmControlKeyModel mModel = getModel();
			mIsSuccess = true;
			model = (TmControlKeyModel) mModel.parseByGson(response);
		}

		return model;
	}

}
