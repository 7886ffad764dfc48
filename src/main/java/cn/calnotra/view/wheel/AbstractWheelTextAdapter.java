/*
 * A base for wheel adapters whose items are text. getItem builds or reuses a centred single-line
 * TextView for an index and fills it from getItemText, which subclasses supply along with the item
 * count. DataSetObservable carries change notices to registered observers such as the wheel, so a
 * colour change makes it redraw.
 */
package cn.calnotra.view.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the text wheel adapters: each item is a centred one-line TextView showing
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	private static final int DEFAULT_TEXT_SIZE = 18;
	private static final int ITEM_PADDING_DP = 8;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		// Observers are told of the change so that attached wheels re-measure and redraw with the
		// new colour.
		observable.notifyChanged();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indices outside 0..count-1 give null, and the wheel skips those slots.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Any TextView passed in is reused; other views are ignored and a new TextView is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// A reused view has been laid out; setText then needs its layout params.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 8 dp of top and bottom padding. At density 2 that is 16 px each side, which helps set
		// the item height the wheel measures.
		int padding = (int) (ITEM_PADDING_DP * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		view.setTextColor(textColor);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returning null means nothing is drawn for empty slots.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
