/*
 * Renders an outgoing chat row for a VoIP call record. initView finds the record layout and text,
 * initComponentValue fills the text from the message content, and initEvent wires clicks. A click
 * looks up the session's cached user and starts a call to that user's simbaId under the message's
 * contact name.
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

public class ToVoipMsgView extends ToMsgBaseView {

	protected ViewGroup toVoipCallRecordLayout;//callrecord
	protected TextView toVoipCallRecordText;
	
	public ToVoipMsgView(Context context, MessageOperationListener listener) {
		super(context, listener);
		
	}
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		
		toVoipCallRecordLayout=(ViewGroup) convertView.findViewById(R.id.chatmessage_layout_to_voipcallRecord);
		toVoipCallRecordText=(TextView) convertView.findViewById(R.id.chatmessage_text_to_voipcalltext);		
		
		// Stores this view object on the row under the to_msg_voip key, so code holding only the
		// row can fetch it back.
		convertView.setTag(R.id.to_msg_voip,this);
	}
	@Override
	public void initComponentValue(int position,final SimbaChatMessage msg) {
		super.initComponentValue(position,msg);
		toVoipCallRecordText.setText(TextUtil.getFliteStr(msg.mContent));
	}
	@Override
	protected View inflateView() {	
		// With a null root, the layout is inflated without attaching it to a parent.
		return mInflater.inflate(R.layout.list_say_item_to_voip, null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		toVoipCallRecordLayout.setOnClickListener(voipClickListener);
		toVoipCallRecordLayout.setOnLongClickListener(mLongClickListener);
	}
	
	View.OnClickListener voipClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the msg field inherited from the base view when clicked; no call starts unless
			// a cached user exists whose userid matches the session id.
			UserInfoBean info  = UserCacheManager.getInstance().getUserInfoByUserId(msg.mSessionid);
			if(info!=null&&info.userid==msg.mSessionid){ 
				SimbaVoipUtils.startCall(msg.getContactName(), info.simbaId+"", mContext);
			}
		}
	};

}
