/*
 * Row for a text message the user sent. It inflates the text layout and renders the content
 * through Smileyhelper with clickable links. On top of the base send-status handling, it adds
 * long-press handling to the text and to its container.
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

/**   
 *      自己发送的文本消息
 */
public class ToTextMsgView extends ToMsgBaseView{

	/** 文本消息控件 */
	protected TextView mContentText;
	/** 文本消息控件容器 */
	protected LinearLayout mContentLayout;
	
	public ToTextMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		// The text is drawn after the base class has bound the common parts and the send status.
		displayMySendText(msg);
	}
	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_text, null);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mContentText = (TextView) convertView.findViewById(R.id.chatmessage_text_toContenttext);
		mContentLayout = (LinearLayout) convertView.findViewById(R.id.chatmessage_layout_to_text);
		
		// Stores this holder on the recycled view under its own key.
		convertView.setTag(R.id.to_msg_text, this);
	}
	
	/**
	 * 给文本消息控件设置内容
	 * @param msg
	 */
	public void displayMySendText(SimbaChatMessage msg)
	{
		if(mContentText != null && msg != null)
		{
			if(msg.mContent != null){
				// The content is trimmed before conversion, so leading and trailing whitespace is
				// not shown. Null content clears the text so a recycled row does not keep old
				// text.
				mContentText.setText(Smileyhelper.getInstance().getHtmlSpannableString(msg.mContent.trim()));
			}else{
				mContentText.setText("");
			}
			// Links in the converted text become clickable. setMovementMethod can make the
			// TextView focusable, so focus is turned off right after it.
			mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			mContentText.setFocusable(false);
		}
	}
	
	
	@Override
	protected void initEvent(){
		super.initEvent();
		// The base class's long-press listener is used for both the text and the layout around it,
		// so pressing either opens the same handler.
		mContentText.setOnLongClickListener(mLongClickListener);
		mContentLayout.setOnLongClickListener(mLongClickListener);
		
	}
}
