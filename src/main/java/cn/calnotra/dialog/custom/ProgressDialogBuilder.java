/*
 * Shows a progress layout on a transparent background as soon as init runs; withMessageText then
 * writes into the text view found in that layout.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class ProgressDialogBuilder extends NiftyDialogBuilder{

	/**
	 * Assigned in init. Having no initializer, it keeps a value set during superclass
	 * construction.
	 */
	protected TextView mTextView;
	
	public ProgressDialogBuilder(Context context) {
		super(context);
	}
	
	public ProgressDialogBuilder(Context context,String message) {
		super(context);
		withMessageText(message);
	}

	@Override
	protected void init(Context context) {
		super.init(mContext);
		setCustomView(R.layout.dialog_progress);
		mTextView = (TextView)mDialogView.findViewById(R.id.textView1);
		isCancelableOnTouchOutside(true);
		mLinearLayoutView.setBackgroundResource(R.drawable.transparent);
		show();
	}
	
	public ProgressDialogBuilder withMessageText(String message){
		mTextView.setText(message);
		return this;
	}
}
