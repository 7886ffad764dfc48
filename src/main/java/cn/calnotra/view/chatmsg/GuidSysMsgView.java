/*
 * Row for a guide system message. It extends MsgBaseView directly, so it has no avatar or sender
 * name. It shows only the filtered message content in a prompt box that forwards long presses to
 * the inherited listener.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

/**
 * 引导相关消息
 *
 */
public class GuidSysMsgView extends MsgBaseView {
	
	protected RelativeLayout mPromptLayout;
	
	protected TextView mGuidText;

	public GuidSysMsgView(Context context, MessageOperationListener messageOptionListener) {
		super(context, messageOptionListener);
	}

	@Override
	protected void initEvent() {
		// Does not call super.initEvent, so only the prompt box gets a handler. It needs
		// mPromptLayout assigned by initView first.
		mPromptLayout.setOnLongClickListener(mLongClickListener);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_guid_sysmsg, null);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mPromptLayout = (RelativeLayout) convertView.findViewById(R.id.chatmessage_layout_guid);
		mGuidText = (TextView) convertView.findViewById(R.id.chatmessage_text_guid);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayPromptText(msg);
	}
	
	public void displayPromptText(SimbaChatMessage msg){
		mGuidText.setText(TextUtil.getFliteStr(msg.mContent));
	}

}
