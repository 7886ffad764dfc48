/*
 * Shows one department's settings, taken from an id and a name in the intent: name, icon, a
 * message-prompt switch, a "common department" switch, roaming messages, shared space, and
 * clearing history. onCreate finds the views, reads the extras, fills the values, and only then
 * attaches listeners, so the initial setChecked calls happen with no listener set. Toggling the
 * common switch updates CommonDepartManager. It then rebuilds the company tree on the shared
 * thread pool while a wait dialog stays up for at least 1.5 s, and mHandler dismisses the dialog.
 * The atomic refresh flag, shared between that worker and the UI thread, blocks the prompt row
 * while a rebuild runs.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.TreeNodeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.CommonDepartManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.concurrent.atomic.AtomicBoolean;

public class DepartInfoActivity extends SimbaHeaderActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra key for the department name shown in the header area.
     */
    public static final String DEPARTNAME = "departname";

    /**
     * Intent extra key for the department id; a missing extra reads as 0.
     */
    public static final String DEPARTID = "departid";

    protected TextView mDepartNameText;

    protected Button mRoamingMessageBtn;

    protected Button mOfflineFileBtn;
    protected Button mSharedSpaceBtn;

    protected ImageView mDepartImg;
    protected SwitchButton mMsgPromptBtn;
    
    protected SwitchButton mCommonBtn;

    protected PullToRefreshScrollView mPullToRefreshListView;

    protected String mDepartName;

    protected int mDepartid;
    
    /**
     * Wait dialog from the latest common-switch change, dismissed by mHandler once the tree
     * rebuild ends.
     */
    protected Dialog mDialog;
    /**
     * True while refreshTreeNode's task runs. It is written on a pool thread and read on the UI
     * thread, hence AtomicBoolean.
     */
    private final AtomicBoolean refresh = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_departinfo);

        initComponent();
        initData(getIntent());
        initCompoentValue();
        initEvent();
    }

    /**
     * Calls the base initComponentValue, then fills this screen. It runs once from onCreate,
     * before listeners exist.
     */
    protected void initCompoentValue() {
        super.initComponentValue();
        mDepartNameText.setText(TextUtil.getFliteStr(mDepartName));

        SimbaImageLoader.displayDepartSystemIcon(mDepartImg);

        mTitleText.setText(R.string.departinfo);

        mMsgPromptBtn.setChecked(DepartBean.isPromtMsg(mDepartid));
        
        // The company's root department cannot be marked common, so its switch is forced off and
        // disabled. Any other department shows its stored common state for the current user.
        if(DepartCacheManager.getCompanyDepartId() == mDepartid){
        	mCommonBtn.setChecked(false);
        	mCommonBtn.setEnabled(false);
        }else if(CommonDepartManager.getInstance().isCommonDepart(mDepartid, GlobalVarData.getInstance().getCurrentUserId())){
        	mCommonBtn.setChecked(true);
        }else{
        	mCommonBtn.setChecked(false);
        }
        
        // Roaming messages are disabled when hasDepartUser(id, true) is false. Nothing in this
        // class re-enables them.
        if( !OrganizationManager.getInstance().hasDepartUser(mDepartid, true) ){
            mRoamingMessageBtn.setEnabled(false);
        }

    }

    /**
     * Reads the extras; missing ones leave a null name and id 0.
     */
    protected void initData(Intent intent) {
        mDepartName = intent.getStringExtra(DEPARTNAME);
        mDepartid = intent.getIntExtra(DEPARTID, 0);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        mDepartNameText = (TextView) findViewById(R.id.departinfo_text_departname);
        mRoamingMessageBtn = (Button) findViewById(R.id.departinfo_btn_roamingmsg);
        mOfflineFileBtn = (Button) findViewById(R.id.departinfo_btn_offlinefile);
        mSharedSpaceBtn = (Button) findViewById(R.id.departinfo_btn_sharedspace);

        mDepartImg = (ImageView) findViewById(R.id.departinfo_image_face);
        mMsgPromptBtn = (SwitchButton) findViewById(R.id.departinfo_checkbox_msgprompt);
        mCommonBtn = (SwitchButton) findViewById(R.id.departinfo_checkbox_common);
        
        mPullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.departinfo_scrollview);

        // Blanks every label and the loading drawable, so a pull on the scroll view shows no text
        // or spinner image.
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
    }

    /**
     * Clears a department session the same way the user screen clears a one-to-one session, using
     * DEPARTTYPE. When hasDepartUser returns false, the contact also carries the current user's id
     * as ccuserid, so the queue clear and contact delete use that field too.
     */
    protected void clearDbChatRecord(){
        SimbaAlertDialog dialog = new SimbaAlertDialog(DepartInfoActivity.this, getString(R.string.clear_msg_record),new SimbaAlertDialog.ClearBtnOnClickListener() {
				@Override
				public void onClick() {
					 DaoFactory.getInstance().getChatRecordDao().delete(mDepartid, ChatContactBean.DEPARTTYPE);
					 ChatContactBean contact = new ChatContactBean();
					 contact.sessionId = mDepartid;
					 contact.type = ChatContactBean.DEPARTTYPE;
					 if(!OrganizationManager.getInstance().hasDepartUser(mDepartid, true)){
                         contact.ccuserid = GlobalVarData.getInstance().getCurrentUserId();
                     }
					 MsgQueue.getInstance().clear(contact);
					 CurrentChatData.getInstance().setRefreshChatRecord(true);
					 DaoFactory.getInstance().getChatContactDao().deleteContact(contact);
					 LastMsgCacheManager.getInstance().clear();
					 
					 NewDataToast
                     .makeText(DepartInfoActivity.this, getString(R.string.clear_msg_record_success),  false, 60, Gravity.CENTER).show();
				}});
        dialog.show();
    }
    
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.departinfo_btn_sharedspace:
                    ActivityUtil.toShareSpaceActitivty(DepartInfoActivity.this,mDepartid);
                    break;
                case R.id.departinfo_btn_roamingmsg:
                    ActivityUtil.toGroupRoamingMessageActivity(DepartInfoActivity.this,mDepartid);
                    break;

                case R.id.departinfo_layout_msgprompt:
                	// During a tree rebuild the row only shows a wait toast. Otherwise it flips
                	// the switch, and onCheckedChanged stores the new state.
                	if(refresh.get()){
                		ToastUtils.display(DepartInfoActivity.this, R.string.please_wait);
                	}else{
                		mMsgPromptBtn.setChecked(!mMsgPromptBtn.isChecked());
                	}
                    break;
                case R.id.departinfo_layout_clear_msgreocrd:
                    clearDbChatRecord();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.departinfo_checkbox_msgprompt:
                // Reads the state from the button rather than isChecked; both give the same value
                // here.
                DepartBean.setPromptMsg(mDepartid, mMsgPromptBtn.isChecked());
                break;
            case R.id.departinfo_checkbox_common:
            	if(isChecked){
            		// On failure only a toast is shown. The switch stays on, and the tree rebuild
            		// and wait dialog still follow.
            		boolean flag = CommonDepartManager.getInstance().addMakeCommon(mDepartid, GlobalVarData.getInstance().getCurrentUserId());
            		if(!flag){
            			ToastUtils.display(this, R.string.add_department_of_common_used_fail);
            		}
            	}else{
            		CommonDepartManager.getInstance().removeMakeCommon(mDepartid, GlobalVarData.getInstance().getCurrentUserId());
            	}
            	// Starts the rebuild before showing the dialog. The worker signals no earlier than
            	// 1.5 s later, by which time mDialog holds this dialog.
            	this.refreshTreeNode();
            	mDialog = DialogUtil.showCustomDialog(this, getString(R.string.please_wait));
            	break;
            default:
                break;
        }
    }
    
    public void refreshTreeNode() {
        SimbaApplication.simbaThreadpool.execute(new Runnable() {
            @Override
            public void run() {
            	// The flag is set inside the task, so it stays false from execute until a pool
            	// thread starts the task.
            	refresh.set(true);
                long time = System.currentTimeMillis();
                TreeNodeData.getInstance().initCompanyTreeNodes();
                // Example: a 400 ms rebuild sleeps 1100 ms more; a 2000 ms rebuild does not sleep.
                long totalTime = System.currentTimeMillis() - time;
                // keep the wait dialog visible for at least 1.5 seconds
                if (totalTime < 1500L) {
                    try {
                        Thread.sleep(1500L - totalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Signals before clearing the flag, so prompt clicks can still be refused for a
                // moment after the dialog goes away.
                mHandler.sendEmptyMessage(0);
                refresh.set(false);
            }
        });
    }
    
    /**
     * Built with no Looper argument, so it runs on the thread that created the activity. That lets
     * the pool thread dismiss the dialog through this handler.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Guards against a message arriving when no dialog has been stored.
    		if(mDialog != null){
    			mDialog.dismiss();
    		}
    	}
    };

    @Override
    protected void initEvent() {
        // Listeners are attached only after initCompoentValue has set the switches, so the initial
        // states are not written back or treated as user toggles.
        super.initEvent();
        mRoamingMessageBtn.setOnClickListener(mClickListener);
        mOfflineFileBtn.setOnClickListener(mClickListener);
        mSharedSpaceBtn.setOnClickListener(mClickListener);
        mMsgPromptBtn.setOnCheckedChangeListener(this);
        mCommonBtn.setOnCheckedChangeListener(this);
        findViewById(R.id.departinfo_layout_msgprompt).setOnClickListener(mClickListener);
        findViewById(R.id.departinfo_layout_clear_msgreocrd).setOnClickListener(mClickListener);

    }
}
