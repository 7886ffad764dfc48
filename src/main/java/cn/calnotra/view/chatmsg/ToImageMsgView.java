/*
 * Shows an image sent by the current user and opens a viewer when it is tapped. Paths on local
 * storage load straight from disk; remote URLs load with a progress bar, whose percentage is also
 * written to ProgressBarCache keyed by URL. The tap handler looks up every image URL in the same
 * conversation, so the pager viewer can page through them.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.calnotra.activity.ImageActivity;
import cn.calnotra.activity.ImageViewPagerActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 发送图片消息
 */
public class ToImageMsgView extends ToMsgBaseView {


	protected ImageView mSendImage;
	protected ProgressBar mProgressBar;

	public ToImageMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	protected void initView(View convertView) {
		super.initView(convertView);
		this.mSendImage = (ImageView) convertView
				.findViewById(R.id.chatmessage_img_mesendimage);
		mProgressBar = (ProgressBar) convertView
				.findViewById(R.id.chatmessage_progressbar_mesend);
		// Stores the row view itself, not this holder, under the to_msg_image key.
		convertView.setTag(R.id.to_msg_image, convertView);
	}

	public void displayMseeageImage(SimbaChatMessage msg) {
		this.mSendImage.setTag(msg);
		if (mProgressBar != null) {
			if (msg.mContent.startsWith("storage")
					|| msg.mContent.startsWith("/storage")) {
				mProgressBar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + msg.mContent,
						mSendImage, SimbaApplication.roundOptions);
			} else {
				// Links this progress bar to the URL in the cache before loading starts, so
				// progress updates can be matched to it.
				ProgressBarCache.getInstance().put(mProgressBar, msg.mContent);

				ImageLoader.getInstance().displayImage(msg.mContent,
						mSendImage, SimbaApplication.roundOptions,
						createImageLoadingListener(),
						new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// A total of 0 is skipped to avoid dividing by zero. Example: 512
								// of 2048 bytes gives (512×100.0)/2048 = 25.
								if (total != 0) {
									int value = (int) ((current * 100.0) / total);
									ProgressBarCache.getInstance().put(
											imageUri, value);

									if (mProgressBar != null)
										mProgressBar.setProgress(value);
								}
							}
						});
			}
		} else {
			if (msg.mContent.startsWith("storage")
					|| msg.mContent.startsWith("/storage")) {
				ImageLoader.getInstance().displayImage("file://" + msg.mContent,
						mSendImage, SimbaApplication.roundOptions);
			} else {
				ImageLoader.getInstance().displayImage(msg.mContent,
						mSendImage, SimbaApplication.roundOptions);
			}
		}
	}

	/**
	 * Records a final value per URL in the cache: 100 on completion, 0 on failure or cancel, so a
	 * rebound row can show the last known state.
	 */
	private ImageLoadingListener createImageLoadingListener() {
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				ProgressBarCache.getInstance().put(imageUri, 0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ProgressBarCache.getInstance().put(imageUri, 100);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ProgressBarCache.getInstance().put(imageUri, 0);
			}
		};
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_image, null);
	}

	/**
	 * 初始化界面信息
	 * 
	 * @param msg
	 */
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMseeageImage(msg);
	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		super.initEvent();
		this.mSendImage.setOnLongClickListener(mLongClickListener);
		this.mSendImage.setOnClickListener(imageClickListener);
	}

	View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Finds the image URLs of the same session, user and contact type; the tapped image's
			// URL is always passed as "imgUrl".
			String imgs[] = DaoFactory
					.getInstance()
					.getChatRecordDao()
					.searchImageUrlMsgType(msg.mSessionid, msg.mCcUserid,
							msg.mContactType, SimbaChatMessage.IMAGETYPE);

			Intent intent = null;
			if (imgs != null && imgs.length > 0) {
				intent = new Intent(mContext, ImageViewPagerActivity.class);
				intent.putExtra("imgUrls", imgs);
			} else {
				intent = new Intent(mContext, ImageActivity.class);
			}

			intent.putExtra("imgUrl", msg.mContent);
			mContext.startActivity(intent);
		}
	};

}
