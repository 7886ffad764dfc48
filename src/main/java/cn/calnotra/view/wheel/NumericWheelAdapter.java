/*
 * Wheel items for a closed integer range. Index i shows minValue + i, formatted with the given
 * pattern, or as a plain decimal when the format is null.
 */
package cn.calnotra.view.wheel;

import android.content.Context;

/**
 * Wheel items for the integers minValue..maxValue, each shown through format (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Example: minValue 0 and format "%02d" turns index 5 into "05".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends are included; 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}
}
