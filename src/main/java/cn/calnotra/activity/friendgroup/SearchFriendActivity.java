/*
 * Looks up a user by an account key, shows the match, and sends a friend request with a chosen
 * group and a verification message. searchFriend runs EOSCom.searchUser on the application thread
 * pool, caches the parsed user and image, and posts a message to handler on the main thread. The
 * handler drops replies whose sequence number is no longer the latest, then calls getUserSuccee or
 * getUserInfoFail. The group is picked in SelectFriendGroupActivity and comes back through
 * onActivityResult. The user id, user, group id and message text are saved in onSaveInstanceState
 * and restored in onCreate before initComponentValue redraws the result.
 */
package cn.calnotra.activity.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.FriendManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友活动类
 **/
public class SearchFriendActivity extends SimbaHeaderActivity
{
    protected static final String TAG = "SearchFriendActivity";

    protected InputMethodManager imm;

    protected UserInfoBean user;

    /**
     * Zero means there is no current search result; addFriend then does nothing, and a restored
     * state with zero skips restoring the rest.
     */
    protected int mUserid = 0;

    /**
     * Set in initData from the intent extra; searchFriend reads its own local copy from the edit
     * box instead.
     */
    protected String key = "";

    /**
     * Raised once per search, and a reply is applied only if its arg1 still equals this value.
     * Example: searches 1 and 2 start; reply 1 arrives after search 2 began, 1 != 2, so it is
     * dropped.
     */
    private int mSearchSeq = 0;

    /**
     * These keys serve both as intent extra names and as saved-state bundle keys.
     */
    public final static String KEY = "key";
    public final static String FGID = "fgid";
    public final static String USER = "user";
    public final static String AUTHMSG = "authMsg";
    public final static String USERID = "mUserid";


    /**
     * Stays 0 until a group is picked in SelectFriendGroupActivity.
     */
    protected int fgid;

    protected String groupName;

    protected String authMsg;

    //头部的搜索按钮
    protected ImageView searchBtn;
    //包括中间内容用户信息的部分
    protected LinearLayout userLayout;
    //头部输入好友账号
    protected EditText searchKeyEdit;

    //好友列表的头像，用户昵称，个性签名
    protected ImageView faceImage;
    protected TextView usernameText;
    protected TextView singText;

    //查询过程中的progressbar
    protected LinearLayout progressLayout;
    protected ProgressBar progressbar;

    //所在组名
    protected TextView groupNameText;
    //包括所在组的全部View
    protected LinearLayout friendGroupLayout;

    //搜索结果
    protected LinearLayout noSearchResultLayout;
    protected TextView mSearchPromptText;

    //验证消息
    protected EditText authMsgEdit;


    /**
     * One listener serves the search button, the group row, the add button and the result row, and
     * it dispatches by view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.searchfriend_btn_search:
                    searchFriend();
                    break;

                case R.id.searchfriend_layout_friendgroup:
                    selectFriendGroup();
                    break;

                case R.id.searchfriend_btn_add:
                    addFriend();
                    break;
                case R.id.searchfriend_item_layout:
                    ActivityUtil.toUserInfoActivity(SearchFriendActivity.this, mUserid);
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchfriend);
        initComponent();
        initEvent();
        // State is restored before initComponentValue so that it can redraw a previous result.
        if (savedInstanceState != null)
        {
            mUserid = savedInstanceState.getInt(USERID);
            if (mUserid != 0)
            {//有查询结果时才恢复界面数据
                fgid = savedInstanceState.getInt(FGID);
                user = (UserInfoBean) savedInstanceState.getSerializable(USER);
                authMsg = savedInstanceState.getString(AUTHMSG);
            }
        }
        initComponentValue();
        // Runs after the restore; if the intent carries a key, a new search starts, and that
        // search clears the restored user once the network check passes.
        initData();
    }

    protected void initData()
    {
        key = getIntent().getStringExtra(KEY);
        if (!TextUtil.isEmpty(key))
        {
            searchKeyEdit.setText(key);
            searchFriend();
        }
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();
        searchBtn = (ImageView) findViewById(R.id.searchfriend_btn_search);
        userLayout = (LinearLayout) findViewById(R.id.searchfriend_layout_userinfo);
        searchKeyEdit = (EditText) findViewById(R.id.searchfriend_edit_key);
        faceImage = (ImageView) findViewById(R.id.searchfriend_img_face);
        authMsgEdit = (EditText) findViewById(R.id.searchfriend_edit_authmsg);
        usernameText = (TextView) findViewById(R.id.searchfriend_text_name);
        singText = (TextView) findViewById(R.id.searchfriend_text_sign);
        groupNameText = (TextView) findViewById(R.id.searchfriend_text_groupname);
        progressLayout = (LinearLayout) findViewById(R.id.searchfriend_layout_progress);
        progressbar = (ProgressBar) findViewById(R.id.searchfriend_progressbar);
        
        friendGroupLayout = (LinearLayout) findViewById(R.id.searchfriend_layout_friendgroup);
        groupNameText = (TextView) findViewById(R.id.searchfriend_text_groupname);
        noSearchResultLayout = (LinearLayout) findViewById(R.id.searchfriend_layout_nosearchresult);

        mTitleText.setText(R.string.add_friend);
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setBackgroundDrawable(null);
        mRightBtn.setText(R.string.finish);
        imm = (InputMethodManager) searchKeyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        userLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        noSearchResultLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);

        // In onCreate, user is non-null here only when it was restored from saved state.
        if (user != null)
        {
            userLayout.setVisibility(View.VISIBLE);
            SimbaImageLoader.displayUnGrayImage(faceImage, mUserid);
            usernameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
            singText.setText(TextUtil.getFliteStr(user.sign));
            // The verification box is filled with a default text built from the current user's
            // name.
            authMsgEdit.setText(GlobalVarData.getInstance().getCurrentUserName() + "请求加你为好友");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (imm != null && searchKeyEdit.getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(searchKeyEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        searchBtn.setOnClickListener(mOnClickListener);
        friendGroupLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.searchfriend_item_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.searchfriend_btn_add).setOnClickListener(mOnClickListener);

        // The search button starts disabled, and the watcher below enables it only while the box
        // holds text, as judged by TextUtil.isEmpty.
        searchBtn.setEnabled(false);
        searchKeyEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s == null || TextUtil.isEmpty(s.toString()))
                {
                    searchBtn.setEnabled(false);
                }
                else
                {
                    searchBtn.setEnabled(true);
                }

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(FGID, fgid);
        outState.putInt(USERID, mUserid);
        outState.putSerializable(USER, user);
        // The message is saved from the edit box text, not from the authMsg field.
        outState.putString(AUTHMSG, authMsgEdit.getText().toString());
    }

    protected void selectFriendGroup()
    {
        Intent intent = new Intent(SearchFriendActivity.this, SelectFriendGroupActivity.class);
        intent.putExtra(FGID, fgid);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On any other result code the previous group choice stays; on success, the name shown
        // comes from the "groupName" extra set by SelectFriendGroupActivity.
        if (resultCode == Activity.RESULT_OK)
        {
            fgid = data.getIntExtra("fgid", 0);
            groupName = data.getStringExtra("groupName");
            groupNameText.setText(groupName);
        }
    }

    protected void addFriend()
    {
        // With no search result, tapping add does nothing.
        if ((mUserid == 0))
        {
        }
        else if (mUserid == GlobalVarData.getInstance().getCurrentUserId())
        {
            // 不能把自己加自己为好友
            ToastUtils.display(this, R.string.can_not_add_yourself_as_a_friend);
        }
        else if (FriendManager.isFriend(mUserid))
        {
            // user can be null after getUserSuccee if the cache lookup failed, so the message
            // falls back to the numeric id.
            if (user != null)
            {
                ToastUtils.display(this, String.format("\"%s\"已经是你的好友了!", user.getUnitNickName()));
            }
            else
            {
                ToastUtils.display(this, String.format("\"%s\"已经是你的好友了!", mUserid));
            }
        }
        else
        {
            // Without a user object no request is sent, and no toast is shown.
            if (user != null)
            {
            	String authMsg = authMsgEdit.getText().toString();
                
                // Sends the current user's id, simba id and name together with the target's, plus
                // the chosen group id, which is 0 if none was picked. The toast below appears at
                // once, without waiting for any reply.
                AotImFeatureCom.requestAddFriend(fgid,
                											GlobalVarData.getInstance().getCurrentUserId(),
                											GlobalVarData.getInstance().getCurrentSimbaId(),
                											GlobalVarData.getInstance().getCurrentUserName(),
                											user.userid,
                											user.simbaId,
                											user.getUnitNickName(), 
                        									authMsg);
                ToastUtils.display(this, "您的添加好友请求已经发送,正在等待对方验证!");
            }
        }

    }

    protected void searchFriend()
    {
        // This local shadows the key field and reflects whatever the box holds now.
        final String key = searchKeyEdit.getText().toString();
        if (!TextUtil.isEmpty(key))
        {
            // The network check comes before any state changes, so an earlier result stays on
            // screen when offline.
            if (!NetWorkUtils.isAvailable(this))
            {
                ToastUtils.display(this, R.string.network_disconnect);
                return;
            }
            // The sequence number is captured in a final local so the worker's messages carry the
            // value of this search.
            final int seq = ++mSearchSeq;
            // The old result is cleared at once, so addFriend ignores it while the new search
            // runs.
            user = null;
            mUserid = 0;
            userLayout.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);

            progressLayout.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            noSearchResultLayout.setVisibility(View.GONE);

            SimbaApplication.simbaThreadpool.execute(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // This runs on a pool thread and touches no views; it reports back only
                        // through handler messages.
                        String str = EOSCom.searchUser(key);
                        if (!TextUtil.isEmpty(str))
                        {
                            // The same response text is parsed twice, into a user bean and an
                            // image bean. The user goes into UserCacheManager so that
                            // getUserSuccee can read it back by id.
                            UserInfoBean found = new UserInfoBean(new JSONObject(str));
                            UserImageBean userImageBean = new UserImageBean(new JSONObject(str));
                            UserImageCacheManager.getInstance().put(userImageBean);
                            DaoFactory.getInstance().getUserImageDao().insert(userImageBean);
                            UserCacheManager.getInstance().put(found);
                            // Message 0 means a response was parsed; message 1 means an empty
                            // body or an HTTP or JSON error.
                            handler.obtainMessage(0, seq, 0, found).sendToTarget();
                        }
                        else
                        {
                            handler.obtainMessage(1, seq, 0).sendToTarget();
                        }
                    }
                    catch (HttpException e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(1, seq, 0).sendToTarget();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(1, seq, 0).sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    protected void onRightBtnClick()
    {
        super.onRightBtnClick();
        addFriend();
    }

    /**
     * Created as a field during activity construction, so it is bound to that thread's looper and
     * handleMessage runs there.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Stale replies from earlier searches are dropped here.
            if (msg.arg1 != mSearchSeq)
                return;
            switch (msg.what)
            {
                case 0:
                    user = (UserInfoBean) msg.obj;
                    // A parsed user whose id is 0 counts as not found.
                    if (user == null || user.userid == 0)
                        getUserInfoFail();
                    else
                        getUserSuccee(user.userid);
                    break;
                case 1:
                    getUserInfoFail();
                    break;
            }

        }
    };

    /** 没有搜索到 */
    public void getUserInfoFail()
    {
        progressLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        noSearchResultLayout.setVisibility(View.VISIBLE);
    }

    /** 搜索到了 */
    public void getUserSuccee(int userid)
    {
        ToastUtils.display(this, R.string.find_success);
        mUserid = userid;
        userLayout.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);

        // The user is read back from the cache rather than taken from the message. If the cache
        // returns null or another id, the fields below stay unfilled while mUserid is still set.
        user = UserCacheManager.getInstance().getUserInfoByUserId(userid);

        if (user != null && user.userid == userid)
        {
            SimbaImageLoader.displayUnGrayImage(faceImage, userid);
            usernameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
            singText.setText(TextUtil.getFliteStr(user.sign));
            // This default message replaces any text already in the box.
            authMsgEdit.setText(String.format("我是%s,添加您为好友", GlobalVarData.getInstance()
                    .getCurrentUserName()));
        }
    }
}
