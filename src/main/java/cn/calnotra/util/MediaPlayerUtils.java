/*
 * Finds an audio file's duration by preparing a MediaPlayer on the calling thread. The player is
 * released in finally whether or not preparation succeeds.
 */
package cn.calnotra.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频工具
 */
public class MediaPlayerUtils {

	/**
	 * 音频时长（毫秒）
	 */
	public static int getAudioDuration(String path) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} finally {
			player.release();
		}
	}
}
