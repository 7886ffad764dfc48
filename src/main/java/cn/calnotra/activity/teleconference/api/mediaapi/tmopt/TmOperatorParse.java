/*
 * Turns an operation response into a TmOperatorModel and counts code 0 as success. Any other code
 * is stored with its message, defaulting to a fixed text, and the method returns null.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

import org.json.JSONObject;

public class TmOperatorParse extends ModelParserGson<TmOperatorModel> 
{
	public TmOperatorParse()
	{
		successCode = 0;
	}
	
	@Override
	public TmOperatorModel getModel() 
	{
		return new TmOperatorModel();
	}

	@Override
	public TmOperatorModel parse(JSONObject json) throws Exception 
	{
		TmOperatorModel model = null;
		if(null == json)
		{
			return model;
		}
		// getInt throws JSONException when the code key is missing or not numeric.
		if(json.getInt(codeName) != successCode)
		{
			mErrCode = json.getInt(codeName);
			mErrMsg = json.optString(nameOferrorMsg,null);
			mErrMsg = (mErrMsg==null)?"获取失败":mErrMsg;
			return null;
		}
		else
		{
			model = getModel();
			mIsSuccess = true;
		}
		return (TmOperatorModel) model.parseByGson(json);

	}
	
}
