/*
 * Lets the user pick an hour and a minute on two wheels, starting from the values passed to the
 * constructor. Each wheel writes m_iHour or m_iMinute when it stops scrolling. Set reports both
 * values to the listener and then closes; cancel closes without reporting anything.
 */
package cn.calnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.calnotra.view.wheel.NumericWheelAdapter;
import cn.calnotra.view.wheel.OnWheelScrollListener;
import cn.calnotra.view.wheel.WheelView;
import cn.garvavan.activity.R;

public class SelectNoDisturbingTimeDialog extends Dialog implements OnWheelScrollListener {

	private static final int m_ciDefaultHour = 8;
	private static final int m_ciDefaultMinute = 0;
	private int m_iHour = m_ciDefaultHour;
	private int m_iMinute = m_ciDefaultMinute;
	private Button m_btnCancel, m_btnSet;
	private OnDlgTimeDismissListener m_DismissListener;
	private Context mContext;
	private WheelView wheelHour;
	private WheelView wheelMinute;

	/**
	 * hour and minute are used directly as wheel indexes, so they are expected in the ranges 0..23
	 * and 0..59.
	 */
	public SelectNoDisturbingTimeDialog(Context context, int hour, int minute, int Resid) {
		super(context, Resid);
		mContext = context;
		
		m_iHour = hour;
		m_iMinute = minute;

	}

	public void setOnAfterDismissListener(OnDlgTimeDismissListener dismissListener) {
		m_DismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time);
			
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSet = (Button) findViewById(R.id.button_set);

		wheelHour = (WheelView) findViewById(R.id.wheel_hour);
		wheelMinute = (WheelView) findViewById(R.id.wheel_minute);

		m_btnCancel.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);

		initData();
	}

	private void initData() {

		initHour();
		initMiunte();
		initDefault();
	}

	private void initDefault() {
		if (wheelHour != null) {
			// Both wheels start at 0, so the index equals the value: hour 8 is index 8.
			wheelHour.setCurrentItem(m_iHour, false);
		}

		if (wheelMinute != null) {
			wheelMinute.setCurrentItem(m_iMinute, false);
		}

	}

	private void initMiunte() {
		// The minute wheel wraps from 59 back to 0, while the hour wheel stops at 0 and at 23.
		initWheel(wheelMinute, 0, 59, true);
	}

	private void initHour() {
		initWheel(wheelHour, 0, 23, false);
	}


	private int getMonthData(int year, int month) {
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
			return 31;
		else if (month == 4 || month == 6 || month == 9 || month == 11)
			return 30;
		else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				return 29;
			} else
				return 28;
		}
	}

	/**
	 * Values are shown zero-padded to two digits, so 5 appears as 05.
	 */
	private NumericWheelAdapter initWheel(WheelView wheelView, int iStart, int iEnd, boolean bCyclic) {
		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext, iStart, iEnd, "%02d");
		wheelAdapter.setTextColor(Color.BLACK);

		wheelView.setViewAdapter(wheelAdapter);
		wheelView.setCyclic(bCyclic);
		wheelView.setVisibleItems(3);
		wheelView.addScrollingListener(this);

		return wheelAdapter;
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
				case R.id.button_cancel: {
					dismiss();
	
					break;
				}
				case R.id.button_set: {
					// Reports the values last recorded by scrolling, or the constructor's values
					// if the wheels were never moved.
					if (m_DismissListener != null)
						m_DismissListener.getDate(m_iHour, m_iMinute);
					dismiss();
					break;
				}
			}

		}
	};

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		switch (wheel.getId()) {
			case R.id.wheel_hour:
				// The index is used as the value itself, because both wheels begin at 0.
				m_iHour = wheel.getCurrentItem();
				break;
			case R.id.wheel_minute:
				m_iMinute = wheel.getCurrentItem();
				break;
		}
	}

	public interface OnDlgTimeDismissListener {
		void getDate(int iHour, int iMinute);
	}
}
