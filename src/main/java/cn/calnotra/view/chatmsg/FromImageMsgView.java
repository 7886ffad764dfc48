/*
 * Renders a received image message row. displayMseeageImage loads the picture through the shared
 * ImageLoader and, for remote images, tracks download progress in ProgressBarCache keyed by the
 * image URI: 100 on completion, 0 on failure or cancel. A click opens either a pager over the
 * conversation's images or a single-image screen.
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

public class FromImageMsgView extends FromMsgBaseView {

	// 来图片
	protected ImageView mReceiveImage;
	protected ProgressBar mReceiveProgressBar;

	
	public FromImageMsgView(Context context, MsgBaseView.MessageOperationListener listener) {
		super(context, listener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		mReceiveImage = (ImageView) convertView
				.findViewById(R.id.chatmessage_img_hesendimage);
		mReceiveProgressBar = (ProgressBar) convertView
				.findViewById(R.id.chatmessage_progressbar_he);
		
		// A keyed tag that lets this holder be recovered from the row view.
		convertView.setTag(R.id.from_msg_image, this);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_image, null);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMseeageImage(msg);
	}
	
	public void displayMseeageImage(SimbaChatMessage msg) {
		// Tags the image view with its message, so handlers holding only the view can reach it.
		mReceiveImage.setTag(msg);
		if (mReceiveProgressBar != null) {
			if (msg.mContent.startsWith("storage")
					|| msg.mContent.startsWith("/storage")) {
				mReceiveProgressBar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + msg.mContent,
						mReceiveImage, SimbaApplication.roundOptions);
			} else {
				// Links this progress bar to the URI in the cache before loading starts.
				ProgressBarCache.getInstance().put(mReceiveProgressBar, msg.mContent);
				ImageLoader.getInstance().displayImage(msg.mContent, mReceiveImage,
						SimbaApplication.roundOptions, createImageLoadingListener(),
						new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri, View view,
									int current, int total) {
								// A total of 0 is skipped to avoid dividing by zero; otherwise 512
								// of 2048 bytes gives 25.
								if (total != 0) {
									int progress = (int) ((current * 100.0) / total);
									ProgressBarCache.getInstance().put(imageUri, progress);
									if(mReceiveProgressBar != null){
										mReceiveProgressBar.setProgress(progress);
									}
								}
							}
						});
			}
		} else {
			// Without a progress bar in the layout, images load the same way but with no progress
			// tracking.
			if (msg.mContent.startsWith("storage") || msg.mContent.startsWith("/storage")) {
				ImageLoader.getInstance().displayImage("file://" + msg.mContent,
						mReceiveImage, SimbaApplication.roundOptions);
			} else {
				ImageLoader.getInstance().displayImage(msg.mContent, mReceiveImage,
						SimbaApplication.roundOptions);
			}
		}
	}
	
	/**
	 * 打开一张图像
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// Looks up the image URLs for the same session, contact and contact type.
				String[] imgUrls = DaoFactory.getInstance().getChatRecordDao()
						.searchImageUrlMsgType(msg.mSessionid,
								msg.mCcUserid, msg.mContactType,
								SimbaChatMessage.IMAGETYPE);
				Intent intent = null;
				// When any URLs are found, the pager gets the whole list; imgUrl always carries
				// this image, for either screen.
				if (imgUrls != null && imgUrls.length > 0) {// 查看图片
					intent = new Intent(mContext,ImageViewPagerActivity.class);
					intent.putExtra("imgUrls",imgUrls);
				} else {
					intent = new Intent(mContext,ImageActivity.class);
				}
				intent.putExtra("imgUrl", msg.mContent);
				mContext.startActivity(intent);
		}
	};

	private ImageLoadingListener createImageLoadingListener(){
		return new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Shows a placeholder until the download finishes.
				mReceiveImage.setImageResource(R.drawable.image_download);//默认图像
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed load resets the cached progress to 0.
				ProgressBarCache.getInstance().put(imageUri, 0);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ProgressBarCache.getInstance().put(imageUri, 100);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ProgressBarCache.getInstance().put(imageUri, 0);
			}
		};
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mReceiveImage.setOnLongClickListener(mLongClickListener);
		mReceiveImage.setOnClickListener(imageClickListener);
	}
	
}
