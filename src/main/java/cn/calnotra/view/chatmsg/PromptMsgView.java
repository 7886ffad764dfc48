/*
 * Shows a system prompt message as a single filtered text line in its own layout, with only the
 * shared long-press menu attached. It adds its two views on top of the base time header handling.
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
 * 系统提示消息
 */
public class PromptMsgView extends MsgBaseView {

	protected RelativeLayout mPromptLayout;
	protected TextView mPromptText;

	public PromptMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	/**
	 * Needs initView to have run first, which getView ensures; otherwise mPromptLayout is null.
	 */
	protected void initEvent() {
		this.mPromptLayout.setOnLongClickListener(mLongClickListener);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_prompt, null);
	}

	protected void initView(View convertView) {
		super.initView(convertView);
		this.mPromptLayout = (RelativeLayout) convertView
				.findViewById(R.id.chatmessage_layout_prompt);
		this.mPromptText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_prompt);
	}

	/**
	 * 初始化界面信息
	 * 
	 * @param msg
	 */
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayPromptText(msg);
	}

	/**
	 * The content is run through TextUtil.getFliteStr before it is displayed, as the base class
	 * does for the time text.
	 */
	public void displayPromptText(SimbaChatMessage msg) {
		mPromptText.setText(TextUtil.getFliteStr(msg.mContent));
	}

}
