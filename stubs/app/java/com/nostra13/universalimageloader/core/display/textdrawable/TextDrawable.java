/* Stand-in for the TextDrawable library that the app's modified image loader carried (not served):
 * a ShapeDrawable that fills its shape with one colour and draws a short text centred on it in white.
 * Built through TextDrawable.builder().beginConfig().width(w).height(h).endConfig().round(), then
 * build(text, color). */
package com.nostra13.universalimageloader.core.display.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

	private final String text;
	private final int width;
	private final int height;
	private final Paint textPaint;

	private TextDrawable(Builder builder, String text, int color) {
		// Each drawable gets its own shape, as several loader threads may draw at once.
		super(builder.round ? new OvalShape() : new RectShape());
		this.text = text;
		this.width = builder.width;
		this.height = builder.height;
		getPaint().setColor(color);
		getPaint().setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		int w = r.width();
		int h = r.height();
		// Two characters take about 70% of the shape's width.
		textPaint.setTextSize(Math.min(w, h) * 0.35f);
		float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	public static IShapeBuilder builder() {
		return new Builder();
	}

	public interface IShapeBuilder {
		IConfigBuilder beginConfig();

		IBuilder round();
	}

	public interface IConfigBuilder {
		IConfigBuilder width(int width);

		IConfigBuilder height(int height);

		IShapeBuilder endConfig();
	}

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	private static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
		private int width = -1;
		private int height = -1;
		private boolean round = false;

		@Override
		public IConfigBuilder beginConfig() {
			return this;
		}

		@Override
		public IConfigBuilder width(int width) {
			this.width = width;
			return this;
		}

		@Override
		public IConfigBuilder height(int height) {
			this.height = height;
			return this;
		}

		@Override
		public IShapeBuilder endConfig() {
			return this;
		}

		@Override
		public IBuilder round() {
			round = true;
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			return new TextDrawable(this, text, color);
		}
	}
}
