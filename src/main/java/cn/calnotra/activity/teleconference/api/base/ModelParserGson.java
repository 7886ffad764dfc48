/*
 * Turns a JSON response into a typed model: a non-success status code records the error code and
 * message in the inherited fields and yields null, while a success sets mIsSuccess and lets the
 * instance from getModel parse itself with Gson.
 */
package cn.calnotra.activity.teleconference.api.base;

import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.lib.base.ModelParser;

import org.json.JSONObject;

/** 
 * 功能：gson解析 基类
 */
public abstract class ModelParserGson<T extends BaseModel> extends ModelParser {

	@Override
	public BaseModel getModel() {
		return null;
	}
	
	@Override
	public T parse(JSONObject jsonObject) throws Exception {
		if(jsonObject == null)
			return null;
		
		if (jsonObject.getInt(codeName) != successCode) {
			mErrCode = jsonObject.getInt(codeName);
			mErrMsg  = jsonObject.optString(nameOferrorMsg, null);
			// A missing or null message key falls back to a fixed default failure text.
			mErrMsg = mErrMsg==null ? "获取失败" : mErrMsg;
			return null;
		}
		T t  = (T) getModel();
		mIsSuccess = true;
		return (T) t.parseByGson(jsonObject);		
	}
}
