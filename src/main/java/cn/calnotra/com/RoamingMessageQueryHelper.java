/*
 * Pages through roaming chat messages for one user or one group, fetched through RoamingMessageCom
 * and optionally filtered by a search key. Callers call initUser or initGroupid first, then move
 * with startSearch or the toXxxPage methods. Each of those either replays a page from
 * mMessageCache or calls query. query allows one fetch at a time through the searching flag and
 * runs searchRoamingMessage on SimbaApplication's thread pool. The worker reads the total page
 * count while it is still unknown, fetches the requested page and fills in grouping times. It then
 * posts the result to the main looper, where mCurrentPage and the cache are updated and the
 * listener is told.
 */
package cn.calnotra.com;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.com.http.HttpBaseClient;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.util.JsonObjecthelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoamingMessageQueryHelper {
	protected static final String TAG = "RoamingMessageQueryHelper";

	public static final int USER_TYPE = 0;  //用户类型
	public static final int GROUP_TYPE = 1; //群类型

	private int mSimbaid;
	private int mGid;
	private int mType; //0 user ,  1 group
    /**
     * The value -1 means the count is unknown. searchRoamingMessage fetches it only while it is
     * -1, and reset sets it back to -1.
     */
    private int mTotalPage =-1; //总页数
    private int mCurrentPage = 0; //当前页面，0表示尚未加载
    private int mPageSize; //每页消息数
    final int DEFAULT_PAGESIZE = 20;
	private boolean isStop = false;
	/**
	 * query claims this flag with compareAndSet, and the worker clears it in its finally block, so
	 * only one fetch runs at a time.
	 */
	AtomicBoolean searching= new AtomicBoolean(false);
	private SearchRoamingMessageListener mSearchListener;
	private String mSearchKey ="";
	private boolean isInit = false;
	// 判断是否初始化
	public boolean isInit(){
		return this.isInit;
	}
	public RoamingMessageQueryHelper(){
		defaultHandler();
	}
	/**
	 * 消息缓存
	 */
	private HashMap<Integer,ArrayList<RoamingMessageBean>> mMessageCache=new HashMap<Integer, ArrayList<RoamingMessageBean>>();
	/**
	 * With the listener set to null, success callbacks that are already posted skip both the cache
	 * write and the page update.
	 */
	public boolean destroy(){
		isStop = false;
		mSearchListener = null;
		return true;
	}
	
	
	
	public void initUser(int simbaid,String key,int pageSize,SearchRoamingMessageListener listener){
		// reset must run first, because it clears the listener and restores the default page size;
		// run later, it would undo the assignments below.
		reset();
		mSimbaid = simbaid;
		mSearchKey = key;
		mType = USER_TYPE;
		mPageSize = pageSize;
		mSearchListener = listener;
		this.isInit = true;
		mMessageCache.clear();	
	}
	public void initGroupid(int gid,String key,int pageSize,SearchRoamingMessageListener listener){
		reset();
		mGid = gid;
		mSearchKey = key;
		mType = GROUP_TYPE;
		mPageSize = pageSize;
		mSearchListener = listener;
		this.isInit = true;
		mMessageCache.clear();
	}
	/**
	 * 清楚参数,数据
	 */
	public void reset() {
		mTotalPage = -1;
		mCurrentPage = 0;
		mPageSize = DEFAULT_PAGESIZE;
		isStop = false;
		mSearchListener = null;
		this.isInit = false;

	}
	boolean isStop(){
		return isStop;
	}

	/**
	 * Returns false and starts nothing if a fetch is already running. Otherwise it returns true at
	 * once, and the result arrives later through the listener.
	 */
	public boolean query(final int page){
		boolean result = false;
		if(!searching.compareAndSet(false, true)){
			return result;
		}
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			
			@Override
			public void run() {
				searchRoamingMessage(page);
			}
		});

		result = true;
		return result;
		
	}
	// 最后一页
	public boolean queryLastPager(){
		// The page -1 is resolved to mTotalPage on the worker thread, after the total has been
		// fetched.
		return query(-1);
	}
	public boolean isSearch(){
		return searching.get();
	}

	public boolean hasFirstPage(){
		// With 3 of 5 loaded this gives true, with 1 of 5 false, with a fetched total of 0 true,
		// and with the total still -1 false.
		return (mCurrentPage>1 || (mTotalPage <=0)) &&mTotalPage!=-1;
	}
	public boolean hasLastPage(){
		// Before any load (current 0, total -1) this is true. So startSearch calls toLastPage,
		// finds no cache key -1, calls query(-1), and the worker loads the last page.
		return mCurrentPage!=mTotalPage || mCurrentPage ==0;
	}
	public boolean toFirstPage() {
		if(hasFirstPage()){
			if(!mMessageCache.containsKey(1)){
				return query(1);	
			}else{
				if(mSearchListener!=null){
					this.mCurrentPage = 1;
					mSearchListener.searchSuccee(mMessageCache.get(mCurrentPage));
				}
			}
		}
		// true does not mean a page was shown. Only the forwarded query result can be false, and
		// only when a fetch is already running.
		return true;
	}
	public void startSearch(){
		toLastPage();
	}

	public boolean toLastPage() {
		if(hasLastPage()){
			if(!mMessageCache.containsKey(mTotalPage)){
				return query(mTotalPage);	
			}else{
				if(mSearchListener!=null){
					this.mCurrentPage = mTotalPage;
					mSearchListener.searchSuccee(mMessageCache.get(mCurrentPage));
				}
			}
		}
		return true;
	}
	public boolean toNextPage() {
		// The second clause lets the first call, made before anything is loaded, request page 1.
		if(hasNextPage() || (mCurrentPage==0 && mTotalPage==-1)){
			if(!mMessageCache.containsKey(mCurrentPage+1)){
				return query(mCurrentPage+1);	
			}else{
				if(mSearchListener!=null){
					this.mCurrentPage++;
					mSearchListener.searchSuccee(mMessageCache.get(mCurrentPage));
				}
			}
		}
		return true;
	}
	public boolean toPrePage() {
		if(hasPrePage()){
			if(!mMessageCache.containsKey(mCurrentPage - 1)){
				return query(mCurrentPage-1);					
			}else{
				if(mSearchListener!=null){
					this.mCurrentPage--;
					mSearchListener.searchSuccee(mMessageCache.get(mCurrentPage));
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs on a pool thread. It reads and writes mTotalPage there, while mCurrentPage and the
	 * cache change only inside the posted callbacks.
	 */
	private void searchRoamingMessage(int page){
		String describe = ""; //错误描述字符串信息
		int code = 0; // 消息查询的错误码
		try {
			searching.set(true);
			fireStartSearchEvent();
	        JSONObject json;
	        ArrayList<RoamingMessageBean> mResultList = new ArrayList<RoamingMessageBean>();
	        //总页面
	        if(mTotalPage == -1){
	            if(mType==USER_TYPE){
	                json = RoamingMessageCom.getBuddyMessageTotalPage(mSimbaid,mPageSize, mSearchKey,RoamingMessageCom.SEARCH_SPACE_ALL);
	            }else{
	                //查询群组消息
	                json = RoamingMessageCom.getClanMessageTotalPage(mGid,mPageSize,mSearchKey,RoamingMessageCom.SEARCH_SPACE_ALL);
	            }
				// 查看json返回是否为null
				if(json == null){
					fireFailEvent(code,describe);
					return;
				}
				code = JsonObjecthelper.getInt(json,"code");
				describe = JsonObjecthelper.getString(json, "describe");
	            // The body's code counts as success when it is either 0 or 200.
	            if(code == 0 || code ==HttpBaseClient.OK){
	            	mTotalPage  = JsonObjecthelper.getInt(json, "totalPage");
	            }else{
	    			fireFailEvent(code,describe);
	    			return;
	            }
	        }
	        
	        if(page==-1){
	        	page = mTotalPage;
	        }

	        // If the total is 0, a page of -1 has become 0 and the listener gets an empty list.
	        // That list is cached under key 0.
	        if(mTotalPage>0){
	            JSONObject msgJson;
	            if(mType==USER_TYPE){
	                msgJson = RoamingMessageCom.getBuddyMessages(mSimbaid,mPageSize,page,mSearchKey,RoamingMessageCom.SEARCH_SPACE_ALL);
	            }else{
	                msgJson = RoamingMessageCom.getClanMessages(mGid,mPageSize,page,mSearchKey,RoamingMessageCom.SEARCH_SPACE_ALL);
	            }
				// 查看json返回是否为null
				if(msgJson == null){
					fireFailEvent(code,describe);
					return;
				}
	            JSONArray jsonArray = JsonObjecthelper.getJSONArray(msgJson, "imMessages");
	            if(jsonArray!=null){
	            	int length = jsonArray.length();
		            for(int i=0;i<length;i++){
		                JSONObject chatJson = JsonObjecthelper.getJSONObject(jsonArray, i);
		                if(chatJson!=null){
		                    RoamingMessageBean msg = new RoamingMessageBean(chatJson);
		                    // One server record can expand into several result entries through
		                    // parseContent.
		                    ArrayList<RoamingMessageBean> listTemp = msg.parseContent();
		                    if(listTemp!=null){
		                        mResultList.addAll(listTemp);
		                    }
		                }
		            }
	            }
	           fireSucceeEvent(mResultList,page); 
	            
	        }else{
	       	 fireSucceeEvent(mResultList,page);
	        }
		} catch (HttpException e) {
			e.printStackTrace();
			fireFailEvent(code,describe);
			return ;
		}finally{
			searching.set(false);
		}
	}
	private Handler mHandler = null;
	/**
	 * Binding the Handler to the main looper makes every listener callback and every cache or page
	 * update run on the UI thread. The constructor calls this, so mHandler is set.
	 */
	public void defaultHandler(){
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
	    }
	}
	private boolean fireSucceeEvent(final ArrayList<RoamingMessageBean> list,final int page){
		// Runs on the worker thread and changes the beans before the listener receives them.
		calculatePreTime(list);
		if(mHandler!=null){
			final Runnable r = new Runnable() {
				
				@Override
				public void run() {
					// If the listener is gone, the result is dropped, and neither the page nor the
					// cache changes.
					if(mSearchListener != null){
						mCurrentPage = page;
						mMessageCache.put(page, list);
						mSearchListener.searchSuccee(list);
					}
				}
			};
			runTask(r, mHandler);
		}
		return true;
	}
	private boolean fireStartSearchEvent(){
		if(mHandler!=null){
			final Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if(mSearchListener != null){
						mSearchListener.startSearch();
					}
				}
			};
			runTask(r, mHandler);
		}
		return true;
	}
	private boolean fireFailEvent(final int code,final String describe){
		if(mHandler!=null){
			final Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if(mSearchListener != null){
						mSearchListener.searchFailure(code,describe);
					}
				}
			};
			runTask(r, mHandler);
		}
		return true;
	}
	//计算相邻消息时间差,相差2分钟以内的消息记录上一条的时间,否则重新开始计算
	private void calculatePreTime(ArrayList<RoamingMessageBean> mList) {
	    // A new formatter is made on each call because SimpleDateFormat instances are not
	    // thread-safe.
	    SimpleDateFormat   sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   
	    if(mList == null || mList.size()==0)
	        return;
	    try{  
	           RoamingMessageBean preMsg = null;
	           // preMsg marks the start of the current group, not the message just before. For
	           // example, at 0s, 90s, 180s and 310s the second message takes the first one's time
	           // (90 is under 120), the third starts a new group with 0 (180 from the start), and
	           // the fourth also gets 0 (130 from the third).
	           for (RoamingMessageBean chatmsg : mList) {
	               Date date = sdf.parse(chatmsg.mSendTime);
	               chatmsg.mTime = date.getTime();
	               
	               if(preMsg == null){
	               	preMsg = chatmsg;
	               	preMsg.mPreTime = chatmsg.mTime;
	               	continue;
	               }
	               if(chatmsg.mTime - preMsg.mTime < 2*60*1000){
	               	chatmsg.mPreTime = preMsg.mTime;
	               }else{
	               	chatmsg.mPreTime = 0;
	               	preMsg = chatmsg;
	               }

	           }
	      }catch(Exception ex){  
	           
	      }  
	}

	
	static void runTask(final Runnable r,final Handler handler) {
		if (handler != null) {
			handler.post(r);
		}
	}
    public int getCurrentPage(){
		return this.mCurrentPage;
	}
    public int getTotalPage(){
		return this.mTotalPage;
	}
    public boolean hasNextPage(){
		// False before loading, since 0 < -1 is false.
		return this.mCurrentPage<this.mTotalPage;
	}
    public boolean hasPrePage(){
		return this.mCurrentPage>1;
	}
	public interface SearchRoamingMessageListener{
		void startSearch();
		void searchFailure(int code,String describe);
		void searchSuccee(ArrayList<RoamingMessageBean> mReultlist);
	}

}
