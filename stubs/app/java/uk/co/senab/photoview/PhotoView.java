/* Stand-in for the PhotoView library (served only as an AAR): an ImageView that zooms. A double tap
 * zooms in twice around the tap and a second one returns to the scale type set; a pinch scales and
 * a drag moves the zoomed image. A single tap is a click. */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	// the scale type to return to from a zoom
	private ScaleType mBaseScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mBaseScaleType != null) {
					setScaleType(mBaseScaleType);
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mBaseScaleType != null) {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		if (scaleType != ScaleType.MATRIX) {
			mBaseScaleType = null;
		}
	}

	/** Scales the image as now drawn by this factor around the point. */
	private void zoom(float factor, float x, float y) {
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postScale(factor, factor, x, y);
		ScaleType base = mBaseScaleType != null ? mBaseScaleType : getScaleType();
		super.setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		mBaseScaleType = base;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mBaseScaleType != null && getParent() != null) {
			// a zoomed image keeps its drag from a pager around it
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
