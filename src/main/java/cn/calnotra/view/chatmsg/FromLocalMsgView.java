/*
 * Renders a received location message: the row shows the address text taken from the message
 * content and passed through TextUtil.getFliteStr. A click opens LocationOverlayActivity with the
 * message's coordinates and address.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calnotra.activity.LocationOverlayActivity;
import cn.calnotra.bean.LocationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class FromLocalMsgView extends FromMsgBaseView {

//来地址
	protected TextView mFromAddressNameText;
	protected FrameLayout mLocalLayout;
	
	public FromLocalMsgView(Context context, MsgBaseView.MessageOperationListener listener) {
		super(context, listener);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_local, null);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMessageLocal(msg);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// A long press goes to the base view's handler, and a tap opens the map screen.
		mLocalLayout.setOnLongClickListener(mLongClickListener);
		mLocalLayout.setOnClickListener(localClickListener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mFromAddressNameText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_form_addressName);
		mLocalLayout = (FrameLayout)convertView
				.findViewById(R.id.chatmessage_layout_form_local);
		
		// A keyed tag that lets this holder be recovered from the row view.
		convertView.setTag(R.id.from_msg_local, this);
	}
	
	/**
	 * 接收方显示位置信息
	 */
	protected void displayMessageLocal(SimbaChatMessage msg) {
		// Only the displayed text is filtered; the click passes the raw mContent as addressname.
		mFromAddressNameText.setText(TextUtil.getFliteStr(msg.mContent));
	}
	
	View.OnClickListener localClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent locationIntent = new Intent(mContext, LocationOverlayActivity.class); 
			// The message must carry a location, since its latitude and longitude fields are read
			// directly.
			LocationBean locationBean = msg.getLocation();
			locationIntent.putExtra("display", true);
			locationIntent.putExtra("latitude", locationBean.mLatitude);
			locationIntent.putExtra("longitude", locationBean.mLongitude);
			locationIntent.putExtra("addressname", msg.mContent);
			mContext.startActivity(locationIntent);	
		}
	};
}
