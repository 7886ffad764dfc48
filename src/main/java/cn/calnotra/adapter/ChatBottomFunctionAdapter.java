/*
 * Shows a set of chat bottom-bar functions, each an image and a name, and routes a tap on a row to
 * that function's own callback. Items are added one by one as ChatFunction entries. getView stores
 * the bound entry on the row under a keyed tag. The adapter is registered as every new row's click
 * listener and reads that tag back in onClick.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ChatBottomFunctionAdapter extends BaseAdapter implements OnClickListener {
	
	private List<ChatFunction> mList = null;
	private Context mContext;
	
	public ChatBottomFunctionAdapter(Context c){
		this.mContext = c;
	}
	
	/**
	 * Empties the list without refreshing, so the caller calls notifyDataSetChanged.
	 */
	public void clearData(){
		if(this.mList!=null){
			this.mList.clear();
		}
	}
	
	/**
	 * Creates the list lazily on the first add, so getCount reports zero until then.
	 */
	public void addItem(int resId, String name,OnItemOnClickListener onItemClick){
		if(this.mList==null){
			this.mList = new ArrayList<ChatFunction>();
		}
		this.mList.add(new ChatFunction(resId, name, onItemClick));
	}

	public void addItem(ChatFunction cf){
		if(this.mList==null){
			this.mList = new ArrayList<ChatFunction>();
		}
		this.mList.add(cf);
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null&&position<mList.size())?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if(convertView==null){
			holder =new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chatbottom_funtion_item,null);
			holder.mImage = (ImageView)convertView.findViewById(R.id.chatbottom_funtion_img);
			holder.mNameText = (TextView)convertView.findViewById(R.id.chatbottom_funtion_text_name);
			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		ChatFunction cf = mList.get(position);
		holder.mImage.setImageResource(cf.mImgResId);
		holder.mNameText.setText(cf.mName);
		// Keyed by a layout resource id so it does not overwrite the plain tag holding the holder.
		// It is rewritten on every bind because the row may be recycled.
		convertView.setTag(R.layout.chatbottom_function_layout, cf);
		return convertView;
	}
    
	class HolderView{
		ImageView mImage;
		TextView mNameText;
	}


	@Override
	public void onClick(View v) {
		// Ignores views without a ChatFunction under that key, and entries whose callback is null.
		if(v!=null&&v.getTag(R.layout.chatbottom_function_layout)!=null&&v.getTag(R.layout.chatbottom_function_layout) instanceof ChatFunction){
			ChatFunction cf = (ChatFunction)v.getTag(R.layout.chatbottom_function_layout);
			if(cf.mOnItemClick!=null){
				cf.mOnItemClick.onClick();
			}
		}
	}
	
	public interface OnItemOnClickListener{
		void onClick();
	}
}
