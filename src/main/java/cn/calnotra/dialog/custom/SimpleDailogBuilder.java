/*
 * Dialog builder whose custom view is a single message line. Each constructor passes title, button
 * labels and listener to the base builder, then sets the message. A lazily created shared instance
 * is also offered.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class SimpleDailogBuilder extends NiftyDialogBuilder {

	protected static SimpleDailogBuilder instance;
	protected TextView messageText;

	public static NiftyDialogBuilder getInstance(Context context) {
		return getInstance_2(context);
	}

	/**
	 * Double-checked creation: the first caller's context builds the shared instance and later
	 * contexts are ignored, so it stays bound to that first context.
	 */
	public static SimpleDailogBuilder getInstance_2(Context context) {
		if (instance == null) {
			synchronized (NiftyDialogBuilder.class) {
				if (instance == null) {
					instance = new SimpleDailogBuilder(context,
							R.style.dialog_untran);
				}
			}
		}
		return instance;

	}

	public SimpleDailogBuilder(Context context) {
		super(context, R.style.dialog_untran);// Here we use a custom theme ;)
	}

	public SimpleDailogBuilder(Context context, int theme) {
		super(context, theme);
	}

	public SimpleDailogBuilder(Context context, String title, String message,
			IDialogListener listener) {
		super(context, title, listener);
		withMessageText(message);
	}

	public SimpleDailogBuilder(Context context, String title, String message,
			String leftBtnText, IDialogListener listener) {
		super(context, title, leftBtnText, listener);
		withMessageText(message);
	}

	public SimpleDailogBuilder(Context context, String title, String message,
			String leftBtnText, String rightBtnText, IDialogListener listener) {
		super(context, title, leftBtnText, rightBtnText, listener);
		withMessageText(message);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		setCustomView(R.layout.dialog_custom_progress_view);

		// messageText is found only here, so the withMessageText methods and withMessageTextColor
		// depend on init having run first.
		messageText = (TextView) findViewById(R.id.dialog_text_message);

	}

	public SimpleDailogBuilder withMessageText(String msg) {
		toggleView(messageText, msg);
		messageText.setText(msg);
		return this;
	}

	public SimpleDailogBuilder withMessageText(int strRedid) {
		// A resource id cannot be checked for emptiness, so the view is toggled on
		// unconditionally, unlike the String overload, which passes the text itself to toggleView.
		toggleView(messageText, true);
		messageText.setText(strRedid);
		return this;
	}

	public SimpleDailogBuilder withMessageTextColor(int color) {
		messageText.setTextColor(color);
		return this;
	}

}
