/*
 * Parses a member-operation response. A null response returns null. A code other than 0 stores the
 * error code and message, defaulting the message, and returns null. Code 0 sets mIsSuccess and
 * returns the Gson-built model.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

import org.json.JSONObject;

public class MemberControlParse extends ModelParserGson<MemberControlModel> {
	public MemberControlParse()
	{
		this.successCode = 0;
	}

	@Override
	public MemberControlModel getModel() {
		return new MemberControlModel();
	}

	@Override
	public MemberControlModel parse(JSONObject response) throws Exception {
		MemberControlModel model = null;
		if (response == null) {
			model = null;
		} else if (response.getInt(codeName) != successCode) {
			// Read again with getInt, already known to exist from the check above.
			mErrCode = response.getInt(codeName);
			mErrMsg = response.optString(nameOferrorMsg, null);
			mErrMsg = (mErrMsg == null) ? "获取失败" : mErrMsg;
			model = null;
		} else {
			MemberControlModel mModel = getModel();
			mIsSuccess = true;
			model = (MemberControlModel) mModel.parseByGson(response);
		}

		return model;
	}


}
