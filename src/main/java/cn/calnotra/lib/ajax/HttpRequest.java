/*
 * Contract for one HTTP exchange: url, data, headers, cookies, charsets, timeouts and retry limit
 * are set before send(), and status, headers, body and charset are read after it. Ajax in this
 * package uses only setUrl, setData, setRequestHeader, setId, send, cancel, getResponseData and
 * getCharset.
 */
package cn.calnotra.lib.ajax;

import java.util.HashMap;

/**
 * One HTTP exchange: request settings before send(), the response after it.
 */
public interface HttpRequest {
	/**
	 * Ajax takes false as a failed transport and reports onError.
	 */
	public boolean send();

	/**
	 * Ajax.cancel calls this from its own thread while send may still be running.
	 */
	public void cancel();

	public void stop();

	public void setUrl(String url);

	public void setData(HashMap<String, Object> data);

	public void setData(String name, Object value);

	public HashMap<String, Object> getData();

	public void setFile(String name, byte[] data);

	public void setRequestHeader(String key, String value);

	public void setCookie(Cookie cookie);

	public Cookie getCookie();

	public void setRequestCharset(String requestCharset);

	public void setResponseDefaultCharset(String responseDefaultCharSet);

	public String getCharset();

	public void setConnectTimeout(int millsecond);

	public void setGetDataTimeout(int millsecond);

	public void setPostDataTimeout(int millsecond);

	public void setTryLimit(int tryLimit);

	public void setIfModifiedSince(long milliseconds);

	public void setIsNeedResponse(boolean isNeedResponse);

	public void setDownLoadCache(boolean needCache);

	public void setDownLoadCacheTime(long maxAge);

	public boolean isResponseFromCache();

	public void setOnProgressListener(OnProgressListener onProgressListener);

	public int getHttpStatus();

	public HashMap<String, String> getResponseHeader();

	public Object getResponseData();

	public long getRequestTime();

	public void setId(int id);

	public int getId();
}
