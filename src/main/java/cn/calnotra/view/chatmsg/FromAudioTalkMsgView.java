/*
 * Renders a received voice message row in a chat list: the bubble width grows with clip duration,
 * an unplayed marker shows until the row is tapped, and the TalkView animation follows the shared
 * AudioPlayer. initComponentValue fills the row through displayTalkMsg. The click listener toggles
 * playback and hands mPlayAudioListener to the player, so later start and stop events for this
 * message's file reach fromTalkImage. Play state is read back from AudioPlayer on each bind, so a
 * rebound row shows whether its file is playing.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 语音聊天消息 view
 */
public class FromAudioTalkMsgView extends FromMsgBaseView {

	protected TalkView fromTalkImage;
	protected RelativeLayout fromTalkLayout;
	protected ImageView fromTalkStatusImg;
	protected TextView fromDurationText;
	
	public int interval = 10;// 音频间隔默认10px
	private int minWidth = 120;
	private int maxWidth = 300;
	
	public FromAudioTalkMsgView(Context context, MsgBaseView.MessageOperationListener listener) {
		super(context, listener);
		// The context must be an Activity for this cast. Widths derive from the screen width when
		// it is available: 1080 px gives minWidth 145, maxWidth 810 and interval 665 / 120 = 5.
		// Otherwise the defaults 120, 300 and 10 stay.
		int[] arrays = UIUtils.getScreenWidthHight((Activity)context);
		if(arrays != null && arrays.length == 2){
			minWidth = arrays[0] / 8 + 10;
			if(minWidth < 120){
				minWidth = 120;
			}
			maxWidth = arrays[0] / 4 * 3;
			interval = (maxWidth - minWidth) / 120;
		}
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		fromTalkImage = (TalkView) convertView
				.findViewById(R.id.chatmessage_img_fromtalk);
		fromTalkLayout = (RelativeLayout) convertView
				.findViewById(R.id.chatmessage_layout_fromtalk);
		fromTalkStatusImg = (ImageView) convertView
				.findViewById(R.id.chatmessage_fromtalk_audiostatus);
		fromDurationText = (TextView) convertView
				.findViewById(R.id.chatmessage_text_fromtalktime);
		
		// Stores this holder on the row under its own key, so it can be fetched back from the
		// view.
		convertView.setTag(R.id.from_msg_audiotalk, this);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_talk, null);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayTalkMsg(msg);
	}

	// 来语音信息
	protected void  displayTalkMsg(SimbaChatMessage msg) {
		ViewGroup.LayoutParams lp = fromTalkLayout.getLayoutParams();
		fromTalkLayout.setTag(msg);
		
		/**
		 * 是否接收到数据 这里要判断一下
		 */
		if (SdCardUtils.isSdCardExist() && (msg.getDuration() != -1 && AudioPlayer.getInstance().isExists(msg.mContent))) {
			// 是否播放过
			if (msg.mShow == 0) {
				// The marker shows only for mShow 0; any other value hides it.
				fromTalkStatusImg.setVisibility(View.VISIBLE);
			} else {
				fromTalkStatusImg.setVisibility(View.GONE);
			}
			fromDurationText.setText(msg.getDuration() + "\"");
			fromTalkLayout.setTag(msg);
			if (lp != null) {
				// Width grows by 10 px per second and is capped at maxWidth; for example, 20 s
				// with minWidth 145 gives 345.
				int width = minWidth + (msg.getDuration() * 10);
				if(width > maxWidth){
					width = maxWidth;
				}
				lp.width = width;
				fromTalkLayout.setLayoutParams(lp);
			}
		} else {
			// 还没接收到数据
			fromDurationText.setText("");
			// A clip counts as received only with external storage present, a duration other than
			// -1, and the file known to AudioPlayer; otherwise the row gets no duration and the
			// minimum width.
			if (lp != null) {
				lp.width = minWidth;
				fromTalkLayout.setLayoutParams(lp);
			}
			fromTalkStatusImg.setVisibility(View.GONE);
		}
		
		if (AudioPlayer.getInstance().isPlaying(msg.mContent)) {
			fromTalkImage.startPlayer();
		} else {
			fromTalkImage.stopPlayer();
		}
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		fromTalkLayout.setOnLongClickListener(mLongClickListener);
		fromTalkLayout.setOnClickListener(mTalkClickListener);
	}
	

	/**
	 * 监听音频播放器停止播放
	 */
	AudioPlayer.PlayAudioListener mPlayAudioListener = new AudioPlayer.PlayAudioListener() {

		@Override
		public void stopPlay(String filename) {
			// Only events for this message's file change this row's animation.
			if(filename != null && filename.equals(msg.mContent)){
				fromTalkImage.stopPlayer();
			}
		}

		@Override
		public void startPlay(String filename) {
			if(filename != null && filename.equals(msg.mContent)){
				fromTalkImage.startPlayer();
			}
		}
	};


	/**
	 * 听私聊语音点击监听
	 */
	View.OnClickListener mTalkClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 判断是否有SD卡，没有不能语音聊天
			if (!SdCardUtils.isSdCardExist()) {
				ToastUtils
						.display(
								mContext,
								R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use);
			} else {
				// 点击后隐藏未播放标志
				if (msg.mShow != 2) {// 更改显示标示
					// Marks the message as played (2) and persists it, so the marker stays hidden
					// after rebinding.
					msg.mShow = 2;
					DaoFactory.getInstance().getChatRecordDao()
							.updateMsg(msg);
					fromTalkStatusImg.setVisibility(View.GONE);
				}
				
				String filename = msg.mContent;
				
				/**
				 * 点击播放或停止
				 */
				try {
					// Tapping a playing clip stops it. Otherwise play starts it with
					// mPlayAudioListener, and a false result means the file could not be played.
					boolean isPlayer = AudioPlayer.getInstance().isPlaying(filename);
					if(isPlayer){
						AudioPlayer.getInstance().stopPlay();
					}else{
						boolean isPlay = AudioPlayer.getInstance().play(filename, mContext, mPlayAudioListener);
						if(!isPlay){//播放失败，显示toast
							ToastUtils.display(mContext, R.string.the_recording_file_does_not_exist);
						}
					}
					
				} catch (IllegalStateException e) {
					// Both playback exceptions end in the same missing-file toast.
					e.printStackTrace();
					ToastUtils.display(mContext, R.string.the_recording_file_does_not_exist);
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.display(mContext, R.string.the_recording_file_does_not_exist);
				}
			}
		}
	};
}
