/*
 * Fills TextViews with a user's department names joined by "、", loading them on a thread-pool task
 * and caching the joined strings. setDepartName shows a cached string at once; on a miss,
 * putUserid queues the user id with a callback and starts a GetDataTask if the queue was empty and
 * mRunning is false. The task polls ids, turns each user's department relations into names through
 * a second id-to-name cache, stores the joined string in mCache and posts it to a main-looper
 * Handler, which calls the user's callback and then removes it. A scroll listener pauses the task
 * while a list scrolls and resumes it when the list is idle.
 */
package cn.calnotra.cache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("UseSparseArrays")
public class DepartCacheManager
{
    private static final String TAG = "DepartCacheManager";
    private static DepartCacheManager instance = null;

    /**
     * The worker sets this at the top of each loop pass and clears it in its finally block;
     * putUserid reads it to decide whether to start a new task.
     */
    public static volatile boolean mRunning = false;
    /**
     * Capacity of the pending-id queue; once it holds 500 ids, putUserid drops the oldest before
     * adding a new one.
     */
    private final int MAXSIZE = 500;
    /**
     * User id to joined department names; the pool thread writes it and the UI thread reads it, so
     * every access synchronizes on the map itself.
     */
    private HashMap<Integer, String> mCache = new HashMap<Integer, String>();
    /**
     * 部门名称的缓存，减少数据库查询
     */
    private HashMap<Integer, String> mDepartNameCache = new HashMap<Integer, String>();

    /**
     * Returns the id of the stored company record, or 0 when the company DAO finds none.
     */
    @SuppressWarnings("static-access")
    public static int getCompanyDepartId()
    {
        CompanyBean ce = DaoFactory.getInstance().getCompanyDao().search();
        if(ce != null)
        {
            return ce.id;
        }
        return 0;
    }
    
    /**
     * Pending user ids; putUserid checks contains first, so an id is queued at most once through
     * it.
     */
    private BlockingQueue<Integer> mUseridList = new ArrayBlockingQueue<Integer>(MAXSIZE, false);	
    /**
     * Holds the latest callback for each user id. A repeated request replaces the earlier
     * callback, and the Handler removes the entry after delivering.
     */
    private HashMap<Integer, LoadDepartNameListenerInterface> mCallbackMap = new HashMap<Integer, LoadDepartNameListenerInterface>();
    private AbsListView.OnScrollListener pauseOnScrollListener = null;
    
    /**
     * Builds one listener lazily and returns the same one on every call. Touch scrolling and
     * flinging pause the worker, the idle state resumes it, and any other state is ignored.
     */
    public AbsListView.OnScrollListener getPauseOnScrollListener() 
	{
		if(pauseOnScrollListener == null)
		{
			pauseOnScrollListener = new AbsListView.OnScrollListener() 
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					switch (scrollState) 
					{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						pause();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						pause();
						break;
					default:
						break;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					
				}
			};
		}
		return pauseOnScrollListener;
	}

	/**
	 * The worker reads this before each poll and waits on pauseLock while it is true.
	 */
	private final AtomicBoolean paused = new AtomicBoolean(false);  
    private Object pauseLock = new Object(); 
    public void pause() 
    { 
        paused.set(true); 
    } 
   
    /**
     * The flag is cleared before notifying under pauseLock. A worker that rechecks the flag inside
     * the lock therefore either sees false or is already waiting and is woken.
     */
    public void resume() 
    { 
        paused.set(false); 
        synchronized (pauseLock) 
        { 
            pauseLock.notifyAll(); 
        } 
    } 
    
    private DepartCacheManager()
    {
       
    }

    public static DepartCacheManager getInstance()
    {
        if(instance == null)
        {
            instance = new DepartCacheManager();
        }
        return instance;
    }

    /**
     * Empties both caches, the queue and the callbacks. Only mCache is cleared under its lock.
     */
    public void clear()
    {
        if (mCache != null) {
			synchronized (mCache) {
				mCache.clear();
			}
			mUseridList.clear();
			mCallbackMap.clear();
			mDepartNameCache.clear();
		}
    }
        
    /**
     * An id that is already queued only gets its callback replaced. Otherwise a full queue first
     * drops its head; for example, with 500 ids queued, the oldest is polled out before the new id
     * goes in. A task is started only when the queue was empty before this id and mRunning is
     * false.
     */
    private void putUserid(int userid, LoadDepartNameListenerInterface callback) throws InterruptedException
    {
		if (!mUseridList.contains(userid)) {
			if (mUseridList.size() == MAXSIZE)
				mUseridList.poll();

			if (mUseridList.size() == 0) {
				mUseridList.put(userid);
				mCallbackMap.put(userid, callback);
				if (mRunning == false) {
					SimbaApplication.simbaThreadpool.execute(new GetDataTask());
				}
			} else {
				mUseridList.put(userid);
				mCallbackMap.put(userid, callback);
			}
		} else {
			mCallbackMap.put(userid, callback);
		}
    }

    /**
     * A hit is shown through TextUtil.getFliteStr. On a miss, SimpleLoadDepartName clears the view
     * and tags it with the user id before the id is queued.
     */
    public void setDepartName(int userid, TextView textView)
    {
        String strDepart;
        synchronized (mCache) {
            strDepart = mCache.get(userid);
        }
        if (strDepart != null) {
			textView.setText(TextUtil.getFliteStr(strDepart));
		} else {
			try {
                putUserid(userid, new SimpleLoadDepartName(textView, userid));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
	
    }

    /**
     * Although it extends Thread, it is handed to the application thread pool as a task. It loops
     * until a pass ends with an empty queue.
     */
    class GetDataTask extends Thread
    {
		private volatile boolean mTaskTerminated = false;
    	private int userid = -1;
    	/**
    	 * Time in milliseconds that each poll waits for an id.
    	 */
    	private static final int TIMEOUT = 3;

		List<DepartRelationBean> list = null;

        @Override
        public void run()
        {
            while (!mTaskTerminated) {
				try {
					mRunning = true;
					// The flag is checked again inside pauseLock, so a resume that lands between
					// the two checks does not leave the worker waiting for a notify that has
					// already happened.
					if (paused.get()) {
						synchronized (pauseLock) {
							if (paused.get()) {
								try {
									pauseLock.wait();
								} catch (InterruptedException ex) {
								}
							}
						}
					}

					// An id of 0 is skipped without any lookup.
					userid = mUseridList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					if (userid == 0)
						continue;

					list = DaoFactory.getInstance()
							.getDepartRelationDao()
							.searchDepartRelationsByUserId(userid);
					if (list != null) {
						StringBuffer strBuf = new StringBuffer();
						String departName = null;
						int index = 0;
						// Names are appended in relation order. Empty names are skipped and "、"
						// goes only between names, so relations to A, an unnamed department and B
						// give "A、B".
						for (DepartRelationBean dr : list) {
							if (mDepartNameCache.containsKey(dr.departId)) {
								departName = mDepartNameCache.get(dr.departId);
							} else {
								DepartBean depart = DaoFactory.getInstance()
										.getDepartDao().searchDepart(dr.departId);
								// A missing department caches null, so that id is not queried
								// again and adds nothing to the string.
								departName = depart != null ? depart.departName : null;
								mDepartNameCache.put(dr.departId,
										departName);
							}
							if (!TextUtil.isEmpty(departName)) {
								if (index == 0) {
									strBuf.append(departName);
									index++;
								} else {
									strBuf.append("、").append(departName);
								}
							}

						}

						// The string is cached before it is posted, so a setDepartName call
						// arriving after this finds it without queuing again. The message carries
						// the user id as what and the names as obj.
						synchronized (mCache) {
							mCache.put(userid, strBuf.toString());
						}
						Message m = handler.obtainMessage(userid);
						m.obj = strBuf.toString();
						handler.sendMessage(m);

					}
				} catch (RuntimeException e) {
					// The finally block still runs before the next pass.
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs after every pass, including skipped ones. Once the queue is empty the
					// loop ends, and the next putUserid onto an empty queue starts a fresh task.
					mRunning = false;

					if (mUseridList.size() <= 0)
						mTaskTerminated = true;

					// Drops the relation list so the next pass starts without it.
					if (list != null) {
						list.clear();
						list = null;
					}
				}
			}
        }
    }

    /**
     * Runs on the main thread. It hands the names to the user's current callback if there is one,
     * then removes the entry either way.
     */
    Handler handler = new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			int userid = msg.what;
			String departName = (String) msg.obj;
			LoadDepartNameListenerInterface callbackInterface = null;
			callbackInterface = mCallbackMap.get(userid);
			if (callbackInterface != null) 
			{
				callbackInterface.refresh(departName, userid);
			} 
			mCallbackMap.remove(msg.what);
		}
	};

    /**
     * Receives the joined department names for a user id on the main thread.
     */
    public interface LoadDepartNameListenerInterface
    {
        void refresh(String departNames, int userid);
    }

    /**
     * Ties a TextView to a user id through the view's tag. refresh writes only when the tag still
     * equals the id of the result, so a view later re-tagged for another user ignores the late
     * result.
     */
    class SimpleLoadDepartName implements LoadDepartNameListenerInterface
    {
        private TextView mTextView;

        private int mUserid;

        public SimpleLoadDepartName(TextView textView, int userid)
        {
            mTextView = textView;
            mUserid = userid;
            // Blanks the view while loading and records which user it now shows.
            mTextView.setText("");
            mTextView.setTag(userid);
        }

        @Override
        public void refresh(String departNames, int userid)
        {
            if (mTextView.getTag() != null) {
				int viewid = (Integer) mTextView.getTag();
				if (viewid == userid) {
					mTextView.setText(departNames);
				}

			}
        }
    }

}
