package cn.calnotra.dialog.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvavan.activity.R;

/**
 * Base of the app's dialogs, built on R.layout.dialog_layout: a title bar (topPanel with the title
 * text alert_edit), a frame for a custom view (customPanel) and up to two buttons (button1 on the
 * left, button2 on the right). Title and buttons stay hidden until given a text. init(Context) runs
 * inside the constructor; subclasses override it to put their own view into the frame.
 */
public class NiftyDialogBuilder extends Dialog {

	/**
	 * Used to resolve string resource ids and to inflate custom layouts after construction.
	 */
	protected Context mContext;
	public View mDialogView;
	public LinearLayout mLinearLayoutView;
	public FrameLayout mFrameLayoutCustomView;
	protected View mTopPanel;
	protected TextView mTitle;
	protected View mBottomPanel;
	protected Button mButton1;
	protected Button mButton2;
	protected View mButtonLine;

	/**
	 * Per-button click handlers. They take priority over mDialogListener, and neither one
	 * dismisses the dialog.
	 */
	private View.OnClickListener mButton1Click;
	private View.OnClickListener mButton2Click;
	private IDialogListener mDialogListener;
	/**
	 * Starts as the dialog_enter animation loaded in init; withEffect can replace it or set it to
	 * null.
	 */
	private Animation mEffect;

	public NiftyDialogBuilder(Context context) {
		this(context, R.style.dialog_untran);
	}

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// init runs while a subclass is still being constructed, so an override sees the
		// subclass's own fields before their initializers have assigned them.
		init(context);
	}

	public NiftyDialogBuilder(Context context, String title, IDialogListener listener) {
		// The left button gets the "cancel" string, and the next constructor puts "ok" on the
		// right.
		this(context, title, context.getString(R.string.cancel), listener);
	}

	public NiftyDialogBuilder(Context context, String title, String leftBtnText,
			IDialogListener listener) {
		this(context, title, leftBtnText, context.getString(R.string.ok), listener);
	}

	public NiftyDialogBuilder(Context context, String title, String leftBtnText,
			String rightBtnText, IDialogListener listener) {
		this(context, R.style.dialog_untran);
		withTitle(title);
		withButton1Text(leftBtnText);
		withButton2Text(rightBtnText);
		setOnClickDialogListener(listener);
	}

	protected void init(Context context) {
		mDialogView = View.inflate(context, R.layout.dialog_layout, null);
		mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
		mTopPanel = mDialogView.findViewById(R.id.topPanel);
		mTitle = (TextView) mDialogView.findViewById(R.id.alert_edit);
		mFrameLayoutCustomView = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
		mBottomPanel = mDialogView.findViewById(R.id.bottomPanel);
		mButton1 = (Button) mDialogView.findViewById(R.id.button1);
		mButton2 = (Button) mDialogView.findViewById(R.id.button2);
		mButtonLine = mDialogView.findViewById(R.id.btn_line);
		setContentView(mDialogView);

		mEffect = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
		// The title bar and both buttons start hidden; withTitle and the withButton*Text methods
		// show them when given a non-empty text.
		mTopPanel.setVisibility(View.GONE);
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
		// With both buttons hidden, this hides the bottom bar and the divider too, so a bare
		// dialog shows only its frame.
		refreshButtons();

		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButton1Click != null) {
					mButton1Click.onClick(v);
				} else if (mDialogListener != null) {
					mDialogListener.onCancel();
				} else {
					// Dismissing is the fallback only when neither kind of handler is set.
					dismiss();
				}
			}
		});
		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButton2Click != null) {
					mButton2Click.onClick(v);
				} else if (mDialogListener != null) {
					mDialogListener.onConfirm();
				} else {
					dismiss();
				}
			}
		});
	}

	public NiftyDialogBuilder withTitle(String title) {
		// An empty or null title hides the bar, but the text is still set on the title view.
		toggleView(mTopPanel, title);
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitle(int titleResId) {
		return withTitle(mContext.getString(titleResId));
	}

	public NiftyDialogBuilder withButton1Text(String text) {
		toggleView(mButton1, text);
		mButton1.setText(text);
		// Re-evaluated after every text change. For example, giving only button 2 a text shows the
		// bar but not the divider.
		refreshButtons();
		return this;
	}

	public NiftyDialogBuilder withButton1Text(int textResId) {
		return withButton1Text(mContext.getString(textResId));
	}

	public NiftyDialogBuilder withButton2Text(String text) {
		toggleView(mButton2, text);
		mButton2.setText(text);
		refreshButtons();
		return this;
	}

	public NiftyDialogBuilder withButton2Text(int textResId) {
		return withButton2Text(mContext.getString(textResId));
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1Click = click;
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2Click = click;
		return this;
	}

	/**
	 * Used by the buttons that have no click listener of their own.
	 */
	public NiftyDialogBuilder setOnClickDialogListener(IDialogListener listener) {
		mDialogListener = listener;
		return this;
	}

	/**
	 * Replaces whatever the frame held.
	 */
	public NiftyDialogBuilder setCustomView(int layoutResId) {
		View customView = View.inflate(mContext, layoutResId, null);
		return setCustomView(customView, mContext);
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Any view set before is removed, so the frame holds one custom view at a time.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(view);
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	/**
	 * Animation played on the dialog panel when it shows; null shows it without one.
	 */
	public NiftyDialogBuilder withEffect(Animation effect) {
		// Overrides the default loaded in init; passing null turns the animation off.
		mEffect = effect;
		return this;
	}

	/**
	 * Shows the view for a non-empty text, hides it otherwise.
	 */
	public void toggleView(View view, String text) {
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void toggleView(View view, boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The bar shows when a button does; the line between them only when both do.
	 */
	private void refreshButtons() {
		boolean b1 = mButton1.getVisibility() == View.VISIBLE;
		boolean b2 = mButton2.getVisibility() == View.VISIBLE;
		mBottomPanel.setVisibility(b1 || b2 ? View.VISIBLE : View.GONE);
		mButtonLine.setVisibility(b1 && b2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void show() {
		// The dialog is shown first so the panel is attached before its animation starts.
		super.show();
		if (mEffect != null) {
			mLinearLayoutView.startAnimation(mEffect);
		}
	}
}
