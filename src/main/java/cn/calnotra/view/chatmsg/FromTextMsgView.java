/*
 * Row for a received text message. It renders the content with smileys and clickable links, and
 * sends long presses on both the bubble and the text to the inherited long-click listener. Each
 * bind runs the base sender steps first, then displayMySendText.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.Smileyhelper;
import cn.garvavan.activity.R;

public class FromTextMsgView extends FromMsgBaseView{
	
	protected TextView mContentText;
	
	protected LinearLayout mContentLayout;

	public FromTextMsgView(Context context, MessageOperationListener messageOptionListener) {
		super(context, messageOptionListener);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMySendText(msg);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_text, null);
	}

	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mContentText = (TextView) convertView.findViewById(R.id.chatmessage_text_fromsendcontent);
		mContentLayout = (LinearLayout) convertView.findViewById(R.id.chatmessage_layout_form_text);
		convertView.setTag(R.id.from_msg_text, this);
	}
	
	/***
	 * 显示文字消息内容
	 * @param msg
	 */
	public void displayMySendText(SimbaChatMessage msg) {
		if(mContentText!=null){
			// 显示文字表情内容
			if(msg.mContent!=null){
				// Content is trimmed before conversion. A null content clears the text, so a
				// recycled row does not keep old text.
				mContentText.setText(Smileyhelper.getInstance().getHtmlSpannableString(msg.mContent.trim()));
			}else{
				mContentText.setText("");
			}
			mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			// setMovementMethod makes the TextView focusable, so focus is turned off again to keep
			// it from taking focus from the list row.
			mContentText.setFocusable(false);
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mContentLayout.setOnLongClickListener(mLongClickListener);
		mContentText.setOnLongClickListener(mLongClickListener);
	}

}
