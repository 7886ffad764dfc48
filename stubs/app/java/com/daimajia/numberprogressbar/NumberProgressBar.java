/* Stand-in for the NumberProgressBar library (its Maven artifact holds only sources): a horizontal
 * bar, the reached part then the percentage text then the unreached part. The colours, bar heights,
 * text size and offset, max and progress come from the layout or its style (NumberProgressBar_*
 * attributes; progress_text_visibility 0 visible, 1 invisible). */
package com.daimajia.numberprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garvavan.activity.R;

public class NumberProgressBar extends View {

	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mReachedHeight;
	private final float mUnreachedHeight;
	private final float mTextOffset;
	private final boolean mTextVisible;
	private final int mMax;
	private int mProgress;

	/**
	 * This stub has only this two-argument constructor. The library also offers a constructor
	 * taking only a Context and one taking a default style attribute.
	 */
	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		int blue = Color.rgb(66, 145, 241);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, R.attr.numberProgressBarStyle, 0);
		mReachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_reached_color, blue));
		mUnreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204)));
		mTextPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, blue));
		mTextPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * sp));
		mReachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * dp);
		mUnreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 1f * dp);
		mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * dp);
		mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		mMax = a.getInt(R.styleable.NumberProgressBar_max, 100);
		mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		a.recycle();
	}

	public void setProgress(int progress) {
		if (progress <= mMax && progress >= 0) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float text = mTextVisible ? mTextPaint.descent() - mTextPaint.ascent() : 0;
		int height = (int) Math.ceil(Math.max(text, Math.max(mReachedHeight, mUnreachedHeight))) + getPaddingTop() + getPaddingBottom();
		int width = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		float reachedEnd = left + (right - left) * mProgress / mMax;
		float unreachedStart = reachedEnd;
		if (mTextVisible) {
			String text = mProgress * 100 / mMax + "%";
			float textWidth = mTextPaint.measureText(text);
			// the text follows the reached bar and stops at the right end
			float textStart = Math.min(reachedEnd, right - textWidth);
			reachedEnd = textStart - mTextOffset;
			unreachedStart = textStart + textWidth + mTextOffset;
			canvas.drawText(text, textStart, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
		if (reachedEnd > left) {
			canvas.drawRect(left, cy - mReachedHeight / 2, reachedEnd, cy + mReachedHeight / 2, mReachedPaint);
		}
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, cy - mUnreachedHeight / 2, right, cy + mUnreachedHeight / 2, mUnreachedPaint);
		}
	}
}
