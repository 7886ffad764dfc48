/*
 * Keeps the latest send status for each message id, plus a one-shot listener per message id.
 * put(msgid, status) records the status and hands it to callback, which posts the listener call to
 * the main thread. The listener must be registered with put(msgid, listener) before the status
 * arrives, or that status triggers nothing. remove drops both entries for an id.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息发送状态
 *
 */
public class MessageSendStatusCache {
	
	private static MessageSendStatusCache instance = null;
	
	/**
	 * Only this map is wrapped as synchronized; it is also read and changed from the Runnable
	 * posted to the main looper.
	 */
	private Map<String, MessageSendStatusListener> callMap = Collections.synchronizedMap(new HashMap<String, MessageSendStatusListener>());
	
	public Map<String, Integer> mCahce = new HashMap<String, Integer>();
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private MessageSendStatusCache(){
		
	}
	
	public static MessageSendStatusCache getInstance(){
		if(instance == null)
			instance = new MessageSendStatusCache();
		return instance;
	}
	
	public void clear()
	{
		mCahce.clear();
		callMap.clear();
	}
	
	public void put(String msgid, int status )
	{
		if(!TextUtil.isEmpty(msgid))
		{
			mCahce.put(msgid, status);
			
			callback(msgid,status);
		}
	}
	
	/**
	 * Returns -1 both for an empty id and for an id with no stored status.
	 */
	public int get(String msgid)
	{
		if(TextUtil.isEmpty(msgid))
			return -1;
		
		if(mCahce.containsKey(msgid))
			return mCahce.get(msgid);
		return -1;
	}
	
	public void remove(String msgid)
	{
		if(!TextUtil.isEmpty(msgid))
		{
			if(mCahce.containsKey(msgid))
			{
				mCahce.remove(msgid);
			}
			if(callMap.containsKey(msgid))
				callMap.remove(msgid);
		}
	}
	
	public interface MessageSendStatusListener{
		public void onSuccee(String msgid);
		
		public void onFail(String msgid);
	}

	public void put(String msgid, MessageSendStatusListener listener)
	{
		callMap.put(msgid, listener);
	}
	
	public void callback(final String msgid, final int status)
	{
		if(callMap.containsKey(msgid))
		{
			final MessageSendStatusListener listener = callMap.get(msgid);

			if(listener != null)
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Any status other than SENDMSGSUCCEE, including intermediate ones, is
						// reported as onFail and ends the registration.
						if(status == SimbaChatMessage.SENDMSGSUCCEE)
							listener.onSuccee(msgid);
						else
							listener.onFail(msgid);
						
						// The listener is dropped after it has been called, so it fires at most
						// once unless it is registered again.
						callMap.remove(msgid);
					}
				});
			}
		}
	}
}
