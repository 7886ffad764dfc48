/*
 * An on/off switch drawn entirely in onDraw on top of CompoundButton's checked state. Clicking
 * toggles the checked state through CompoundButton, and setChecked triggers a redraw. onMeasure
 * asks for 52×30 dp plus padding. onDraw paints a rounded track, green when checked and grey when
 * not, with a white knob at the right or left end; disabled switches are painted translucent.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，选中时滑块在右侧
 */
public class SwitchButton extends CompoundButton
{
	private static final int WIDTH_DP = 52;
	private static final int HEIGHT_DP = 30;
	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFD6D6D6;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mDensity;

	public SwitchButton(Context context)
	{
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Density converts the dp constants to pixels; for example, at density 2 the switch wants
		// 104×60 px.
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
		// No button drawable or text: the switch is drawn in onDraw.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// resolveSize keeps the wanted size unless the parent's spec is smaller or exact.
		int w = resolveSize((int) (WIDTH_DP * mDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (HEIGHT_DP * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// The track is never larger than 52×30 dp, however much room the layout gives.
		float width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), WIDTH_DP * mDensity);
		float height = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), HEIGHT_DP * mDensity);
		// The switch is centred in the space the layout gives it.
		left += (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
		top += (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
		// With a half-height radius the track ends are full semicircles. For example, a 60 px high
		// track has radius 30.
		float radius = height / 2;

		mPaint.setStyle(Paint.Style.FILL);
		// setColor also resets alpha to the colour's own 0xFF, so the disabled alpha must be
		// applied after it.
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		if (!isEnabled())
			mPaint.setAlpha(0x80);
		mRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = 2 * mDensity;
		// The knob centre sits one radius in from the chosen end. For example, at left 0 and width
		// 104 with radius 30, it is at 74 when checked and 30 when not.
		float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		if (!isEnabled())
			mPaint.setAlpha(0xC0);
		// The knob is inset 2 dp from the track edge, so at density 2 its radius is 30 − 4 = 26.
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}
}
