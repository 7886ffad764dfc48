/*
 * Drives the member picker screen of CreateGroupActivity, used to create a discussion or invite
 * members to an existing group or discussion. The constructor finds the views, fills the
 * recent-contacts tab and the selection strip, wires listeners, then loads all users on a
 * background task whose listener builds the "all" list and its search bar. mCheckUserList is the
 * shared selection, shown by the head strip, and mSelectSet mirrors its simbaIds for the adapters'
 * checkmarks. The confirm button either looks for an existing discussion with the same members,
 * creates a new one, or sends invitations, then closes the activity.
 */
package cn.calnotra.activity.group;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.adapter.ChooseMemberAdapter;
import cn.calnotra.adapter.HeadPicAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.HorizontalListView;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ChooseMemberUIhelp
{
	
	protected static final String TAG = "ChooseMemberUIhelp";
	protected boolean hasMeasured = false;
	public ChooseMemberAdapter mAllUserAadapter,mRecentAdapter;
	/**
	 * mResultList is the list object bound to mAllUserAadapter and indexed by the all-list click
	 * handler, so it must always be the adapter's current list; mCheckUserList ends with a
	 * placeholder entry whose simbaId is 0.
	 */
	public   List<UserInfoBean> mResultList,mAllUserList = new ArrayList<UserInfoBean>(),mRecentList = new ArrayList<UserInfoBean>(),mCheckUserList;
	private Button mAllBtn,mRecentBtn,mSureBbtn;
	private View rl_all,rl_recent;
	private ListView  mAllListView,mRecentListView;
	private TextView mCancelText;
	private QuickAlphabeticBar mQuickBar;
	private HorizontalListView mSelectedList;
	private TextView tv_fastposition ;
	/**
	 * Key returned by AotImEventCallbackManager for the create-discussion callback; it is passed
	 * to AotImFeatureCom.createDiscussion so the result can be routed back.
	 */
	public int mUserKey;
	public HeadPicAdapter mSelectedHeadAdapter;
	private SearchTask mSearchListTask;
	private boolean isShowDialog = false;
	private SearchBarWidgetStyle3 searchBarWidget;
	private TextView noContactsText;

	int selectedSimbaid = 0;
	boolean isfromDialogFragment = false;
	/**
	 * Written by HasGroupTask on its background thread and read by mHasGroupMemberTaskListener
	 * afterwards; a value above 0 means an existing discussion with the selected members was
	 * found.
	 */
	private int gid = -1;
	private UserInfoBean mSelecteUser = null;
	public Dialog mDialog;
	
	/**
	 * Holds the simbaId of every selected user except the placeholder; add, remove and toggle keep
	 * it in step with mCheckUserList.
	 */
	private HashSet<Integer> mSelectSet = new HashSet<Integer>();
	
	CreateGroupActivity createGroupActivity;
	/**
	 * Order matters: initComponent must look up the views before initChatContact and initEvent use
	 * them. If initChatContact finds no chats it already starts the load, so the final
	 * doInitAllUserData call then only takes the already-started branch.
	 */
	public ChooseMemberUIhelp(CreateGroupActivity createGroupActivity,int selectedSimbaid){
		this.createGroupActivity = createGroupActivity;
		this.selectedSimbaid = selectedSimbaid;
		this.isfromDialogFragment = createGroupActivity.isFromDialogFragment;
		initComponent();
		initChatContact();
		
		initEvent();
		
		doInitAllUserData();
		
	}

	/**
	 * initFlag makes the user load run once; later calls, such as tapping the "all" tab, only show
	 * a loading dialog if the load is still running and no dialog is shown.
	 */
	public void doInitAllUserData()
	{
        if( initFlag )
        {
            if( isLoading && mDialog == null )
            {
                mDialog = DialogUtil.loadingDialog(createGroupActivity);
                mDialog.show();
            }
        }
        else
        {

            // The flag is set before the task starts, so a repeat call made before the task's
            // background step runs takes the first branch without a dialog, because isLoading is
            // only set inside the background step.
            initFlag = true;
            TaskSearchData tsd = new TaskSearchData();
            tsd.setListener(mSearchDataListener);
            TaskParams params = new TaskParams();
            tsd.execute(params);
        }
	}
	
	
	/**
	 * 初始化消息列表的内容,现获取联系人列表中的数据,如果为空再获取所有员工信息
	 */
	public void initChatContact()
	{  
		// The placeholder with simbaId 0 goes in first; addSelectUser inserts real users at index
		// 0, so it stays last and counts are taken as size minus 1.
		mCheckUserList = new ArrayList<UserInfoBean>();
		UserInfoBean bean = new UserInfoBean();
		bean.simbaId = 0;
		mCheckUserList.add(bean);
		
		// Only user-type chat sessions are read; each is turned into a UserInfoBean through the
		// user cache by its session id.
		List<ChatContactBean> list_chats = DaoFactory.getInstance().getChatContactDao().searchContactByContactType(ChatContactBean.USERTYPE);
		if(list_chats !=null){
			for( ChatContactBean contact : list_chats )
			{
			    if( contact.type == ChatContactBean.USERTYPE)
			    {
    				UserInfoBean userbean = UserCacheManager.getInstance().getUserInfoByUserId(contact.getSessionId());
    				mRecentList.add(userbean);
    				// The size check runs after the add, so the loop stops once 31 entries are in
    				// the list.
    				if(mRecentList.size()>30)break;
			    }
			}
		}else{
			mRecentList = new ArrayList<UserInfoBean>();
		}
		
		if(mRecentList==null || mRecentList.size() == 0)
		{
		    //置空最近联系人
		    noContactsText.setVisibility(View.VISIBLE);
		    mRecentListView.setVisibility(View.GONE);
		}
		else
		{
		    noContactsText.setVisibility(View.GONE);
		    mRecentListView.setVisibility(View.VISIBLE);
		}
		
		// A nonzero selectedSimbaid preselects that user before the adapters are built, so the
		// recent list and head strip start with them checked.
		if( selectedSimbaid!=0)
		{
			mSelecteUser =  DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(selectedSimbaid);
			addSelectUser(mSelecteUser);
		}
		
		// The adapter asks mConfirmUserSelectListener for each row's checked state, which reads
		// mSelectSet.
		mRecentAdapter = new ChooseMemberAdapter(createGroupActivity, mRecentList, null,mConfirmUserSelectListener);
		mRecentListView.setAdapter(mRecentAdapter);
		
		//如果是没有加过好友就直接显示
		if(list_chats == null || list_chats.size() == 0)
		{
		    // With no chat history there is nothing to show under recent, so the "all" tab is
		    // shown and the user load started.
		    chooseList(true);
			doInitAllUserData();
		}
		else {
            chooseList(false);
        }
		
		//将初始化的人员加到结果上
		mSelectedHeadAdapter = new HeadPicAdapter(createGroupActivity, mCheckUserList);
		// The head strip adapter shares the mCheckUserList object, so add and remove calls only
		// need refreshAllAdapter to show up in the strip.
		mSelectedList.setAdapter(mSelectedHeadAdapter);
		
		setSureBtnText(); 
	}
	
	
	/**
	 * 获取缓存的全部员工数据
	 */
	private void initAllUserData()
	{
		// Runs on the TaskSearchData background thread; the result may be null, which
		// initComponentValue replaces with an empty list.
		mAllUserList =  DaoFactory.getInstance().getUserInfoDao().searchAllByASC_alphalet();
	}
	
	
	/**
	 * The search bar starts in its view state with the cancel toggle enabled.
	 */
	protected void initComponent()
	{
		mCancelText = (TextView) createGroupActivity.findViewById(R.id.choosemember_tv_cancel);
		tv_fastposition = (TextView) createGroupActivity.findViewById(R.id.fast_position);
		mAllListView = (ListView) createGroupActivity.findViewById(R.id.choosemember_lv_all);
		mRecentListView = (ListView) createGroupActivity.findViewById(R.id.choosemember_lv_recent);
		
		mQuickBar = (QuickAlphabeticBar) createGroupActivity.findViewById(R.id.choosemember_quickbar_all);

		mSelectedList = (HorizontalListView)createGroupActivity.findViewById(R.id.choosemember_HorizontialListView);
		mSureBbtn = (Button) createGroupActivity.findViewById(R.id.choosemember_btn_sure);
		mAllBtn = (Button) createGroupActivity.findViewById(R.id.choosemember_btn_all);
		mRecentBtn = (Button) createGroupActivity.findViewById(R.id.choosemember_btn_recent);
		
		rl_all = createGroupActivity.findViewById(R.id.choosemember_rl_all);
		rl_recent = createGroupActivity.findViewById(R.id.choosemember_rl_recent);
		noContactsText = (TextView) createGroupActivity.findViewById(R.id.choosemember_text_nocontact);
		searchBarWidget = (SearchBarWidgetStyle3) createGroupActivity.findViewById(R.id.chooseContact_searchbar);
		searchBarWidget.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_VIEW);
		searchBarWidget.setToggleCancelBtnStatusEnable(true);
	}
	
	/**
	 * 加载完数据之后再初始化数据
	 */
	protected void initComponentValue()
	{
		//数据为空时使用空列表
		if(mAllUserList == null){
			mAllUserList = new ArrayList<UserInfoBean>();
		}
		// Removes entries with simbaId 0 by stepping i back after each removal; on reaching the
		// current user it removes that entry and leaves the loop.
		for(int i=0;i<mAllUserList.size();i++){
		    UserInfoBean bean  = mAllUserList.get(i);
		    if(bean.simbaId==0)
		    {
		    	mAllUserList.remove(i); 
		    	i--;
		    }
		    else if( bean.simbaId == GlobalVarData.getInstance().getCurrentUser().simbaId)
		    {
		    	mAllUserList.remove(i); 
		    	break;
		    }
		}

		// mResultList is a separate copy. Searches replace it without touching
		// mAllUserList.
		mResultList = new ArrayList<UserInfoBean>();
		// Because this is a copy, searches that assign a new mResultList never change the full
		// list that SearchTask copies for an empty filter.
		mResultList.addAll(mAllUserList);
		
		// The quick alphabet bar is handed to the adapter and bound to the list view, with
		// tv_fastposition showing the letter being jumped to.
		mAllUserAadapter = new ChooseMemberAdapter(createGroupActivity, mResultList, mQuickBar,mConfirmUserSelectListener);
		mAllListView.setAdapter(mAllUserAadapter);
		mQuickBar.initFastposition(tv_fastposition);
		mQuickBar.setListView(mAllListView);
		 
		mQuickBar.setVisibility(View.VISIBLE);
		
        // Above 500 users the listener is set through setOnSearchListener2 and its cancel also
        // resets the list with an empty search; smaller lists keep the filtered result on cancel.
        if(mAllUserList!=null && mAllUserList.size()>500)
        {
            searchBarWidget.setOnSearchListener2(new cn.calnotra.view.SearchBarWidgetStyle3.OnSearchListener()
            {
                @Override
                public void prepareSearch()
                {

                }
                @Override
                public void onSearchChange(String search)
                {
                    String str = null;
                    if( search != null )
                    {
                        str = search.trim();
                    }
                    
                    if( mAllUserAadapter != null )
                    {
                        // Repeating the same trimmed text skips a new search; a null search sets
                        // filterStr to null and searches with an empty string.
                        if( ( str != null && mAllUserAadapter.filterStr.equals(str) ) )
                        {
                            return;
                        }
                        
                        
                        mAllUserAadapter.filterStr = str;
                        
                        // searchChange is always given a non-null string, which SearchTask relies
                        // on when it compares the filter with an empty string.
                        if( str != null && !"".equals(str) )
                        {
                            searchChange(str);
                        }
                        else
                        {
                            searchChange("");
                        }
                        
                    }
                }
                @Override
                public void onSearchCancel()
                {
                    searchBarWidget.hideInputStatus();
                    searchChange("");
                }
            });
            
        }
        else
        {
            isShowDialog = false;
            // isShowDialog is set false here, so the search task listener shows no loading dialog
            // for searches on this path.
            searchBarWidget.setOnSearchListener(new cn.calnotra.view.SearchBarWidgetStyle3.OnSearchListener()
            {
                @Override
                public void prepareSearch()
                {
                }
                @Override
                public void onSearchChange(String search)
                {

                    String str = null;
                    if( search != null )
                    {
                        str = search.trim();
                    }
                    
                    if( mAllUserAadapter != null )
                    {
                        if( ( str != null && mAllUserAadapter.filterStr.equals(str) ) )
                        {
                            return;
                        }
                        mAllUserAadapter.filterStr = str;
                        
                        if( str != null && !"".equals(str) )
                        {
                            searchChange(str);
                        }
                        else
                        {
                            searchChange("");
                        }
                    }
                
                }
                @Override
                public void onSearchCancel()
                {
                    // Only the input is hidden; the current filtered result stays in the list.
                    searchBarWidget.hideInputStatus();
                }
            });
        }
    }
	
	/**
	 * 将选择的用户放到选择的列表当中
	 * @param user
	 */
	public void addSelectUser(UserInfoBean user)
	{
	    // A user already in mCheckUserList, matched by simbaId, is ignored, so duplicate clicks
	    // never add twice.
	    if(user != null)
	    {
	    	for(UserInfoBean b:mCheckUserList){
	    		if(b.simbaId == user.simbaId)
	    			return;
	    	}
	    	// Inserting at index 0 puts the newest choice at the front of the head strip and keeps
	    	// the placeholder last.
	    	mCheckUserList.add(0, user);
	    	if(!mSelectSet.contains(user.simbaId))
    		{
	    		mSelectSet.add(user.simbaId);
    		}
	    }
	}

	/**
	 * Matches by simbaId rather than object identity, since the same person can come from the
	 * recent list, the all list or a search result as different objects.
	 */
	public void removeSelectUser(UserInfoBean user)
	{
	    if(user != null)
	    {
	    	for(UserInfoBean b:mCheckUserList){
	    		if(b.simbaId == user.simbaId)
	    		{
	    			mCheckUserList.remove(b);
	    			
	    			if(mSelectSet.contains(user.simbaId))
		    		{
	    				mSelectSet.remove(user.simbaId);
		    		}
	    			// Returning right after remove ends the for-each loop, which would otherwise
	    			// throw a ConcurrentModificationException on its next step.
	    			return;
	    		}
	    	}
	    }
	}
	
	/**
	 * mSelectSet decides the direction, so a click selects an unchecked user and unselects a
	 * checked one.
	 */
	public void toggleSelectUser(UserInfoBean user)
	{
	    if(user != null)
	    {
	    	if( mSelectSet.contains(user.simbaId))
	    	{
	    		removeSelectUser(user);
	    	}
	    	else
	    	{
	    		addSelectUser(user);
	    	}
	    }
	}
		
	
	/**
	 * true shows the "all" panel and its search bar and highlights the right button; false shows
	 * the recent panel, hides the search bar and highlights the left button.
	 */
	private void chooseList(boolean isAll){
		if(isAll){
			mAllBtn.setBackgroundResource(R.drawable.i_choosemember_rightround_1);
			mAllBtn.setTextColor(Color.WHITE);
			mRecentBtn.setBackgroundResource(R.drawable.x_choosemember_leftround);
			mRecentBtn.setTextColor(createGroupActivity.getResources().getColorStateList(R.color.x_color_newcontactdetail_));
			rl_all.setVisibility(View.VISIBLE);
			rl_recent.setVisibility(View.GONE);
			searchBarWidget.setVisibility(View.VISIBLE);
		}else{
			mAllBtn.setBackgroundResource(R.drawable.x_choosemember_rightround);
			mRecentBtn.setTextColor(Color.WHITE);
			mRecentBtn.setBackgroundResource(R.drawable.i_choosemember_leftround_1);
			mAllBtn.setTextColor(createGroupActivity.getResources().getColorStateList(R.color.x_color_newcontactdetail_));
			rl_all.setVisibility(View.GONE);
			rl_recent.setVisibility(View.VISIBLE);
			searchBarWidget.setVisibility(View.GONE);
		}
	}
	protected void initEvent(){
		mAllBtn.setOnClickListener(mOnClickListener);
		mRecentBtn.setOnClickListener(mOnClickListener);
		mCancelText.setOnClickListener(mOnClickListener);
		mSureBbtn.setOnClickListener(mOnClickListener);
		
		//全部好友列表的点击事件
		mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfoBean selectUser = null;
                // mResultList is the list the all adapter currently shows, so the clicked position
                // maps to the same user even after a search.
                selectUser = mResultList.get(position);
                toggleSelectUser(selectUser);
                setSureBtnText();
                refreshAllAdapter();
            }
        });
		
		//最近联系人列表点击
		mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfoBean selectUser = null;
                // Recent rows index mRecentList, which backs mRecentAdapter.
                selectUser = mRecentList.get(position); 
               	toggleSelectUser(selectUser);
               	setSureBtnText();
               	refreshAllAdapter();
            }
        });
		
		// While the all list scrolls, image loading is paused through a PauseOnScrollListener set
		// to pause on scroll and fling, the keyboard is hidden, and both events are forwarded to
		// DepartCacheManager's listener.
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
	        private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
	        
	        @Override
	        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
	            pauseOnScrollListener.onScrollStateChanged( arg0,  scrollState );
	            searchBarWidget.hideInputStatus();
	            DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(arg0, scrollState);
	        }
	        
	        @Override
	        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	        	DepartCacheManager.getInstance().getPauseOnScrollListener().onScroll(arg0, arg1, arg2, arg3);
	        }
	    };
		mAllListView.setOnScrollListener(mOnScrollListener);
		//顶部横方向滚动列表的点击事件
		mSelectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					    // Tapping a head in the strip removes that user, except the placeholder,
					    // which has simbaId 0 and cannot be removed.
					    UserInfoBean user = mCheckUserList.get(position);
						if(user.simbaId!=0){ 
							removeSelectUser(user);
							setSureBtnText();
							refreshAllAdapter();
						}
					}
				});
	}
	/**
	 * 页面OnClick监听器
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.choosemember_tv_cancel:
					
					// When picking members for a new group, cancel returns to the create-group
					// view; in all other modes it acts as back.
					if(createGroupActivity.isGroup && !createGroupActivity.isAddmember){
						createGroupActivity.backShowCreateGroup();
					}
					else
					{
						createGroupActivity.onBackPressed();
					}
					
					break;
				case R.id.choosemember_btn_recent://最近
					chooseList(false);
					break;
				case R.id.choosemember_btn_all://全部好友
					// doInitAllUserData runs before the tab switch so the load is started, or a
					// loading dialog shown, if the list is not ready yet.
					doInitAllUserData();
					chooseList(true);
					break;	
				case R.id.choosemember_btn_sure: //确定
					// Not group and not adding creates a discussion; not group and adding invites
					// to a discussion; group and adding invites to a group; group and not adding
					// returns to the create-group view.
					if( !createGroupActivity.isGroup && !createGroupActivity.isAddmember){
						createDisscussion();
					
					}else if(!createGroupActivity.isGroup && createGroupActivity.isAddmember){ //讨论组人员邀请
						addmemberToGroup(false); 
					}else if(createGroupActivity.isGroup && createGroupActivity.isAddmember){ //群聊人员邀请
						addmemberToGroup(true); 
					}else{
						createGroupActivity.backShowCreateGroup();
					}
					break;	
			}
		}
	};
	
	/**
	 * Adapters call isSelected for each row to draw its checked state from mSelectSet.
	 */
	ChooseMemberAdapter.ConfirmUserSelectListener mConfirmUserSelectListener = new ChooseMemberAdapter.ConfirmUserSelectListener()
    {
        @Override
        public boolean isSelected(int simbaid)
        {
            return mSelectSet.contains(simbaid);
        }
    };
	
	/** 模糊查询搜索完成 **/
    public TaskListener mSearchTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {

            // Only an OK result replaces the shown list; the loading dialog is dismissed in every
            // case.
            if (TaskResult.OK == result)
            {
               
                if( mAllUserAadapter != null )
                {
                    // setList is needed because SearchTask returns its result as a new list
                    // object.
                    mResultList = ((SearchTask) task).searchResultList;
                    mAllUserAadapter.setList( mResultList );
                }
                refreshAllAdapter();
            }

            if (mDialog != null)
            {
                mDialog.cancel();
                mDialog = null;
            }
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            if( isShowDialog )
            {
                mDialog = DialogUtil.loadingDialog(createGroupActivity);
                mDialog.show();
            }
        }
    };
    
    
	//异步线程模糊查询
	public class SearchTask extends GenericTask
    {
        public static final String key_filter = "filter";
        /**
         * isLive is only set here in the shown code, in cancelDoinBackground.
         */
        private boolean isLive = true;
        private List<UserInfoBean> searchResultList;
                        
        /**
         * Cancels the task with interruption allowed, then pauses the calling thread for 120 ms
         * before searchChange starts the next search.
         */
        public void cancelDoinBackground()
        {
        	cancel(true);
        	isLive = false;
	        try {
	        	Thread.sleep(120);
			} catch (InterruptedException e) {
			}
    	}

        @Override
        public TaskResult _doInBackground(
                TaskParams... params)
        {
        	// With an empty filter the result is a new copy of all users; otherwise it is the list
        	// the user DAO returns for the key. If mAllUserList is still null the result is an
        	// empty list.
        	String filter = (String) params[0].get(key_filter);
        	
        	// With an empty filter, a new list is filled with all users. A nonempty filter uses
        	// the database result. The list shown is not touched here.
        	List<UserInfoBean> resultList = new ArrayList<UserInfoBean>();
        	
        	if(mAllUserList != null )
        	{
        	    if (filter.equals(""))
            	{
        	        resultList.addAll( mAllUserList );
            	}
        	    else
        	    {
        	        resultList = DaoFactory.getInstance().getUserInfoDao().searchUserByKey(filter);
        	    }
        	}
        	// The result is kept on the task; mSearchTaskListener reads it after the task ends and
        	// only then swaps it into the adapter.
        	searchResultList = resultList;
        	
            return TaskResult.OK;
        }
        
        
      
    }

    /**
     * Kept so validateLocalHasDiscussion can tell whether a check is already running.
     */
    private GenericTask hasGroupMemberTask;
    
	//查询某几个人有没有群聊，有就回到群聊界面
	public class HasGroupTask extends GenericTask{

		@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The please-wait dialog is stored in mDialog; the OK branch of
            // mHasGroupMemberTaskListener cancels it before opening the chat.
            mDialog = DialogUtil
                    .showCustomDialog(createGroupActivity,createGroupActivity.getString(R.string.please_wait));
            mDialog.show();
        }

	    @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
	    	// Builds one user id per entry of mCheckUserList, placeholder included, so the array
	    	// has one slot for each selected user plus one.
	    	int[] userids = new int[mCheckUserList.size()];
	    	int index = 0;
	    	for(UserInfoBean user : mCheckUserList){
	    		// An entry with userid 0 is counted as the current user's id, so the lookup asks
	    		// for a discussion that contains the current user as well.
	    		if(user.userid==0)
	    			userids[index++] = GlobalVarData.getInstance().getCurrentUserId();
	    		else
	    			userids[index++] = user.userid;
	    	}
	    	// GroupData.hasGroupMember gives the id of a matching group; a value above 0 counts as
	    	// found.
	    	gid = GroupData.getInstance().hasGroupMember(userids);
	        return gid>0?TaskResult.OK:TaskResult.FAILED;
        }
	}
	
	
	/** 获取所有员工数据完成 **/
    public TaskListener mSearchDataListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // Clearing isLoading stops doInitAllUserData from showing a new loading dialog;
            // initComponentValue then builds the all list from the loaded users.
            isLoading = false;
            initComponentValue();
            if (mDialog != null)
            {
                mDialog.cancel();
                mDialog = null;
            }
        }

        @Override
        public void onPreExecute(GenericTask task)
        {

            if( isShowDialog )
            {
                mDialog = DialogUtil.loadingDialog(createGroupActivity);
                mDialog.show();
            }
        }
    };
    
    /**
	 * 获取全部员工数据，异步方式
	 *
	 */
	public class TaskSearchData extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
            // Set on the background thread before the query, so isLoading is true only while the
            // query runs.
            isLoading = true;
            initAllUserData();
			return TaskResult.OK;
		}
	}

	/**
	 * initFlag marks that the user load has been started; isLoading marks that its query is
	 * running.
	 */
	public boolean initFlag = false;
	public boolean isLoading = false;
	
	private void addmemberToGroup(boolean isGroup){
		final GroupBean group = createGroupActivity.groupBean_add;
		// Existing members of the target group are read from the relation table by gid; their nbr
		// values are compared with each selected user's simbaId.
		List<GroupRelationBean> list_grbean = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);
		List<Integer> list_checkId = new ArrayList<Integer>();
		final List<Integer> tempList = new ArrayList<Integer>();
		
		for(GroupRelationBean b : list_grbean){
			list_checkId.add(b.nbr);
		} 
		// Only users not already in the group and not the placeholder are invited.
		for(int i=0;i<mCheckUserList.size();i++){
			
			UserInfoBean user = mCheckUserList.get(i);
			if(!list_checkId.contains(user.simbaId)){ //排除之前已加入的
				if(user.simbaId==0){
					continue;
				}
				// For a group each new member gets its own join request; for a discussion the
				// simbaIds are gathered for a single add call.
				if(isGroup){
				    AotImFeatureCom.canYouJoinToTribe(group.pic, group.gid, group.groupName, group.tdbs, GlobalVarData.getInstance().getCurrentSimbaId(), GlobalVarData.getInstance().getCurrentUserName(), GlobalVarData.getInstance().getCurrentUserId(), user.simbaId, user.getUnitNickName(),user.userid);
				}
				else
					tempList.add(user.simbaId);
			}
		}
		if(!isGroup){
			// The callback is registered first so its key can be passed with the add request; when
			// it fires it refreshes the member list, clears the discussion image and sends a join
			// notice for each added user found in the cache.
			int userkey  = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface(){
				@Override
				public void callback(Object obj) {
					AotImCom.getInstance().getGroupMember(group.gid);
					if(tempList!= null){
						DiscussionImageHelper.clearDiscussionImage(group.gid);
						for(int simbaid : tempList){
							UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
							if(user!=null && user.simbaId!=0)
								AotImCom.getInstance().SendJoinToTribeResult(3, 0,
										group.gid, group.groupName, group.tdbs,
										GlobalVarData.getInstance().getCurrentSimbaId() + "",
										GlobalVarData.getInstance().getCurrentUserName(),
										GlobalVarData.getInstance().getCurrentUserId(),
										user.simbaId + "",
										user.getUnitNickName(), user.userid, "");
						}
					}
				}});
			AotImFeatureCom.addDiscussionMember(group.gid, tempList, userkey);
		}
		// The activity is finished right after the requests are sent, without waiting for any
		// callback.
		createGroupActivity.finish();
	}
    public void setSureBtnText(){
    	// Scrolls the head strip back to its start, where the newest selection is.
    	mSelectedList.setSelection(0);
		// A size of 1 means only the placeholder is left, so the confirm button is grey and
		// disabled; with 3 users picked the size is 4 and the label shows 3.
		if(mCheckUserList.size()<=1){
			 mSureBbtn.setBackgroundResource(R.drawable.i_regist_btn_gray);
			 mSureBbtn.setEnabled(false);
			 mSureBbtn.setText(createGroupActivity.getString(R.string.ok));
		}
		else
		{
			mSureBbtn.setBackgroundResource(R.drawable.x_common_btnblue);
			mSureBbtn.setEnabled(true);
			mSureBbtn.setText("确定("+(mCheckUserList.size()-1)+")");
		}
		
    }
    
	private void createDisscussion(){
		// Creating a discussion needs a live connection, so offline gives a toast and nothing
		// else.
		if(!AotImCom.getInstance().isOnLine() )//如果没有接入
        {
            ToastUtils.display(createGroupActivity,createGroupActivity.getResources().getString(R.string.network_disconnect));
        }
        else
        {
        	if( mCheckUserList == null || mCheckUserList.size() == 0)
	        {
        		return;
	        }
        	else if(mCheckUserList.size()<2)
    		{
    			// Fewer than 2 entries means only the placeholder, with no one picked.
    			ToastUtils.display(createGroupActivity, createGroupActivity.getResources().getString(R.string.createdisscusion_no_member));
    		}
        	else{
        		
        		// Before creating, HasGroupTask checks for an existing discussion with the same
        		// members; its listener either opens that chat or creates a new discussion.
        		validateLocalHasDiscussion();
        	}
        }
	}
	
	
	/**
	 * Each adapter is refreshed only if it exists, since mAllUserAadapter is only built after the
	 * user load finishes.
	 */
	public void refreshAllAdapter(){
		
		if(mSelectedHeadAdapter!=null)
		{
			mSelectedHeadAdapter.notifyDataSetChanged();
		}
		if(mRecentAdapter!=null)
		{
			mRecentAdapter.notifyDataSetChanged();
		}
		if(mAllUserAadapter!=null)
		{
			mAllUserAadapter.notifyDataSetChanged();
		}
	}
	/**
     * 查询搜索联系人
     * @param str
     */
    private void searchChange(final String str)
    {
     
        // Both branches start a new SearchTask with its own params; a running search is cancelled
        // first so an older result is less likely to replace a newer one.
        if(mSearchListTask!=null && mSearchListTask.getStatus()==AsyncTask.Status.RUNNING)
        {
            mSearchListTask.cancelDoinBackground();
            mSearchListTask = new SearchTask();
            mSearchListTask.setListener(mSearchTaskListener);
            TaskParams params = new TaskParams();
            params.put(SearchTask.key_filter, str);
            
            mSearchListTask.execute(params);
        
        }
        else
        {
            mSearchListTask = new SearchTask();
            mSearchListTask.setListener(mSearchTaskListener);
            TaskParams params = new TaskParams();
            params.put(SearchTask.key_filter, str);
            
            mSearchListTask.execute(params);
        }
        
    }
    
    
    private void validateLocalHasDiscussion()
    {

        // A new check starts only when none is running, so repeated taps on confirm do not send
        // duplicate checks.
        if( hasGroupMemberTask == null || hasGroupMemberTask.getStatus() != AsyncTask.Status.RUNNING )
        {
            hasGroupMemberTask =new HasGroupTask();
            hasGroupMemberTask.setListener(mHasGroupMemberTaskListener);
            TaskParams params = new TaskParams();
            hasGroupMemberTask.execute(params);
        }
    }


    /**
     * Name sent with the last create-discussion request.
     */
    public String discussionName;
    public TaskListener mHasGroupMemberTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // A failed lookup means no matching discussion exists, so a new one is built from the
            // selected users.
            if( result!=TaskResult.OK )
            {
                boolean isGerenGroupName = true;
                StringBuffer groupNameBuf = new StringBuffer();
                StringBuffer memberSimbaidBuf = new StringBuffer();

                groupNameBuf.append( GlobalVarData.getInstance().getCurrentUserName() );
                memberSimbaidBuf.append( GlobalVarData.getInstance().getCurrentSimbaId() );

                // The name starts with the current user's name, and the member list starts with
                // the current user's simbaId followed by each selected simbaId after a comma.
                String split = "、";
                
                int size = mCheckUserList.size();
                for (int i = 0; i < size; i++)
                {

                    UserInfoBean bean = mCheckUserList.get(i);
                    // The placeholder is skipped; for current simbaId 100 with users 9 and 7
                    // picked, the member string is "100,9,7".
                    if( bean.simbaId!=0)
                    {
                    	memberSimbaidBuf.append( "," );
                    	memberSimbaidBuf.append( bean.simbaId );
                    	
                        // Names are added for indexes 0 to 2; at the first real user with index 3
                        // or more the marker 等 is added once and no further names follow.
                        if ( i >= 3 && isGerenGroupName )
                        {
                            isGerenGroupName = false;
                            groupNameBuf.append( "等");
                        }
                        if ( isGerenGroupName )
                        {
                        	groupNameBuf.append( split );
                            groupNameBuf.append( bean.getUnitNickName() );
                        }
                    }
                }
                
                
                // The callback receives the created GroupBean; if it is not null, relation rows
                // are built for each selected user plus the current user, stored, and join notices
                // and the device and guide messages are sent.
                mUserKey  = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<GroupBean>()
                        {
                    
                            @Override
                            public void callback(GroupBean group)
                            {
                                    if(group!=null){
                                    	List<GroupRelationBean> groupRelations = new ArrayList<GroupRelationBean>();
                                    	for(UserInfoBean user : mCheckUserList){
                                    		if(user.simbaId!=0){
                                    			GroupRelationBean gr = new GroupRelationBean();
                                        		gr.userId = user.userid;
                                        		gr.gId = group.gid;
                                        		gr.username = user.getUnitNickName();
                                        		groupRelations.add(gr);
                                        		
                                        		 
                                                AotImCom.getInstance().SendJoinToTribeResult(3, 0, group.gid, group.groupName, group.tdbs, GlobalVarData.getInstance().getCurrentSimbaId()+"", GlobalVarData.getInstance().getCurrentUserName(), GlobalVarData.getInstance().getCurrentUserId(), user.simbaId+"", user.getUnitNickName(), user.userid, "");
                                    		}
                                    	}
                                    	// The current user is not in mCheckUserList as a real
                                    	// entry, so their relation row is added separately.
                                    	GroupRelationBean gr = new GroupRelationBean();
                                		gr.userId = GlobalVarData.getInstance().getCurrentUserId();
                                		gr.username = GlobalVarData.getInstance().getCurrentUserName();
                                		gr.gId = group.gid;
                                		groupRelations.add(gr);
                                		
                                    	DaoFactory.getInstance().getGroupRelarionDao().inserts(groupRelations);
                                    	AotImCom.getInstance().sendCreateDiscussionToDeviceMsg(group);
                                    	SimbaMessageGenerator.generatorDiscussionGuidMsg( GlobalVarData.getInstance().getCurrentUserId(),  GlobalVarData.getInstance().getCurrentUserId(), group.gid, group.groupName);
                                    }
                            	
                            }
                        });
                
                discussionName = groupNameBuf.toString();
                // The key from the callback registration is sent with the request so the create
                // result reaches the callback above.
                AotImFeatureCom.createDiscussion(discussionName, memberSimbaidBuf.toString(), mUserKey);
            }
            else
            {
                // A found discussion is only opened if the group cache has it; the activity is
                // finished only in that case.
                if( gid > 0 )
                {
                    if( mDialog != null )
                    {
                        mDialog.cancel();
                    }

                    GroupBean groupBean = GroupCacheManager.getInstance().getGroup(gid);
                    if( groupBean != null )
                    {
                        OpenChatActivityUtil.openChatActivityByDiscussion(gid, groupBean.groupName, createGroupActivity);
                        createGroupActivity.finish();
                    }
                }
            }
        }
    };
    
    /**
     * searchBarWidget is set in initComponent, so the null check covers calls made before it ran.
     */
    public void hideInputStatus()
    {
        if(searchBarWidget!=null)
        {
            searchBarWidget.hideInputStatus();
        }
        
    }
    
}
