/*
 * Lets the user pick a year, month and day on three wheels. The starting date is parsed from a
 * string, or comes from a DateInfo built with true when there is none. m_curDateInfo follows each
 * wheel as it finishes scrolling, and a change of year or month rebuilds the day wheel so that its
 * length fits the month. Set copies m_curDateInfo into m_iYear, m_iMonth and m_iDay, reports them
 * to the listener and closes; cancel only closes.
 */
package cn.calnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.calnotra.view.wheel.DateInfo;
import cn.calnotra.view.wheel.NumericWheelAdapter;
import cn.calnotra.view.wheel.OnWheelScrollListener;
import cn.calnotra.view.wheel.WheelView;
import cn.garvavan.activity.R;

import java.util.Date;
import java.util.regex.Pattern;

public class SelectDateDialog extends Dialog implements OnWheelScrollListener {

	private DateInfo m_curDateInfo;
	private static final int m_ciDefaultYear = 1990;
	private static final int m_ciDefaultMonth = 1;
	private static final int m_ciDefaultDay = 1;
	private int m_iYear = m_ciDefaultYear;
	private int m_iMonth = m_ciDefaultMonth;
	private int m_iDay = m_ciDefaultDay;
	private Date m_dateBirth;
	private Button m_btnCancel, m_btnSet;
	private OnDlgBirthDismissListener m_DismissListener;
	private Context mContext;
	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;

	public SelectDateDialog(Context context, String strDate, int Resid) {
		super(context, Resid);
		mContext = context;
		// Parsed here, before onCreate, so that initData can read m_dateBirth once the wheels
		// exist.
		getDateByString(strDate);

	}

	public void setOnAfterDismissListener(OnDlgBirthDismissListener dismissListener) {
		m_DismissListener = dismissListener;
	}

	/**
	 * Null or empty input leaves m_dateBirth null. Dashes become slashes for the Date(String)
	 * parser, so "1990-05-17" is parsed as "1990/05/17". A parse failure is caught and also leaves
	 * m_dateBirth null, so initData then uses the default DateInfo.
	 */
	private void getDateByString(String strDate) {
		if (strDate == null || strDate.length() == 0)
			return;
		Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
		if (!pattern.matcher(strDate).matches()) {
			try {
				m_dateBirth = new Date(strDate.replace("-", "/"));
			} catch(Exception e){
				m_dateBirth = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_birthday);
			
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSet = (Button) findViewById(R.id.button_set);

		wheelYear = (WheelView) findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) findViewById(R.id.wheel_month);
		wheelDay = (WheelView) findViewById(R.id.wheel_day);

		m_btnCancel.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);

		initData();
	}

	private void initData() {
		if (m_dateBirth != null) {
			m_curDateInfo = new DateInfo(false);
			// Date counts years from 1900 and months from 0, so 1990-05-17 gives year 90 + 1900 =
			// 1990 and month 4 + 1 = 5; getDate returns the day of the month.
			m_curDateInfo.year = m_dateBirth.getYear() + 1900;
			m_curDateInfo.month = m_dateBirth.getMonth() + 1;
			m_curDateInfo.day = m_dateBirth.getDate();
		} else
			m_curDateInfo = new DateInfo(true);

		// setDate runs first so that initDefault places the wheels at this date. The day wheel
		// also needs m_curDateInfo for its month length.
		setDate();
		initYear();
		initMonth();
		initDay();
		initDefault();
	}

	private void initDefault() {
		if (wheelYear != null) {
			// Wheel indexes are offsets from each wheel's first value: year 1990 is index 90,
			// month 5 is index 4, and day 17 is index 16.
			wheelYear.setCurrentItem(m_iYear - 1900, false);
		}

		if (wheelMonth != null) {
			wheelMonth.setCurrentItem(m_iMonth - 1, false);
		}

		if (wheelDay != null) {
			// The day wheel is rebuilt before it is positioned, so its length matches the current
			// month.
			initDay();
			wheelDay.setCurrentItem(m_iDay - 1, false);
		}
	}

	private void initMonth() {
		initWheel(wheelMonth, 1, 12, true);
	}

	private void initYear() {
		// The year wheel holds 150 items, 1900 to 2049. It is not cyclic, so scrolling stops at
		// either end, while the month and day wheels wrap around.
		initWheel(wheelYear, 1900, 2049, false);
	}

	private void initDay() {
		int nCount = getMonthData(m_curDateInfo.year, m_curDateInfo.month);
		initWheel(wheelDay, 1, nCount, true);
		// If the month gets shorter, a selected day past its end is clamped. For example, index 30
		// (the 31st) in a 30-day month becomes index 29.
		if (wheelDay.getCurrentItem() > nCount - 1)
			wheelDay.setCurrentItem(nCount - 1, true);
	}

	private int getMonthData(int year, int month) {
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
			return 31;
		else if (month == 4 || month == 6 || month == 9 || month == 11)
			return 30;
		else {
			// The Gregorian leap rule: 2000 gives 29, 1900 gives 28 and 2024 gives 29.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				return 29;
			} else
				return 28;
		}
	}

	private NumericWheelAdapter initWheel(WheelView wheelView, int iStart, int iEnd, boolean bCyclic) {
		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext, iStart, iEnd, "%02d");
		wheelAdapter.setTextColor(Color.BLACK);

		wheelView.setViewAdapter(wheelAdapter);
		wheelView.setCyclic(bCyclic);
		wheelView.setVisibleItems(3);
		wheelView.addScrollingListener(this);

		return wheelAdapter;
	}

	/*
	 * 设置生日日期
	 */
	public void setDate() {
		m_iYear = m_curDateInfo.year;
		m_iMonth = m_curDateInfo.month;
		m_iDay = m_curDateInfo.day;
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
					// Takes the latest values from m_curDateInfo, so the listener receives what
					// the wheels show rather than the starting date.
					setDate();
					if (m_DismissListener != null)
						m_DismissListener.getDate(m_iYear, m_iMonth, m_iDay);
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
			case R.id.wheel_year:
				// Turns the index back into a value: index 90 means 1990. A change of year or
				// month then resizes the day wheel; February 2001, for example, gives 28 days.
				m_curDateInfo.year = wheel.getCurrentItem() + 1900;
				initDay();
				break;
			case R.id.wheel_month:
				m_curDateInfo.month = wheel.getCurrentItem() + 1;
				initDay();
				break;
			case R.id.wheel_day:
				m_curDateInfo.day = wheel.getCurrentItem() + 1;
				break;
		}
	}

	public interface OnDlgBirthDismissListener {
		void getDate(int iYear, int iMonth, int iDay);
	}
}
