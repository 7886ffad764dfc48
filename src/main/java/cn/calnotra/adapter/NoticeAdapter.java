/*
 * Binds notice rows for a list view from the adapter's own copy of the notice list. getView
 * inflates adapter_notice_item once per recycled row and keeps its child views in a Holder stored
 * as the view's tag. For each position the list entry supplies only its noticeId; the bean
 * actually shown is fetched again from NoticeCacheManager. That bean then decides the reply label,
 * the attachment icon, the unread dot and the text colours, while the divider's indent depends on
 * whether the row is last.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告 adapter
 */
public class NoticeAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * Only ever cleared and refilled, never reassigned, so it is never null and the null checks in
	 * getCount and getItem never fire.
	 */
	private List<NoticeBean> mList = new ArrayList<NoticeBean>();
	
	/**黑色*/
	private final int BLACKCOLOR = Color.rgb(0,0,0);
	/** 用于接收回执的颜色 */
	private final int UNREPLYCOLOR = Color.rgb(0, 121, 255);

	public NoticeAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the caller's entries, so later adds or removes on the caller's list do not reach the
	 * adapter; the beans themselves are shared.
	 */
	public NoticeAdapter(Context context, List<NoticeBean> list) {
		this.mContext = context;
		if (list != null) {
			this.mList.addAll(list);
		}
	}
	
	/**
	 * Replaces the contents in place, and null leaves the list empty. It does not call
	 * notifyDataSetChanged, so the view refreshes only when the caller notifies.
	 */
	public void setList(List<NoticeBean> objects) {
		mList.clear();
		if (objects != null) {
			this.mList.addAll(objects);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		return (mList == null || mList.size() <= position) ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_notice_item, null);
			holder = new Holder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.notice_item_text_title);
			holder.sendUserNameText = (TextView) convertView
					.findViewById(R.id.notice_item_text_sendUserName);

			holder.replyStatusText = (TextView) convertView
					.findViewById(R.id.notice_item_text_replyStatus);

			holder.timeText = (TextView) convertView
					.findViewById(R.id.notice_item_text_time);
			holder.readStatusImg = (ImageView) convertView
					.findViewById(R.id.notice_item_img_readstatus);

			holder.contentLayout = (ViewGroup) convertView
					.findViewById(R.id.notice_item_layout_content);

			holder.attachmentImg = (ImageView) convertView
					.findViewById(R.id.notice_item_img_attachment);
			holder.lineView = (View) convertView
					.findViewById(R.id.notice_item_view_line);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The last row gets a full-width divider (left margin 0) and every other row an indent of
		// 48 pixels; with 5 notices only position 4 gets 0. The cast requires the divider's parent
		// to be a LinearLayout.
		if(holder.lineView.getLayoutParams()!=null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.lineView.getLayoutParams();
			
			if(position==mList.size()-1){
				params.leftMargin = 0;
				holder.lineView.setLayoutParams(params);
			}else{
				params.leftMargin = 48;
				holder.lineView.setLayoutParams(params);
			}
		}

		// If the cache has no notice for this id, noticeBean becomes null and none of the fields
		// below are set, so a recycled row keeps the text it last showed.
		NoticeBean noticeBean = mList.get(position);
		if (noticeBean != null) {
			noticeBean = NoticeCacheManager.getInstance().getNoticeById(
					noticeBean.noticeId);

		}else{
			return convertView;
		}

		if (noticeBean != null) {
			holder.titleText.setText(TextUtil.getFliteStr(noticeBean.title));
			// Shows the sender as name(accNbr); for example, a name with accNbr 1001 becomes
			// name(1001).
			holder.sendUserNameText.setText(String.format("%s(%s)",TextUtil.getFliteStr(noticeBean.sendUserName),new StringBuilder(String.valueOf(noticeBean.accNbr)).toString()));

			// 设置发送时间
			holder.timeText.setText(TimeUtils.parseDate(TimeUtils.getDate(noticeBean.publishTime), 1));

			// When isReply() is true, the label is shown if isCanReply() is true or the isReply
			// field equals 1, and hidden otherwise. When isReply() is false, it is always shown.
			// Every visible case uses UNREPLYCOLOR.
			if (noticeBean.isReply()) {// 支持回应

				if (noticeBean.isCanReply()) {
					holder.replyStatusText.setVisibility(View.VISIBLE);
					holder.replyStatusText.setText(TextUtil.getFliteStr(noticeBean.getReplyStatus()));
					holder.replyStatusText.setTextColor(UNREPLYCOLOR);
				} else {
					if (noticeBean.isReply == 1 && !noticeBean.isCanReply()) {// 不能回复
						holder.replyStatusText.setVisibility(View.VISIBLE);
						holder.replyStatusText.setText(TextUtil
								.getFliteStr(noticeBean.getReplyStatus()));
						holder.replyStatusText.setTextColor(UNREPLYCOLOR);
					} else {
						// INVISIBLE keeps the label's space so the row layout does not shift, and
						// clearing the text stops a recycled row from carrying an old status.
						holder.replyStatusText.setVisibility(View.INVISIBLE);
						holder.replyStatusText.setText("");
					}
				}
			} else {

				holder.replyStatusText.setVisibility(View.VISIBLE);
				holder.replyStatusText.setText(TextUtil
						.getFliteStr(noticeBean.getReplyStatus()));
				holder.replyStatusText.setTextColor(UNREPLYCOLOR);
			}

			// 附件
			if (noticeBean.isHasAttachment()) {
				holder.attachmentImg.setVisibility(View.VISIBLE);
			} else {
				holder.attachmentImg.setVisibility(View.INVISIBLE);
			}

			// Rows with noticeType 1 get a blue title and no unread dot whatever their read state.
			// Otherwise the title is black and the dot shows only for unread notices. The sender
			// colour is notice_unread in all three cases.
			if ((noticeBean.noticeType == 1)) {
				holder.readStatusImg.setVisibility(View.INVISIBLE);
				holder.titleText.setTextColor(Color.BLUE);
				holder.sendUserNameText
						.setTextColor(mContext.getResources().getColor(R.color.notice_unread));
			} else if (noticeBean.isRead()) {
				holder.readStatusImg.setVisibility(View.INVISIBLE);
				holder.titleText.setTextColor(BLACKCOLOR);
				holder.sendUserNameText.setTextColor(mContext.getResources().getColor(
						R.color.notice_unread));
			} else {
				holder.readStatusImg.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(BLACKCOLOR);
				holder.sendUserNameText.setTextColor(mContext.getResources().getColor(
						R.color.notice_unread));
			}
		}

		return convertView;
	}

	class Holder {
		// 标题
		TextView titleText;
		// 发送人
		TextView sendUserNameText;
		// 是否需要回应
		TextView replyStatusText;

		// 发布时间
		TextView timeText;

		ImageView readStatusImg;

		ViewGroup contentLayout;

		ImageView attachmentImg;
		
		/**底部的分割线*/
		View lineView;

	}
}
