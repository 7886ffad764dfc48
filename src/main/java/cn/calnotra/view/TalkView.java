/*
 * An ImageView that cycles a voice-message icon through three frames during playback, choosing the
 * outgoing or incoming frame set from isMyTalk. startPlayer shows frame 1 and posts a handler
 * message whose what is the current status. Each message shows the next frame, advances status
 * from 0 to 1 to 2 and back to 0, and posts the next message TIME ms later. stopPlayer removes
 * pending messages, shows frame 3 and resets status to 0.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.garvavan.activity.R;

import java.util.ArrayList;

/**
 * 语音图标播放
 *
 */
public class TalkView extends ImageView{
	/**
	 * Frame interval in milliseconds; a full three-frame cycle takes 999 ms.
	 */
	public static final int TIME = 333;
	ArrayList<Bitmap> list=new ArrayList<Bitmap>();
	Context mContext=null;
	public boolean isMyTalk=false;
	private int status = 0;
	public boolean start=false;

	public TalkView(Context context) {
		this(context,null);
	}

	public TalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startPlayer(){
		if(isMyTalk){
			setImageResource(R.drawable.icon_to_talk_player1);
		}else{
			setImageResource(R.drawable.icon_from_talk_player1);
		}
		start = true;
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(status, TIME);
	}

	public void stopPlayer(){
		if(isMyTalk){
			setImageResource(R.drawable.icon_to_talk_player3);
		}else{
			setImageResource(R.drawable.icon_from_talk_player3);
		}
		// The pending message is removed, which ends the loop.
		handler.removeCallbacksAndMessages(null);
		status = 0;
		start = false;
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The start check ends the loop, because a message handled while stopped neither
			// changes the frame nor schedules another.
			if(start){
				switch (msg.what) {
				case 0:
					if(isMyTalk){
						setImageResource(R.drawable.icon_to_talk_player2);
					}else{
						setImageResource(R.drawable.icon_from_talk_player2);
					}
					status = 1;
					break;
				case 1:
					if(isMyTalk){
						setImageResource(R.drawable.icon_to_talk_player3);
					}else{
						setImageResource(R.drawable.icon_from_talk_player3);
					}
					status = 2;
					break;
				case 2:
					if(isMyTalk){
						setImageResource(R.drawable.icon_to_talk_player1);
					}else{
						setImageResource(R.drawable.icon_from_talk_player1);
					}
					status = 0;
					break;
				}
				handler.sendEmptyMessageDelayed(status, TIME);
			}
		};
	};
}
