/*
 * Decides whether an incoming message should trigger a notification tone and/or a short vibration,
 * then plays them. The public prompt(MessageBean) filters chat messages by a per-contact prompt
 * setting and by whether that chat is already on screen, then calls the private prompt(). The
 * private prompt() drops everything inside the do-not-disturb window and consults the user's sound
 * and vibration settings. player() and vibrator() are synchronized and keep static timestamps, so
 * a burst of messages within two seconds does not stack tones or buzzes.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.garvavan.activity.R;

public class MsgPromptUtil {
	
	/**
	 * Neither output happens while NoDisturbingUtil reports the current time as inside the window.
	 * Otherwise the tone plays when SystemSetSharePrefs.isSilence() returns true, and the
	 * vibration is gated separately by isVibrate().
	 */
	private static void prompt(){
		// 非扰民时间段
		if (!NoDisturbingUtil.getInstance().validateNoDisturbing()) {
			if (SystemSetSharePrefs.isSilence()){
				player();
			}
			if (SystemSetSharePrefs.isVibrate()){
				vibrator();
			}
		}
	}
	
	public static void prompt(MessageBean msg){
		if (msg == null)
			return;
		if(msg instanceof SimbaChatMessage){
			SimbaChatMessage chatMsg = (SimbaChatMessage)msg;
			boolean isPrompt = true;
			switch (chatMsg.mContactType) {
			case ChatContactBean.USERTYPE:
				// One-to-one chats read a boolean stored under
				// "<currentUserId>_<sessionId>_prompt", which defaults to true when it was never
				// set; for example, user 7 and session 42 give "7_42_prompt".
				isPrompt = SharePrefs.get(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ chatMsg.mSessionid +"_prompt", true);
				break;
			case ChatContactBean.GROUPTYPE:
			case ChatContactBean.DISCUSSIONTYPE:
				isPrompt = GroupBean.isPromtMsg(chatMsg.mSessionid);
				break;
			case ChatContactBean.DEPARTTYPE:
				isPrompt = DepartBean.isPromtMsg(chatMsg.mSessionid);
				break;
			// Contact types not listed keep isPrompt true, so they always reach the open-chat
			// check.
			default:
				break;
			}
			
			if(isPrompt){
				// Prompt only when the chat screen is paused, when no chat is open, or when the
				// message belongs to a chat other than the open one.
				if(CurrentChatData.getInstance().getCurrentChatContactPause()||
						CurrentChatData.getInstance().getCurrentChatContact() == null || !CurrentChatData.getInstance().getCurrentChatContact().equals(chatMsg.getContact())){
					prompt();
				}
			}
		}else{
			// Messages that are not SimbaChatMessage skip the per-contact and open-chat checks and
			// go straight to the time and settings checks.
			prompt();
		}
		
	}
	
	public static final long VIBRATORTIME = 100; 
	private static final long TIME = 2000;
	/**
	 * Times in milliseconds at which the last vibration or tone was started; 0 lets the first one
	 * through.
	 */
	private static long preVibratortime = 0;
	private static long prePlaytime = 0;
	/**
	 * Cleared when a tone starts and set back to true by the completion listener.
	 */
	private static boolean playEnd = true;
	private synchronized static void player(){
		// A new tone is refused only while the previous one is still playing and started at most
		// 2000 ms ago. For example, a tone started at t=0 and still playing at t=1500 blocks the
		// new one, but at t=2100 a new tone starts even if the old one has not finished.
		if( !playEnd && ((System.currentTimeMillis()-prePlaytime)<=TIME)){
			return;
		}
		prePlaytime = System.currentTimeMillis();
		playEnd = false;
		MediaPlayer mPlayer = MediaPlayer.create(SimbaApplication.mContext, R.raw.newmsg);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each tone gets its own MediaPlayer, which is released here when playback ends;
				// resetting playEnd lets the next tone start at once.
				mp.release();
				playEnd = true;
			}
		});
		mPlayer.start();
		
	}
	
	private synchronized static void vibrator(){
		// Vibration throttling depends only on time, giving one 100 ms buzz per 2000 ms at most:
		// t=0 vibrates, t=1800 is skipped, and t=2001 vibrates again.
		if((System.currentTimeMillis()-preVibratortime)<=TIME){
			return;
		}
		preVibratortime = System.currentTimeMillis();
		Vibrator myVibrator = (Vibrator)SimbaApplication.mContext.getSystemService(Context.VIBRATOR_SERVICE);  
		myVibrator.vibrate(VIBRATORTIME);
	}
}
