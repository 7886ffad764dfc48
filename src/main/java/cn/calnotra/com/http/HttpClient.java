/*
 * Adds multipart file uploads to the base client. Each file is sent in a POST body under the part
 * name "upfile", with the same timeouts, signature headers and status checks as the base class.
 * One overload also adds an "acc_nbr" header. Calls to the shared client are made inside
 * synchronized blocks.
 */
package cn.calnotra.com.http;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class HttpClient extends HttpBaseClient {
	private static final String TAG = "HttpClient";

	/**
	 * Unlike the base httpRequest, this overload does not call the traffic-count hooks.
	 */
	public Response httpRequest(String url, File file, HashMap<String, String> headers) throws HttpException{
		URI uri = createURI(url);
		HttpResponse response = null;
		Response res = null;
		HttpUriRequest method = createMethod(uri,file); // method
		setupHTTPConnectionParams(method, headers);
		try {
			// Locking on mClient makes upload calls through this instance run one at a time on the
			// shared client.
			synchronized (mClient) {
				response = mClient.execute(method, localcontext);
			}
			res = new Response(response);
		} catch (SocketTimeoutException nte) {
			throw new HttpException(nte.getMessage(), nte);
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage(), e);
		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		}catch (RuntimeException e) {
            // wrap runtime failures in an HttpException.
            throw new HttpException(e.getMessage(), e);
        }

		if (response == null) { // When the request is null

			throw new HttpException("response is null");
		}

		int statusCode = response.getStatusLine().getStatusCode(); // Response Status
		handleResponseStatusCode(statusCode, res);	
		return res;
	}
	public Response httpRequest(String url, File file, int simbaNum, String fileName, HashMap<String, String> headers) throws HttpException{
		URI uri = createURI(url);
		HttpResponse response = null;
		Response res = null;
		HttpUriRequest method = createMethod(uri,file); // method
		setupHTTPConnectionParams(method, headers);
		// Set after setupHTTPConnectionParams, so it replaces any "acc_nbr" entry that came in the
		// headers map.
		method.setHeader("acc_nbr", simbaNum+"");
		try {
			synchronized (mClient) {
				response = mClient.execute(method, localcontext);
			}
			res = new Response(response);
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
		handleResponseStatusCode(statusCode, res);	
		return res;
	}
	
	/**
	 * Create a multipart post method for file upload
	 * @param uri
	 * @param file
	 * @return
	 * @throws HttpException
	 */
	protected HttpUriRequest createMethod(URI uri, File file) throws HttpException {

		// Always builds a POST. A null file gives a POST with no body.
		HttpUriRequest request = null;
		HttpPost methodPost = new HttpPost(uri);


			if (file != null) {
				try {
					HttpEntity entity =createMultipartEntity("upfile", file);
					methodPost.setEntity(entity); // Set the request parameter
				} catch (UnsupportedEncodingException e) {
					// On an encoding failure the error is only printed, and the POST is sent
					// without a body.
					e.printStackTrace();
				}
			}
			request = methodPost;
	
		return request;
	}	

	
	/**
	 * The first argument is used as the form field name of the file part. The progress listener's
	 * transferred callback ignores the byte counts.
	 */
	private MultipartEntity createMultipartEntity(String filename, File file) throws UnsupportedEncodingException {
		MultipartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
			
			@Override
			public void transferred(long num) {
			}
		});
		ContentBody cbFile = new FileBody(file); 
		multipartEntity.addPart(filename, cbFile);
		return multipartEntity;
	}
}
