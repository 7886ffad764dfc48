package cn.calnotra.lib.ajax;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.calnotra.lib.ToolUtil;
import cn.calnotra.util.SimbaLog;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request of the app: url, data and headers, a parser for the reply and the listeners told
 * of the outcome. Each send builds a fresh HttpGet from these settings, so the same Ajax can be
 * sent again (retry). Method 1 is GET, 2 is POST; both go out through HttpGet, the only transport
 * of this package, with the data in the query string.
 * <p>
 * When the transport succeeds the parser turns the body into the result and onSuccess gets it,
 * even when the parser marked the reply as a failure (result null, parser.isSuccess() false).
 * A failed transport or a parser that throws ends in onError. After cancel() or abort() no
 * callback is made.
 */
public class Ajax {
	private static final String LOG_TAG = Ajax.class.getName();
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private final Context mContext;
	private final int mMethod;
	private String mUrl;
	private HashMap<String, Object> mData;
	private HashMap<String, String> mRequestHeader = new HashMap<String, String>();
	private Parser mParser;
	private OnSuccessListener mOnSuccessListener;
	private OnErrorListener mOnErrorListener;
	private int mId;
	private volatile boolean mCancel = false;
	private volatile HttpRequest mRequest;

	public Ajax(Context context, int method) {
		mContext = context;
		mMethod = method;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Replaces all data set before.
	 */
	public void setData(HashMap<String, Object> data) {
		mData = data;
	}

	public void setData(String name, Object value) {
		if (mData == null) {
			mData = new HashMap<String, Object>();
		}
		mData.put(name, value);
	}

	public void setRequestHeader(String key, String value) {
		mRequestHeader.put(key, value);
	}

	public void setParser(Parser parser) {
		mParser = parser;
	}

	public Parser getParser() {
		return mParser;
	}

	public void setAjaxListener(AjaxListener listener) {
		mOnSuccessListener = listener;
		mOnErrorListener = listener;
	}

	public void setOnSuccessListener(OnSuccessListener listener) {
		mOnSuccessListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Runs the request on a worker thread; the listeners are called on the main thread.
	 */
	public void send() {
		final HttpRequest request = prepare();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Object[] result = new Object[1];
				final boolean ok = execute(request, result);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(ok, result[0]);
					}
				});
			}
		});
	}

	/**
	 * Runs the request on the calling thread and calls the listeners there before returning.
	 */
	public void sendSyn() {
		HttpRequest request = prepare();
		Object[] result = new Object[1];
		boolean ok = execute(request, result);
		deliver(ok, result[0]);
	}

	/**
	 * Stops the running request and drops its callbacks.
	 */
	public void abort() {
		cancel();
	}

	public void cancel() {
		mCancel = true;
		HttpRequest request = mRequest;
		if (request != null) {
			request.cancel();
		}
	}

	private HttpRequest prepare() {
		mCancel = false;
		HttpRequest request = new HttpGet(mContext);
		request.setUrl(mUrl);
		if (mData != null) {
			request.setData(new HashMap<String, Object>(mData));
		}
		for (Entry<String, String> entry : mRequestHeader.entrySet()) {
			request.setRequestHeader(entry.getKey(), entry.getValue());
		}
		request.setId(mId);
		mRequest = request;
		return request;
	}

	/**
	 * Sends and parses; true when both worked. The parsed value goes into result[0].
	 */
	private boolean execute(HttpRequest request, Object[] result) {
		if (!request.send() || mCancel) {
			return false;
		}
		Object data = request.getResponseData();
		if (mParser == null) {
			result[0] = data;
			return true;
		}
		try {
			// A parser may be reused for the next send, so its state is cleared for this reply.
			mParser.mContext = mContext;
			mParser.mIsSuccess = false;
			mParser.mErrCode = 0;
			mParser.mErrMsg = null;
			result[0] = mParser.parse(data, request.getCharset());
			return true;
		} catch (Exception e) {
			SimbaLog.d(LOG_TAG, mId + ": parse failed " + ToolUtil.getStackTraceString(e));
			return false;
		}
	}

	private void deliver(boolean ok, Object result) {
		if (mCancel) {
			return;
		}
		Response response = new Response(this);
		if (ok) {
			if (mOnSuccessListener != null) {
				mOnSuccessListener.onSuccess(result, response);
			}
		} else {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, response);
			}
		}
	}
}
