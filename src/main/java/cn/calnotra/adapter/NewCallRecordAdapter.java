/*
 * Shows call record beans as rows with a date, a number and a call-type line whose wording and
 * color depend on call_type being "in", "out" or "miss". Each inflated row keeps a ViewHolder in
 * its tag so later binds skip the view lookups. For answered and dialed calls the line is gray,
 * with the type word colored by UIHelper.setFilterStr using one of the prepared spans. Missed
 * calls are shown in red with a ring count derived from call_time.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import java.util.List;

public class NewCallRecordAdapter extends BaseAdapter{
	String str_out_0 = "未接通";
	String str_filter_in = "已接";
	String str_filter_out = "拨出";
	String str_filter_miss = "未接";
	String str_div = ": ";
	
	/**
	 * The spans are built when the adapter is constructed and read their colors through
	 * SimbaApplication.mContext, so that context must be set before any instance is created.
	 */
	private ForegroundColorSpan fcs_in = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_in_text));
	private ForegroundColorSpan fcs_out = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_out_text));
	private ForegroundColorSpan fcs_miss = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_miss_text));
	private LayoutInflater inflater;
	private List<CallRecordBean> list;
	Context context;
	      
    public NewCallRecordAdapter(Context ctx, List<CallRecordBean> lst) {
        list = lst;
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the position itself, not the bean; callers must read the bean from their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // The holder is made once per inflated row; recycled rows get it back from the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_newcallrecord, null);
            holder = new ViewHolder();
            holder.tv_date = (TextView) view.findViewById(R.id.item_newCallRecord_tv_date);
            holder.tv_number = (TextView) view.findViewById(R.id.item_newCallRecord_tv_number);
            holder.tv_type = (TextView) view.findViewById(R.id.item_newCallRecord_tv_type);
            
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        
        CallRecordBean bean = list.get(position);
        holder.tv_date.setText(CommonUtil.parseLongTimeToFormat(bean.system_time));
        holder.tv_number.setText(bean.phone_number);
        String str_duration = CommonUtil.formatLongToTimeStr(bean.call_time);
        String content;
        if(bean.call_type.equals("in")){
        	// When the formatted duration is empty, an answered call is shown as lasting one
        	// second.
        	if(str_duration.length() > 0){
        		content = str_filter_in + str_div + str_duration;
        	}else{
        		content = str_filter_in + str_div + "1" + "秒";
        	}
        	
        	holder.tv_type.setText(content);
        	// The color is set on every bind because a recycled row may still be red from a missed
        	// call.
        	holder.tv_type.setTextColor(context.getResources().getColor(R.color.gray));
        	UIHelper.setFilterStr(holder.tv_type, str_filter_in, content, fcs_in);
        }else if(bean.call_type.equals("out")){
        	if(str_duration.length() > 0){
        		content = str_filter_out + str_div + str_duration;
        	}else{
        		content = str_filter_out + str_div + str_out_0;
        	}
        	
        	holder.tv_type.setText(content);
        	holder.tv_type.setTextColor(context.getResources().getColor(R.color.gray));
        	UIHelper.setFilterStr(holder.tv_type, str_filter_out, content, fcs_out);
        }else if(bean.call_type.equals("miss")){
        	if(bean.call_time > 0){
        		// Integer division gives whole rings, with a result of 0 raised to 1. For example,
        		// any call_time above 0 but below one ring interval still shows one ring.
        		int i_times = (int)(bean.call_time / CallRecordAdapter.ONE_RING_OF_TIMES);
        		if(i_times > 0){
        			content = str_filter_miss + str_div + CallRecordAdapter.RING_TIMES_NOTE + i_times + CallRecordAdapter.UNIT_OF_RING_TIMES;
        		}else{
        			content = str_filter_miss + str_div + CallRecordAdapter.RING_TIMES_NOTE + 1 + CallRecordAdapter.UNIT_OF_RING_TIMES;
	        	}
        	}else{
        		// A call_time of zero or less shows only the missed label.
        		content = str_filter_miss;
        	}
        	holder.tv_type.setText(content);
        	// Missed rows get no highlight span; the whole line is red.
        	holder.tv_type.setTextColor(context.getResources().getColor(R.color.red));
          }
        return view;
    }

    private class ViewHolder {
        public TextView tv_date;
        public TextView tv_number;
        public TextView tv_type;
        public TextView tv_duration;
    }
}
