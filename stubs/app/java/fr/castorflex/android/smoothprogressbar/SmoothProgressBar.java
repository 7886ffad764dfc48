/* Stand-in for the SmoothProgressBar library (served only as an AAR): a horizontal indeterminate
 * ProgressBar. progressiveStop() stops drawing its animation, leaving an empty bar, and
 * progressiveStart() draws it again; showing or hiding the view is left to the caller. */
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

	private boolean mRunning = true;

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}

	public void progressiveStart() {
		mRunning = true;
		invalidate();
	}

	public void progressiveStop() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mRunning) {
			super.onDraw(canvas);
		}
	}
}
