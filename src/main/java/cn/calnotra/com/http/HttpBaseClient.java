/*
 * Wraps an Apache DefaultHttpClient to send one request at a time. A request is built from a
 * method string, given timeouts and headers (token, timestamp, version and an MD5 signature), and
 * executed. The response is wrapped in Response. Only 200, 201 and 204 are returned; every other
 * status, and every transport error, becomes an HttpException. Subclasses can change client
 * creation and request building through the protected methods.
 */
package cn.calnotra.com.http;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.MD5Util;
import cn.calnotra.util.PackUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpBaseClient {

	protected static final String TAG = "HttpBaseClient";
	protected static final String UTF8 = "UTF-8";
	public static final int RETRIED_TIME = 0;
	public static final int RETRIEVE_LIMIT = 20;
	/**
	 * Sent as the "token" header on every request built by setupHTTPConnectionParams, using its
	 * value at the time of the request.
	 */
	protected String token;  // http token

	public static final int OK = 200; // This interface returns the data normally
	public static final int REGISTER_OK = 201; // New registration is successful
	public static final int NOT_RESULT = 204; // Return is normal , no data return
	public static final int RESULT_OK = 204;
	public static final int IPNUT_DATA_ERROR = 400; // 输入数据不合法
	public static final int AUTH_ERROR = 403; // Rejected the request.
	public static final int NOT_AUTHORIZED = 401; // unauthorized request
	public static final int ERROR_404 = 404; // Requested resources do not exist.
	public static final int METHOND_NOT_FOUND = 405; // Requested method does not exist
	public static final int INTERFACE_NOT_IMPLEMENTS = 501; // Interface not implemented
	
	/**
	 * Socket timeout, 10 seconds.
	 */
	protected static final int SOCKET_TIMEOUT_MS = 10000;
	
	/**
	 * Connection timeout, 15 seconds.
	 */
	protected static final int CONNECTION_TIMEOUT_MS = 15000;

	/**
	 * Created by prepareHttpClient, which the constructor calls; a subclass can override that
	 * method to supply another client.
	 */
	protected DefaultHttpClient mClient;
	/**
	 * Passed as the execution context to every execute call.
	 */
	protected BasicHttpContext localcontext; 

	/**
	 * 请求重试判断
	 */
	protected HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		
		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			boolean retry = false;
			if (executionCount < 0) {
				if (exception instanceof NoHttpResponseException) {
					retry = true;
				} else if (!(exception instanceof SSLHandshakeException)) {
					HttpRequest request = (HttpRequest) context.getAttribute("http.request");
					// HttpPost and HttpPut implement HttpEntityEnclosingRequest, so in this branch
					// only requests such as GET or DELETE set retry to true.
					boolean idempotent = request instanceof HttpEntityEnclosingRequest;
					if (!idempotent) {
						retry = true;
					}
				}
			}
			return retry;
		}
	};

	public HttpBaseClient() {
		prepareHttpClient();
	}

	/**
	 * 不生效：只创建代理对象，并未设置到客户端
	 * @param host
	 * @param port
	 * @param scheme
	 */
	public void setProxy(String host,int port,String scheme){
		
		HttpHost proxy = new HttpHost(host,port,scheme);
	}
	public void removeProxy(){
	}

	protected void prepareHttpClient() {
		// Made with default parameters; timeouts are set on each request instead.
		mClient = new DefaultHttpClient();
	}

	/**
	 * 不带有请求自定义头的请求
	 * @param url Request URL
	 * @param post Request Method
	 * @param postParams Post data set
	 * @return
	 */
	public Response httpRequest(String url, String post,Map<String, String> postParams) throws HttpException {
		// Sends form parameters, with no JSON body and no extra headers.
		return httpRequest(url, null, post, postParams, null);
	}
	
	/**
	 * 带有自定义请求头的请求
	 * @param url
	 * @param data
	 * @param post
	 * @param headers
	 * @return
	 * @throws HttpException
	 */
	public Response httpRequest(String url, JSONObject data, String post,Map<String, String> headers) throws HttpException {
		// Sends a JSON body with custom headers and no form parameters.
		return httpRequest(url, data, post,null, headers);
	}

	/**
	 * Use URL request to accomplish the corresponding function
	 * @param url Request URL
	 * @param postJson Post parameter JSON
	 * @param post Request method
	 * @param postParams Parameter map
	 * @param headers Custom headers
	 * @throws HttpException
	 */
	public Response httpRequest(String url, JSONObject postJson, String post,
			Map<String, String> postParams, Map<String, String> headers) throws HttpException {
		URI uri = createURI(url);
		HttpResponse response = null;
		Response res = null;
		
			// Both overloads end here. The request is built, counted, given headers and executed,
			// in that order.
			HttpUriRequest method = createMethod(post, uri, postJson,
					postParams); // method
	
			// countHttpRequestFlow is a hook called before execute; it does nothing in this class.
			countHttpRequestFlow(method);

			setupHTTPConnectionParams(method, headers);
			try {
				//发送请求，获取返回值
				response = mClient.execute(method,localcontext);
				res = new Response(response);
				countHttpResponseFlow(response);
			} catch (SocketTimeoutException nte) {
				throw new HttpException(nte.getMessage(), nte);
			} catch (ClientProtocolException e) {
				throw new HttpException(e.getMessage(), e);
			} catch (IOException ioe) {
				throw new HttpException(ioe.getMessage(), ioe);
			}catch (RuntimeException e) {
				throw new HttpException(e.getMessage(), e);
			}
			
			if (response == null) { // When the request is null
	
				throw new HttpException("response is null");
			}
	
			int statusCode = response.getStatusLine().getStatusCode(); // Response Status
			// For any status other than 200, 201 or 204 this throws, with the status and the
			// response body in the message.
			handleResponseStatusCode(statusCode, res);	
			return res;
	}
	//增加请求流量
	public void countHttpRequestFlow(HttpUriRequest method) {

	}
	//增加返回流量
	public void countHttpResponseFlow(HttpResponse response) {
	}

	/**
	 * Create request URL
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	protected URI createURI(String url) throws HttpException {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			// A malformed URL is reported only as "Invalid URL."; the message does not include the
			// bad string.
			throw new HttpException("Invalid URL.");
		}
	}

	/**
	 * Set connection parameters
	 * @param method
	 */
	protected void setupHTTPConnectionParams(HttpUriRequest method,Map<String, String> headers) {
		// The 15 s connect and 10 s read timeouts are set on the request's own params, so they
		// apply to each request.
		HttpConnectionParams.setConnectionTimeout(method.getParams(),
				CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(method.getParams(),
				SOCKET_TIMEOUT_MS);
		
		method.setHeader("Accept-Encoding", "gzip, deflate"); // Add gzip, deflate
		method.setHeader("token", token); 
		
		// The same timestamp string goes into the header and into the signature, so the two always
		// match.
		String timestamp  = System.currentTimeMillis()+"";
		String versionName = PackUtils.getVersionName(SimbaApplication.mContext);
		method.setHeader("timestamp", timestamp);
		method.setHeader("version", versionName);
		
		method.setHeader("user-agent", "Simba::android::client");
		//MD5签名
		String sign = String.format("%s::%s::%s", "YOUR_VALID_CODE_KEY",timestamp,versionName) ;
		sign = MD5Util.generate(sign);
		method.setHeader("valid-code", sign);
		// Custom headers are applied last, and setHeader replaces, so a caller's header wins over
		// a built-in one with the same name.
		if (headers != null && headers.size() > 0) {
			Set<Map.Entry<String, String>> set = headers.entrySet();
			for (Map.Entry<String, String> entry : set) {
				method.setHeader(entry.getKey(), entry.getValue());
			}
		}

	}

	/**
	 * Create Java specific post get put delete method
	 * @param post
	 * @param uri
	 * @param paramJson
	 * @param postData
	 * @return
	 * @throws HttpException
	 */
	protected HttpUriRequest createMethod(String post, URI uri,
			JSONObject paramJson, Map<String, String> postData)
			throws HttpException {

		HttpUriRequest request = null;
		// The method name is matched without regard to case. Anything other than POST, DELETE or
		// PUT becomes a GET, and a GET carries no body or parameters.
		if (post.equalsIgnoreCase("POST")) {
			HttpPost methodPost = new HttpPost(uri);
			if (paramJson != null) {
				try {
					StringEntity se = new StringEntity(paramJson.toString(), UTF8);
					se.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					se.setContentEncoding(new BasicHeader("Content-Encoding",
							UTF8));
					methodPost.setEntity(se); // Set the request parameter
				} catch (IllegalArgumentException ioe) {
					throw new HttpException(ioe.getMessage(), ioe);
				}
			}
			// If both JSON and form data are given, this form entity replaces the JSON entity set
			// above.
			if (postData != null) {
				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				Set<Map.Entry<String, String>> set = postData.entrySet();
				for (Map.Entry<String, String> entry : set) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
				}
				try {
					HttpEntity entity = new UrlEncodedFormEntity(pairs, UTF8);
					methodPost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					// On an encoding failure the error is only printed and the POST goes out with
					// whatever entity it already had.
					e.printStackTrace();
				}
			}
			request = methodPost;
		} else if (post.equalsIgnoreCase("DELETE")) {
			request = new HttpDelete(uri);
		} else if (post.equalsIgnoreCase("PUT")) {
			HttpPut methodPut = new HttpPut(uri);
			if (paramJson != null) {
				try {
					StringEntity se = new StringEntity(paramJson.toString(), UTF8);
					// The PUT body is the JSON text without an explicit content type, unlike the
					// POST branch.
					methodPut.setEntity(se);
				} catch (IllegalArgumentException ioe) {
					throw new HttpException(ioe.getMessage(), ioe);
				}
			}
			request = methodPut;
		} else {
			request = new HttpGet(uri);
		}
		return request;
	}

	protected static String getCause(int statusCode) {
		String cause = null;
		switch (statusCode) {
		case NOT_RESULT: // 204
			cause = " 服务端响应成功，不过没有要返回的数据";
			break;
		case IPNUT_DATA_ERROR: // 400
			cause = "400 输入不合法，提交的数据不是 json 格式时";
			break;
		case NOT_AUTHORIZED: // 401
		case AUTH_ERROR: // 403
		case ERROR_404: // 404
			cause = "没有请求的权限";
			break;
		case METHOND_NOT_FOUND: // 405
			cause = "请求的方法不存在";
			break;
		case INTERFACE_NOT_IMPLEMENTS: // 501
			cause = "接口未实现";
			break;
		default:
			cause = "";
			break;
		}
		// Gives "status:text"; for example 405 gives "405:请求的方法不存在", and an unlisted 500 gives
		// "500:".
		return statusCode + ":" + cause;
	}

	/**
	 * Handle the response status code
	 * @param statusCode Response returned value
	 * @param res
	 * @throws HttpException
	 */
	protected void handleResponseStatusCode(int statusCode, Response res)
			throws HttpException {
		String resultMsg = getCause(statusCode) + "\n";
		switch (statusCode) {
		case OK: // 200
		case REGISTER_OK: // 201
		case NOT_RESULT: // 204
			// Only 200, 201 and 204 return normally; 204 means the body is empty.
			return; // normal
		}
		// The HttpException carries the status code, and its message is the cause line, a newline
		// and the response body.
		throw new HttpException(resultMsg + res.asString(), statusCode);
	}

	/**
	 * Set token
	 * @param token
	 */
	public void setToken(String token) {
		// Affects requests built after this call; requests already built keep their token header.
		this.token = token;
	}
	
}
