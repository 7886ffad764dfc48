/*
 * Records microphone audio to an AMR file while a centered popup shows the live volume. audioStart
 * creates a MediaRecorder and starts MyThread, which polls the recorder's amplitude every 100 ms
 * and posts it to the main-thread handler, which updates VolumeView. audioStop stops and releases
 * the recorder and joins the thread. It deletes the file and returns false when the recording
 * lasted under 1500 ms. audioFinish reports the file path to RecorderFinishListener only when
 * sendStatus is true and the file has a positive duration. setSendStatus switches the popup
 * between "send" and "cancel" display during a recording.
 */
package cn.calnotra.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnotra.util.FileHelper;
import cn.calnotra.util.MediaPlayerUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.VolumeView;
import cn.garvavan.activity.R;

import java.io.File;
import java.io.IOException;

public class TalkPopWindow {

	private static final String				TAG					= "TalkPopWindow";

	private PopupWindow						mPopupWindow;
	private Activity 						mContext;
	private View							mMenuView;
	private MediaRecorder					mRecorder;
	private int								modle				= 0;
	private VolumeView						volumeView;
	/**
	 * Loop condition for MyThread; audioStop clears it so the polling loop ends and the thread can
	 * be joined.
	 */
	private boolean							threadRunning;
	private MyThread						thread;
	private String							path				= "";
	private TextView						textView;
	private boolean							error				= false;
	private boolean							onlyShow			= true;
	
	/**
	 * Set when recording starts; audioStop and setSendStatus compare elapsed time against it with
	 * a 1500 ms threshold. It stays 0 before the first recording, which setSendStatus uses to skip
	 * UI changes.
	 */
	private long							startTime;
	private String							filename;
	
	private RecorderFinishListener 			mRecorderFinishListener;
	
	public void setRecorderFinishListener(RecorderFinishListener recorderFinishListener) {
		this.mRecorderFinishListener = recorderFinishListener;
	}

	/**
	 * Message 0 carries an amplitude in arg1, with -1 marking the thread's first message; message
	 * 1 closes the popup. For arg1 = -1 the volume is set and the prompt text changes, and the
	 * break skips the visibility check below.
	 */
	Handler									handler				= new Handler() {

																	public void handleMessage(Message msg) {
																		super.handleMessage(msg);

																		switch (msg.what) {
																			case 0:
																				setvolume(msg.arg1);
																				if(msg.arg1==-1){
																					textView.setText("开始录音");
																					break;
																				}
																				// If the popup was closed, for example by the Back
																				// key, while polling continues, the next amplitude
																				// message stops the recording.
																				if(!mPopupWindow.isShowing()){
																					audioStop();
																				}
																				if(onlyShow){
																					if(System.currentTimeMillis()-startTime>1500){
																						onlyShow = false;
																					}
																				}
																				break;
																			case 1:
																				if (mPopupWindow != null) {
																					if (mPopupWindow.isShowing()) {
																						mPopupWindow.dismiss();
																					}
																				}
																			default:
																				break;
																		}
																	}

																};
	/**
	 * Runs on a background thread. It sends one -1 marker and then, while a recorder exists, one
	 * amplitude reading about every 100 ms; all UI work is left to the handler.
	 */
	class MyThread extends Thread {

		public void run() {
			super.run();
			boolean start = false;
			try {
				while (threadRunning) {
					Message msg0;
					if(!start){
						msg0 = handler.obtainMessage();
						msg0.what = 0;
						msg0.arg1 = -1;
						handler.sendMessage(msg0);
						start = true;
					}
					
					if (mRecorder != null) {

						//获取分贝大小
						int value = mRecorder.getMaxAmplitude();
						msg0 = handler.obtainMessage();
						msg0.what = 0;
						msg0.arg1 = value;
						handler.sendMessage(msg0);
						
						try{
							Thread.sleep(100);
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	public TalkPopWindow(Activity context) {
		mContext = context;
		initView();
	}

	private void initView() {
		mMenuView = mContext.getLayoutInflater().inflate(R.layout.dialog_talkpop, null);
		textView = (TextView) mMenuView.findViewById(R.id.talkpop_text_speak);
		volumeView = (VolumeView) mMenuView.findViewById(R.id.talkpop_volum);
		volumeView.setVolume(0);
		textView.setText("准备...");
		mPopupWindow = new PopupWindow(mMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);

		// Because the popup is focusable, key events reach its content view, and Back closes the
		// popup instead of the activity.
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPopupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			};

		});
	}

	/**
	 * Toggles the popup: a second call while it is showing hides it.
	 */
	public void showMenuWindow(View view) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			mPopupWindow.setFocusable(true);
		}

	}

	public void initViewValue() {
		volumeView.setVolume(0);

		textView.setText("准备...");

	}

	public int getModle() {
		return modle;
	}

	public void hideWindow() {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	public void setvolume(int value) {
		volumeView.setVolume(value);
	}

	@SuppressLint("InlinedApi")
	public boolean audioStart() {
		// Cleared first so that a polling thread left from an earlier recording leaves its loop.
		threadRunning = false;
		try {
			onlyShow=true;
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			}
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// A new millisecond-stamped file name on each start keeps earlier recordings from
			// being overwritten.
			path = FileHelper.getBasePath("audio") + File.separator + "androidVoice" + System.currentTimeMillis()
					+ ".amr";
			if (!new File(path).exists()) {
				new File(path).createNewFile();
			}

			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			// Set only after start() succeeds, so MyThread polls only a recorder that is running.
			threadRunning = true;
			thread = new MyThread();
			startTime = System.currentTimeMillis();
			thread.start();
		} catch (Exception e) {
			// On any failure the popup closes, a toast is shown and audioStop releases the partly
			// set-up recorder; false tells the caller no recording is running.
			e.printStackTrace();
			
			if (mPopupWindow != null) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
			ToastUtils.display(mContext, "录音时遇到错误");
			error = true;
			audioStop();
			return false;
		}
		return true;
	}
	
	/**
	 * Example: after a 3 s recording with sendStatus true, audioStop returns true, the duration is
	 * positive and recorderFinish(path) is called. A zero duration calls recorderFinishError, and
	 * an IOException leads to no callback at all.
	 */
	public void audioFinish(){
		boolean finish = audioStop();
		if(finish){
			if(mRecorderFinishListener!=null&&sendStatus){
				try {
					int length = MediaPlayerUtils.getAudioDuration(path);
					if(length>0){
						mRecorderFinishListener.recorderFinish(path);
					}else{
						mRecorderFinishListener.recorderFinishError();
					}
				} catch (IOException e) {
					return;
				}
			}
		}
	}
	/**
	 * Time of the last "too short" toast; it limits that toast to one per 2000 ms.
	 */
	private long preTime = 0;

	/**
	 * Nested finally blocks make reset() and release() run and clear mRecorder even when stop()
	 * throws. Any exception or error from them is swallowed so the timing check below still runs.
	 */
	public boolean audioStop() {
		onlyShow=true;
		try {

			if (mRecorder != null) {
				threadRunning = false;
				try {
					mRecorder.stop();
				} finally {
					try {
						mRecorder.reset();
					} finally {
						mRecorder.release();
						mRecorder = null;
					}
				}
			}
		} catch (Exception e) {

		} catch (Error e1) {

		}
		if (thread != null) {
			if (thread.isAlive()) {
				// The thread is joined only in the RUNNABLE state; a thread that is sleeping at
				// that moment is not waited for.
				if (thread.getState() == Thread.State.RUNNABLE) {
					try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Example: stopping 900 ms after start shows the toast if sendStatus is true and 2 s have
		// passed since the last one, deletes the file and returns false; stopping at 2000 ms
		// returns true and keeps the file.
		if (System.currentTimeMillis() - startTime < 1500) {
			if (System.currentTimeMillis() - preTime > 2000) {
				preTime = System.currentTimeMillis();
				if(sendStatus){
					ToastUtils.display(mContext, "录音时间太短，无效");
				}
			}
			new File(path).delete();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * False means the user chose to cancel: it suppresses the "too short" toast and the finish
	 * callback.
	 */
	private boolean sendStatus = true;
	public void setSendStatus(boolean is){
		this.sendStatus = is;
		if(startTime>0){
			// The send/cancel display changes only once the current recording has lasted more than
			// 1500 ms.
			if(System.currentTimeMillis() - startTime > 1500){
				if(sendStatus){
					volumeView.toggleCancel(false);
					textView.setText(R.string.loosen_the_end);
				}else{
					volumeView.toggleCancel(true);
					textView.setText(R.string.cancel_send_msg);
				}
			}
		}
	}

	public interface RecorderFinishListener {
		public void recorderFinish(String filename);
		public void recorderFinishError();
	}
}
