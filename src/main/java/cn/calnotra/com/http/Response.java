/*
 * Wraps an Apache HttpResponse and converts its entity into a stream, a string, a bitmap, a JSON
 * object or a JSON array. asStream unwraps gzip when the entity's content encoding asks for it,
 * then drops its reference to the response, so the body can be read only once. asString,
 * asJSONObject and asJSONArray all read through asStream. Read and parse errors are rethrown as
 * ResponseException. asBitmap reads mResponse directly and needs a 200 status.
 */
package cn.calnotra.com.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	private static final String TAG = "Response";
	private HttpResponse mResponse = null;
	/**
	 * Only asString sets this, after it has closed the stream; asStream alone leaves it false.
	 */
	private boolean mStreamConsumed = false;

	public Response(HttpResponse res) {
		mResponse = res;
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}

	/**
	 * Returns null when there is no response or no entity, and also on any later call, because
	 * mResponse is cleared below.
	 */
	public InputStream asStream() throws ResponseException {
		if (mResponse == null)
			return null;
		HttpEntity entity = mResponse.getEntity();
		if (entity == null)
			return null;

		try {
			InputStream is = entity.getContent();
			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				// The comparison ignores case, so "GZIP" is also unwrapped; any other encoding is
				// returned raw.
				if (ceheader.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
			}
			// After this, asString returns null and asBitmap has no response to read, so asBitmap
			// must be called before any of the text readers.
			mResponse = null;
			return is;
		} catch (IllegalStateException ex) {

			throw new ResponseException(ex.getMessage(), ex);
		} catch (IOException ex) {

			throw new ResponseException(ex.getMessage(), ex);
		}
	}

	public String asString() throws ResponseException {
		return asString("UTF-8");
	}

	/**
	 * The encode argument names the charset. Each line gets the platform line separator appended,
	 * so a body "a\nb" becomes "a"+NL+"b"+NL.
	 */
	public String asString(String encode) throws ResponseException {
		String resContent = null;
		InputStream is = asStream();
		if (is != null) {
			BufferedReader br = null;
			try {

				br = new BufferedReader(new InputStreamReader(is, encode));
				String NL = System.getProperty("line.separator");
				String line;
				StringBuffer buf = new StringBuffer();
				while ((line = br.readLine()) != null) {
					buf.append(line + NL);
				}
				resContent = buf.toString();
			} catch (NullPointerException npe) {
				throw new ResponseException(npe.getMessage(), npe);
			} catch (IOException ioe) {
				throw new ResponseException(ioe.getMessage(), ioe);
			} finally {
				// The flag is set and the streams are closed only when the reader was created.
				if (br != null) {
					try {
						this.setStreamConsumed(true);
						is.close();
						br.close();
					} catch (IOException ex) {

						throw new ResponseException(ex.getMessage(), ex);
					}
				}
			}
		}
		return resContent;

	}

	/**
	 * 把response转换成bitmap
	 */
	public Bitmap asBitmap() throws IOException {
		// Any status other than 200 throws before the entity is touched, and gzip is not unwrapped
		// here.
		final int statusCode = mResponse.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("Non OK response: "
					+ mResponse.getStatusLine().getStatusCode());
		}
		HttpEntity entity = mResponse.getEntity();

		BufferedInputStream bis = new BufferedInputStream(
				entity.getContent());
		// BitmapFactory returns null when the bytes cannot be decoded, so callers can get null
		// back without an exception.
		Bitmap bmp = BitmapFactory.decodeStream(bis);
		bis.close();
		return bmp;

	}

	/**
	 * 把response转换成jsonobject对象
	 */
	public JSONObject asJSONObject() throws ResponseException {
		String response = this.asString();

		try {
			// A null string, from a missing entity or a body already read, gives null rather than
			// an exception.
			return response == null ? null : new JSONObject(response);
		} catch (JSONException jsone) {
			throw new ResponseException(
					jsone.getMessage() + ":" + this.asString(), jsone);
		} catch (RuntimeException e) {
			throw new ResponseException(
					e.getMessage() + ":" + this.asString(), e);
		}
	}

	public JSONArray asJSONArray() throws ResponseException {
		String response = this.asString();
		// trim is needed because asString adds a trailing separator, so a body of null arrives as
		// "null"+NL.
		if (response == null || "".equals(response) || "null".equals(response.trim()))
			return null;
		try {
			return new JSONArray(response);
		} catch (RuntimeException e) {
			throw new ResponseException(
					e.getMessage() + ":" + this.asString(), e);
		} catch (Exception jsone) {
			throw new ResponseException(
					jsone.getMessage() + ":" + this.asString(), jsone);
		}

	}

	private void setStreamConsumed(boolean mStreamConsumed) {
		this.mStreamConsumed = mStreamConsumed;
	}

	public boolean isStreamConsumed() {
		return mStreamConsumed;
	}

}
