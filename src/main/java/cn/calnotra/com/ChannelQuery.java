/*
 * Keeps one shared channel list and a count of channels flagged as new. getList starts a
 * background fetch when no list is held. The worker calls EOSCom.getChannel, rebuilds the list
 * from the channelInfoList array and recounts new channels. It then sets the global update flag
 * and posts CHANNEL_GET_SUCCEE on the event bus. clear drops both, so the next getList fetches
 * again.
 */
package cn.calnotra.com;

import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.Channel;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelQuery {

	protected static final String TAG = "ChannelQuery";
	private static ChannelQuery instance = null;
	private List<Channel> mList = null;
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	
	/**
	 * Counts channels in the current list whose key isShowNewVersion accepts; it is reset before
	 * each rebuild and by clear.
	 */
	private AtomicInteger newChannel = new AtomicInteger(0);
	
	public void addNewChannel(){
		newChannel.set(newChannel.get()+1);
	}
	
	public void subtractionNewChannel(){
		if (newChannel.get()!=0) {
			newChannel.set(newChannel.get()-1);
		}
		
	}
	
	public int getNewChannel(){
		return newChannel.get();
	}
	
	private ChannelQuery() {
	}

	public static ChannelQuery getInstance() {
		if (instance == null) {
			instance = new ChannelQuery();
		}

		return instance;
	}

	public List<Channel> getList() {
		// The fetch runs on the thread pool, so the first call returns null and the list arrives
		// with the success event.
		if (mList == null)
			searchChannel();

		return mList;
	}

	public void clear() {
		if (mList != null)
			mList.clear();

		mList = null;
		
		newChannel.set(0);
	}

	public void searchChannel() {
		// Skips the call while a fetch is under way, so repeated calls queue no duplicate
		// requests.
		if (isRunning.get())
			return;

		isRunning.set(true);

		SimbaApplication.simbaThreadpool.execute(new Runnable() {

			@Override
			public void run() {
				
				isRunning.set(true);
				
				JSONObject json = null;
				try
				{
					json = EOSCom.getChannel();
					if (json != null) {
						JSONArray array = JsonObjecthelper.getJSONArray(json,
								"channelInfoList");
						// A null response or empty array leaves list and count unchanged and posts
						// no event.
						if (array != null && array.length() > 0) {
							// The list is reused and cleared, not replaced, so lists already
							// returned by getList see the new contents, possibly partly filled
							// during the refill.
							List<Channel> list = mList;
							if (list == null) {
								list = new CopyOnWriteArrayList<Channel>();
								mList = list;
							}else {
								list.clear();
							}
							newChannel.set(0);
							for (int i = 0; i < array.length(); i++) {
								Channel channel = new Channel(
										JsonObjecthelper.getJSONObject(array, i));
								list.add(channel);
								if (VersionReadSharePrefsUtil.isShowNewVersion(channel.getKey())) {
									
									addNewChannel();
								}
								
								
							}
							GlobalVarData.getInstance().setUpdate(true);
							EventBus.getDefault().post(EventConstant.CHANNEL_GET_SUCCEE);
						}
					}
				}catch (HttpException e) {
					e.printStackTrace();
				}finally {
					// Reset in finally, so a failed request does not block later fetches.
					isRunning.set(false);
				}
			}
		});
	}

}
