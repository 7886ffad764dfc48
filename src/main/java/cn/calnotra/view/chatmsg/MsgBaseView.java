/*
 * Renders one chat message as a list row and supplies the long-press menu that every message type
 * shares. getView reuses or inflates the row, then calls initView, initEvent and
 * initComponentValue in that order. Subclasses override these three hooks, calling super first, to
 * look up their own widgets, attach listeners and fill content. The last message bound is kept in
 * msg, and the long-press dialog and delete action act on it. Deleting a message goes to the
 * listener, then the chat record store, then the last-message cache.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.ReceiveMsgActivity;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public abstract class MsgBaseView {

	protected static final String TAG = "MsgBaseView";

	protected View mConvertView;
	protected Context mContext;
	protected LayoutInflater mInflater;
	// 消息时间布局容器
	protected RelativeLayout mTimeLayout;
	// 消息时间
	protected TextView mTimeText;
	/**
	 * Gap between two messages, in milliseconds, above which a time header is shown: 3 × 60 × 1000
	 * = 180000.
	 */
	final long TIME = 3 * 60 * 1000;
	/**
	 * A single instance is created per holder, and subclasses attach it to their content views in
	 * initEvent.
	 */
	protected MyOnLongClickListener mLongClickListener;

	protected MessageOperationListener mMessageOperationListener;

	/**
	 * The message most recently bound by initComponentValue; dialog and click handlers read it
	 * when they fire, not when they are attached.
	 */
	protected SimbaChatMessage msg;

	/**
	 * Callbacks to the owning list; deleteMsg is invoked before the record is removed from the
	 * database.
	 */
	public interface MessageOperationListener {
		public void refreshData();

		public void deleteMsg(SimbaChatMessage msg);
	}

	/**
	 * The inflater is fetched from the context here, so inflateView can be called from the first
	 * getView on.
	 */
	public MsgBaseView(Context context,
			MessageOperationListener messageOperationListener) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLongClickListener = new MyOnLongClickListener();
		mMessageOperationListener = messageOperationListener;
	}

	/**
	 * Returns a new, unattached row layout; getView calls it only when no recycled view is passed
	 * in.
	 */
	protected abstract View inflateView();

	/**
	 * The time widgets are optional: a layout without these ids leaves the fields null, and
	 * displayMsgTime then does nothing.
	 */
	protected void initView(View convertView) {
		if (convertView != null) {
			// 时间
			this.mTimeText = (TextView) convertView
					.findViewById(R.id.chatmessage_text_time);
			this.mTimeLayout = (RelativeLayout) convertView
					.findViewById(R.id.chatmessage_layout_time);

		}
	}

	/**
	 * 初始化事件
	 */
	protected abstract void initEvent();

	/**
	 * 初始化view信息
	 * 
	 * @param position
	 * @param msg
	 */
	public View getView(int position, View convertView, ViewGroup parent,
			SimbaChatMessage msg) {
		View view = null;
		// A recycled convertView is reused as is, so every bind must reset all visible state
		// rather than rely on defaults.
		if (convertView == null) {
			view = inflateView();
		} else {
			view = convertView;
		}
		// With a null message the row is returned unbound, and any earlier content and listeners
		// stay on it.
		if (msg != null) {
			// Order matters: initEvent attaches listeners to fields that initView looks up, and
			// initComponentValue sets msg, which those listeners read.
			initView(view);
			initEvent();
			initComponentValue(position, msg);
		}

		return view;
	}

	/**
	 * 初始化界面信息
	 * 
	 * @param msg
	 */
	public void initComponentValue(int position, SimbaChatMessage msg) {
		// Stored before displaying so the long-press dialog refers to the row's current message
		// after recycling.
		this.msg = msg;
		displayMsgTime(position, msg);
	}

	/**
	 * 显示消息时间,消息时间与上一条显示时间间隔大于3分钟显示
	 * 
	 * @param position
	 * @param msg
	 */
	protected void displayMsgTime(int position, SimbaChatMessage msg) {
		if (mTimeLayout != null && mTimeText != null) {
			// The first row always shows its time, because it has no earlier message to compare
			// against.
			if (position == 0) {
				mTimeText.setVisibility(View.VISIBLE);
				mTimeLayout.setVisibility(View.VISIBLE);
				mTimeText.setText(TextUtil.getFliteStr(TimeUtils.getMsgTime(msg
						.getDate())));
			} else {
				// Example: mTime − mPretime = 200000 ms is more than 180000, so the header is
				// shown; a gap of 120000 ms hides it. Both views are set explicitly each time
				// because rows are recycled.
				if (msg.mTime - msg.mPretime <= TIME) {
					mTimeText.setVisibility(View.GONE);
					mTimeLayout.setVisibility(View.GONE);
				} else {
					mTimeText.setText(TextUtil.getFliteStr(TimeUtils
							.getMsgTime(msg.getDate())));
					mTimeText.setVisibility(View.VISIBLE);
					mTimeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class MyOnLongClickListener implements View.OnLongClickListener {

		/**
		 * Returning true consumes the long press, so no click fires after the dialog opens.
		 */
		@Override
		public boolean onLongClick(View arg0) {
			displayFunDialog();
			return true;
		}
	}

	/**
	 * Does nothing until a message has been bound. The items depend on mMsgType, and Delete is
	 * appended for every type, last.
	 */
	public void displayFunDialog() {
		if (msg != null) {
			final StringArrayDailogBuilder mDialog = new StringArrayDailogBuilder(
					mContext);
			mDialog.withTitle(msg.getContactName());
			mDialog.isCancelable(true);
			mDialog.isCancelableOnTouchOutside(true);

			switch (msg.mMsgType) {
			case SimbaChatMessage.TEXTTYPE:
				mDialog.withItems(new StringArrayDailogBuilder.StringItem("复制",
						new StringArrayDailogBuilder.ItemListener() {

							@Override
							public void onClick() {
								ClipboardManager cmb = (ClipboardManager) mContext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// Copies the content after smiley markup is filtered out, so the
								// clipboard gets the plain text version.
								cmb.setText(Smileyhelper.getInstance()
										.filterSmileyText(msg.mContent));
								ToastUtils.display(mContext, "复制成功");
							}
						}));
				mDialog.withItems(new StringArrayDailogBuilder.StringItem("转发",
						new StringArrayDailogBuilder.ItemListener() {

							@Override
							public void onClick() {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ReceiveMsgActivity.class);
								// The type "text" or "image" tells ReceiveMsgActivity how to read
								// the "msg" extra.
								intent.setType("text");
								intent.putExtra("msg", msg.mContent);
								mContext.startActivity(intent);
							}
						}));

				break;
			case SimbaChatMessage.IMAGETYPE:
				mDialog.withItems(new StringArrayDailogBuilder.StringItem("转发",
						new StringArrayDailogBuilder.ItemListener() {

							@Override
							public void onClick() {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ReceiveMsgActivity.class);
								intent.setType("image");
								intent.putExtra("msg", msg.mContent);
								mContext.startActivity(intent);
							}
						}));
				// Save is offered only if the image is already in the loader's disk cache when the
				// dialog is built. The click checks again, because the cache may change while the
				// dialog is open.
				File file = ImageLoader.getInstance().getDiskCache()
						.get(msg.mContent);
				if (file != null && file.exists()) {
					mDialog.withItems(new StringArrayDailogBuilder.StringItem("保存",
							new StringArrayDailogBuilder.ItemListener() {

								@Override
								public void onClick() {
									if (msg.mContent != null) {
										File file = ImageLoader.getInstance()
												.getDiskCache()
												.get(msg.mContent);
										if (file != null && file.exists()) {

											try {

												// Example: content ".../a/b.jpg" gives "/b.jpg", the
												// slash included; content with no '/' keeps the
												// fallback "<currentTimeMillis>.png".
												int index = msg.mContent
														.lastIndexOf("/");
												String filename = System
														.currentTimeMillis()
														+ ".png";
												if (index != -1) {
													filename = msg.mContent
															.substring(index);
												}

												File desFile = new File(
														FileHelper
																.getImagePath(),
														filename);
												// An IOException from the copy is caught below and
												// reported with a failure toast instead of
												// propagating.
												FileUtils.copyFile(file,
														desFile);
												ToastUtils.display(
														mContext,
														"图片保存成功:"
																+ desFile.getPath());
											} catch (IOException e) {
												e.printStackTrace();
												ToastUtils.display(mContext,
														"图片保存失败");
											}

										}
									}
								}
							}));
				}
				break;
			case SimbaChatMessage.OFFLINEFILETYPE:
				mDialog.withItems(new StringArrayDailogBuilder.StringItem("转发",
						new StringArrayDailogBuilder.ItemListener() {

							@Override
							public void onClick() {
								// Forwards a single file as one-element arrays, with the current
								// time as its request id; nothing happens if the message has no
								// offline file.
								if (msg.getOfflineFile() != null) {
									String filenames[] = new String[] { msg
											.getOfflineFile().filename };
									String fileurls[] = new String[] { msg
											.getOfflineFile().url };
									String requestids[] = new String[] { System
											.currentTimeMillis() + "" };
									ActivityUtil
											.toTranspondOfflineFileMsgActivityForChat(
													mContext, filenames,
													fileurls, requestids);
								}

							}
						}));
				break;
			default:
				break;
			}

			// Delete first notifies the listener, then removes the record by id and clears the
			// cached last message for the contact.
			mDialog.withItems(new StringArrayDailogBuilder.StringItem("删除", new StringArrayDailogBuilder.ItemListener() {

				@Override
				public void onClick() {
					if (msg != null) {
						SimbaLog.v(TAG, "msg.id:" + msg.id);
						if (mMessageOperationListener != null) {
							mMessageOperationListener.deleteMsg(msg);
						}
						DaoFactory.getInstance().getChatRecordDao()
								.delete(msg.id);
						LastMsgCacheManager.getInstance().clearMsg(
								msg.getContact());
						ToastUtils.display(mContext, "删除成功");
					}
				}
			}));
			mDialog.show();
		}
	}
}
