/*
 * Switches a screen between three sibling areas sharing the global_* ids (loading, error and
 * content), making one visible and starting or stopping the loading animation. One showOneView
 * overload works inside a View subtree, and the other works on an Activity. The Activity form also
 * shows the title bar, an error message and a back button that finishes the activity. In both, the
 * error area's retry button shows loading again and re-sends the same Ajax request.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.util.NetWorkUtils;
import cn.garvavan.activity.R;

/** 
 * @ClassName: ViewChooseTool 
 * @Description: 管理载入条显示的工具类
 */
public class ViewChooseTool {
	/**
	 * Values for view_id; any other value leaves every area unchanged.
	 */
	public static final int VIEW_LOAD = 0;
	public static final int VIEW_ERROE = 1;
	public static final int VIEW_CONTAINER = 2;


	/**
	 * @Title: showOneView
	 * @Description: 在给定的View中显示载入、错误或内容中的一个
	 */
	public static void showOneView(View viewFragment, int view_id, final Ajax ajax) {
		final View view_load = viewFragment.findViewById(R.id.global_loading);
		final View view_error = viewFragment.findViewById(R.id.global_error);
		final View view_container = viewFragment
				.findViewById(R.id.global_container);
		View view = viewFragment.findViewById(R.id.globalLoading_iv);
		// The globalLoading_iv background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();

		switch (view_id) {
		case VIEW_LOAD:
			view_load.setVisibility(View.VISIBLE);
			ad.start();
			// Turning one-shot off makes the running animation loop instead of stopping after one
			// pass.
			ad.setOneShot(false);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			break;
		case VIEW_CONTAINER:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.VISIBLE);
			break;
		case VIEW_ERROE:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			view_error.setVisibility(View.VISIBLE);

			Button btn = (Button) view_error
					.findViewById(R.id.global_button_error);
			// Each call replaces the retry listener, so only the latest ajax is re-sent. A null
			// ajax makes the button do nothing.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ajax != null) {
						view_load.setVisibility(View.VISIBLE);
						view_container.setVisibility(View.GONE);
						view_error.setVisibility(View.GONE);
						ajax.send();
					}
				}
			});
			break;
		}
	}

	/**
	 * Passing an Activity selects the Activity overload, which adds the title bar and error text.
	 */
	public static void showLoadingView(Activity act, Ajax ajax) {
		showOneView(act, VIEW_LOAD, ajax);
	}

	public static void showErrorView(Activity act, Ajax ajax) {
		showOneView(act, VIEW_ERROE, ajax);
	}

	public static void showContainerView(Activity act, Ajax ajax) {
		showOneView(act, VIEW_CONTAINER, ajax);
	}

	/**
	 * @Title: showOneView
	 * @Description: 在Activity中显示载入、错误或内容中的一个，错误时显示标题栏和错误信息
	 */
	public static void showOneView(final Activity act, int view_id, final Ajax ajax) {
		final View view_load = act.findViewById(R.id.global_loading);
		final View view_error = act.findViewById(R.id.global_error);
		final View view_container = act.findViewById(R.id.global_container);
		View view = act.findViewById(R.id.globalLoading_iv);
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();

		switch (view_id) {
		case VIEW_LOAD:
			view_load.setVisibility(View.VISIBLE);
			ad.start();
			ad.setOneShot(false);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			break;
		case VIEW_CONTAINER:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.VISIBLE);
			break;
		case VIEW_ERROE:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			view_error.setVisibility(View.VISIBLE);

			final View v_title = act.findViewById(R.id.global_titlebar);
			v_title.setVisibility(View.VISIBLE);

			TextView tv_error = (TextView) act.findViewById(R.id.global_tv_error);
			// The message is set only when an ajax is given. No network takes precedence;
			// otherwise the parser's code and message are joined, so code 500 with "x" shows
			// "500x".
			if (ajax != null) {
				if (!NetWorkUtils.isAvailable(act)) {
					tv_error.setText("当前网络无法连接");
				} else {
					tv_error.setText(String.valueOf(ajax.getParser().getErrCode())
							+ ajax.getParser().getErrMsg());
				}
			}
			View btn_back = act.findViewById(R.id.global_btn_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishes the activity, leaving the screen from the error state.
					act.finish();
				}
			});

			Button btn = (Button) view_error
					.findViewById(R.id.global_button_error);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ajax != null) {
						view_load.setVisibility(View.VISIBLE);
						view_container.setVisibility(View.GONE);
						view_error.setVisibility(View.GONE);
						ajax.send();
					}
				}
			});
			break;
		}
	}

}
