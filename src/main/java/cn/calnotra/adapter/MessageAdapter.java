/*
 * Turns a list of chat messages into list-view rows, choosing one of fourteen row types from each
 * message's type code and from whether isMyTalk() is true, and either rebinding a recycled row's
 * message view object or building a new one. setMsgList refills the adapter's own list and then
 * stamps each message's mPretime by grouping messages that fall within two minutes of a group's
 * first message. Every row view object receives the shared operationListener, and its deleteMsg
 * removes the message here and from CurrentChatData, drops the contact once no messages remain,
 * restamps the times and redraws. getItem returns null for any position outside the list, and both
 * getItemViewType and getView handle that case.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.view.chatmsg.FromAudioTalkMsgView;
import cn.calnotra.view.chatmsg.FromImageMsgView;
import cn.calnotra.view.chatmsg.FromLocalMsgView;
import cn.calnotra.view.chatmsg.FromOfflineFileMsgView;
import cn.calnotra.view.chatmsg.FromTextMsgView;
import cn.calnotra.view.chatmsg.FromVoipMsgView;
import cn.calnotra.view.chatmsg.GuidSysMsgView;
import cn.calnotra.view.chatmsg.MsgBaseView;
import cn.calnotra.view.chatmsg.PromptMsgView;
import cn.calnotra.view.chatmsg.ToAudioTalkMsgView;
import cn.calnotra.view.chatmsg.ToImageMsgView;
import cn.calnotra.view.chatmsg.ToLocalMsgView;
import cn.calnotra.view.chatmsg.ToOfflineFileMsgView;
import cn.calnotra.view.chatmsg.ToTextMsgView;
import cn.calnotra.view.chatmsg.ToVoipMsgView;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private static final String TAG = "MessageAdapter";
	/**
	 * Null until setMsgList first runs, so getCount reports zero rows; after that the same
	 * ArrayList is cleared and refilled rather than replaced.
	 */
	private List<SimbaChatMessage> mList;
	/**
	 * Each message kind has a received (FROM) and sent (TO) value. The list view uses these values
	 * to keep separate recycle pools, so they must stay distinct and below getViewTypeCount().
	 */
	final static int FROM_TEXT_MSG_VIEW_TYPE = 1;
	final static int TO_TEXT_MSG_VIEW_TYPE = 2;
	final static int FROM_IMAGE_MSG_VIEW_TYPE = 3;
	final static int TO_IMAGE_MSG_VIEW_TYPE = 4;
	final static int FROM_VOIP_MSG_VIEW_TYPE = 5;
	final static int TO_VOIP_MSG_VIEW_TYPE = 6;
	final static int FROM_LOCAL_MSG_VIEW_TYPE = 7;
	final static int TO_LOCAL_MSG_VIEW_TYPE = 8;
	final static int FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE = 9;
	final static int TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE = 10;
	final static int FROM_AUDIOTALK_MSG_VIEW_TYPE = 11;
	final static int TO_AUDIOTALK_MSG_VIEW_TYPE = 12;
	final static int PROMPT_MSG_VIEW_TYPE = 13;
	final static int GUID_SYSMSG_VIEW_TYPE = 14;
	
	final long TIME = 3*60*1000;//3分钟
	
	private Context mContext;
	
	/**
	 * mList stays null here, so nothing is shown until setMsgList is called.
	 */
	public MessageAdapter(Context context,int screenWidth) {
		mContext = context;
	}
	/**
	 * Returns the live internal list, not a copy; edits to it appear only after
	 * notifyDataSetChanged().
	 */
	public List<SimbaChatMessage> getList() {
		return mList;
	}
	@Override
	public int getViewTypeCount() {
		// Row types run from 0 to 14, so the count must be 15: 0 is for missing items, and 1-14
		// are the constants above. Adding a type means raising this count.
		return 15;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item, from a position out of range or no list yet, gets type 0, the slot no
		// message uses.
		Object obj = getItem(position);
		if (null == obj)
			return 0;
		SimbaChatMessage msg = (SimbaChatMessage) obj;
		// message type codes of SimbaChatMessage.mMsgType
		switch (msg.mMsgType) {
		case SimbaChatMessage.TEXTTYPE:
			// isMyTalk() true selects the TO layout, false the FROM layout; the same split is used
			// for every kind but prompt and guide messages.
			return msg.isMyTalk() ? TO_TEXT_MSG_VIEW_TYPE : FROM_TEXT_MSG_VIEW_TYPE;
		case SimbaChatMessage.IMAGETYPE:
			return msg.isMyTalk() ?TO_IMAGE_MSG_VIEW_TYPE : FROM_IMAGE_MSG_VIEW_TYPE;
		case SimbaChatMessage.AUDIOTYPE:
			return msg.isMyTalk() ? TO_AUDIOTALK_MSG_VIEW_TYPE :  FROM_AUDIOTALK_MSG_VIEW_TYPE;
		case SimbaChatMessage.LOCALTYPE:
			return msg.isMyTalk() ? TO_LOCAL_MSG_VIEW_TYPE :  FROM_LOCAL_MSG_VIEW_TYPE;
		case SimbaChatMessage.VOIPRECORDTYPE:
			return msg.isMyTalk() ? TO_VOIP_MSG_VIEW_TYPE : FROM_VOIP_MSG_VIEW_TYPE;
		// Prompt and guide system messages have one layout each, whatever their sender.
		case SimbaChatMessage.PROMPTTYPE:
			return  PROMPT_MSG_VIEW_TYPE;
		case SimbaChatMessage.OFFLINEFILETYPE:
			return msg.isMyTalk() ? TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE :  FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE;
		case SimbaChatMessage.GUID_SYSMSG_TYPE:
			return  GUID_SYSMSG_VIEW_TYPE;
		default:
			// Unknown codes are shown with the text layout so that a row is always built.
			return msg.isMyTalk() ? TO_TEXT_MSG_VIEW_TYPE : FROM_TEXT_MSG_VIEW_TYPE;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList != null && position < mList.size() && position >= 0 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		// With no item, the recycled view is handed back as is, which may be null.
		if (null == obj)
			return convertView;
		SimbaChatMessage msg = (SimbaChatMessage) obj;
		// The list view recycles by this same type, so convertView normally comes from a row of
		// the same kind; the tag checks below still confirm its class before casting.
		final int viewType = getItemViewType(position);
		switch (viewType) {
		case FROM_TEXT_MSG_VIEW_TYPE:{

			// Reuse path: if the recycled row carries a view object of this class under its
			// type-specific tag id, only its values are rebound through initComponentValue.
			// Otherwise a new view object builds the row, being passed convertView as well. The
			// reuse path only works for rows that carry that tag.
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_text) !=null
					&& convertView.getTag(R.id.from_msg_text) instanceof FromTextMsgView) {

				FromTextMsgView fromTextMsgView = (FromTextMsgView) convertView.getTag(R.id.from_msg_text);
				fromTextMsgView.initComponentValue(position,msg);
			}else{
				FromTextMsgView mFromTextMsgView = new FromTextMsgView(mContext, operationListener);
				convertView = mFromTextMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case TO_TEXT_MSG_VIEW_TYPE: {

			if (convertView != null
					&& convertView.getTag(R.id.to_msg_text) !=null 
					&& convertView.getTag(R.id.to_msg_text) instanceof ToTextMsgView) {

				ToTextMsgView toTextMsgView = (ToTextMsgView) convertView.getTag(R.id.to_msg_text);
				toTextMsgView.initComponentValue(position,msg);
			}else{
				ToTextMsgView toTextMsgView = new ToTextMsgView(mContext, operationListener);
				convertView = toTextMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		// Image rows have no tag check: a new view object is made on every call and is given
		// convertView to handle itself.
		case FROM_IMAGE_MSG_VIEW_TYPE:{			
			FromImageMsgView fromImageMsgView = new FromImageMsgView(mContext, operationListener);
			convertView = fromImageMsgView.getView(position, convertView, parent, msg);
			break;
		}
		case TO_IMAGE_MSG_VIEW_TYPE:{
			ToImageMsgView toImageMsgView = new ToImageMsgView(mContext, operationListener);
			convertView = toImageMsgView.getView(position, convertView, parent, msg);
			break;
		}
		case FROM_VOIP_MSG_VIEW_TYPE:{
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_voip) !=null 
					&& convertView.getTag(R.id.from_msg_voip) instanceof FromVoipMsgView) {

				FromVoipMsgView fromVoipMsgView = (FromVoipMsgView) convertView.getTag(R.id.from_msg_voip);
				fromVoipMsgView.initComponentValue(position,msg);
			}else{
				FromVoipMsgView fromVoipMsgView = new FromVoipMsgView(mContext, operationListener);
				convertView = fromVoipMsgView.getView(position, convertView, parent, msg);
			}
			break;
		}
		case TO_VOIP_MSG_VIEW_TYPE: {
			if (convertView != null
					&& convertView.getTag(R.id.to_msg_voip) !=null 
					&& convertView.getTag(R.id.to_msg_voip) instanceof ToVoipMsgView) {

				ToVoipMsgView toVoipMsgView = (ToVoipMsgView) convertView.getTag(R.id.to_msg_voip);
				toVoipMsgView.initComponentValue(position,msg);
			}else{
				ToVoipMsgView toVoipMsgView = new ToVoipMsgView(mContext, operationListener);
				convertView = toVoipMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case FROM_LOCAL_MSG_VIEW_TYPE:{
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_local) !=null 
					&& convertView.getTag(R.id.from_msg_local) instanceof FromLocalMsgView) {

				FromLocalMsgView fromLocalMsgView = (FromLocalMsgView) convertView.getTag(R.id.from_msg_local);
				fromLocalMsgView.initComponentValue(position,msg);
			}else{
				FromLocalMsgView fromLocalMsgView = new FromLocalMsgView(mContext,operationListener);
				convertView = fromLocalMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case TO_LOCAL_MSG_VIEW_TYPE: {
			if (convertView != null
					&& convertView.getTag(R.id.to_msg_local) !=null 
					&& convertView.getTag(R.id.to_msg_local) instanceof ToLocalMsgView) {

				ToLocalMsgView toLocalMsgView = (ToLocalMsgView) convertView.getTag(R.id.to_msg_local);
				toLocalMsgView.initComponentValue(position,msg);
			}else{
				ToLocalMsgView toLocalMsgView = new ToLocalMsgView(mContext, operationListener);
				convertView = toLocalMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE:{
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_offlinefile) !=null 
					&& convertView.getTag(R.id.from_msg_offlinefile) instanceof FromOfflineFileMsgView) {

				FromOfflineFileMsgView fromOfflineFileMsgView = (FromOfflineFileMsgView) convertView.getTag(R.id.from_msg_offlinefile);
				fromOfflineFileMsgView.initComponentValue(position,msg);
			}else{
				FromOfflineFileMsgView fromOfflineFileMsgView = new FromOfflineFileMsgView(mContext,operationListener);
				convertView = fromOfflineFileMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE: {
			if (convertView != null
					&& convertView.getTag(R.id.to_msg_offlinefile) !=null 
					&& convertView.getTag(R.id.to_msg_offlinefile) instanceof ToOfflineFileMsgView) {

				ToOfflineFileMsgView toOfflineFileMsgView = (ToOfflineFileMsgView) convertView.getTag(R.id.to_msg_offlinefile);
				toOfflineFileMsgView.initComponentValue(position,msg);
			}else{
				ToOfflineFileMsgView mToOfflineFileMsgView = new ToOfflineFileMsgView(mContext, operationListener);
				convertView = mToOfflineFileMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case FROM_AUDIOTALK_MSG_VIEW_TYPE:{
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_audiotalk) !=null 
					&& convertView.getTag(R.id.from_msg_audiotalk) instanceof FromAudioTalkMsgView) {

				FromAudioTalkMsgView fromAudioTalkMsgView = (FromAudioTalkMsgView) convertView.getTag(R.id.from_msg_audiotalk);
				fromAudioTalkMsgView.initComponentValue(position,msg);
			}else{
				FromAudioTalkMsgView fromAudioTalkMsgView = new FromAudioTalkMsgView(mContext,operationListener);
				convertView = fromAudioTalkMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case TO_AUDIOTALK_MSG_VIEW_TYPE: {
			if (convertView != null
					&& convertView.getTag(R.id.to_msg_audiotalk) !=null 
					&& convertView.getTag(R.id.to_msg_audiotalk) instanceof ToAudioTalkMsgView) {

				ToAudioTalkMsgView toAudioTalkMsgView = (ToAudioTalkMsgView) convertView.getTag(R.id.to_msg_audiotalk);
				toAudioTalkMsgView.initComponentValue(position,msg);
			}else{
				ToAudioTalkMsgView toAudioTalkMsgView = new ToAudioTalkMsgView(mContext, operationListener);
				convertView = toAudioTalkMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		case PROMPT_MSG_VIEW_TYPE: {
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_prompt) !=null 
					&& convertView.getTag(R.id.from_msg_prompt) instanceof PromptMsgView) {

				PromptMsgView promptMsgView = (PromptMsgView) convertView.getTag(R.id.from_msg_prompt);
				promptMsgView.initComponentValue(position,msg);
			}else{
				PromptMsgView promptMsgView = new PromptMsgView(mContext, operationListener);
				convertView = promptMsgView.getView(position, convertView, parent, msg);
			}
			break;
		}
		case GUID_SYSMSG_VIEW_TYPE:{
			if (convertView != null
					&& convertView.getTag(R.id.from_msg_guid) !=null 
					&& convertView.getTag(R.id.from_msg_guid) instanceof GuidSysMsgView) {

				GuidSysMsgView guidSysMsgView = (GuidSysMsgView) convertView.getTag(R.id.from_msg_guid);
				guidSysMsgView.initComponentValue(position,msg);
			}else{
				GuidSysMsgView guidSysMsgView = new GuidSysMsgView(mContext,operationListener);
				convertView = guidSysMsgView.getView(position, convertView, parent, msg);
			}			
			break;
		}
		// getItemViewType returns one of the fourteen constants for every non-null item, so this
		// branch only leaves convertView unchanged as a fallback.
		default:
			break;
		}

		return convertView;
	}
	
	
	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list are
	 * not seen; a null list leaves the adapter empty. The message objects themselves are shared,
	 * and calculatePreTime writes their mPretime. This method does not call notifyDataSetChanged.
	 */
	public void setMsgList(List<SimbaChatMessage> list) {
		if(mList == null) {
			mList = new ArrayList<SimbaChatMessage>();
		} else {
			mList.clear();
		}
		if(list != null) {
			mList.addAll(list);
		}
		calculatePreTime();
	}
	
	/**
	 * preMsg is the first message of the current group. The first message gets its own time, a
	 * later message within 120000 ms of the group start gets the start's time, and any other
	 * message gets 0 and starts a new group. For example, times 1000000, 1060000, 1130000 and
	 * 1200000 give 1000000, 1000000, 0 and 1130000. The list is expected in ascending time order,
	 * because a negative difference also counts as inside the window.
	 */
	private void calculatePreTime(){
		SimbaChatMessage preMsg = null;
		for(SimbaChatMessage chatmsg: mList){
			if(preMsg == null){
				preMsg = chatmsg;
				preMsg.mPretime = chatmsg.mTime;
				continue;
			}
			
			// The comparison is against the group's first message, not the one just before, so
			// messages one minute apart still start a new group once two minutes have passed since
			// that first one.
			if( (chatmsg.mTime - preMsg.mTime ) < 120000L ){
				chatmsg.mPretime = preMsg.mTime;
				continue;
			}
			
			chatmsg.mPretime = 0;
			preMsg = chatmsg;
		}
	}
	
	
	/**
	 * A single instance is shared by all row view objects, so their callbacks always act on this
	 * adapter's current mList.
	 */
	private MsgBaseView.MessageOperationListener operationListener = new MsgBaseView.MessageOperationListener(){

		@Override
		public void deleteMsg(SimbaChatMessage msg) {
			// A message not in the list is ignored, with no redraw. remove(Object) drops the first
			// element equal to msg.
			if(msg != null && mList != null && mList.contains(msg)) {
				mList.remove(msg);
				// The same message is also taken out of CurrentChatData's list so the two lists
				// stay in step.
				if(CurrentChatData.getInstance().mList != null
						&& CurrentChatData.getInstance().mList.indexOf(msg) != -1) {//防止mList空指针
					CurrentChatData.getInstance().mList.remove(msg);
				}
				
				//如果删除此条消息后，聊天列表中已经没有此用户的消息，则删除此用户
				if(mList.size() == 0) {
					// The deleted message was the last one, so its contact identifies the
					// conversation to clear from the cache and from the contact list.
					LastMsgCacheManager.getInstance().clearMsg(msg.getContact());
					ChatContactData.getInstance().deleteContact(msg.getContact());
				}
				
				// Times must be restamped before the redraw, because removing a group's first
				// message changes the mPretime of the messages after it.
				calculatePreTime();
				notifyDataSetChanged();
			}
		}

		@Override
		public void refreshData() {
			// Only redraws; mPretime values are not recomputed.
			notifyDataSetChanged();
		}
		
	};
}
