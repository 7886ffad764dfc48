/*
 * Dialog that lists StringItem labels in a ListView and closes after one is tapped. Items are
 * appended with withItems. A tap first runs that item's own ItemListener, then the dialog-wide
 * OnItemListener with the position, then dismisses. The inner adapter reads the shared items list
 * directly and draws a divider under every row except the last.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvavan.activity.R;

import java.util.ArrayList;

public class StringArrayDailogBuilder extends NiftyDialogBuilder{

	protected static StringArrayDailogBuilder instance;
	protected TextView messageText;
	protected ArrayList<StringItem> items = new ArrayList<StringItem>();
	protected ListView mListView;
	protected ArrayAdapter mAdapter;
	protected OnItemListener listener;
	

	public StringArrayDailogBuilder(Context context) {
		super(context, R.style.dialog_untran);// Here we use a custom theme ;)
		// Only this constructor creates and attaches the adapter; mListView was already found by
		// init during the super call.
		mAdapter = new ArrayAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public StringArrayDailogBuilder(Context context, int theme) {
		super(context, theme);
	}

	public StringArrayDailogBuilder withItems(StringItem item) {
		items.add(item);
		return this;
	}
	
	public StringArrayDailogBuilder withItemListener(OnItemListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		setCustomView(R.layout.dialog_custom_listview);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read from items by position, not through the adapter, whose getItem
				// always returns null.
				StringItem item = items.get(position);
				if(item != null && item.listener != null){
					item.listener.onClick();		
				}
				if(listener != null){
					listener.onItemClick(position);
				}
				dismiss();
			}
		});
	}
	
	class ArrayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_string_item, null);
			}
			
			TextView nameText = (TextView)convertView.findViewById(R.id.item_text_name);
			View line = convertView.findViewById(R.id.item_line);
			
			nameText.setText(items.get(position).text);
			
			// Hides the divider on the final row: with 3 items, count-1 is 2, so only position 2
			// hides it.
			if(position >= getCount() -1){
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		
	}
	
	public interface OnItemListener{
		public void onItemClick(int position);
	}
	
	public interface ItemListener{
		public void onClick();
	}
	
	/**
	 * Plain holder read directly by the adapter and the click handler. The listener may be null,
	 * in which case a tap only reaches the OnItemListener.
	 */
	public static class StringItem{
		String text;
		ItemListener listener;
		
		public StringItem(String text,ItemListener listener){
			this.text = text;
			this.listener = listener;
		}
	}
}
