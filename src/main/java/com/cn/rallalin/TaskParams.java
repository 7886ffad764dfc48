/*
 * Wraps a string-keyed HashMap so a task receives named arguments of any type. get returns null
 * for a key that was never put.
 */
package com.cn.rallalin;

import java.util.HashMap;

/**
 * Named arguments handed to a GenericTask.
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}
}
