/*
 * Wraps one HttpClient and turns each post, get, put and delete call into a call to one of its
 * httpRequest overloads. The JSON and no-body overloads pass the verb as a string and pass null
 * when no headers are given. Form-map and file uploads go to separate httpRequest overloads. The
 * token constructor stores the token on the client before any request is made.
 */
package cn.calnotra.com.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpCom {
	/**
	 * One client serves every call made through this instance, so a token set in the constructor
	 * stays on it for all later requests.
	 */
	protected HttpClient httpclient;

	public HttpCom() {
		httpclient = new HttpClient();
	}

	/**
	 * The token is written straight into the client's field; the no-argument constructor leaves it
	 * at whatever HttpClient sets by default.
	 */
	public HttpCom(String token) {
		httpclient = new HttpClient();
		httpclient.token = token;
	}

	public Response post(String url, JSONObject json,
			Map<String, String> headers) throws HttpException {
		return httpclient.httpRequest(url, json, "POST", headers);
	}

	public Response post(String url, JSONObject json) throws HttpException {
		return httpclient.httpRequest(url, json, "POST", null);
	}

	/**
	 * The map goes to an overload that takes the verb before the body, unlike the JSON calls.
	 */
	public Response post(String url, Map<String, String> map)
			throws HttpException {
		return httpclient.httpRequest(url, "POST", map);
	}

	/**
	 * No verb is passed for file uploads; which one is used depends on the file overload of
	 * httpRequest.
	 */
	public Response post(String url, File file,
			HashMap<String, String> headers) throws HttpException {
		return httpclient.httpRequest(url, file, headers);
	}
	public Response post(String url, File file) throws HttpException {
		return httpclient.httpRequest(url, file, null);
	}
	public Response post(String url, File file,int usercode,String fileName,HashMap<String, String> headers) throws HttpException {
		return httpclient.httpRequest(url, file,usercode,fileName,headers);
	}
	public Response post(String url, File file,int usercode,String fileName) throws HttpException {
		return httpclient.httpRequest(url, file,usercode,fileName,null);
	}
	/**
	 * GET sends null as the JSON body.
	 */
	public Response get(String url, Map<String, String> headers)
			throws HttpException {
		return httpclient.httpRequest(url, null, "GET", headers);
	}

	public Response get(String url) throws HttpException {
		return httpclient.httpRequest(url, null, "GET", null);
	}

	public Response put(String url, JSONObject json,
			Map<String, String> headers) throws HttpException {
		return httpclient.httpRequest(url, json, "PUT", headers);
	}

	public Response put(String url, JSONObject json) throws HttpException {
		return httpclient.httpRequest(url, json, "PUT", null);
	}

	public Response delete(String url, Map<String, String> headers)
			throws HttpException {
		return httpclient.httpRequest(url, null, "DELETE", headers);
	}
}
