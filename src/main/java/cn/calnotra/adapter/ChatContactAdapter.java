/*
 * Binds conversation rows: background by set-top state, name, icon by conversation type, unread
 * count from MsgQueue, and the last message with its time. The list is a private copy made by
 * setList, and removeItem changes it without notifying. The last message comes from
 * LastMsgCacheManager, either at once or later through a listener. That listener writes into the
 * row only while the row still shows the same conversation, which it checks against the contact
 * stored as the content view's tag. While binding, a user conversation whose user is missing from
 * UserCacheManager makes the adapter post what 1 to its handler.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：头像、会话名、最后一条消息、时间和未读数，置顶的会话用置顶背景色。
 * 行的类型决定侧滑菜单：0 未置顶，1 已置顶，2 只能删除（我的设备）。
 */
public class ChatContactAdapter extends BaseAdapter {

	/**
	 * These are the row types returned by getItemViewType, and their count must match
	 * getViewTypeCount.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_SETTOP = 1;
	private static final int TYPE_REMOVE_ONLY = 2;

	private Context mContext;
	/** 会话被删除时发送 what 1，通知刷新列表和未读数 */
	private Handler mHandler;
	private List<ChatContactBean> mList = new ArrayList<ChatContactBean>();

	public ChatContactAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void setList(List<ChatContactBean> list) {
		// Copies into a new list, so later changes to the caller's list do not show until setList
		// is called again; null gives an empty list.
		mList = new ArrayList<ChatContactBean>();
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged.
	 */
	public void removeItem(int position) {
		// Positions out of range are ignored.
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null outside the list instead of throwing.
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct types, 0 to 2, that getItemViewType returns.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ChatContactBean contact = mList.get(position);
		// Checked before set-top, so a device conversation marked as on top is still type 2.
		if (contact.type == ChatContactBean.MYDEVICETYPE) {
			return TYPE_REMOVE_ONLY;
		}
		return contact.isSetTop() ? TYPE_SETTOP : TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chatcontact_item, null);
			holder = new ViewHolder();
			holder.front = convertView.findViewById(R.id.front);
			holder.faceImg = (ImageView) convertView.findViewById(R.id.user_item_img_face);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_item_text_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.user_item_text_sign);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.msgCountText = (TextView) convertView.findViewById(R.id.user_item_text_msgcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatContactBean contact = mList.get(position);
		// Set on every bind, because a recycled row may have shown a set-top conversation before.
		holder.front.setBackgroundColor(mContext.getResources().getColor(
				contact.isSetTop() ? R.color.settop_bg : R.color.white));

		String name = contact.getContactName();
		// A user no longer known is deleted from the conversations by getContactName.
		if (contact.type == ChatContactBean.USERTYPE && mHandler != null
				&& UserCacheManager.getInstance().getUserInfoByUserId(contact.getSessionId()) == null) {
			// Sent on each bind of such a row, and only when a handler was given.
			mHandler.sendEmptyMessage(1);
		}
		holder.nameText.setText(TextUtil.getFliteStr(name));

		displayIcon(holder.faceImg, contact);

		int count = getMsgCount(contact);
		if (count == 0) {
			// INVISIBLE rather than GONE, so the row layout keeps the badge's space.
			holder.msgCountText.setVisibility(View.INVISIBLE);
		} else {
			holder.msgCountText.setVisibility(View.VISIBLE);
			holder.msgCountText.setText(count + "");
		}

		// The last message may come later from the cache's worker; the tag tells whether the
		// row still shows this contact when it arrives.
		holder.contentText.setTag(contact);
		MessageBean msg = LastMsgCacheManager.getInstance().getLastMsg(contact,
				getLoadLastMsgListener(holder.contentText, holder.timeText));
		// msg may be null here, and showLastMsg then falls back to the conversation's own time.
		showLastMsg(holder.contentText, holder.timeText, contact, msg);
		return convertView;
	}

	private int getMsgCount(ChatContactBean contact) {
		switch (contact.type) {
			// System and notice rows show queue-wide totals; other types are counted by session
			// id, ccuserid and type.
			case ChatContactBean.SYSTEMMSGTYPE:
				return MsgQueue.getInstance().getSysMsgCount();
			case ChatContactBean.NOTICEMSGTYPE:
				return MsgQueue.getInstance().getNoticeMsgCount();
			default:
				return MsgQueue.getInstance().getMsgCount(contact.getSessionId(), contact.ccuserid, contact.type);
		}
	}

	private void displayIcon(ImageView img, ChatContactBean contact) {
		switch (contact.type) {
			case ChatContactBean.USERTYPE:
				SimbaImageLoader.displayImage(img, contact.getSessionId());
				break;
			case ChatContactBean.GROUPTYPE:
				GroupBean group = GroupCacheManager.getInstance().getGroup(contact.getSessionId());
				// A group that is not in the cache gets picture 0.
				SimbaImageLoader.displayGroupSystemIcon(img, group != null ? group.pic : 0);
				break;
			case ChatContactBean.DISCUSSIONTYPE:
				DiscussionImageHelper.displayDiscussionImage(img, contact.getSessionId());
				break;
			case ChatContactBean.DEPARTTYPE:
				SimbaImageLoader.displayDepartSystemIcon(img);
				break;
			case ChatContactBean.SYSTEMMSGTYPE:
				SimbaImageLoader.displaySystemMsgIcon(img);
				break;
			case ChatContactBean.NOTICEMSGTYPE:
				SimbaImageLoader.displayNoticeMsgIcon(img);
				break;
			case ChatContactBean.MYDEVICETYPE:
				List<MyDeviceBean> devices = contact.getMyDevices();
				// The icon follows the first device's login type; with no device, or a null first
				// entry, the generic device picture is used.
				if (devices.size() > 0 && devices.get(0) != null) {
					SimbaImageLoader.displayMyDeviceIcon(img, devices.get(0).mDeviceLoginType);
				} else {
					SimbaImageLoader.displayMyDeviceImage(img);
				}
				break;
		}
	}

	/**
	 * Content and time of the last message; without one, the conversation's own time.
	 */
	private void showLastMsg(TextView contentText, TextView timeText, ChatContactBean contact, MessageBean msg) {
		CharSequence content = "";
		CharSequence time = "";
		// The message class decides which fields are read. Only when no message matches does
		// contact.time give the time, read as milliseconds since the epoch. A time of 0 or less
		// then leaves both texts empty.
		if (msg instanceof SimbaChatMessage) {
			SimbaChatMessage scm = (SimbaChatMessage) msg;
			content = scm.getLastMsgContent();
			time = scm.getLastTime();
		} else if (msg instanceof SysMsgBean) {
			SysMsgBean sys = (SysMsgBean) msg;
			content = sys.getContent();
			time = sys.getTime();
		} else if (msg instanceof NoticeMsgBean) {
			NoticeMsgBean notice = (NoticeMsgBean) msg;
			content = notice.title;
			time = TimeUtils.getLastTime(notice.getTime());
		} else if (contact.time > 0) {
			time = TimeUtils.getLastTime(new Date(contact.time));
		}
		// Null content or time from a message shows as empty text.
		contentText.setText(content == null ? "" : content);
		timeText.setText(time == null ? "" : time);
	}

	private LastMsgCacheManager.LoadLastMsgListenerInterface getLoadLastMsgListener(final TextView contentText,
			final TextView timeText) {
		return new LastMsgCacheManager.LoadLastMsgListenerInterface() {
			@Override
			public void refresh(ChatContactBean acontact, MessageBean msg) {
				// The tag holds the contact currently bound, so a result for a contact whose row
				// was recycled to another conversation is dropped.
				if (acontact != null && acontact.equals(contentText.getTag())) {
					showLastMsg(contentText, timeText, (ChatContactBean) contentText.getTag(), msg);
				}
			}
		};
	}

	private static class ViewHolder {
		/**
		 * Holds the child views of one row, found once when the row is inflated.
		 */
		View front;
		ImageView faceImg;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		TextView msgCountText;
	}
}
