/*
 * Inflates one fixed layout into this LinearLayout at construction and holds no further state or
 * behaviour.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.garvavan.activity.R;

public class FooterView extends LinearLayout {

	private Context mContext;

	public FooterView(Context context) {
		super(context);
		mContext = context;
		getView();
	}
	
	public void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.customview_header, this, true);
	}

}
