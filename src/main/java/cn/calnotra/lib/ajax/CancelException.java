package cn.calnotra.lib.ajax;

/**
 * Thrown inside a request once it has been cancelled.
 */
public class CancelException extends Exception {
	public CancelException(String msg) {
		super(msg);
	}
}
