/*
 * Backs a list of saved accounts, showing each username with a delete button. The delete button's
 * tag carries the row position, and one shared click listener reads it back. The listener asks for
 * confirmation in a dialog; on confirmation it deletes the account from the database by username,
 * drops the row from the list and then notifies the optional IOnOper callback. Rows are recycled
 * through a Holder stored as the row view's tag.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter{
	
	private List<AccountBean> mList;
	private Context mContext;
  
	/**
	 * Optional; when null, deletions are not reported to the caller.
	 */
	private IOnOper mOper = null;
	public AccountAdapter(Context context,IOnOper oper){
		this.mOper = oper;
		mList = new ArrayList<AccountBean>();
		this.mContext = context;
	}
	
	public interface IOnOper{
		public void onDelete();
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	} 
	
	/**
	 * Replaces the list reference itself; with null, getCount reports zero rows.
	 */
	public void setData(List<AccountBean> list){
		this.mList = list; 
	}
	
	/**
	 * Does not refresh the view, so the caller calls notifyDataSetChanged after adding.
	 */
	public void addItem(AccountBean userInfo){
		this.mList.add(userInfo);
	}
	
	public void removeItem(int index){
		mList.remove(index);
		this.notifyDataSetChanged(); 
	}
	
	@Override
	public Object getItem(int position) {
		return (mList!=null&&position<mList.size())?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		final AccountBean account = mList.get(position);
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_item,null);
			holder = new Holder();
			holder.usernameText = (TextView)convertView.findViewById(R.id.user_item_text_username);
			holder.delBtn = (ImageButton)convertView.findViewById(R.id.user_item_btn_del);
			// One listener serves every row, so the row is identified through the button's tag
			// rather than captured here.
			holder.delBtn.setOnClickListener(this.onDel);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Set again on every bind because a recycled view may previously have shown another
		// position.
		holder.delBtn.setTag(position);
		// Keeps the button from taking focus so the row itself can still be selected in the list.
		holder.delBtn.setFocusable(false);
		
		holder.usernameText.setText(account.username);
		return convertView;
	}
	
	private class Holder{
		TextView usernameText;
		ImageButton delBtn;
	}

	private OnClickListener onDel = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final Integer idx = (Integer)v.getTag();
			final AccountBean account = mList.get(idx);
			final SimpleDailogBuilder builder = new SimpleDailogBuilder(mContext);
			builder.withMessageText("您确定从列表删除该帐号\""+account.username+"\"").withTitle("删除帐号记录");
			builder.withButton1Text(mContext.getResources().getString(R.string.cancel))
				.setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
			builder.withButton2Text(mContext.getResources().getString(R.string.ok));
			builder.setButton2Click(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The database deletion comes first, then the list removal, which also
					// refreshes the view, then the callback, so the caller sees the updated list.
					DaoFactory.getInstance().getAccountDao().deleteByUserName(account.username);
					removeItem(idx);
					if(mOper!=null){
						mOper.onDelete();
					}
					if(builder!=null){
						builder.dismiss();
					}
					
				}
			});
			builder.show();
		}
	};
}
