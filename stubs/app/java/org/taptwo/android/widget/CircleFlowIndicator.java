/* Stand-in for the ViewFlow library's dot indicator (not served as a jar): one circle per page of
 * its ViewFlow, centred, the current page's filled with fillColor and the others outlined with
 * strokeColor (both white unless the layout sets them), of the layout's radius (4dp unless set). */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garvavan.activity.R;

public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewFlow mViewFlow;
	private int mCurrent;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_fillColor, Color.WHITE));
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_strokeColor, Color.WHITE));
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrent = position;
		requestLayout();
		invalidate();
	}

	private int count() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (count() * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		// each circle sits in a cell four radii wide
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * 4 * mRadius) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + (4 * i + 2) * mRadius, cy, mRadius, i == mCurrent ? mFillPaint : mStrokePaint);
		}
	}
}
