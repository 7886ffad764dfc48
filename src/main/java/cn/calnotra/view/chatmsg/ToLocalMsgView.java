/*
 * Shows a location message sent by the current user as its address name, with the shared
 * long-press menu attached. A tap opens LocationOverlayActivity in display mode, passing the
 * latitude, longitude and address name from the bound message.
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

/**
 * 发送地理信息消息
 * 
 * 长按删除,点击地图定位(显示)
 */
public class ToLocalMsgView extends ToMsgBaseView {

	protected FrameLayout mLocalLayout;
	protected TextView mAddressNameText;

	public ToLocalMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	protected void initView(View convertView) {
		super.initView(convertView);
		// Both views come from the row layout and are needed by initEvent and displayMessageLocal,
		// which run after this method.
		this.mLocalLayout = (FrameLayout) convertView
				.findViewById(R.id.chatmessage_layout_to_local);
		this.mAddressNameText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_to_addressName);
		// Stores this holder on the row under the to_msg_local key.
		convertView.setTag(R.id.to_msg_local, this);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_local, null);
	}

	/**
	 * 初始化界面信息
	 * 
	 * @param msg
	 */
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMessageLocal(msg);
	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		super.initEvent();
		this.mLocalLayout.setOnLongClickListener(mLongClickListener);
		this.mLocalLayout.setOnClickListener(localClickListener);
	}

	View.OnClickListener localClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads msg when tapped, so it uses the message currently bound to this recycled row;
			// "display" set to true asks the map screen to show the given point.
			Intent intent = new Intent(mContext, LocationOverlayActivity.class);
			LocationBean location = msg.getLocation();
			intent.putExtra("display", true);
			intent.putExtra("latitude", location.mLatitude);
			intent.putExtra("longitude", location.mLongitude);
			intent.putExtra("addressname", msg.mContent);
			mContext.startActivity(intent);
		}
	};

	protected void displayMessageLocal(SimbaChatMessage msg) {
		// The address name is the message content, filtered by TextUtil.getFliteStr before
		// display.
		this.mAddressNameText.setText(TextUtil.getFliteStr(msg.mContent));
	}
}
