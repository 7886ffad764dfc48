/*
 * Row for a received call-record message. It shows the filtered record text, and a tap starts a
 * call back to the session's user. Long presses on the record go to the inherited long-click
 * listener, and the click handler reads the inherited msg field at tap time.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

/***
 * 语音通话记录消息
 *
 */
public class FromVoipMsgView extends FromMsgBaseView{
	/** 通话记录内容 */
	protected TextView fromVoipCallRecordText;
	/** 通话记录布局 */
	protected ViewGroup fromVoipCallRecordLayout;

	public FromVoipMsgView(Context context, MessageOperationListener messageOptionListener) {
		super(context, messageOptionListener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		fromVoipCallRecordText = (TextView) convertView.findViewById(R.id.chatmessage_text_from_voipcalltext);
		fromVoipCallRecordLayout = (ViewGroup) convertView.findViewById(R.id.chatmessage_layout_form_voipcallRecord);
		
		convertView.setTag(R.id.from_msg_voip, this);
	}
	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_voip, null);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg){
		super.initComponentValue(position, msg);
		// The record text goes through getFliteStr, the same filter used for sender names.
		fromVoipCallRecordText.setText(TextUtil.getFliteStr(msg.mContent));
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		fromVoipCallRecordLayout.setOnLongClickListener(mLongClickListener);
		fromVoipCallRecordLayout.setOnClickListener(voipClickListener);
	}
	
	/**
	 * voip点击
	 */
	View.OnClickListener voipClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Looks up the user by mSessionid. The call starts only when the cache returns a user
			// whose userid equals that session id, and it passes the contact name and the user's
			// simbaId as a string. With no user or a mismatched id, the tap does nothing.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(msg.mSessionid);
			if (user!=null)
			{
				if (user.userid == msg.mSessionid)
				{
					SimbaVoipUtils.startCall(msg.getContactName(),user.simbaId+"",mContext);
				}
			}
			
		}
	};
	
}
