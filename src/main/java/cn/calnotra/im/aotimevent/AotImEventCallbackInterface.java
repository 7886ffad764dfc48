/*
 * Single-method callback that receives a result of type T.
 */
package cn.calnotra.im.aotimevent;

public interface AotImEventCallbackInterface<T> {
	public void callback(T data);
}
