/*
 * Same bytes-to-JSON-to-model path as BaseRegistModelParser, but success means code 0 and the
 * error text comes from the "description" key.
 */
package cn.calnotra.lib.base;

import cn.calnotra.lib.ajax.JSONParser;
import cn.calnotra.lib.ajax.Parser;

import org.json.JSONObject;

public abstract class ModelParser<T extends BaseModel> extends Parser<byte[], T> {
	public JSONParser mParser = new JSONParser();
	@Override
	public T parse(byte[] input, String charset) throws Exception {
		return parse(mParser.parse(input, charset));
	}
	public String codeName = "code";
	public int successCode = 0;
	public String nameOferrorMsg = "description";
	public T parse(JSONObject json) throws Exception {
		T t = null;
		if (json != null) {
			// A non-matching code, e.g. 1, stores that code and the description text, falling back
			// to a fixed message when absent, and returns null.
			if (json.getInt(codeName) != successCode) {
				mErrCode = json.getInt(codeName);
				mErrMsg = json.optString(nameOferrorMsg,null);
				mErrMsg = mErrMsg == null ? "获取失败" : mErrMsg;
			} else {
				t = getModel();
				t.parse(json);
				mIsSuccess = true;
			}
		}
		return t;
	}
	public abstract T getModel();
}
