/*
 * Plays one local audio file at a time through a single shared MediaPlayer and reports start and
 * stop to a listener, identified by file name. play(String, ...) tells the previous listener its
 * file stopped and records the new name and listener. If the file exists, innerPlay then builds
 * and starts a fresh player. Completion and playback errors both go to stopPlay, which notifies
 * the listener and releases the player. isPlaying and setListener compare against the stored
 * mFileName, so a view can reattach its listener to the file now playing.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/**
	 * Created when the class loads; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static AudioPlayer instance = new AudioPlayer();

	public static AudioPlayer getInstance() {
		return instance;
	}

	private MediaPlayer mPlayer;
	private Uri mUri;
	private String mFileName;
	public PlayAudioListener currentListener;

	private AudioPlayer() {

	}

	/**
	 * Ignored unless filename is the file now playing, so a view cannot take over the callbacks
	 * for another file.
	 */
	public void setListener(String filename, PlayAudioListener listener) {
		if (isPlaying(filename)) {
			currentListener = listener;
		}
	}

	private void play(File file, Context context, PlayAudioListener listener)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mUri = Uri.fromFile(file);
		innerPlay(context);

	}

	public boolean play(String fileName, Context context,
			PlayAudioListener playListener) throws IllegalStateException,
			IOException {
		// mFileName still holds the old name here, so the previous listener learns which file
		// stopped before it is replaced.
		if (currentListener != null && mFileName != null) {
			currentListener.stopPlay(mFileName);
		}
		mFileName = fileName;
		this.currentListener = playListener;
		boolean flag;
		File file = new File(fileName);
		if (file != null && file.exists()) {
			flag = true;
			play(file, context, playListener);
		} else {
			// A missing file is reported as an immediate stop, and mFileName is cleared so
			// isPlaying returns false afterwards.
			if (playListener != null) {
				playListener.stopPlay(fileName);
			}
			mFileName = null;
			flag = false;
		}
		return flag;
	}

	private void innerPlay(Context context)
			throws IllegalArgumentException, IllegalStateException, IOException {
		Uri uri = mUri;
		// The old player is released before a new one is created, so at most one MediaPlayer is
		// held.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		mPlayer = MediaPlayer.create(context, uri);
		// MediaPlayer.create returns null when the URI cannot be prepared. stopPlay then only
		// notifies the listener, because there is no player to release.
		if (mPlayer == null) {
			stopPlay();
		} else {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);

			mPlayer.start();
			if (currentListener != null) {
				currentListener.startPlay(mFileName);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlay();
	}


	public void stopPlay() {
		if (currentListener != null) {
			currentListener.stopPlay(mFileName);
		}
		
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
			// mFileName is cleared only when a player existed; a stopPlay call with no player
			// keeps the name.
			mFileName="";
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Playback errors end playback the same way completion does.
		stopPlay();
		return false;
	}

	public String getFileName() {
		return mFileName;
	}
	
	public boolean isExists(String filename){
		boolean flag;
		File file = new File(filename);
		if (file != null && file.exists()) {
			flag = true;			
		} else {
			flag = false;
		}
		return flag;
	}

	public boolean isPlaying(String fileName) {
		return !TextUtil.isEmpty(mFileName) && !TextUtil.isEmpty(fileName)
				&& mFileName.equals(fileName);
	}

	public interface PlayAudioListener {
		void startPlay(String fileName);

		void stopPlay(String fileName);
	}
}
