package cn.calnotra.lib.ajax;

import android.content.Context;

/**
 * Turns the raw response of type I into a result of type O. Subclasses record whether the reply
 * was a success and, if not, its error code and message; Ajax sets mContext before parse runs.
 */
public abstract class Parser<I, O> {
	protected Context mContext;
	protected int mErrCode;
	protected String mErrMsg;
	protected boolean mIsSuccess;

	public abstract O parse(I input, String charset) throws Exception;

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public String getErrMsg() {
		return mErrMsg;
	}
}
