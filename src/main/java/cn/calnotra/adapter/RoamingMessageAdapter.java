/*
 * Renders a history of chat messages as bubbles, choosing one of four layouts by whether the user
 * sent the message and whether it is text. getItemViewType and the inflation branch in getView
 * apply the same two tests, so a recycled view always has the ids the display helpers look up.
 * Text goes through Smileyhelper. Any other type treats mContent as an image URI loaded by
 * Universal Image Loader, with download percentages written to ProgressBarCache under that URI.
 * displayTime runs last and shows a timestamp header for the first row or after a gap longer than
 * TIME.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.ImageActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

public class RoamingMessageAdapter extends BaseAdapter {

	/**
	 * Null until setList or addList runs; getItem, getItemViewType and getView read it without a
	 * null check.
	 */
	private ArrayList<RoamingMessageBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Gap threshold for time headers: 1000 * 60 * 3 = 180000 ms, three minutes.
	 */
	private static final int TIME = 1000 * 60 * 3;

	public RoamingMessageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reuses one list and copies the given entries in; null leaves it empty.
	 */
	public void setList(ArrayList<RoamingMessageBean> list) {
		if (mList == null) {
			mList = new ArrayList<RoamingMessageBean>();
		} else {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}
	
	/**
	 * Appends without checking for duplicates, so a message added twice is shown twice.
	 */
	public void addList(ArrayList<RoamingMessageBean> list) {
		if (mList == null) {
			mList = new ArrayList<RoamingMessageBean>();
		} 
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: an invalid position throws IndexOutOfBoundsException.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Self-sent messages use 0 for text and 1 for anything else. Received messages use 3 for
	 * text and 2 for anything else. getViewTypeCount returns 4 to cover 0..3.
	 */
	@Override
	public int getItemViewType(int position) {
		// Starts at 1, the value left in place only for a self-sent message that is not text.
		int type = 1;

		RoamingMessageBean rm = mList.get(position);
		if (rm.isSelfSend) {
			if (rm.msgType == RoamingMessageBean.TEXT_TYPE) {
				type = 0;
			}
		} else {
			type = rm.msgType == RoamingMessageBean.TEXT_TYPE ? 3 : 2;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		RoamingMessageBean rm = mList.get(position);

		// Only a fresh row is inflated here; a reused convertView already matches, since the list
		// hands back views of the same getItemViewType.
		if (convertView == null) {

			if (rm.isSelfSend) {
				if (rm.msgType == RoamingMessageBean.TEXT_TYPE) {// 文本
					view = mInflater.inflate(R.layout.list_say_item_to_text,
							null);
				} else {
					view = mInflater.inflate(R.layout.list_say_item_to_image,
							null);
				}
				convertView = view;
			} else {
				if (rm.msgType == RoamingMessageBean.TEXT_TYPE) {
					view = mInflater.inflate(R.layout.list_say_item_from_text,
							null);
				} else {
					view = mInflater.inflate(
							R.layout.list_say_item_from_image, null);
				}
				convertView = view;
			}
		}

		if (rm.isSelfSend) {// 自己发送的消息

			// 设置消息文本
			if (rm.msgType == RoamingMessageBean.TEXT_TYPE) {
				displayMySendText(convertView, rm);
			} else {
				displayMySendImage(convertView, rm);
			}
			// Both self-sent layouts must contain these ids; the sending spinner and failure icon
			// are hidden on every bind.
			View sendStatusBar = (View) convertView
					.findViewById(R.id.chatmessage_progressbar_sendstatus);
			View sendFail = (View) convertView
					.findViewById(R.id.chatmessage_img_sendstate_failed);
			sendStatusBar.setVisibility(View.GONE);
			sendFail.setVisibility(View.GONE);

		} else {// 别人发送的消息

			if (rm.msgType == RoamingMessageBean.TEXT_TYPE) {
				displayMyReceiveText(convertView, rm);
			} else {
				displayMyReceiveImage(convertView, rm);
			}
			displaySenderInfo(convertView, rm);

		}

		displayTime(convertView, rm, position);

		return convertView;
	}

	/**
	 * 显示时间
	 */
	public void displayTime(View convertView, RoamingMessageBean rm, int position) {
		// An empty send time hides the whole header, whatever the position.
		if (TextUtil.isEmpty(rm.mSendTime)) {
			
			convertView.findViewById(R.id.chatmessage_layout_time)
					.setVisibility(View.GONE);
			
		} else {
			
			convertView.findViewById(R.id.chatmessage_layout_time)
					.setVisibility(View.VISIBLE);

			TextView mTimeText = (TextView) convertView.findViewById(R.id.chatmessage_text_time);
			ViewGroup mTimeLayout = (ViewGroup) convertView.findViewById(R.id.chatmessage_layout_time);
			// Returns with no further change if the layout lacks either time view.
			if (mTimeLayout == null || mTimeText == null) {
				return;
			}
			if (position == 0) {// 第一条消息
				mTimeText.setVisibility(View.VISIBLE);
				mTimeLayout.setVisibility(View.VISIBLE);
				mTimeText
						.setText(TextUtil.getFliteStr(TimeUtils.getMsgTime(rm.getDate())));
			} else {
				// The gap is measured from mPreTime carried on the bean, not from the previous
				// list row. With mPreTime 0 and mTime 240000 the diff exceeds 180000 and the
				// header shows. With mTime 120000 it hides, and exactly 180000 also hides because
				// the test is strict.
				long diff = rm.mTime - rm.mPreTime;
				if (diff > TIME) {// 比较时间，大于3分钟，显示
					mTimeText
							.setText(TextUtil.getFliteStr(TimeUtils.getMsgTime(rm.getDate())));
					mTimeText.setVisibility(View.VISIBLE);
					mTimeLayout.setVisibility(View.VISIBLE);
				} else {
					mTimeText.setVisibility(View.GONE);
					mTimeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Trimmed content goes through Smileyhelper into a spannable; null content clears the view.
	 */
	public void displayMySendText(View convertView, RoamingMessageBean rm){
		TextView text = ((TextView) convertView
				.findViewById(R.id.chatmessage_text_toContenttext));
		if (rm.mContent != null) {
			text.setText(Smileyhelper.getInstance().getHtmlSpannableString(
					rm.mContent.trim()));
		} else {
			text.setText("");
		}
		// LinkMovementMethod makes links tappable but also makes the TextView focusable; resetting
		// focusable keeps row clicks reaching the list.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setFocusable(false);
	}
	
	public void displayMySendImage(View convertView, RoamingMessageBean rm) {
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.chatmessage_img_mesendimage);
		final  ProgressBar pb = (ProgressBar) convertView
				.findViewById(R.id.chatmessage_progressbar_mesend);
		// Registers this bar under the message URI in ProgressBarCache before loading starts; the
		// listener below then updates both the cache and the bar.
		ProgressBarCache.getInstance().put(pb, rm.mContent);
		
		ImageLoader.getInstance().displayImage(rm.mContent, imageView,
				SimbaApplication.roundOptions, createImageLoadingListener(),
				new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri,
                                                 View view, int current, int total) {
                    	
                    	// A total of 0 is skipped so nothing is divided by it. Otherwise bytes
                    	// become a percent; for example, 512 of 2048 gives 25.
                    	if(total != 0) {
                    		int value = (int) (current * 100.0 / total);

                            ProgressBarCache.getInstance().put(imageUri, value);
                            
                            if (pb != null) {
                            	pb.setProgress(value);
                            }
                    	}
                    }
                });
		// Tapping the image opens ImageActivity with the URI as the imgUrl extra.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("imgUrl", rm.mContent);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows the sender name and maps the sender's account number to a userid through
	 * UserCacheManager. It then draws the avatar for that userid and makes the avatar open a chat
	 * with that user.
	 */
	public void displaySenderInfo(View convertView, RoamingMessageBean rm){
		TextView mSenderUserNameText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_membername);
		mSenderUserNameText.setText(TextUtil.getFliteStr(rm.mSendName));

		// 获得发送者userid
		final int userid = UserCacheManager.getInstance().getUserIdBySimbaId(
				rm.mSendAccNbr);

		ImageView faceImg = (ImageView) convertView
				.findViewById(R.id.chatmessage_image_face_he);
		// 显示头像
		SimbaImageLoader.displayUnGrayImage(faceImg, userid, rm.mSendName);

		faceImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenChatActivityUtil.openChatActivityByUser(userid,
						mContext);
			}
		});
	}
	
	/**
	 * Same as displayMySendText, but on the received layout's text view.
	 */
	public void displayMyReceiveText(View convertView, RoamingMessageBean rm){
		TextView text = ((TextView) convertView
				.findViewById(R.id.chatmessage_text_fromsendcontent));
		if (rm.mContent != null) {

			text.setText(Smileyhelper.getInstance().getHtmlSpannableString(
					rm.mContent.trim()));

		} else {

			text.setText("");
		}
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setFocusable(false);
	}
	
	public void displayMyReceiveImage(View convertView, RoamingMessageBean rm) {
		final  ImageView imageView = (ImageView) convertView
				.findViewById(R.id.chatmessage_img_hesendimage);
		final ProgressBar pb = (ProgressBar) convertView
				.findViewById(R.id.chatmessage_progressbar_he);
		// Same progress wiring as displayMySendImage, on the received layout's views.
		ProgressBarCache.getInstance().put(pb, rm.mContent);
		
		ImageLoader.getInstance().displayImage(rm.mContent, imageView,
				SimbaApplication.roundOptions, createImageLoadingListener(),
				new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri,
                                                 View view, int current, int total) {

                        if(total != 0) {
                            int value = (int) (current * 100.0 / total);

                            ProgressBarCache.getInstance().put(imageUri, value);

                            if (pb != null) {
                                pb.setProgress(value);
                            }
                        }
                    }
                });
        
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("imgUrl", rm.mContent);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns a new listener per load: failure and cancellation reset the URI's cached progress to
	 * 0, completion sets 100, and start changes nothing.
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
}
