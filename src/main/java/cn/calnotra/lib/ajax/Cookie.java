package cn.calnotra.lib.ajax;

import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Cookie name/value pairs, in the order they were set.
 */
public class Cookie {
	private LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();

	public void set(String name, String value) {
		mValues.put(name, value);
	}

	public Set<Entry<String, String>> getAll() {
		return mValues.entrySet();
	}
}
