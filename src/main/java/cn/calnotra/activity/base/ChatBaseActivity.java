/*
 * Runs the chat screen shared by chat activities: it builds the message list, the text input, four
 * smiley panels with a sliding tab underline and a bottom function grid, works out the
 * conversation's contact from the launching Intent, and keeps the shared CurrentChatData in step.
 * onCreate calls initComponent, then initEvent, then initContact. initContact ends in initAdapter,
 * which creates the MessageAdapter that the handler and the send-status callbacks use. onResume
 * republishes currentContact, closes the screen when there is none, reloads records through
 * getChatRecord when a refresh was requested, and redraws the title and presence icon. mJumpType
 * records how the screen was entered and decides where back and finish lead.
 */
package cn.calnotra.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.adapter.ChatBottomFunctionAdapter;
import cn.calnotra.adapter.ImageAdapter;
import cn.calnotra.adapter.MessageAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.Smiley;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.im.status.ImStatusConstant;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.MyEditText;
import cn.calnotra.view.ResizeLayout;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ChatBaseActivity extends SimbaBaseActivity {

    /**
     * Width in pixels of the underline below the smiley tabs; initBottomTabImageView sets it to a
     * quarter of the screen width when the view has layout params.
     */
    private int bmpW;// 公共底部横线长度
    /**
     * Values for mJumpType; finish() and the header left button branch on them.
     */
    public static final int NONE_JUMP_TYPE = 0; // 普通跳转
    public static final int NOTIFICATION_JUMP_TYPE = 1; // 从通知栏跳转
    public static final int SPOND_JUMP_TYPE = 2; // 从回执跳转
    /**
     * Intent extra key; initContact sets SPOND_JUMP_TYPE when this extra is nonzero and the MODULE
     * extra is 0.
     */
    public static final String SENDMSG = "sendMsg"; // 回执标志
    public static final String SENDTEXT = "sendText"; //发送文本
    public static final String MODULE = "module";
    /**
     * Starts as NONE_JUMP_TYPE; initContact may change it, and the header left button resets it
     * from NOTIFICATION_JUMP_TYPE back to NONE_JUMP_TYPE.
     */
    protected int mJumpType = NONE_JUMP_TYPE;

    /**
     * Conversation target built by initContact; while it is null, onResume and initAdapter finish
     * the activity.
     */
    protected ChatContactBean currentContact;
    protected InputMethodManager imm; // 软键盘管理器
    protected PullToRefreshListView mPullToRefreshListView;
    protected MessageAdapter mAdapter;

    protected Button mSendBtn; // 发送按钮
    protected Button mTalkBtn; // 说话按钮
    protected CheckBox mCatRb; // 猫表情
    protected CheckBox mLionRb; // 狮子表情
    protected CheckBox mRadishRb; // 萝卜表情
    protected CheckBox mSmileyCheck; // 表情
    protected ImageView mAudioImg; // 录音图片
    protected ImageView mSelectImg; // 选择图片
    protected ImageView mSmileyImg; // 表情图片
    protected MyEditText mContentEdit; // 内容编辑框
    protected FrameLayout mNormalSmileyLayout; // 普通表情布局
    protected LinearLayout mSmileyLayout; // 表情布局
    protected FrameLayout mCatSmileyLayout; // 猫表情布局
    protected FrameLayout mLionSmileyLayout; // 狮子表情布局
    protected FrameLayout mRadishSmileyLayout; // 萝卜表情布局
    protected ImageView mHeadLeftImg; // 头部左侧图片
    protected ImageView mHeadRightImg; // 头部右侧图片
    protected ImageView mStatusImg; // 在线状态图片
    private TextView mTitleText; // 标题文本
    protected ResizeLayout mResizeLayout; // 重新布局

    protected ImageView mHeaderCallImg; //发起通话按钮

    protected ImageView mImageView; // 表情标签底部横线

    protected CircleFlowIndicator mNormalCfi;
    protected ViewFlow mNormalViewflow;
    protected ImageAdapter mNormalAdapter;

    protected CircleFlowIndicator mCatCfi;
    protected ViewFlow mCatViewflow;
    protected ImageAdapter mCatAdapter;

    protected CircleFlowIndicator mLionCfi;
    protected ViewFlow mLionViewflow;
    protected ImageAdapter mLionAdapter;

    protected CircleFlowIndicator mRadishCfi;
    protected ViewFlow mRadishViewflow;
    protected ImageAdapter mRadishAdapter;


    /**
     * Set back to true by onResume just before getChatRecord reloads the records.
     */
    protected boolean initChatMsg = true;

    protected GridView mFunctionGrid;


    /**底部功能布局 包含表情，音频等按钮*/
    protected LinearLayout mBottomLayout;

    /**底部功能布局的adatper*/
    protected ChatBottomFunctionAdapter mChatFuntionAdatper = null;

    /**
     * Hidden by hideBottomLayout and by handler message 0 when the soft keyboard appears.
     */
    protected LinearLayout mBottomFuntionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initEvent attaches listeners to views that initComponent finds, and
        // initContact goes last because its initAdapter call needs mPullToRefreshListView.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat);
        // Clears the shared refresh flag so the first onResume skips getChatRecord unless
        // something sets the flag again.
        CurrentChatData.getInstance().setRefreshChatRecord(false);
        initComponent();
        initEvent();
        initContact(getIntent());
    }

    @Override
    protected void initComponent() {
        // Looks up every view used later, gives each of the four smiley ViewFlows its own
        // ImageAdapter and CircleFlowIndicator, checks the normal smiley tab, labels the talk
        // button and places the tab underline.
        super.initComponent();
        mSmileyCheck = (CheckBox) findViewById(R.id.chat_rb_tab_smiley_normal);
        mCatRb = (CheckBox) findViewById(R.id.chat_rb_tab_smiley_cat);
        mLionRb = (CheckBox) findViewById(R.id.chat_rb_tab_smiley_lion);
        mRadishRb = (CheckBox) findViewById(R.id.chat_rb_tab_smiley_radish);
        mNormalSmileyLayout = (FrameLayout) findViewById(R.id.chat_framelayout_normal);
        mLionSmileyLayout = (FrameLayout) findViewById(R.id.chat_framelayout_lion);
        mCatSmileyLayout = (FrameLayout) findViewById(R.id.chat_framelayout_cat);
        mRadishSmileyLayout = (FrameLayout) findViewById(R.id.chat_framelayout_radish);
        mHeadLeftImg = (ImageView) findViewById(R.id.header_btn_left);
        mSendBtn = (Button) findViewById(R.id.chat_btn_send);
        mHeadRightImg = (ImageView) findViewById(R.id.header_btn_right);
        mSelectImg = (ImageView) findViewById(R.id.chat_img_select);
        mSmileyImg = (ImageView) findViewById(R.id.chat_img_smiley);
        mStatusImg = (ImageView) findViewById(R.id.header_img_status);
        mContentEdit = (MyEditText) findViewById(R.id.chat_edittext_content);
        mSmileyLayout = (LinearLayout) findViewById(R.id.chat_layout_smiley);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_list);
        mTitleText = (TextView) findViewById(R.id.header_text_title);
        mResizeLayout = (ResizeLayout) findViewById(R.id.chat_layout_contain);
        mAudioImg = (ImageView) findViewById(R.id.chat_btn_switch_audio);
        imm = (InputMethodManager) mContentEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        mCatCfi = (CircleFlowIndicator) findViewById(R.id.chat_viewflowindic_cat);
        mCatViewflow = (ViewFlow) findViewById(R.id.chat_viewflow_cat);

        mNormalCfi = (CircleFlowIndicator) findViewById(R.id.chat_viewflowindic_normal);
        mNormalViewflow = (ViewFlow) findViewById(R.id.chat_viewflow_normal);

        mRadishCfi = (CircleFlowIndicator) findViewById(R.id.chat_viewflowindic_radish);
        mRadishViewflow = (ViewFlow) findViewById(R.id.chat_viewflow_radish);

        mLionCfi = (CircleFlowIndicator) findViewById(R.id.chat_viewflowindic_lion);
        mLionViewflow = (ViewFlow) findViewById(R.id.chat_viewflow_lion);


        // Each smiley panel is paged by its ViewFlow, and the indicator attached to it shows the
        // current page; the int argument is passed to ImageAdapter as is.
        mNormalAdapter = new ImageAdapter(this, 0);
        mNormalViewflow.setAdapter(mNormalAdapter);
        mNormalViewflow.setFlowIndicator(mNormalCfi);

        mCatAdapter = new ImageAdapter(this, 3);
        mCatViewflow.setAdapter(mCatAdapter);
        mCatViewflow.setFlowIndicator(mCatCfi);

        mLionAdapter = new ImageAdapter(this, 1);
        mLionViewflow.setAdapter(mLionAdapter);
        mLionViewflow.setFlowIndicator(mLionCfi);

        mRadishAdapter = new ImageAdapter(this, 2);
        mRadishViewflow.setAdapter(mRadishAdapter);
        mRadishViewflow.setFlowIndicator(mRadishCfi);

        // The normal tab starts checked, which matches currentIndex 0 used by onPageSelected for
        // the underline.
        mSmileyCheck.setChecked(true);

        mTalkBtn = (Button) findViewById(R.id.chat_btn_talk);

        mBottomLayout = (LinearLayout)findViewById(R.id.chat_layout_bottom);
        mFunctionGrid = (GridView) findViewById(R.id.chatbottom_function_grid);
        mChatFuntionAdatper = new ChatBottomFunctionAdapter(this);
        mFunctionGrid.setAdapter(mChatFuntionAdatper);
        mBottomFuntionLayout = (LinearLayout)findViewById(R.id.chat_layout_fun);
        mHeaderCallImg = (ImageView)findViewById(R.id.header_btn_call);
        // Must run after mTalkBtn is looked up above, because setTalkBtn writes to it.
        setTalkBtn(this.getString(R.string.hold_down_the_speech));
        initBottomTabImageView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Republishes this screen's contact to the shared state each time it comes to the front,
        // since that state is cleared on finish and destroy.
        CurrentChatData.getInstance().setCurrentChatContact(currentContact);

        // No contact means there is nothing to show, so the screen closes at once.
        if (currentContact == null) {
            finish();
        } else {

            CurrentChatData.getInstance().setCurrentChatContactPause(false);

            // Reloads records only when another part of the app has requested it; the flag is
            // cleared afterwards so the next resume does not reload again.
            if (CurrentChatData.getInstance().isRefreshChatRecord()) {
                initChatMsg = true;
                getChatRecord();
                CurrentChatData.getInstance().setRefreshChatRecord(false);
            }
            initComponentValue();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared chat state when the activity is destroyed, the same as in finish().
        CurrentChatData.getInstance().clear();
    }

    @Override
    public void finish() {
        // When opened from a notification, starts MainActivity through ActivityUtil before
        // closing, then clears the shared chat state.
        if (mJumpType == NOTIFICATION_JUMP_TYPE) {
            ActivityUtil.toActivity(this, MainActivity.class);
        }
        CurrentChatData.getInstance().clear();
        super.finish();
    }

    /**
     * Empty here; onResume calls it when a refresh is requested, and subclasses can override it to
     * load the messages.
     */
    public void getChatRecord() {
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        // Passes true so the title is also written for contacts that are not users.
        setUserContactName(true);
    }

    @Override
    public void userStatusChange(int userid) {
        // Presence updates pass false: for non-user contacts the title is left as it is and only
        // the call button and status icon are updated.
        setUserContactName(false);
    }

    public void setUserContactName(boolean updateTitle) {
        // For user contacts, reads presence from ImStatusCacheManager by sessionId and shows the
        // call button. When the user is online, the title gets 36dp of right padding for the
        // status icon. LoginType 2 selects status_ios_online and 4 selects status_android_online;
        // any other LoginType picks a pc icon by Status, and an unmatched Status keeps the
        // previous image. For example, LoginType 4 online gives the android icon with padding.
        if (currentContact != null && currentContact.type == ChatContactBean.USERTYPE) {
            final AotImUserStatusInfo statusInfo=ImStatusCacheManager.getInstance().getStatus(currentContact.sessionId);
            mHeaderCallImg.setVisibility(View.VISIBLE);
            //说明是在线状态
            if(statusInfo!=null&&statusInfo.isOnLine()){
                mTitleText.setPadding(0, 0, CommonUtil.Dp2Px(this, 36), 0);
                mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
                mStatusImg.setVisibility(View.VISIBLE);
                switch (statusInfo.LoginType) {
                    case 2: {
                        if (statusInfo.isOnLine()) {
                            mStatusImg.setImageResource(R.drawable.status_ios_online);
                        }
                    }
                    break;
                    case 4: {
                        if (statusInfo.isOnLine()) {
                            mStatusImg.setImageResource(R.drawable.status_android_online);
                        }
                    }
                    break;
                    default: {
                        switch (statusInfo.Status) {
                            case ImStatusConstant.ONLINE: {
                                mStatusImg.setImageResource(R.drawable.status_pc_online);
                            }
                            break;

                            case ImStatusConstant.BUSY: {
                                mStatusImg.setImageResource(R.drawable.status_pc_busy);
                            }
                            break;

                            case ImStatusConstant.LEAVE: {
                                mStatusImg.setImageResource(R.drawable.status_pc_leave);
                            }
                            break;

                        }
                    }
                    break;
                }
            }else{
                mTitleText.setPadding(0, 0, 0, 0);
                mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
                mStatusImg.setVisibility(View.GONE);
            }
        } else {
            // Non-user contacts: the call button is INVISIBLE, so it still takes its space; the
            // title is written only when updateTitle is true and a contact exists.
            mHeaderCallImg.setVisibility(View.INVISIBLE);
            if (updateTitle&&currentContact != null) {
                mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
                mTitleText.setPadding(0, 0, 0, 0);
            }
            mStatusImg.setVisibility(View.GONE);
        }
    }

    protected void showRightBtn() {
        // Right button is visible for user, group, discussion and depart contacts and invisible
        // for any other type; with a null contact its visibility is left unchanged.
        if (currentContact != null) {
            switch (currentContact.type) {
                case ChatContactBean.USERTYPE:
                case ChatContactBean.GROUPTYPE:
                case ChatContactBean.DISCUSSIONTYPE:
                    mHeadRightImg.setVisibility(View.VISIBLE);
                    break;
                case ChatContactBean.DEPARTTYPE:
                    mHeadRightImg.setVisibility(View.VISIBLE);
                    break;
                default:
                    mHeadRightImg.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyBoard() {
        // Skipped before the edit view is attached to a window, because hideSoftInputFromWindow
        // needs its token.
        if (mContentEdit.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    protected void showKeyBoard() {
        if (mContentEdit.getWindowToken() != null) {
            // Calls toggleSoftInput with HIDE_IMPLICIT_ONLY and then focuses the edit; skipped
            // while the edit has no window token.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mContentEdit.requestFocus();
        }
    }

    // 开始录音
    protected void onStartRecordAudio() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent reaches this existing instance, the contact is resolved again, which
        // also builds a new message adapter.
        this.initContact(intent);
    }

    /**
     * 隐藏说话布局
     */
    protected void hideSpeakLayout() {
        // Acts only while the talk button is shown: it swaps back to the text edit and restores
        // the audio icon.
        if (mTalkBtn.getVisibility() == View.VISIBLE) {
            mTalkBtn.setVisibility(View.GONE);
            mContentEdit.setVisibility(View.VISIBLE);
            mAudioImg.setImageResource(R.drawable.icon_audio_bg);
        }
    }

    /**
     * 隐藏底部布局
     */
    protected void hideBottomLayout() {
    	mBottomFuntionLayout.setVisibility(View.GONE);
    }

    protected void initContact(Intent data) {
        // Nonzero "contacttype" builds the contact from extras. Type 0 means entry from a
        // notification: the message comes from MsgQueue or from the database by "msgid", and its
        // contact is used.
        int type = data.getIntExtra("contacttype", 0);
        // 是否是从回执跳转过来的
        int sendMsg = data.getIntExtra(SENDMSG, 0);
        int module = data.getIntExtra(MODULE, 0);
        // Example: SENDMSG=1 with MODULE=0 gives SPOND_JUMP_TYPE, and SENDMSG=1 with MODULE=3
        // leaves mJumpType as it was, which on onNewIntent keeps the earlier value.
        if(sendMsg != 0 && module == 0){
        	mJumpType = SPOND_JUMP_TYPE;
        }

        String content = "";
        if (type != 0) {
            ChatContactBean contact = new ChatContactBean();
            switch (type) {
                case ChatContactBean.USERTYPE:
                    int userid = data.getIntExtra("userid", 0);
                    UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(
                            userid);
                    // The name is taken only when the cached user's id equals the requested id;
                    // otherwise the contact name is an empty string.
                    if (user != null && userid == user.userid) {
                        content = user.getUnitNickName();
                    } else {
                        content = "";
                    }
                    contact.sessionId = userid;
                    contact.contactName = content;
                    break;
                case ChatContactBean.GROUPTYPE:
                    int groupid = data.getIntExtra("groupid", 0);
                    contact.sessionId = groupid;
                    String groupName = data.getStringExtra("contactname");
                    contact.contactName = groupName;
                    break;
                case ChatContactBean.DISCUSSIONTYPE:
                    // Discussions read their id from the same "groupid" extra that groups use.
                    int discussionId = data.getIntExtra("groupid", 0);
                    contact.sessionId = discussionId;
                    String name = data.getStringExtra("contactname");
                    contact.contactName = name;
                    break;
                case ChatContactBean.DEPARTTYPE:
                    int departid = data.getIntExtra("departid", 0);
                    contact.sessionId = departid;
                    contact.ccuserid = data.getIntExtra("ccUserid", 0);
                    String departName = data.getStringExtra("contactname");
                    contact.contactName = departName;
                    break;
                // An unknown nonzero type still yields a contact with that type and default id and
                // name.
                default:
                    break;
            }
            // type is assigned after the switch, so every branch, including default, tags the
            // contact.
            contact.type = type;
            currentContact = contact;
            CurrentChatData.getInstance().setCurrentChatContact(currentContact);
        } else {
            // Entry from a notification: the message is taken from the in-memory queue first and
            // from the database only when the queue has none.
            String msgId = data.getStringExtra("msgid");
            // 先从缓存中查找
            SimbaChatMessage msg = MsgQueue.getInstance().getMessage();
            // 没有找到则从数据库中查找
            if (msg == null){
                msg = DaoFactory.getInstance().getChatRecordDao()
                        .searchByMsgid(msgId);
            }
            // No message anywhere: the notification is cancelled and PackUtils.jumpActivity is
            // called with this app's package name; the method returns before initAdapter, and
            // currentContact keeps its previous value.
            if (msg == null) {
                NotificationMsg.getInstance().cancelChatNotify();
                PackUtils.jumpActivity(this, this.getApplication()
                        .getApplicationContext().getPackageName());
                return;
            }
            currentContact = msg.getContact();
            CurrentChatData.getInstance().setCurrentChatContact(currentContact);
            NotificationMsg.getInstance().cancelChatNotify();
            // Marks the screen as opened from a notification, so finish() and the header left
            // button lead to MainActivity.
            mJumpType = NOTIFICATION_JUMP_TYPE;
        }
        initAdapter();
    }

    public void setTalkBtn(String text){
        SpannableString spannableString = new SpannableString("1" + '\u3000' + text);
        Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(R.drawable.icon_speak_normal);
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size
        // before the span is built.
        drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTalkBtn.setText(spannableString);

    }
    protected void initAdapter() {
        // A new MessageAdapter, typed by the contact type, replaces any earlier one on each call;
        // a null contact closes the screen.
        if (currentContact != null) {
            mAdapter = new MessageAdapter(this, currentContact.type);
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            finish();
        }
    }

    private void applyScrollListener() {
        // PauseOnScrollListener arguments are the loader, pauseOnScroll=false and
        // pauseOnFling=true, so image loading pauses only while the list is flung.
        mPullToRefreshListView.getRefreshableView().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), false,
                        true));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // 加载listview滑动监听器
        applyScrollListener();
        // The four tabs and the call button share one listener that branches on the clicked view
        // id.
        mSmileyCheck.setOnClickListener(this.rbOnClickListener);
        mCatRb.setOnClickListener(this.rbOnClickListener);
        mLionRb.setOnClickListener(this.rbOnClickListener);
        mRadishRb.setOnClickListener(this.rbOnClickListener);
        mHeaderCallImg.setOnClickListener(this.rbOnClickListener);

        /**
         * 头部左侧按钮 回到主界面或返回
         */
        mHeadLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From a notification: resets to a normal jump and opens MainActivity, without
                // finishing this screen here.
                if (mJumpType == NOTIFICATION_JUMP_TYPE) {
                    mJumpType = NONE_JUMP_TYPE;
                    ActivityUtil.toActivity(ChatBaseActivity.this,
                            MainActivity.class);
                } else if (mJumpType == SPOND_JUMP_TYPE) {
                    // Entered through SPOND_JUMP_TYPE: finishes this screen, then clears
                    // StackManager.
                    finish();
                    StackManager.clear();

                } else {
                    // Normal entry: saves the unsent text as a draft in SharePrefs under
                    // currentContact.toString(), clears the shared contact, then goes back.
                    if (currentContact != null) {
                        // 保存草稿
                        SharePrefs.set(ChatBaseActivity.this,
                                currentContact.toString(), mContentEdit
                                        .getText().toString());
                    }
                    // 清空联系人变量
                    CurrentChatData.getInstance().clearCurrentChatContact();
                    onBackPressed();
                }
            }
        });

        /**
         * 头部右侧按钮 打开对应着的详情页面
         */
        mHeadRightImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the detail screen that matches the contact type with its sessionId; depart
                // contacts also pass their name.
                ChatContactBean contact = currentContact;
                if (contact != null) {
                    switch (contact.type) {
                        case ChatContactBean.USERTYPE:
                            ActivityUtil.toChatUserInfoActivity(
                                    ChatBaseActivity.this, contact.sessionId);
                            break;
                        case ChatContactBean.GROUPTYPE:
                            ActivityUtil.toGroupInfoActivity(
                                    ChatBaseActivity.this, contact.sessionId);
                            break;
                        case ChatContactBean.DISCUSSIONTYPE:
                            ActivityUtil.toDiscussionActivity(
                                    ChatBaseActivity.this, contact.sessionId);
                            break;
                        case ChatContactBean.DEPARTTYPE:
                            ActivityUtil.toDepartInfoActivity(
                                    ChatBaseActivity.this, contact.sessionId,
                                    contact.getContactName());
                            break;
                        default:
                            break;
                    }

                }
            }
        });

        // 自定义布局改变的监听 用于处理软键盘弹出和弹入时界面的改变
        mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // 软键盘弹出
                if (w + h < oldw + oldh) {
                    // A smaller width plus height means the keyboard opened: message 0 after 200
                    // ms hides the panels and scrolls to the end. For example, 720x1200 to 720x700
                    // gives 1420 < 1920. Otherwise message 1 is posted after 100 ms.
                    handler.sendEmptyMessageDelayed(0, 200);
                } else {
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });

        ImageAdapter.OnSmileyItemClickListener mOnSmileyItemClickListener = new ImageAdapter.OnSmileyItemClickListener() {

            @Override
            public void onItemClick(Smiley smiley) {
                if (smiley != null) {
                    try {
                        int index = smiley.getId();
                        int id = smiley.getRid();
                        // Smileyhelper builds the new text with the smiley token inserted at the
                        // cursor, and the whole text is replaced. The cursor is then moved past
                        // the token: digits of index plus 6 plus 6 characters. For example, index
                        // 12 at cursor 5 gives 5+2+6+6 = 19.
                        int cursorPos = mContentEdit.getSelectionStart();
                        SpannableString spans = Smileyhelper.getInstance()
                                .getSpannableString(index, id, cursorPos,
                                        mContentEdit.getText());
                        mContentEdit.setText(spans);
                        // 设置光标到插入的表情文本之后
                        mContentEdit.setSelection(cursorPos
                                + String.valueOf(index).length()
                                + "&<img>".length()
                                + "<img>&".length());
                        mContentEdit.requestFocus();
                    } catch (Exception | Error e) {
                    }
                }
            }

            @Override
            public void onDelete() {
                // Sends a synthetic DEL key down and up to the edit, so the delete key on a smiley
                // panel goes through the same handling as a backspace key press.
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL);
                mContentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                mContentEdit.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
            }
        };
        // All four panels share one listener, so a smiley from any pack is inserted and deleted
        // the same way.
        mNormalAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
        mCatAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
        mLionAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
        mRadishAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);

        // edittext内容改变的监听 用于转换发送按钮和音频按钮

        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text shows the audio button and hides send; any text shows send and hides
                // the audio button.
                if (s == null || s.length() == 0) {
                    mSendBtn.setVisibility(View.GONE);
                    mAudioImg.setVisibility(View.VISIBLE);
                    mAudioImg.setImageResource(R.drawable.icon_audio_bg);
                } else {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mAudioImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 被踢出群组后退出该群聊天界面
     */
    @Override
    public void quitGroup(int groupid) {
        super.quitGroup(groupid);
        // CurrentChatData.validateClearContact decides, from the group id and currentContact,
        // whether this screen leaves through onBackPressed.
        if (CurrentChatData.getInstance().validateClearContact(groupid,
                currentContact)) {
            ChatBaseActivity.this.onBackPressed();
        }
    }

    /**
     * Unchecks all four tabs first, then checks only the clicked tab, shows its panel alone and
     * slides the underline to index 0 to 3 through onPageSelected.
     */
    public View.OnClickListener rbOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSmileyCheck.setChecked(false);
            mCatRb.setChecked(false);
            mLionRb.setChecked(false);
            mRadishRb.setChecked(false);
            switch (v.getId()) {
                // Calls only from user chats: the user's simbaId is read from UserCacheManager,
                // and no call starts if the user is not cached.
                case R.id.header_btn_call:
                    if (currentContact != null) {
                        if (currentContact.type == ChatContactBean.USERTYPE) {
                            UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.getSessionId());
                            if (user != null) {
                                SimbaVoipUtils.startCall(currentContact.getContactName(), user.simbaId+"", ChatBaseActivity.this);
                            }
                        }
                    }
                    break;
                // Each tab responds both to its checkbox id and to its layout id.
                case R.id.chat_rb_tab_smiley_normal:
                case R.id.chat_layout_tab_smiley_normal:
                    mSmileyCheck.setChecked(true);
                    mNormalSmileyLayout
                            .setVisibility(View.VISIBLE);
                    mCatSmileyLayout.setVisibility(View.GONE);
                    mLionSmileyLayout.setVisibility(View.GONE);
                    mRadishSmileyLayout.setVisibility(View.GONE);
                    onPageSelected(0);
                    break;
                case R.id.chat_rb_tab_smiley_cat:
                case R.id.chat_layout_tab_smiley_cat:
                    mCatRb.setChecked(true);
                    mNormalSmileyLayout
                            .setVisibility(View.GONE);
                    mCatSmileyLayout.setVisibility(View.VISIBLE);
                    mLionSmileyLayout.setVisibility(View.GONE);
                    mRadishSmileyLayout.setVisibility(View.GONE);
                    onPageSelected(1);
                    break;
                case R.id.chat_rb_tab_smiley_lion:
                case R.id.chat_layout_tab_smiley_lion:
                    mLionRb.setChecked(true);
                    mNormalSmileyLayout
                            .setVisibility(View.GONE);
                    mCatSmileyLayout.setVisibility(View.GONE);
                    mLionSmileyLayout.setVisibility(View.VISIBLE);
                    mRadishSmileyLayout.setVisibility(View.GONE);
                    onPageSelected(2);
                    break;
                case R.id.chat_rb_tab_smiley_radish:
                case R.id.chat_layout_tab_smiley_radish:
                    mRadishRb.setChecked(true);
                    mNormalSmileyLayout
                            .setVisibility(View.GONE);
                    mCatSmileyLayout.setVisibility(View.GONE);
                    mLionSmileyLayout.setVisibility(View.GONE);
                    mRadishSmileyLayout.setVisibility(View.VISIBLE);
                    onPageSelected(3);
                    break;


                default:
                    break;
            }
        }
    };

    public void showSmileyLayout() {
        mSmileyLayout.setVisibility(View.VISIBLE);
    }

    protected void hideSmileyLayout() {
        mSmileyLayout.setVisibility(View.GONE);
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 hides both bottom panels and scrolls to the end, 2 starts audio recording,
            // 10 only scrolls, and 100 refreshes the list; all except 2 need mAdapter from
            // initAdapter.
            switch (msg.what) {
                case 0:
                	mBottomFuntionLayout.setVisibility(View.GONE);
                    mSmileyLayout.setVisibility(View.GONE);
                    mPullToRefreshListView.getRefreshableView().setSelection(
                            mAdapter.getCount());
                    break;


                case 2:
                    onStartRecordAudio();
                    break;

                case 10:
                    mPullToRefreshListView.getRefreshableView().setSelection(
                            mAdapter.getCount());
                    break;
                case 100:
                    mAdapter.notifyDataSetChanged();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Tab index 0 to 3 where the underline sits; onPageSelected animates from it.
     */
    public int currentIndex = 0;// 当前选中的表情标签下标
    /**
     * Half the underline width, so one tab step is 2*offset, which equals bmpW.
     */
    private int offset = 0;// //本地图片偏移值

    /**
     * 底部图片初始化
     */
    private void initBottomTabImageView() {
        // Sizes the underline to a quarter of the screen width and shifts its image matrix by half
        // that width. For example, a screen 1080 px wide gives bmpW 270 and offset 135, so tab
        // steps are 270 px apart.
        mImageView = (ImageView) findViewById(R.id.iv_bottom_line);
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenW = dm.widthPixels;
        @SuppressWarnings("deprecation")
		int bitmapWidth = mImageView.getLayoutParams().width;
        bmpW = bitmapWidth;

        if (mImageView.getLayoutParams() != null) {
            mImageView.getLayoutParams().width = screenW / 4;
            mImageView.setLayoutParams(mImageView.getLayoutParams());
            bmpW = screenW / 4;
        }
        offset = bmpW / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // 设置动画初始位置
        mImageView.setImageMatrix(matrix);
    }

    /**
     * 表情标签切换时移动底部横线
     *
     */
    private void onPageSelected(int arg0) {
        // 根据本地图片的宽度设置它的动画效果
        Animation animation = new TranslateAnimation(currentIndex * offset * 2,
                offset * 2 * arg0, 0, 0);
        // Moves from currentIndex*2*offset to arg0*2*offset in 150 ms per tab step. For example,
        // offset 135 moving from tab 1 to tab 3 goes from 270 to 810 px in 300 ms. setFillAfter
        // keeps the line at its end position.
        int time = Math.abs(arg0 - currentIndex) * 150;
        // Updated only after the start position is computed from the old index.
        currentIndex = arg0;
        animation.setFillAfter(true);
        animation.setDuration(time);
        mImageView.startAnimation(animation);
    }

    @Override
    public void sendMsgFail(SimbaChatMessage msg) {
        // Only when the message's contact equals currentContact, the list is scanned from the
        // newest end for a matching non-null id. The first match takes the message's
        // mMsgSendStatus and the list is refreshed.
        if (msg != null) {
            try {
                ChatContactBean msgContact = msg.getContact();
                List<SimbaChatMessage> list = mAdapter.getList();
                if (msgContact != null
                        && currentContact != null
                        && msgContact.equals(currentContact)
                        && list != null) {
                    for (int i = list.size() - 1; i >= 0; i--){
                        SimbaChatMessage chatMsg = list.get(i);
                        if (chatMsg.id != null&&chatMsg.id.equals(msg.id)){
                            chatMsg.mMsgSendStatus = msg.mMsgSendStatus;
                            this.mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                SimbaLog.v(TAG, "sendMsgFail");
                mAdapter.notifyDataSetChanged();
            } catch (Exception | Error e) {
            }
        }
        SimbaLog.v(TAG, "sendMsgFail");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendMsgSuccee(SimbaChatMessage msg) {
        // A successful send uses the same path, because both outcomes only copy the message's send
        // status into the shown list.
        this.sendMsgFail(msg);
    }
}
