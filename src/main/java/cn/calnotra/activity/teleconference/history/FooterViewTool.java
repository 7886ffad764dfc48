/*
 * Inflates and drives a list footer with three sub-views: more, loading and failed. Every
 * resetFooterView call rebinds both click handlers, then sets visibility from state_id: 0 shows
 * more, 1 loading, 2 failed, and 3 hides all. Any other value leaves visibility unchanged. Tapping
 * failed switches to loading and resends the given Ajax.
 */
package cn.calnotra.activity.teleconference.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.calnotra.lib.ajax.Ajax;
import cn.garvavan.activity.R;

public class FooterViewTool {
	public static View getInstance(Context context){
		return LayoutInflater.from(context).inflate(R.layout.tm_global_listview_more, null);
	}
	
	/**
	 * onMoreClick is used only when more is tapped and ajax only when failed is tapped, so callers
	 * pass null for whichever matching view stays hidden.
	 */
	public static void resetFooterView(final int state_id,final View view_footer,final Ajax ajax,
			final OnMoreClick onMoreClick){
		final View v_more = view_footer.findViewById(R.id.global_footer_more);
		final View v_load = view_footer.findViewById(R.id.global_footer_loading);
		final View v_false = view_footer.findViewById(R.id.global_footer_failed);
		v_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClick.getPageData();
			}
		});
		v_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v_more.setVisibility(View.GONE);
				v_load.setVisibility(View.VISIBLE);
				v_false.setVisibility(View.GONE);
				ajax.send();
			}
		});
		switch (state_id) {
		case 0:
			v_more.setVisibility(View.VISIBLE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.GONE);
			break;
		case 1:
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.VISIBLE);
			v_false.setVisibility(View.GONE);
			break;
		case 2:
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.VISIBLE);
			break;
		case 3:
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.GONE);
			break;
		}
	}
	
	public interface OnMoreClick{
		public void getPageData();
	}
}
