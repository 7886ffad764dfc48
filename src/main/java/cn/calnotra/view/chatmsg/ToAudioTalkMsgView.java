/*
 * Shows a voice message sent by the current user as a bubble whose width grows with the recording
 * length. A tap plays or stops the audio through the shared AudioPlayer, and the bubble's
 * animation follows the playback callbacks. A status marker stays visible until the message is
 * first played, and the read state is saved to the chat record store. Because rows are recycled,
 * each bind matches the playing file against msg.mContent again.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.AudioPlayer;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.calnotra.view.TalkView;
import cn.garvavan.activity.R;

import java.io.IOException;

/**
 * 显示我对谁发的语音对讲消息
 */
public class ToAudioTalkMsgView extends ToMsgBaseView {

	protected TalkView toTalkImage;
	protected LinearLayout toTalkLayout;
	protected ImageView toTalkStatusImg;
	protected TextView toDurationText;

	public int interval = 10;

	//语音消息宽度调整
	private int minWidth = 120;// 最小
	/**
	 * Both bounds are replaced in the constructor when the screen size is available; these values
	 * are used otherwise.
	 */
	private int maxWidth = 300;// 0.75 屏幕宽度 最大


	public ToAudioTalkMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);

		// Casts the context to Activity, so the view must be created with an Activity context.
		// Example: width 1080 gives minWidth 145, maxWidth 810 and interval (810−145)/120 = 5;
		// width 720 gives 100, which is raised to 120, with maxWidth 540 and interval 3.
		int screen[] = UIUtils.getScreenWidthHight((Activity)context);
		if(screen != null && screen.length == 2){
			minWidth = screen[0] / 8 + 10;
			if(minWidth < 120){
				minWidth = 120;
			}
			maxWidth = screen[0] / 4*3;
			interval = (maxWidth - minWidth) / 120;
		}
	}

	protected void initView(View convertView) {
		super.initView(convertView);
		this.toTalkImage = (TalkView) convertView
				.findViewById(R.id.chatmessage_img_totalk);
		this.toTalkImage.isMyTalk = true;
		this.toTalkLayout = (LinearLayout) convertView
				.findViewById(R.id.chatmessage_layout_totalk);
		this.toTalkStatusImg = (ImageView) convertView
				.findViewById(R.id.chatmessage_totalk_audiostatus);
		this.toDurationText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_totalktime);
		// Stores this holder on the row under the to_msg_audiotalk key.
		convertView.setTag(R.id.to_msg_audiotalk, this);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_talk, null);
	}

	/**
	 * 初始化界面信息
	 * 
	 * @param msg
	 */
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayTalkMsg(msg);
	}

	protected void displayTalkMsg(SimbaChatMessage msg) {

		ViewGroup.LayoutParams lp = toTalkLayout.getLayoutParams();
		this.toTalkLayout.setTag(msg);

		// The recording counts as playable only when external storage exists, the duration is not
		// −1 and the player can find the file; otherwise the bubble shows at minimum width with no
		// duration text.
		if (SdCardUtils.isSdCardExist() && msg.getDuration() != -1
				&& AudioPlayer.getInstance().isExists(msg.mContent)) {
			// mShow 0 shows the status marker; the click handler sets it to 2, which hides it.
			if (msg.mShow == 0) {
				this.toTalkStatusImg.setVisibility(View.VISIBLE);
			} else {
				this.toTalkStatusImg.setVisibility(View.GONE);
			}
			this.toDurationText.setText(new StringBuilder(
					msg.getDuration() + "").append("\"").toString());

			this.toTalkLayout.setTag(msg);

			if(lp != null){
				// Example with minWidth 145 and maxWidth 810: 20 seconds gives 20×10+145 = 345,
				// and 80 seconds gives 945, which is capped at 810.
				int width = msg.getDuration() * 10 + minWidth;
	
				if(width > maxWidth){
					width = maxWidth;
				}
	
				lp.width = width;
				toTalkLayout.setLayoutParams(lp);
			}

		} else {
			this.toDurationText.setText("");
			
			if(lp != null){
				lp.width = minWidth;
				toTalkLayout.setLayoutParams(lp);
			}

			this.toTalkStatusImg.setVisibility(View.GONE);
		}

		// If this message is already playing, a recycled row takes over the listener and resumes
		// the animation; otherwise any animation left from a previous message is stopped.
		if (AudioPlayer.getInstance().isPlaying(msg.mContent)) {
			AudioPlayer.getInstance().setListener(msg.mContent,
					mPlayAudioListener);
			this.toTalkImage.startPlayer();
		} else {
			this.toTalkImage.stopPlayer();
		}
	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		super.initEvent();
		this.toTalkLayout.setOnLongClickListener(mLongClickListener);
		this.toTalkLayout.setOnClickListener(mTalkClickListener);
	}

	View.OnClickListener mTalkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!SdCardUtils.isSdCardExist()) {
				ToastUtils
						.display(
								mContext,
								R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use);
				return;
			}

			// The first play marks the message as read (mShow = 2) and saves it, so the marker
			// stays hidden after later binds.
			if (msg.mShow != 2) {
				msg.mShow = 2;
				DaoFactory.getInstance().getChatRecordDao().updateMsg(msg);
				toTalkStatusImg.setVisibility(View.GONE);
			}

			String filename = msg.mContent;
			try {
				// Tapping the message that is playing stops it; any other tap starts this file,
				// and a false return means it was not found.
				if (AudioPlayer.getInstance().isPlaying(filename)) {
					AudioPlayer.getInstance().stopPlay();
				} else {
					boolean isExists = AudioPlayer.getInstance().play(filename,
							ToAudioTalkMsgView.this.mContext, mPlayAudioListener);
					if (!isExists) {
						ToastUtils.display(ToAudioTalkMsgView.this.mContext,
								R.string.the_recording_file_does_not_exist);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				ToastUtils.display(ToAudioTalkMsgView.this.mContext, R.string.the_recording_file_does_not_exist);
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.display(ToAudioTalkMsgView.this.mContext, R.string.the_recording_file_does_not_exist);
			}
		}
	};

	AudioPlayer.PlayAudioListener mPlayAudioListener = new AudioPlayer.PlayAudioListener() {

		@Override
		public void stopPlay(String filename) {
			// The filename check keeps a row that has since been bound to another message from
			// animating for the old file.
			if (filename != null && filename.equals(msg.mContent)) {
				toTalkImage.stopPlayer();
			}
		}

		@Override
		public void startPlay(String filename) {
			if (filename != null && filename.equals(msg.mContent)) {
				toTalkImage.startPlayer();
			}
		}
	};

}
