/*
 * Shows a bottom-anchored dialog listing the current user's call numbers and lets the user pick
 * the one used to answer. onCreate must find the views before initEvent and initData use them.
 * initData builds Numbean rows: a descriptive header with the current number, then simbaId, then
 * the mobile and office numbers when present. NumAdapter draws each row with a color, an icon and
 * a rounded background that depends on its position. Tapping any row other than the header stores
 * that number in TmCurrentState, and every tap closes the dialog.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TmChooseNumDialog extends AlertDialog implements View.OnClickListener{
	private static final String TAG = TmChooseNumDialog.class.getSimpleName();
	private Context mContext;
	private Button cancelBtn;
	/**
	 * Same edge selection as the window setup below; it is never reassigned, so the dialog sits at
	 * the bottom.
	 */
	private int mOp = Gravity.BOTTOM;
	private ListView lv;
	
	public TmChooseNumDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tm_dialog_choose_number);
		
		//设置窗口参数
		Window window = this.getWindow();
		if(mOp ==Gravity.TOP){
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		}else if(mOp ==Gravity.LEFT){
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		}else if(mOp ==Gravity.RIGHT){
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		}else{
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}
		
		WindowManager.LayoutParams	lp	= window.getAttributes();
		lp.alpha = 0.95f;
		lp.dimAmount = 0.8f;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// This order is required: initEvent and initData use cancelBtn and lv, which initComponent
		// looks up.
		initComponent();
		initEvent();
		initData();
	}
	
	private void initComponent(){
		cancelBtn = (Button)this.findViewById(R.id.tm_dialogChooseNum_btn_cancel);
		lv = (ListView)this.findViewById(R.id.tm_dialogChooseNum_lv_numbers);
		
	}
	
	private void initData(){
		// With no current user the list is empty and only the cancel button is usable.
		UserInfoBean userInfobean = GlobalVarData.getInstance().getCurrentUser();
		List<Numbean> lst_data = new ArrayList<Numbean>();
		if(userInfobean!=null){
			String s = "当前使用接听号码"+TmCurrentState.getInstance().getCurrentTmAttendNumber();
			// The header row is flagged isDes, so it is drawn gray without an icon and tapping it
			// selects nothing.
			lst_data.add(new Numbean(s, true,true));
			lst_data.add(new Numbean(userInfobean.simbaId + "", true,false));
			// Values of length 0 or 1 are skipped, so an empty or one-character mobile number adds
			// no row.
			if(userInfobean.mobile!=null&&userInfobean.mobile.length()>1){
				lst_data.add(new Numbean(userInfobean.mobile, false,false));
			}
			if(userInfobean.officePhone!=null&&userInfobean.officePhone.length()>1){
				lst_data.add(new Numbean(userInfobean.officePhone, false,false));
			}
		}
		lv.setAdapter(new NumAdapter(lst_data, mContext));
	}
	
	private void initEvent(){
		cancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tm_dialogChooseNum_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * One list row: num is the displayed text, isDes marks the non-selectable header and
	 * isSimbaNum picks the IP icon instead of the phone icon.
	 */
	private class Numbean{
		String num = "";
		boolean isSimbaNum = false;
		boolean isDes = false;
		public Numbean(String num,boolean isSimbaNum,boolean isDes){
			this.num = num;
			this.isSimbaNum = isSimbaNum;
			this.isDes = isDes;
		}
	}
	
	private class NumAdapter extends BaseAdapter{
		
		List<Numbean> lst_data = new ArrayList<Numbean>();
		LayoutInflater inflater = null;
		Context context;
		int color_gray;
		int color_blue;
		/**
		 * Copies the rows into its own list, so later changes to the caller's list are not shown;
		 * a null list gives an empty adapter.
		 */
		public NumAdapter(List<Numbean> lst_data, Context context) {
			if (lst_data != null) {
				this.lst_data.addAll(lst_data);
			}
			this.context = context;
			inflater = LayoutInflater.from(context);
			color_gray = context.getResources().getColor(R.color.tm_wordcolor_black_currentattendnumber);
			color_blue = context.getResources().getColor(R.color.common_tv_blue);
		}

		@Override
		public int getCount() {
			return lst_data.size();
		}

		@Override
		public Object getItem(int position) {
			return lst_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Numbean bean = lst_data.get(position);			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tm_item_choosenum, parent, false);
			}
			View bg = (View)convertView.findViewById(R.id.tm_itemchoosenum_ll_bg);
			TextView num = (TextView)convertView.findViewById(R.id.tm_itemchoosenum_tv_num);
			TextView icon = (TextView)convertView.findViewById(R.id.tm_itemchoosenum_tv_icon);
			// Header rows clear the icon and use gray; the other rows get a ":" prefix, blue text
			// and an icon. The icon and color are set on every bind, so a recycled view keeps
			// nothing from its previous row.
			if(bean.isDes){
				num.setTextColor(color_gray);
				icon.setBackground(null);
				num.setText(bean.num);
			}else{
				num.setText(":"+bean.num);
				num.setTextColor(color_blue);
				if(bean.isSimbaNum){
					icon.setBackgroundResource(R.drawable.tm_i_icon_ip);
				}else{
					icon.setBackgroundResource(R.drawable.tm_i_icon_phone_0);
				}
			}
			// The background follows the row position. One row gets the single-item shape; with
			// four rows, row 0 gets the top shape, rows 1 and 2 the middle shape and row 3 the
			// bottom shape.
			if(lst_data.size()==1){
				bg.setBackgroundResource(R.drawable.x_itemone_bg);
			}else if(lst_data.size()==2){
				if(position==0){
					bg.setBackgroundResource(R.drawable.x_itemtop_bg);
				}else {
					bg.setBackgroundResource(R.drawable.x_itembottom_bg);
				}
			}else if(lst_data.size()>2){
				if(position==0){
					bg.setBackgroundResource(R.drawable.x_itemtop_bg);
				}else if(position==(lst_data.size()-1)){
					bg.setBackgroundResource(R.drawable.x_itembottom_bg);
				}else{
					bg.setBackgroundResource(R.drawable.x_itemmiddle_bg);
				}
			}
			// A new listener is attached on every bind so that it captures the bean for this
			// position, even for a recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
			        // The chosen number becomes TmCurrentState's current number; the header row
			        // only closes the dialog.
			        if(!bean.isDes){
			        	TmCurrentState.getInstance().setCurrentTmAttendNumber(bean.num);
			        }
			        dismiss();
				}
			});
			return convertView;

		}
		
	}
}
