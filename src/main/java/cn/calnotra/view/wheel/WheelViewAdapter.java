/*
 * Supplies a wheel's item count, a view per index and an empty filler view, and lets observers
 * subscribe to data changes.
 */
package cn.calnotra.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public int getItemsCount();

	public View getItem(int index, View convertView, ViewGroup parent);

	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
