/*
 * Lazy singleton registry mapping int keys to callbacks, so a caller can store a callback, keep
 * its key and later fetch or remove it. put(callback) picks an unused key and returns it;
 * getCallback returns null for unknown keys.
 */
package cn.calnotra.im.aotimevent;

import java.util.HashMap;

/**
 * 回调接口管理器
 */
public class AotImEventCallbackManager {
	private static AotImEventCallbackManager instance;
	public HashMap<Integer, AotImEventCallbackInterface> mCache = new HashMap<Integer, AotImEventCallbackInterface>();
	
	public static AotImEventCallbackManager getInstance() {
		if (instance == null) {
			instance = new AotImEventCallbackManager();
		}
		return instance;
	}
	
	/**
	 * An explicit key replaces any callback already stored under it.
	 */
	public void put(int userKey, AotImEventCallbackInterface callback) {
		mCache.put(userKey, callback);
	}
	
	public int put(AotImEventCallbackInterface callback) {
		int userKey = generUserKey();
		put(userKey, callback);
		return userKey;
	}
	/**
	 * 检测key是否已经存在
	 * @param userKey
	 */
	public boolean isContain(int userKey) {
		return mCache.containsKey(userKey);
	}
	/**
	 * 生成未被占用的随机数字
	 */
	public int generUserKey() {
		// Math.random() is below 1, so keys fall in 0 to Integer.MAX_VALUE - 1; a key already in
		// use is drawn again.
		int userKey  = (int) (Math.random() * Integer.MAX_VALUE);
		while(isContain(userKey)) {
			userKey = (int) (Math.random() *  Integer.MAX_VALUE);
		}
		return userKey;
	}
	/**
	 * 清除指定的key对应的回调接口
	 * @param userKey
	 */
	public void remove(int userKey) {
		if(mCache.containsKey(userKey)) {
			mCache.remove(userKey);
		}
	}
	/**
	 * 通过key获取回调接口
	 * @param userKey
	 */
	public AotImEventCallbackInterface getCallback(int userKey) {
		return isContain(userKey)?mCache.get(userKey):null;
	}
	
	/**
	 * 移除所有的回调接口对象
	 */
	public void clear() {
		mCache.clear();
	}
}
