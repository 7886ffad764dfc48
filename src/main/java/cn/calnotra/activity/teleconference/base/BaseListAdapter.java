package cn.calnotra.activity.teleconference.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * List adapter of the conference screens: keeps the context and its inflater for getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
}
