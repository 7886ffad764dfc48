package cn.calnotra.lib.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the reply models. Subclasses fill themselves from the JSON reply in parse, or build a
 * new instance with Gson in parseByGson; code and describe are the reply's status fields.
 */
public abstract class BaseModel {
	protected String code;
	protected String describe;

	public abstract void parse(JSONObject json) throws JSONException;

	public abstract BaseModel parseByGson(JSONObject json) throws JSONException;
}
