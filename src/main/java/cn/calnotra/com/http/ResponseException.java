package cn.calnotra.com.http;

/**
 * The reply body of a Response could not be read or converted.
 */
public class ResponseException extends HttpException {
	public ResponseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
