/*
 * A dot indicator for a ViewPager: one dot per adapter page, laid in a row or column, with a
 * filled dot drawn over the current page. setViewPager registers this view as the pager's
 * page-change listener. The pager callbacks then update mPage and mOffset, redraw, and pass each
 * event on to the listener given to setOnPageChangeListener. Radius, colours, stroke, centring and
 * orientation come from styled attributes, falling back to app resources. Drawing works along and
 * across the row, so one code path serves both orientations.
 */
package cn.calnotra.view.viewpager.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.garvavan.activity.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页的圆点填充，翻页时跟随移动。
 * 绑定后接管ViewPager的翻页回调，并转发给setOnPageChangeListener设置的监听。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mPager;
	/**
	 * Listeners must be given here, not to the pager, because setViewPager replaces the pager's
	 * listener with this view.
	 */
	private ViewPager.OnPageChangeListener mForward;
	/**
	 * The page the current dot starts from, and the fraction of the way toward the next page it
	 * has moved.
	 */
	private int mPage;
	private float mOffset;

	private float mRadius;
	private boolean mCentered;
	private boolean mVertical;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		// Defaults come from the app's resources, overridden by the view's attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		mVertical = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation)) == LinearLayout.VERTICAL;
		mDotPaint.setStyle(Paint.Style.FILL);
		mDotPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		mRingPaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mCurrentPaint.setStyle(Paint.Style.FILL);
		mCurrentPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		a.recycle();
	}

	private int pageCount() {
		// No pager or no adapter counts as zero pages, so nothing is drawn and the measured length
		// is just the 1 px slack.
		return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
	}

	/** Distance between the centres of two neighbouring dots. */
	private float step() {
		// A dot's diameter of 2r plus a gap of r. For example, r = 4 puts the centres 12 px apart.
		return mRadius * 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float along = (mVertical ? getPaddingTop() : getPaddingLeft()) + mRadius;
		float across = (mVertical ? getPaddingLeft() : getPaddingTop()) + mRadius;
		if (mCentered) {
			float space = mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
					: getWidth() - getPaddingLeft() - getPaddingRight();
			// The offset shifts the row so that count steps fit in the middle of the free space.
			along += (space - count * step()) / 2;
		}
		for (int i = 0; i < count; i++) {
			// The fill is shrunk by half the stroke width so that the ring drawn next sits on its
			// edge.
			drawDot(canvas, along + i * step(), across, mRadius - mRingPaint.getStrokeWidth() / 2, mDotPaint);
			if (mRingPaint.getStrokeWidth() > 0) {
				drawDot(canvas, along + i * step(), across, mRadius, mRingPaint);
			}
		}
		// The page is clamped in case the adapter shrank after the last page event.
		int page = Math.min(mPage, count - 1);
		// The current dot slides with the swipe. For example, page 1 with offset 0.5 draws it
		// halfway between the second and third dots.
		drawDot(canvas, along + (page + mOffset) * step(), across, mRadius, mCurrentPaint);
	}

	private void drawDot(Canvas canvas, float along, float across, float radius, Paint paint) {
		if (mVertical) {
			canvas.drawCircle(across, along, radius, paint);
		} else {
			canvas.drawCircle(along, across, radius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// Example with r = 4 and 3 pages: 3·8 + 2·4 = 32, plus 1 gives 33 px along the row.
		int length = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mRadius) + 1;
		int thickness = (int) (2 * mRadius) + 1;
		int w = (mVertical ? thickness : length) + getPaddingLeft() + getPaddingRight();
		int h = (mVertical ? length : thickness) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mPager = view;
		// Any listener already set on the pager is replaced; events reach mForward only.
		mPager.setOnPageChangeListener(this);
		mPage = mPager.getCurrentItem();
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mPager != null) {
			mPager.setCurrentItem(item);
		}
		// This is set after the pager call, so the dot is at the requested item even without a
		// pager.
		mPage = item;
		mOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mForward = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// A new page count changes the measured size, so layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPage = position;
		mOffset = positionOffset;
		invalidate();
		if (mForward != null) {
			mForward.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mPage = position;
		mOffset = 0;
		invalidate();
		if (mForward != null) {
			mForward.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mForward != null) {
			mForward.onPageScrollStateChanged(state);
		}
	}
}
