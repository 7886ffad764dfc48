/*
 * Supplies the latest message for each chat contact, either from a cache or by loading it in the
 * background. getLastMsg returns a cached message at once; on a miss it records the callback,
 * queues the contact, starts a GetDataTask unless mRunning is set, and returns null. The task
 * drains the queue, picks a source by contact type (system messages, the newest notice, or the
 * session's last chat record), caches the result, attaches it as the contact's lastmsg and posts
 * the contact to a main-looper Handler that calls the registered callback. synGetLastMsg does a
 * similar lookup on the caller's thread, and a scroll listener pauses the task while a list
 * scrolls.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.db.DaoFactory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LastMsgCacheManager
{
    private static final String TAG = "LastMsgCacheManager";
    private static LastMsgCacheManager instance = new LastMsgCacheManager();
    /**
     * getLastMsg sets this under the mChatContactList lock before starting a task, and the task
     * clears it under the same lock only when it finds the queue empty. A contact queued before
     * that check keeps the current task running; one queued after it finds the flag false and
     * starts a new task.
     */
    public static volatile boolean mRunning = false;
    private static final int MAXSIZE = 100;
    /**
     * Pending contacts; the queue is unbounded, so put never blocks the caller.
     */
    private BlockingQueue<ChatContactBean> mChatContactList = new LinkedBlockingQueue<ChatContactBean>();
    /**
     * One callback per contact; a later miss replaces it. Entries are removed only by clear.
     */
    private HashMap<ChatContactBean, LoadLastMsgListenerInterface> mCallbackMap = new HashMap<ChatContactBean, LoadLastMsgListenerInterface>();
    /**
     * Contact to last message; every access synchronizes on the map itself.
     */
    public HashMap<ChatContactBean, MessageBean> mCache = new HashMap<ChatContactBean, MessageBean>();
    private AbsListView.OnScrollListener pauseOnScrollListener = null;
    
    public static LastMsgCacheManager getInstance()
    {
        if (instance == null) {
            instance = new LastMsgCacheManager();
        }
        return instance;
    }
    /**
     * Builds one shared listener lazily. Touch scrolling and flinging pause the worker, and the
     * idle state resumes it.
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

   	private final AtomicBoolean paused = new AtomicBoolean(false);  
       private Object pauseLock = new Object(); 
       
       public void pause() { 
           paused.set(true); 
       } 
      
       /**
        * The flag is cleared before the notify, which pairs with the worker's recheck inside
        * pauseLock.
        */
       public void resume() { 
           paused.set(false); 
           synchronized (pauseLock) { 
               pauseLock.notifyAll(); 
           } 
       } 
       
    /**
     * Returns null for a null contact and on a miss; the loaded message arrives later through the
     * callback. The whole lookup runs under the mCache lock. A contact requested twice before
     * loading is queued twice, and the second pass finds it cached and only posts it again.
     */
    public MessageBean getLastMsg(ChatContactBean chatContact, LoadLastMsgListenerInterface callback)
    {
        MessageBean msg = null;
        if (chatContact != null) {
            synchronized (mCache) {
                if (mCache.containsKey(chatContact)) {
                    msg = mCache.get(chatContact);
                } else {
                    mCallbackMap.put(chatContact, callback);
					try 
					{
						mChatContactList.put(chatContact);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The check and the start happen under the queue lock, matching the worker's
					// end-of-queue check.
					synchronized (mChatContactList) {
						if (mRunning == false) {
							mRunning = true;
							SimbaApplication.simbaThreadpool.execute(new GetDataTask());
						}
					}
                }
            }
        }
        return msg;
    }

    /**
     * Loads on the caller's thread with no callback. For system messages it counts rows and
     * fetches one at offset count - 1, so 12 messages give offset 11 and 0 messages give -1, which
     * skips the search and returns null. Notices use the newest by time, wrapped in NoticeMsgBean.
     * Other types count the chat records for the session id, ccuserid and type and fetch the last
     * one the same way. Any message found is cached.
     */
    public MessageBean synGetLastMsg(ChatContactBean chatContact)
    {
        if (chatContact == null)
            return null;
        MessageBean msg = null;
        synchronized (mCache) {
            if (mCache.containsKey(chatContact)) {
                msg = mCache.get(chatContact);
            }
        }
        if (msg == null)
        {
            if (chatContact.type == ChatContactBean.SYSTEMMSGTYPE)
            {
                int count = DaoFactory.getInstance().getSysMsgDao().searchCount();
                int start = count - 1;
                if (start >= 0)
                {
                    List<SysMsgBean> sysMsgList = DaoFactory.getInstance().getSysMsgDao().search(start, 1);
                    if (sysMsgList != null && sysMsgList.size() > 0)
                    {
                        msg = sysMsgList.get(0);
                        put(chatContact,msg);
                    }
                }
            }
            else if(chatContact.type == ChatContactBean.NOTICEMSGTYPE)
            {
            	NoticeBean noticeBean = DaoFactory.getInstance().getNoticeDao().searchByLastTime();
            	if(noticeBean != null)
                {
            		NoticeMsgBean noticeMsg = new NoticeMsgBean(noticeBean);
                	put(chatContact, noticeMsg);
                	msg = noticeMsg;
                }
            	
            }
            else
            {
                int totalcount = DaoFactory.getInstance().getChatRecordDao().searchCount(chatContact.getSessionId(), chatContact.ccuserid, chatContact.type);
                int start = totalcount - 1;
                if (start >= 0)
                {
                    List<SimbaChatMessage> list = DaoFactory.getInstance().getChatRecordDao()
                            .search(chatContact.getSessionId(), chatContact.ccuserid, chatContact.type, start, 1);
                    
                    if (list != null && list.size() > 0)
                    {
                        msg = list.get(0);
                        put(chatContact,msg);
                    }
                }
            }

        }
        return msg;
    }

    /**
     * A null message is never cached, so a contact with no message is queried again on every
     * request.
     */
    public void put(ChatContactBean chatContact, MessageBean msg)
    {
        if (msg != null && chatContact != null)
        {
            synchronized (mCache) {
                mCache.put(chatContact, msg);
            }
        }
    }

    public void clear()
    {
        synchronized (mCache) {
            mCache.clear();
        }
        mChatContactList.clear();
        mCallbackMap.clear();
    }
    
    /**
     * Removes one contact's cached message so that the next request reloads it.
     */
    public void clearMsg(ChatContactBean chatContact)
    {
        synchronized (mCache) {
            if (mCache.containsKey(chatContact)) {
            	mCache.remove(chatContact);
            }
        }

    }

    /**
     * Submitted to the application thread pool as a task. It loops until a pass ends with the
     * queue empty.
     */
    class GetDataTask extends Thread
    {
		private static final int TIMEOUT = 1;
		private volatile boolean mTaskTerminated = false;
    	ChatContactBean contact = null;
        @Override
        public void run()
        {
            while (!mTaskTerminated) {
				try {
					mRunning = true;
					// The flag is rechecked inside pauseLock, so a resume between the two checks
					// cannot leave the worker waiting.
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

					// This poll does not wait. An empty queue gives null, the pass is skipped, and
					// the finally block then ends the loop.
					contact = mChatContactList.poll();
					if (contact == null)
						continue;

					// The contact may already have been loaded by synGetLastMsg or by an earlier
					// duplicate entry in the queue.
					MessageBean msg = null;
					synchronized (mCache) {
						if (mCache.containsKey(contact)) {
							msg = mCache.get(contact);
						}
					}

					if (msg == null) {
						// Unlike synGetLastMsg, system messages here come from the DAO's
						// searchLastMsg rather than from a count and an offset.
						if (contact.type == ChatContactBean.SYSTEMMSGTYPE) {
							msg = DaoFactory.getInstance()
									.getSysMsgDao()
									.searchLastMsg();
							if (msg != null) {
								put(contact, msg);
							}

						} else if (contact.type == ChatContactBean.NOTICEMSGTYPE) {
							NoticeBean noticeBean = DaoFactory.getInstance()
									.getNoticeDao().searchByLastTime();
							if (noticeBean != null) {
								msg = new NoticeMsgBean(noticeBean);
								put(contact, msg);
							}

						} else {
							int totalcount = DaoFactory
									.getInstance()
									.getChatRecordDao()
									.searchCount(contact.getSessionId(),
											contact.ccuserid,
											contact.type);
							int start = totalcount - 1;
							if (start >= 0) {
								List<SimbaChatMessage> list = DaoFactory
										.getInstance()
										.getChatRecordDao()
										.search(contact.getSessionId(),
												contact.ccuserid,
												contact.type, start, 1);

								if (list != null && list.size() > 0) {
									msg = list.get(0);
									put(contact, msg);
								}
							}
						}

					}

					// The contact itself travels as obj, with the result attached as lastmsg. The
					// callback therefore runs even when no message was found, and then receives
					// null.
					Message m = handler.obtainMessage(0);
					m.obj = contact;

					contact.lastmsg = msg;
					handler.sendMessage(m);
				} catch (RuntimeException e) {
					// The finally block still runs before the next pass.
					continue;
				} finally {
					// Ends the task only when the queue is empty, under the same lock getLastMsg
					// uses to decide whether to start a task.
					synchronized (mChatContactList) {
						if (mChatContactList.size() <= 0) {
							mTaskTerminated = true;
							mRunning = false;
						}
					}
				}
			}

        }
    }

    /**
     * Runs on the main thread. The callback stays in the map after delivery, and any exception or
     * error thrown while delivering is caught and ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                if (msg.obj != null) {
                    ChatContactBean chatContact = (ChatContactBean) msg.obj;
                    if (mCallbackMap.containsKey(chatContact)) {
                        LoadLastMsgListenerInterface callbackInterface = null;
                        callbackInterface = mCallbackMap.get(chatContact);
                        if (callbackInterface != null) {
                            callbackInterface.refresh(chatContact, chatContact.lastmsg);
                        }
                    }
                }
                
            }
            catch(Exception e)
            {
                
            }
            catch(Error e)
            {
                
            }
        }
    };

    /**
     * Receives a contact and its last message on the main thread; the message may be null.
     */
    public interface LoadLastMsgListenerInterface
    {
        void refresh(ChatContactBean chatContact, MessageBean msg);
    }
}
