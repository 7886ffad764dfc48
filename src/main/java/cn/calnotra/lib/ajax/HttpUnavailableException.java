/*
 * Checked exception, so callers must catch or declare it; each constructor only forwards message
 * and cause to Exception.
 */
package cn.calnotra.lib.ajax;

/**
 * 服务器无法正常访问时抛出的异常
 */
public class HttpUnavailableException extends Exception {
	public HttpUnavailableException() {
		super();
	}

	public HttpUnavailableException(String msg) {
		super(msg);
	}

	public HttpUnavailableException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpUnavailableException(Throwable cause) {
		super(cause);
	}
}
