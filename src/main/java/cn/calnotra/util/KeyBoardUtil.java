/*
 * Shows or hides the soft keyboard for a view through the input method service taken from the
 * application context, doing nothing for a null view.
 */
package cn.calnotra.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.calnotra.application.SimbaApplication;

public class KeyBoardUtil {
	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager)SimbaApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0); 
	}
	
	
	/**
	 * 弹出软键盘
	 * 
	 * @param view
	 */
	public static void showKeyBoard(final View view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		// Posting defers the show request until the view's queue runs it, after the focus request
		// above has been made.
		view.post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) SimbaApplication.mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		});
	}
}
