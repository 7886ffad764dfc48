/*
 * Decodes response bytes through the JSONParser field into a JSONObject, then parse(JSONObject)
 * compares its status field with successCode and, on a match, fills a subclass-supplied model.
 */
package cn.calnotra.lib.base;

import cn.calnotra.lib.ajax.JSONParser;
import cn.calnotra.lib.ajax.Parser;

import org.json.JSONObject;

public abstract class BaseRegistModelParser<T extends BaseModel> extends
		Parser<byte[], T> {
	public JSONParser mParser = new JSONParser();

	@Override
	public T parse(byte[] input, String charset) throws Exception {
		return parse(mParser.parse(input, charset));
	}

	public String codeName = "code";
	public int successCode = 200;
	public String nameOferrorMsg = "describe";

	public T parse(JSONObject json) throws Exception {
		T t = null;
		if (json != null) {
			// getInt throws JSONException if the code key is missing or non-numeric; a null json
			// returns null with no error recorded.
			if (json.getInt(codeName) != successCode) {
				mErrCode = json.getInt(codeName);
				mErrMsg = json.optString(nameOferrorMsg, null);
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
