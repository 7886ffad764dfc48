/*
 * Plays short tone clips through a lazily created single SoundPool that allows at most three
 * simultaneous streams on the music stream. The constructor loads twelve clips under integer keys,
 * and play looks up the key to get the pool's sample ID. Keys with no loaded clip are ignored.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.calnotra.application.SimbaApplication;
import cn.garvavan.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音播放工具类
 * 
 */
public class SoundTool {

	private static SoundTool instance=null;
	
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	/**
	 * Arguments are maximum simultaneous streams, audio stream type, and sample-rate-converter
	 * quality.
	 */
	private SoundPool spool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
	
	private SoundTool() {
		initSound(SimbaApplication.mContext, spool, map);
	}
	
	public static SoundTool getInstance(){
		if (instance == null){
			instance=new SoundTool();
		}
		return instance;
	}
	
	public void play(int id, float templeVolume) {
		// id is a key of map; its sample ID returned by load is played. Priority 0, no
		// loop, normal rate. Volume runs from 0.0 to 1.0 on both channels.
		Integer sample = map.get(id);
		if (sample != null)
			spool.play(sample, templeVolume, templeVolume, 0, 0, 1f);
	}


	private void initSound(Context context, SoundPool spool,
			Map<Integer, Integer> map) {
		try {
			// load returns a sample ID at once while decoding continues in the background, so a
			// play soon after construction may be silent.
			map.put(0, spool.load(context, R.raw.tone0, 0));
			map.put(1, spool.load(context, R.raw.tone1, 0));
			map.put(2, spool.load(context, R.raw.tone2, 0));
			map.put(3, spool.load(context, R.raw.tone3, 0));
			map.put(4, spool.load(context, R.raw.tone4, 0));
			map.put(5, spool.load(context, R.raw.tone5, 0));
			map.put(6, spool.load(context, R.raw.tone6, 0));
			map.put(7, spool.load(context, R.raw.tone7, 0));
			map.put(8, spool.load(context, R.raw.tone8, 0));
			map.put(9, spool.load(context, R.raw.tone9, 0));
			// Key 10 has no clip, so play(10, …) does nothing.
			map.put(11, spool.load(context, R.raw.tonestar, 0));
			map.put(12, spool.load(context, R.raw.tonepound, 0));
		} catch (Exception e) {
		}catch (Error e) {
		}

	}
}
