package cn.calnotra.com.http;

/**
 * A failed HTTP exchange of HttpBaseClient/HttpClient: a transport error (with its cause) or a
 * reply whose status is not accepted (with that status).
 */
public class HttpException extends Exception {
	private int statusCode = -1;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
}
