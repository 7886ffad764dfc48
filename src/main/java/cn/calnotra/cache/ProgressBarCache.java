/*
 * Tracks a download percentage per URL and which progress view is bound to each URL. put(url,
 * percent) stores the value and sends a message to mHandler, which updates the bound view. Binding
 * a ProgressBar applies any stored percentage at once. Since instance is created eagerly, mHandler
 * uses the looper of the thread on which the class is first loaded.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import cn.calnotra.util.TextUtil;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.HashMap;

public class ProgressBarCache {
	private static ProgressBarCache instance = new ProgressBarCache();
	
	private HashMap<String, View> pbCache = new HashMap<String, View>();
	
	private HashMap<String, Integer> perencetCache = new HashMap<String, Integer>();
	
	private ProgressBarCache(){
		
	}
	
	public static ProgressBarCache getInstance(){
		if(instance == null)
			instance = new ProgressBarCache();
		
		return instance;
	}
	
	public int getPerencet(String url){
		if(TextUtil.isEmpty(url))
			return 0;
		
		if(perencetCache.containsKey(url))
			return perencetCache.get(url);
		return 0;
	}
	
	public void put(ProgressBar pb, String imageUrl){
		if(pb != null){
			// Unbinds this bar from a URL it showed before, so updates for that URL stop reaching
			// it.
			pbCache.values().remove(pb);
			pbCache.put(imageUrl, pb);
			if(perencetCache.containsKey(imageUrl))
			{
				int perencet = perencetCache.get(imageUrl);
				// 100 counts as finished: the bar is reset to 0 and hidden, the same as for a URL
				// that has no percentage.
				if(perencet != 100){
					pb.setProgress(perencet);
					pb.setVisibility(View.VISIBLE);
				}else{
					pb.setProgress(0);
					pb.setVisibility(View.INVISIBLE);
				}
			}else{
				pb.setProgress(0);
				pb.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Unlike the ProgressBar overload, this neither applies a stored percentage nor unbinds the
	 * view from another URL.
	 */
	public void put(NumberProgressBar numberProgressbar, String url){
		if(numberProgressbar != null)
			pbCache.put(url, numberProgressbar);
	}
	
	public void put(String imageUrl, int perencet){
		
		perencetCache.put(imageUrl, perencet);
		Message msg = mHandler.obtainMessage();
		msg.obj = imageUrl;
		msg.arg1 = perencet;
		mHandler.sendMessage(msg);
	}
	
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			String imageUrl = (String) msg.obj;
			int perencet = msg.arg1;
			if(pbCache.containsKey(imageUrl)){
				View view = pbCache.get(imageUrl);
				if(view != null && view instanceof ProgressBar){
					ProgressBar pb = (ProgressBar) view;
					// A ProgressBar hides and is unbound once the value reaches 100.
					if(perencet < 100){
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(perencet);
					}else{
						pb.setVisibility(View.INVISIBLE);
						pbCache.remove(imageUrl);
					}
				}else if(view != null && view instanceof NumberProgressBar){
					NumberProgressBar npb = (NumberProgressBar) view;
					// An untagged NumberProgressBar ignores updates but stays bound.
					if(npb.getTag()!=null){
						// Uses <=, so 100 is shown as a full bar; only a value above 100 hides and
						// unbinds it, e.g. 100 keeps the view visible while 101 removes it.
						if(perencet <= 100){
							npb.setVisibility(View.VISIBLE); 
							npb.setProgress(perencet);
						}else{
							npb.setVisibility(View.INVISIBLE);
							pbCache.remove(imageUrl);
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * Clears only the stored percentage; any view binding for the URL remains.
	 */
	public void remove(String url){
		if(perencetCache.containsKey(url)){
			perencetCache.remove(url);
		}
	}
}
