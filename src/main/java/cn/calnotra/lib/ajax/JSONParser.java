/*
 * Turns response bytes into a JSONObject: an internal StringParser decodes the text with the
 * charset, then parse(String) stores it and builds the object.
 */
package cn.calnotra.lib.ajax;

import cn.calnotra.lib.Config;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.util.SimbaLog;

import org.json.JSONObject;

public class JSONParser extends Parser<byte[], JSONObject> {
	private static final String LOG_TAG = JSONParser.class.getName();
	private StringParser mStringParser = new StringParser();
	@Override
	public JSONObject parse(byte[] input, String charset) throws Exception {
		return parse(mStringParser.parse(input, charset));
	}
	
	private String mStr;
	
	public String getString(){
		return mStr;
	}
	
	public JSONObject parse(String str) throws Exception {
		if (Config.isDebug(mContext)) {
			SimbaLog.d(LOG_TAG, ToolUtil.decodeUnicode(str));
		}
		// Stored before construction, so getString still returns the text when it isn't valid JSON
		// and JSONObject throws.
		mStr = str;
		return new JSONObject(str);
	}
}
