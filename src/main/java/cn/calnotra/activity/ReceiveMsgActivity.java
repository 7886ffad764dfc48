/*
 * Lets the user pick a chat target for content handed over by the launching intent: a system share
 * of text or images, or an in-app forward of text, an image or files. Once the target is chosen,
 * it opens ChatActivity with that content, or uploads the files. onCreate checks the login state
 * first. initIntentData then sets msgType, mMsgContent, share and the file arrays, which both
 * item-click listeners, the confirm-dialog listener and sendMsg read later. Recent chats and
 * keyword search results share one ListView, adapter and mSearchList. The address book is filled
 * by a background InitDataTask, and mInitTaskListener attaches its adapter when the task finishes.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.adapter.ChooseMemberAdapter;
import cn.calnotra.adapter.SearchAdapter;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.ReceiveDialog;
import cn.calnotra.file.upload.SendUploaderFile;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;
import cn.calnotra.util.UIUtils;
import cn.calnotra.view.SearchBarWidgetStyle4;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享或转发界面
 */
public class ReceiveMsgActivity extends SimbaBaseActivity implements View.OnClickListener {
    private static final String TAG = "ReceiveActivity";

    // 被转发的类型
    public final static int SEND_TEXT_TYPE = 1, SEND_SHARE_IMAGE_TYPE=2,SEND_IMAGE_TYPE = 3, SEND_FILE_TYPE=4;    // 文本, 分享图片, 图片, 文件
    /**
     * Values of the intent's MIME-type field sent by in-app callers; initIntentData matches them
     * exactly, unlike the system "text/plain" and "image/" prefixes.
     */
    public static final String IMAGE_MSG_TYPE = "image", TEXT_MSG_TYPE = "text", FILE_MSG_TYPE = "file";
    /**
     * Extra keys for the string arrays of a file forward; they are read only when the type is
     * FILE_MSG_TYPE.
     */
    public static final String FILEPATHS = "filepaths", FILENAMES= "filenames", FILEURLS="fileurls", REQUESTIDS = "requestids";     // 文件路径、名字、url、requestids的key值
    /**
     * Extra key for the text, or the image cache key, supplied by in-app text and image forwards.
     */
    public static final String COMMON_MSG_CONTENT = "msg";
    public static final String FILE_STORE_TYYPE = "file_type";     // 文件存储类型
    /**
     * Values of the FILE_STORE_TYYPE extra; the confirm listener calls sendLocalFileMsgs for
     * LOCAL_STORE_FILE and sendFileUrlMsgs otherwise.
     */
    public static int LOCAL_STORE_FILE = 0, NETWORK_FILE = 1;  // 0 为本地文件，1 为服务器文件

    private RelativeLayout allContactLayout; // 通讯录
    private FrameLayout recentContactLayout; // 最近联系人
    private CheckBox recentBtn, allBtn;
    private ListView mAllContactListView;  // 通讯录list
    private QuickAlphabeticBar alpha;
    private TextView fastpositionText;

    // 最近消息
    private SearchAdapter mRecentContactAdapter;
    private ListView mRecentListView;  // 最近聊天list

    // 搜索
    private SearchBarWidgetStyle4 mSearchBar;
    private ImageView mNoResultImg;

    private GenericTask mSearchListTask;
    /**
     * Backs the recent list for both recent chats and search results; clicks index into it by
     * position, so it must be the same list the adapter shows. searchChatRecord clears and refills
     * it in place, while a finished search replaces it with the task's own list.
     */
    private ArrayList<SearchResultBean> mSearchList;


    private TextView cancelText;

    /**
     * msgType holds one of the SEND_* constants, or stays 0 when the intent matched no branch;
     * showModule is set to 0 by the recent tab, 1 by the all tab and 2 while a search is typed;
     * share is 1 for in-app forwards and 0 for system shares and is sent on as the "module" extra.
     */
    private int msgType, showModule = 0, share = 0, fileType=LOCAL_STORE_FILE;
    /**
     * Text to forward, an image path or cache key, or, for files, the summary shown in the confirm
     * dialog.
     */
    private String mMsgContent;
    /**
     * Filled by file forwards and by multi-image shares; when set for SEND_IMAGE_TYPE, sendMsg
     * hands the whole array to the chat screen.
     */
    public String[] filepaths;
    public String[] requestids;
    public String[] filenames;
    public String[] fileurls;


    /**
     * Assigned on a background thread by InitDataTask; the address-book click handler reads it by
     * position.
     */
    private List<UserInfoBean> mAllUsers;     // 通讯录全部人
    private ChooseMemberAdapter mAllContactAdapter;
    private GenericTask mInitDataListTask;

    /**
     * Loading dialog shown when the all tab is opened before the address book is ready;
     * mInitTaskListener dismisses it.
     */
    protected Dialog mDialog;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1. 设置当前 activity显示界面
        setContentView(R.layout.activity_receivemsg);
        //2.是否自动登录，否
        isAutoLink = false;

        // 当前无登录用户且未开启自动登录时，没有历史账号则跳转到登录界面
        if (GlobalVarData.getInstance().isCurrentUserEmpty() && !SharePrefs.getAutoLogin(ReceiveMsgActivity.this)) {
            // Looks for a previously used account; when none exists the user must log in before
            // anything can be shared.
            AccountBean mCurrentAccount = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
            if( mCurrentAccount == null){
                toLoginActivity();
                return;
            }
            // With a stored account, auto-login is switched on and started so the share can
            // continue on this screen.
            SharePrefs.setAutoLogin(ReceiveMsgActivity.this, true);
            UIHelper.autoLogin(UIHelper.TagFrom_other);
        }

        //5. 初始化数据
        initIntentData();
        // Runs after initIntentData so msgType is known before any click; initEvent must follow
        // because its listeners attach to the views found here.
        initComponent();        // 初始化组件信息
        initEvent();
        // initComponent has already started a load through searchAllContact; while that task is
        // still RUNNING this call starts nothing.
        initAllUserData();
    }

    /**
     * Reuses the incoming intent so its share extras travel on to LoginActivity with param
     * RECEIVEMSG; the clear-task flags start a fresh task in place of the current one.
     */
    private void toLoginActivity() {
        Intent intent = this.getIntent();
        if (intent != null) {
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("param", LoginActivity.RECEIVEMSG);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);

            this.finish();
        }
    }

    @Override
    protected void setIsAutoLogin() {
        SharePrefs.setAutoLogin(this, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws recent rows on return to the screen, since cached names or avatars may have
        // changed meanwhile.
        if (mRecentContactAdapter != null) {
            mRecentContactAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        // Delegates to onReasume, which makes the required super.onResume call.
        onReasume();
    }

    public void onReasume() {
        super.onResume();
        // Hides the soft keyboard that the search field could otherwise raise on return.
        if (mSearchBar != null)
            UIUtils.closeBoard(this, mSearchBar.getSearchEditText());
    }

    @Override
    public void initComponent() {
        super.initComponent();

        // 初始化最近联系人list
        mRecentListView = (ListView) findViewById(R.id.receive_listView_recent);
        mRecentContactAdapter = new SearchAdapter(this, false);
        mRecentListView.setAdapter(mRecentContactAdapter);
        mRecentListView.setCacheColorHint(Color.TRANSPARENT);

        // 初始化搜索搜索栏
        mSearchBar = (SearchBarWidgetStyle4) findViewById(R.id.search_bar);
        // Puts the search bar in its edit state without a cancel control.
        mSearchBar.setSearchBarState(SearchBarWidgetStyle4.LAYOUT_STATE_EDIT_NO_CANCEL);
        // 初始化搜索没有结果
        mNoResultImg = (ImageView) findViewById(R.id.search_img_prompt);
        mNoResultImg.setVisibility(View.GONE);

        cancelText = (TextView) findViewById(R.id.receive_text_cancel);
        recentBtn = (CheckBox) findViewById(R.id.receive_btn_recent);
        allBtn = (CheckBox) findViewById(R.id.receive_btn_all);
        allContactLayout = (RelativeLayout) findViewById(R.id.receive_layout_all);
        recentContactLayout = (FrameLayout) findViewById(R.id.receive_layout_recent);

        mAllContactListView = (ListView) findViewById(R.id.receive_listView_all);
        alpha = (QuickAlphabeticBar) findViewById(R.id.receive_quickbar_all);
        fastpositionText = (TextView) findViewById(R.id.receive_text_fast_position);

        // Opens on the recent tab, with the address book hidden.
        recentBtn.setChecked(true);
        allBtn.setChecked(false);
        recentContactLayout.setVisibility(View.VISIBLE);
        allContactLayout.setVisibility(View.GONE);

        // searchChatRecord fills the recent list synchronously, while searchAllContact attaches an
        // empty adapter and starts the background user load.
        searchChatRecord();

        searchAllContact();
    }



    @Override
    public void initEvent() {
        super.initEvent();
        cancelText.setOnClickListener(this);
        recentBtn.setOnClickListener(this);
        allBtn.setOnClickListener(this);

        mAllContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards against positions beyond mAllUsers, which searchAllContact
                // clears and InitDataTask later replaces.
                if (mAllUsers != null && mAllUsers.size() > position ) {
                    UserInfoBean mUserInfo = mAllUsers.get(position);
                    if (mUserInfo != null) {
                        // A message to the current user is refused with a toast.
                        if (mUserInfo.userid == GlobalVarData.getInstance().getCurrentUserId()) {
                            ToastUtils.display(ReceiveMsgActivity.this, R.string.cannot_send_message_to_yourself);
                        } else {
                            // Image forwards skip the confirm dialog and go straight to sendMsg,
                            // with contact type 1 and no department cc user.
                            if(msgType == SEND_IMAGE_TYPE){
                                // 如果是分享图片,无需显示对话框
                                sendMsg(mUserInfo.userid, 0, 1,
                                        mUserInfo.getNickName(), msgType, mMsgContent ,share);
                            }else{
                                // For the other message types, a ChatContactBean is built for the
                                // dialog; confirming it runs the listener from
                                // createOnSureClickListener.
                                ChatContactBean bean = new ChatContactBean();
                                bean.sessionId = mUserInfo.userid;
                                bean.contactName = mUserInfo.getNickName();
                                bean.type = 1;
                                ReceiveDialog.createCheckReceiveDialog(ReceiveMsgActivity.this, bean, mMsgContent, msgType,share, createOnSureClickListener());
                            }

                        }
                    }
                }
            }

        });

        mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mSearchList holds either recent chats or search results, matching what the
                // adapter shows.
                if (mSearchList != null && mSearchList.size() > position ) {
                    final SearchResultBean mResult = mSearchList.get(position);
                    if (mResult != null) {
                        ChatContactBean bean = new ChatContactBean();
                        // Maps the result kind to chat fields: users are rejected if they are the
                        // current user; groups become GROUPTYPE when the GroupBean type is
                        // GROUPTYPE and DISCUSSIONTYPE otherwise; departments also carry ccUserId.
                        switch (mResult.type) {
                            case SearchResultBean.USERTYPE:
                                if (mResult.user.userid == GlobalVarData.getInstance().getCurrentUserId()) {
                                    ToastUtils.display(ReceiveMsgActivity.this, R.string.cannot_send_message_to_yourself);
                                    return;
                                } else {
                                    bean.sessionId = mResult.user.userid;
                                    bean.type = ChatContactBean.USERTYPE;
                                    bean.contactName = mResult.getName();
                                }
                                break;
                            case SearchResultBean.GROUPTYPE:
                                // When the group or depart object is null, the bean's session
                                // fields are left as constructed.
                                if(mResult.group != null){
                                    bean.sessionId = mResult.group.gid;
                                    bean.type = mResult.group.type == GroupBean.GROUPTYPE ? ChatContactBean.GROUPTYPE : ChatContactBean.DISCUSSIONTYPE;
                                    bean.contactName = mResult.getName();
                                }
                                break;
                            case SearchResultBean.DEPARTTYPE:
                                if(mResult.depart != null){
                                    bean.sessionId = mResult.depart.departId;
                                    bean.ccuserid = mResult.ccUserId;
                                    bean.type = ChatContactBean.DEPARTTYPE;
                                    bean.contactName = mResult.getName();
                                }
                                break;
                        }
                        // As in the address book, image forwards bypass the dialog.
                        if(msgType == SEND_IMAGE_TYPE){
                            // 如果是分享图片,无需显示对话框
                            sendMsg(bean.sessionId,bean.ccuserid,bean.type,bean.contactName,msgType,mMsgContent, share);
                            
                        }else{
                            ReceiveDialog.createCheckReceiveDialog(ReceiveMsgActivity.this, bean, mMsgContent, msgType, share,createOnSureClickListener());
                        }

                    }
                }
            }
        });

        //发送界面的搜索功能
        mSearchBar.setOnSearchListener(new SearchBarWidgetStyle4.OnSearchListener() {

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchChange(String search) {
                // Non-empty text runs an async search into the recent list. Cleared text restores
                // the layout of whichever tab allBtn marks and reloads recent chats.
                if (search != null) {
                    if (!TextUtils.isEmpty(search)) {
                        showModule = 2;
                        searchKey(search.trim());
                    } else {
                        if (!allBtn.isChecked()) {
                            recentContactLayout.setVisibility(View.VISIBLE);
                            allContactLayout.setVisibility(View.GONE);

                        } else {
                            recentContactLayout.setVisibility(View.GONE);
                            allContactLayout.setVisibility(View.VISIBLE);
                        }
                        searchChatRecord();
                        mSearchBar.hideInputStatus();
                    }
                }
            }
        });


        // Shared by the scroll handling: it pauses image loading while the list moves and hides
        // the keyboard on any scroll-state change. Only the address-book list is given this
        // listener.
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll goes only to the department cache's listener; the local
                // pauseOnScrollListener receives state changes only.
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                pauseOnScrollListener.onScrollStateChanged(view, scrollState);
                mSearchBar.hideInputStatus();
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);
            }
        };


        //通讯录的滚动监听
        mAllContactListView.setOnScrollListener(mOnScrollListener);


    }

    /**
     * 点击确定进行转发
     */
    private ReceiveDialog.OnSureClickListener createOnSureClickListener() {
        // Builds a ChatActivity intent whose contact extras depend on the bean's type, adds
        // content extras by msgType, opens the chat and finishes this screen.
        ReceiveDialog.OnSureClickListener listener = new ReceiveDialog.OnSureClickListener() {

            @Override
            public void onSureClick(ChatContactBean bean,String content) {
                // Without a session id there is no target, so the dialog's confirm does nothing.
                if(bean == null || bean.sessionId == 0){
                    return;
                }
                Intent mIntent = new Intent(ReceiveMsgActivity.this, ChatActivity.class);
                // A type matching none of the four cases leaves the intent without contact extras.
                switch (bean.type) {//聊天窗口的类型
                case ChatContactBean.USERTYPE:
                    mIntent.putExtra("contacttype", ChatContactBean.USERTYPE);
                    mIntent.putExtra("userid", bean.sessionId);
                    break;
                case ChatContactBean.GROUPTYPE:
                    mIntent.putExtra("contacttype", ChatContactBean.GROUPTYPE);
                    mIntent.putExtra("groupid", bean.sessionId);
                    mIntent.putExtra("contactname", bean.contactName);
                    break;
                case ChatContactBean.DISCUSSIONTYPE:
                    mIntent.putExtra("contacttype", ChatContactBean.DISCUSSIONTYPE);
                    mIntent.putExtra("groupid", bean.sessionId);
                    mIntent.putExtra("contactname", bean.contactName);
                    break;
                case ChatContactBean.DEPARTTYPE:
                    mIntent.putExtra("contacttype", ChatContactBean.DEPARTTYPE);
                    mIntent.putExtra("departid", bean.sessionId);
                    if(bean.ccuserid != 0)
                        mIntent.putExtra("ccUserid", bean.ccuserid);
                    mIntent.putExtra("contactname", bean.contactName);
                    break;
                }
                // For an image, mMsgContent is used as a disk-cache key; "sendMsg" is still set to
                // SEND_SHARE_IMAGE_TYPE when the file is not cached, just without "sendText".
                if(msgType == ReceiveMsgActivity.SEND_IMAGE_TYPE){
                    // 只有缓存中存在图片文件时才传递其路径
                    File file=ImageLoader.getInstance().getDiskCache().get(mMsgContent);
                    if(file!=null){
                        String imagePath=file.getPath();
                        mIntent.putExtra("sendText", imagePath);
                    }
                    mIntent.putExtra("sendMsg", SEND_SHARE_IMAGE_TYPE);
                }else if(msgType == ReceiveMsgActivity.SEND_TEXT_TYPE){
                    // content is the text handed back by the dialog; when it is empty, a toast is
                    // shown and the screen stays open so the user can pick again.
                    if(TextUtil.isEmpty(content)){
                        ToastUtils.display(ReceiveMsgActivity.this, R.string.transpond_is_not_null);
                        return;
                    }
                    mIntent.putExtra("sendText", getString(R.string.transpond) + content);
                    mIntent.putExtra("sendMsg", msgType);
                }else if(msgType == ReceiveMsgActivity.SEND_FILE_TYPE){
                    // Files are sent from here rather than by the chat screen. RESULT_OK reports
                    // the send to the caller, and the chat is still opened afterwards.
                    if(fileType == LOCAL_STORE_FILE)
                        SendUploaderFile.getInstance().sendLocalFileMsgs(filepaths, filenames, bean);
                    else
                        SendUploaderFile.getInstance().sendFileUrlMsgs(filenames, fileurls, requestids, bean, null);
                    ReceiveMsgActivity.this.setResult(RESULT_OK);
                }else{
                    // Remaining types, such as a single system-shared image with msgType
                    // SEND_SHARE_IMAGE_TYPE, pass mMsgContent through unchanged.
                    mIntent.putExtra("sendText", mMsgContent);
                    mIntent.putExtra("sendMsg", msgType);
                }
                // The chat screen receives share as "module": 1 for in-app forwards, 0 for system
                // shares.
                mIntent.putExtra("module", share);
                startActivity(mIntent);
                ReceiveMsgActivity.this.finish();
            }
        };

        return listener;
    }

    // 搜索关键字，数据库拿到数据显示在最近联系人列表上
    private void searchKey(String filter) {
        // Only a RUNNING search is cancelled, with false so its thread is not interrupted; a new
        // task is then always started for the latest text.
        if (mSearchListTask != null && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchListTask.cancel(false);
        }
        {
            mSearchListTask = new SearchTask();
            mSearchListTask.setListener(mSearchTaskListener);

            TaskParams params = new TaskParams();
            params.put("filter", filter);
            mSearchListTask.execute(params);
        }
    }

    // 按关键字从数据库搜索联系人和群组
    public class SearchTask extends GenericTask {

        private ArrayList<SearchResultBean> result;

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            // The filter comes from the "filter" entry that searchKey put into the first
            // TaskParams.
            String filter = (String) params[0].get("filter");
            if (filter != null) {
                filter.replaceAll("%", "/%");
                filter.replaceAll("_", "/%");
            }
            // 查询结果添加到结果集
            ArrayList<SearchResultBean> mSearchList = new ArrayList<SearchResultBean>();
            SearchResultBean rb = null;
            // Passes the current user id along with the filter to the user query. Users with id 0
            // are dropped, and users are listed before groups.
            List<UserInfoBean> lu = DaoFactory.getInstance().getUnitUserInfoDao()
                    .searchUserByKeyFilteUserid(filter, GlobalVarData.getInstance().getCurrentUserId());
            if (lu != null) {
                for (UserInfoBean u : lu) {
                    if (u.userid != 0) {
                        rb = new SearchResultBean(u);
                        mSearchList.add(rb);
                    }
                }
            }

            // Groups with gid 0 are skipped, so every result kept has a usable session id.
            List<GroupBean> lg = DaoFactory.getInstance().getGroupDao().searchByKey(filter);
            if (lg != null) {
                for (GroupBean g : lg) {
                    if (g.gid != 0) {
                        rb = new SearchResultBean(g);
                        mSearchList.add(rb);
                    }
                }
            }

            // Kept on the task so the listener can read it on the UI thread after the background
            // work ends.
            result = mSearchList;
            return TaskResult.OK;
        }
    }

    // 显示数据到搜索结果列表
    public TaskListener mSearchTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (TaskResult.OK == result) {
                // Replacing mSearchList makes later clicks on the recent list index into these
                // search results.
                mSearchList = ((SearchTask) task).result;
                // Results are always shown in the recent layout, so an open address book is
                // swapped out; the tab checkboxes keep their state.
                if (allContactLayout.isShown()) {
                    recentContactLayout.setVisibility(View.VISIBLE);
                    allContactLayout.setVisibility(View.GONE);
                }

                // An empty result hides the list and shows the no-result image instead.
                if (mSearchList == null || mSearchList.size() == 0) {
                    mRecentListView.setVisibility(View.VISIBLE);
                    mRecentListView.setVisibility(View.GONE);
                    mNoResultImg.setVisibility(View.VISIBLE);
                } else {
                    mRecentContactAdapter.setList(mSearchList);
                    mRecentContactAdapter.notifyDataSetChanged();
                    mRecentListView.setVisibility(View.VISIBLE);
                    mNoResultImg.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * On success it marks the address book as loaded and dismisses any loading dialog. It then
     * attaches the adapter built in the background and wires the alphabet bar to that list.
     */
    public TaskListener mInitTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (TaskResult.OK == result) {
                initAllUserSuccee = true;
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                mAllContactAdapter.setModule(false);
                mAllContactListView.setAdapter(mAllContactAdapter);
                mAllContactAdapter.setAlpha(alpha);
                alpha.initFastposition(fastpositionText);
                alpha.setListView(mAllContactListView);
                alpha.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * onClick reads this to decide whether the all tab needs a loading dialog.
     */
    protected boolean initAllUserSuccee = false;

    public class InitDataTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            // Runs off the UI thread and replaces both mAllUsers and the adapter, so the click
            // handler sees the new list only after this assignment.
            mAllUsers = DaoFactory.getInstance().getUserInfoDao().searchAllByASC_alphalet();
            mAllContactAdapter = new ChooseMemberAdapter(ReceiveMsgActivity.this, mAllUsers, alpha, null);
            return TaskResult.OK;
        }

    }

    private void initAllUserData() {
        // A new task starts only when none exists or the previous one is no longer RUNNING, so two
        // loads never overlap.
        if (mInitDataListTask == null || mInitDataListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInitDataListTask = new InitDataTask();
            mInitDataListTask.setListener(mInitTaskListener);

            TaskParams params = new TaskParams();
            mInitDataListTask.execute(params);
        }
    }

    @Override
    public void loadCompanySuccee() {
        // Company data reloaded elsewhere triggers a fresh address-book load.
        super.loadCompanySuccee();
        searchAllContact();
    }

    @Override
    public void refreshFriendGroup() {
        super.refreshFriendGroup();
        // A refreshed friend group list rebuilds the address book the same way.
        searchAllContact();
    }

    public void searchChatRecord() {
        // Reused in place so clicks and the adapter keep pointing at one list object.
        if (mSearchList == null) {
            mSearchList = new ArrayList<SearchResultBean>();
        } else {
            mSearchList.clear();
        }

        SearchResultBean searchResultBean = null;
        // Each stored chat contact is resolved by its type into a SearchResultBean: users and
        // groups from the caches, departments from the database.
        List<ChatContactBean> list = ChatContactData.getInstance().initChatContacts();
        if (list != null && list.size() != 0) {
            for (ChatContactBean bean : list) {
                // Contacts with session id 0 have no target and are skipped.
                if(bean.sessionId == 0)
                    continue;

                switch (bean.type) {
                    case ChatContactBean.USERTYPE:
                        searchResultBean = new SearchResultBean(UserCacheManager.getInstance().getUserInfoByUserId(bean.sessionId));
                        break;
                    case ChatContactBean.GROUPTYPE:
                        searchResultBean = new SearchResultBean(GroupCacheManager.getInstance()
                                .getGroup(bean.sessionId));
                        break;
                    case ChatContactBean.DISCUSSIONTYPE:
                        searchResultBean = new SearchResultBean(GroupCacheManager.getInstance()
                                .getGroup(bean.sessionId));
                        break;
                    case ChatContactBean.DEPARTTYPE:
                        DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(bean.sessionId);
                        // A department missing from the database, or stored with id 0, adds no
                        // row.
                        if(depart != null && depart.departId != 0){
                            searchResultBean = new SearchResultBean(depart, bean.ccuserid);
                        }

                        break;
                }
                if (searchResultBean != null)
                    mSearchList.add(searchResultBean);
                // Resetting to null stops a skipped department from re-adding the previous
                // contact's row.
                searchResultBean = null;
            }
        }
        // No recent chats shows the no-result image instead of an empty list.
        if (mSearchList == null || mSearchList.size() == 0) {
            mRecentListView.setVisibility(View.GONE);
            mNoResultImg.setVisibility(View.VISIBLE);
        } else {
            mRecentContactAdapter.setList(mSearchList);
            mRecentContactAdapter.notifyDataSetChanged();
            mRecentListView.setVisibility(View.VISIBLE);
            mNoResultImg.setVisibility(View.GONE);
        }
    }

    // 初始化通讯录全部员工信息
    public void searchAllContact() {

        // mAllUsers is emptied and an adapter with no list is attached, so the address book stays
        // blank until InitDataTask supplies both again.
        if (mAllUsers == null) {
            mAllUsers = new ArrayList<UserInfoBean>();
        } else {
            mAllUsers.clear();
        }

        mAllContactAdapter = new ChooseMemberAdapter(this, null, alpha, null);
        mAllContactAdapter.setModule(false);
        mAllContactListView.setAdapter(mAllContactAdapter);
        mAllContactAdapter.setAlpha(alpha);
        alpha.initFastposition(fastpositionText);
        alpha.setListView(mAllContactListView);
        alpha.setVisibility(View.VISIBLE);

        initAllUserData();
    }

    // 根据启动的 Intent 解析要分享或转发的内容
    public void initIntentData() {
        // System shares arrive as ACTION_SEND or ACTION_SEND_MULTIPLE with a real MIME type;
        // in-app forwards use the "text", "image" or "file" types with share 1. When type is null,
        // msgType stays 0.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String messageContent = intent.getStringExtra(ReceiveMsgActivity.COMMON_MSG_CONTENT);
        if (type != null) {
            if (Intent.ACTION_SEND.equals(action)) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent);
                    // 处理发送文字
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent);
                    // 处理发送图片
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent);
                    // 处理发送多张图片
                }
            } else if (TEXT_MSG_TYPE.equals(type)) {
                msgType = SEND_TEXT_TYPE;
                mMsgContent = messageContent;
                share = 1;
            } else if (IMAGE_MSG_TYPE.equals(type)) {
                mMsgContent = messageContent;
                share = 1;
                msgType = SEND_IMAGE_TYPE;
            }else if(FILE_MSG_TYPE.equals(type)){
                share = 1;
                msgType = SEND_FILE_TYPE;
                // A missing FILE_STORE_TYYPE extra counts as a local file.
                fileType = intent.getIntExtra(FILE_STORE_TYYPE, LOCAL_STORE_FILE);
                filepaths = intent.getStringArrayExtra(FILEPATHS);
                fileurls = intent.getStringArrayExtra(FILEURLS);
                filenames = intent.getStringArrayExtra(FILENAMES);
                // The summary only drives the dialog text: no names gives the default string, one
                // name gives it quoted, and three names give the count form with 3.
                if(filenames == null || filenames.length == 0){
                    mMsgContent = getString(R.string.transpond_filename);
                }else if(filenames.length == 1){
                    mMsgContent = "即将转发\"" + filenames[0] + "\"文件";
                }else{
                    mMsgContent = "即将转发" + filenames.length + "份文件";
                }
                requestids = intent.getStringArrayExtra(REQUESTIDS);
            }
        }
    }

    private void handleSendText(Intent intent) {
        // The type is only set when EXTRA_TEXT is present; without it msgType stays 0.
        mMsgContent = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (mMsgContent != null) {
            share = 0;
            msgType = SEND_TEXT_TYPE;
        }
    }

    private void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            share = 0;
            // Resolves the stream URI to a file path. A single shared image becomes
            // SEND_SHARE_IMAGE_TYPE and therefore goes through the confirm dialog.
            mMsgContent = Bitmaphelper.getImageRealPathFromURI(this, imageUri);
            msgType = SEND_SHARE_IMAGE_TYPE;
        }
    }

    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            msgType = SEND_IMAGE_TYPE;
            share = 0;
            // Holds one resolved path per URI, in the same order; setting SEND_IMAGE_TYPE sends
            // these through sendMsg without a dialog.
            filepaths = new String[imageUris.size()];
            for (int i = 0; i < filepaths.length; i++) {
                filepaths[i] = Bitmaphelper.getImageRealPathFromURI(this, imageUris.get(i));
            }
        }
    }


    // 聊天界面发送图片或者文字信息
    public void sendMsg(final int mSessionid, int mCcuserid, int mContactType, String mTitle, int mMsgType, String mContent, int mModule) {
        // Acts only for SEND_IMAGE_TYPE with a non-zero session; other calls return without doing
        // anything.
        if (mMsgType == ReceiveMsgActivity.SEND_IMAGE_TYPE) {
            if (mSessionid == 0)
                return;
            Intent mIntent = new Intent(this, ChatActivity.class);
            switch (mContactType) {
            case ChatContactBean.USERTYPE:
                mIntent.putExtra("contacttype", ChatContactBean.USERTYPE);
                mIntent.putExtra("userid", mSessionid);
                break;
            case ChatContactBean.GROUPTYPE:
                mIntent.putExtra("contacttype", ChatContactBean.GROUPTYPE);
                mIntent.putExtra("groupid", mSessionid);
                mIntent.putExtra("contactname", mTitle);
                break;
            case ChatContactBean.DISCUSSIONTYPE:
                mIntent.putExtra("contacttype", ChatContactBean.DISCUSSIONTYPE);
                mIntent.putExtra("groupid", mSessionid);
                mIntent.putExtra("contactname", mTitle);
                break;
            case ChatContactBean.DEPARTTYPE:
                mIntent.putExtra("contacttype", ChatContactBean.DEPARTTYPE);
                mIntent.putExtra("departid", mSessionid);
                if(mCcuserid != 0)
                    mIntent.putExtra("ccUserid", mCcuserid);
                mIntent.putExtra("contactname", mTitle);
                break;
            }

            // A multi-image share hands the whole path array to the chat screen, which sends the
            // images one by one.
            if (filepaths != null) {
                // 分享多张图片由聊天界面逐张发送
                mIntent.putExtra("path", filepaths);
                mIntent.putExtra("sendMsg", ReceiveMsgActivity.SEND_IMAGE_TYPE);
                startActivity(mIntent);
                finish();
                return;
            }

            // Otherwise the single image is looked up in the disk cache by mContent; when it is
            // not cached, nothing is launched and this screen stays open.
            File file=ImageLoader.getInstance().getDiskCache().get(mContent);

            if(file!=null){
                String imagePath=file.getPath();
                mIntent.putExtra("sendText", imagePath);
                mIntent.putExtra("sendMsg", ReceiveMsgActivity.SEND_SHARE_IMAGE_TYPE);
                mIntent.putExtra("module", mModule);
                startActivity(mIntent);
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Cancel goes back. The two tab checkboxes are kept mutually exclusive by hand, each tab
        // also clearing the search text and hiding the keyboard.
        switch (v.getId()) {
        case R.id.receive_text_cancel:
            onBackPressed();
            break;
        case R.id.receive_btn_recent:
            mSearchBar.hideInputStatus();
            mSearchBar.clearEditText();
            // Recent chats are reloaded only when coming from the all tab or a search, because
            // only those leave other data in the list.
            if (showModule != 0) {
                showModule = 0;
                searchChatRecord();
            }
            allBtn.setChecked(false);
            recentBtn.setChecked(true);

            allContactLayout.setVisibility(View.GONE);
            recentContactLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.receive_btn_all:
            showModule = 1;
            mSearchBar.clearEditText();
            mSearchBar.hideInputStatus();
            recentBtn.setChecked(false);
            allBtn.setChecked(true);
            allContactLayout.setVisibility(View.VISIBLE);
            recentContactLayout.setVisibility(View.GONE);
            // A loading dialog covers the address book while InitDataTask is unfinished;
            // mInitTaskListener dismisses it.
            if (!initAllUserSuccee) {
                mDialog = DialogUtil.loadingDialog(this);
            }
            break;
        default:
            break;
        }
    }

}
