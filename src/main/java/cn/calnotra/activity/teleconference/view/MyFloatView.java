/*
 * Keeps one floating view in a static field and adds it to the window manager through
 * SimbaApplication.mContext rather than an activity. createView does nothing while a view exists.
 * destroyView removes the view and clears the field, so a later createView can add a new one.
 */
package cn.calnotra.activity.teleconference.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.application.SimbaApplication;
import cn.garvavan.activity.R;

/**
 * Small window above every screen while a conference runs and its screen is not shown; a tap
 * brings the conference screen back. At most one exists.
 */
public class MyFloatView {

	private static View sView;

	public static void createView() {
		if (sView != null) {
			return;
		}
		final Context context = SimbaApplication.mContext;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		sView = View.inflate(context, R.layout.view_floatview, null);
		sView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ConferenceMainActivity.class);
				// NEW_TASK is needed to start an activity from a non-activity context, and
				// REORDER_TO_FRONT brings an existing conference screen forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Both window types need the draw-over-apps permission, and TYPE_PHONE is the one used
		// below Android O.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With top gravity, this moves the view down a quarter of the screen: a screen 1920 pixels
		// tall gives 480.
		params.y = context.getResources().getDisplayMetrics().heightPixels / 4;
		wm.addView(sView, params);
	}

	public static void destroyView() {
		if (sView == null) {
			return;
		}
		WindowManager wm = (WindowManager) SimbaApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(sView);
		sView = null;
	}
}
