/*
 * Wraps org.json lookups so that a null object, a missing key or a JSONException yields a fallback
 * value instead of an exception, printing the stack trace on failure. Each getter checks the
 * object, then has(key), then reads, falling back to an empty string, false, 0, the given default
 * or null by type. The int and long getters first read the value as text and call the typed getter
 * only when RegexUtils accepts it.
 */
package cn.calnotra.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjecthelper {
	private final static String TAG = "JSONObjecthelper";

	public static String getString(JSONObject json, String key) {
		String value = "";
		if (json != null) {
			if (json.has(key)) {
				try {
					value = json.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	public static boolean getBoolean(JSONObject json, String key) {
	    return getBoolean(json, key, false);
	}
	
	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        boolean value = defValue;
        if (json != null) {
            if (json.has(key)) {
                try {
                    // A value that is not a boolean raises JSONException, which is caught and
                    // leaves defValue in place.
                    value = json.getBoolean(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

	public static String getFilterString(JSONObject json, String key) {
		String value = "";
		if (json == null) {
			return "";
		} else if (json.has(key)) {
			try {
				Object object = json.get(key);
				// A JSON null value gives an empty string here instead of being passed to
				// getString.
				if (object != JSONObject.NULL && !json.isNull(key)) {
					value = json.getString(key);
				} else {
					return "";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static int getInt(JSONObject json, String key) {
		int value = 0;
		if (json != null) {
			if (json.has(key)) {
				try {
					String s = json.getString(key);
					// Text that RegexUtils.isNumeric rejects, e.g. abc, keeps 0 without getInt
					// being called.
					if (s != null && !"".equals(s) && RegexUtils.isNumeric(s)) {
						value = json.getInt(key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	

	/**
	 * 取不到数值时返回 defValue，json 为空时返回 0
	 * @param json
	 * @param key
	 * @return
	 */
	public static int getInt(JSONObject json, String key,int defValue) {
		int value = defValue;
		if (json == null) {
			return 0;
		} else if (json.has(key)) {
			try {
				String s = json.getString(key);
				// Same gate as the two-argument version, but a rejected or unreadable value yields
				// defValue instead of 0.
				if (s != null && !"".equals(s) && RegexUtils.isNumeric(s)) {
					value = json.getInt(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static long getLong(JSONObject json, String key) {
		long value = 0;
		if (json != null) {
			if (json.has(key)) {
				try {
					String s = json.getString(key);
					if (s != null && !"".equals(s)
							&& RegexUtils.isLongNumeric(s)) {
						// isLongNumeric gates getLong the same way, leaving 0 when the text is
						// rejected.
						value = json.getLong(key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray jsonarray=null;
		if (json != null) {
			if (json.has(key)) {
				try {
					// A present key holding a value that is not an array is caught here and gives
					// null.
					jsonarray= json.getJSONArray(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonarray;
	}
	
	public static JSONObject getJSONObject(JSONObject json, String key){
		JSONObject jsonobject=null;
		if (json != null) {
			if (json.has(key)) {
				try {
					jsonobject= json.getJSONObject(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonobject;
	}
	
	
	public static void putString(JSONObject json, String key, String value) throws JSONException{
		 // Null or empty values are skipped, so the key stays absent or keeps any earlier value
		 // instead of being set to empty.
		 if(json != null && value != null && !"".equals(value)){
			 json.put(key, value);
		 }
	}
	
	public static JSONObject getJSONObject(JSONArray jsonarray,int index){
		JSONObject jsonobject=null;
		if(jsonarray!=null&&jsonarray.length()>=index){
			try {
				jsonobject = jsonarray.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonobject;
	}
}
