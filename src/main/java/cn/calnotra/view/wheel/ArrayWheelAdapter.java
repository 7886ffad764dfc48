package cn.calnotra.view.wheel;

import android.content.Context;

/**
 * Wheel items for the elements of an array, shown by their toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
