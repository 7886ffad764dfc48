/*
 * Shows one user's profile and lets the viewer act on it: add or delete the friend, edit the memo,
 * turn message prompts on or off, clear chat history, open offline files or roaming messages, and
 * start a discussion group. onCreate reads the user id from the intent. A missing id backs out; a
 * real id leads to the server being asked for fresh info and the views being wired. Every resume
 * and every matching refreshUserInfo re-reads the cached UserInfoBean into the shared user field
 * and redraws. The click handlers use that field and do nothing while it is null.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.FriendManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

public class ChatUserInfoActivity extends SimbaHeaderActivity implements View.OnClickListener {

    private ImageView faceImg;
    private ImageView createDiscussionImg;
    private RelativeLayout userInfoLayout;
    private RelativeLayout userMemoLayout;
    private RelativeLayout userSignLayout;
    private RelativeLayout userMsgPrompLayout;
    private RelativeLayout clearMsgRecrodLayout;

    private TextView memoText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView signText;
    private TextView userNameText;
    private Button addOrDeleteFriendBtn;
    private SwitchButton msgPromtswitchButton;
    /**
     * Intent extra key for the profile's user id. A missing extra reads as 0, which onCreate
     * treats as no user.
     */
    public static final String USERID = "userid";
    /**
     * Local id of the viewed user. It is the session id for chat records, part of the prompt
     * preference key, and the filter for the friend and user-info hooks below.
     */
    private int mUserid;
    /**
     * Cached profile, possibly null. It is replaced on every initComponentValue call, and
     * toOffLineFile retries the lookup when it is null.
     */
    private UserInfoBean user;
    private SimbaAlertDialog dialog;


    private TextView mSimbaNumberText;

    private TextView mDepartNameText;

    private TextView mDutyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatuserinfo);
        // getIntExtra falls back to 0 when the extra is absent, which routes to the else branch.
        mUserid = getIntent().getIntExtra(USERID, 0);

        if (0 != mUserid) {
            // This lookup runs before any view exists. It only supplies the simba id for the
            // server request; the views are filled later from a fresh cache read in
            // initComponentValue.
            user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);
            if (null != user) {
                // The request needs the simba id from the cached bean, so it is skipped when the
                // cache has no entry for this user.
                AotImFeatureCom.getUserInfo(user.simbaId);
            }
            
            // initComponent must run first, because initEvent attaches listeners to the views it
            // finds.
            initComponent();
            initEvent();
        }else {
        	// With no usable id, the stored user-info row keyed by 0 is deleted and the screen is
        	// left without binding any views.
        	DaoFactory.getInstance().getUserInfoDao().deleteByUserId(0);
        	onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cache on each resume, so values changed while another screen started
        // from here was on top appear on return.
        initComponentValue();
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        faceImg = (ImageView) findViewById(R.id.chatuserinfo_img_face);
        createDiscussionImg = (ImageView) findViewById(R.id.chatuserinfo_img_creatediscussion);
        
        userMemoLayout = (RelativeLayout) findViewById(R.id.chatuserinfo_layout_usermemo);
        userInfoLayout = (RelativeLayout) findViewById(R.id.chatuserinfo_layout_userinfo);
        userSignLayout = (RelativeLayout) findViewById(R.id.chatuserinfo_layout_usersign);
        userMsgPrompLayout = (RelativeLayout) findViewById(R.id.chatuserinfo_layout_msgprompt);
        clearMsgRecrodLayout = (RelativeLayout) findViewById(R.id.chatuserinfo_layout_clearrecord);
        memoText = (TextView) findViewById(R.id.chatuserinfo_text_usermemo);
        birthdayText = (TextView) findViewById(R.id.chatuserinfo_text_birthday);
        sexText = (TextView) findViewById(R.id.chatuserinfo_text_sex);
        signText = (TextView) findViewById(R.id.chatuserinfo_text_sign);
        msgPromtswitchButton = (SwitchButton) findViewById(R.id.chatuserinfo_switchbutton_msgpromt);
        userNameText = (TextView) findViewById(R.id.chatuserinfo_text_username);
        addOrDeleteFriendBtn = (Button) findViewById(R.id.chatuserinfo_btn_addfriend);

        mSimbaNumberText = (TextView) findViewById(R.id.chatuserinfo_text_simba);

        mDepartNameText = (TextView) findViewById(R.id.chatuserinfo_text_departname);

        mDutyText = (TextView) findViewById(R.id.chatuserinfo_text_duty);
    }

    /**
     * Memo editing is offered only to friends, and the button label follows friendship. The render
     * path calls this, and so do the friend hooks, so the label tracks FriendManager after changes
     * made elsewhere.
     */
    protected void initAddFriendBtn(){
        if (FriendManager.isFriend(mUserid)) {
            userMemoLayout.setVisibility(View.VISIBLE);
            addOrDeleteFriendBtn.setText(R.string.delete_friend);
        } else {
            userMemoLayout.setVisibility(View.GONE);
            addOrDeleteFriendBtn.setText(R.string.add_as_friend);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        faceImg.setOnClickListener(this);
        createDiscussionImg.setOnClickListener(this);

        addOrDeleteFriendBtn.setOnClickListener(this);
        userMemoLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        userMsgPrompLayout.setOnClickListener(this);
        clearMsgRecrodLayout.setOnClickListener(this);

        /**
         * 离线文件
         */
        findViewById(R.id.chatuserinfo_layout_offlinefile).setOnClickListener(this);
        
        /**
         * 漫游消息
         */
        findViewById(R.id.chatuserinfo_layout_roamingmessage).setOnClickListener(this);
        
        findViewById(R.id.chatuserinfo_btn_roamingmsg).setOnClickListener(this);
        findViewById(R.id.chatuserinfo_btn_offlinefile).setOnClickListener(this);
        
        // 消息提醒开关按 当前用户_对方用户_prompt 保存
        msgPromtswitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharePrefs.set(ChatUserInfoActivity.this, GlobalVarData.getInstance().getCurrentUserId() + "_" + mUserid + "_prompt", isChecked);
			}
        });
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatuserinfo_img_face:
                ActivityUtil.toUserFaceActivity(ChatUserInfoActivity.this, mUserid);
                break;
            // Opens group creation seeded with this user's simba id, then finishes this screen so
            // Back does not return to the profile.
            case R.id.chatuserinfo_layout_creatediscussion:
            case R.id.chatuserinfo_img_creatediscussion:
            	
            	if (null != user) {
            		ActivityUtil.toCreateDisGroup(ChatUserInfoActivity.this, user.simbaId, false);
            		finish();
            	}
            	break;
            case R.id.chatuserinfo_layout_offlinefile:
            case R.id.chatuserinfo_btn_offlinefile:
            	toOffLineFile();
            	break;
            case R.id.chatuserinfo_layout_roamingmessage:
            case R.id.chatuserinfo_btn_roamingmsg:
            	toRoamingMessage();
            	break;
            case R.id.chatuserinfo_layout_usermemo:
                if( null != user ){
                    // Passes the current remark as the starting text and the memo label as the
                    // title.
                    ActivityUtil.toAlertDataActivity(ChatUserInfoActivity.this, mUserid, user.remark,
                            getString(R.string.memo), 1);
                }
                break;
            case R.id.chatuserinfo_layout_userinfo:
                // Also checks that the cached bean belongs to mUserid before opening the contact
                // detail by simba id.
                if (null != user && user.userid == mUserid) {
                    ActivityUtil.toNewContactDeatailActivity(ChatUserInfoActivity.this, "simba",
                            user.getNickName(), String.valueOf(user.simbaId),"");
                }
                break;
            case R.id.chatuserinfo_layout_clearrecord:
                clearChatRecord();
                break;
            case R.id.chatuserinfo_btn_addfriend:
                addOrDeleteFriend();
                break;
            default:
                break;
        }

    }
    
    /**
     * For a friend, deletion waits for confirmation in a dialog. For a non-friend, the add request
     * is sent at once with a greeting built from the current user's name. Either way a request is
     * sent only while the IM link is online; otherwise a disconnected toast is shown. The button
     * label is not changed here; it updates through the addFriend and deleteFriend hooks.
     */
    public void addOrDeleteFriend() {
        if (FriendManager.isFriend(mUserid)) {
            dialog = new SimbaAlertDialog(ChatUserInfoActivity.this, getString(R.string.delete_friend),new SimbaAlertDialog.ClearBtnOnClickListener() {
				@Override
				public void onClick() {
					 if (null != user) {
	                        if (AotImCom.getInstance().isOnLine()) {
	                            AotImFeatureCom.deleteFriend(user.simbaId,user.userid);
	                        } else {
	                            ToastUtils.display(ChatUserInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
	                        }
	                    }
				}
			});
            dialog.show();

        } else {
        	if( null != user ){
	            if (AotImCom.getInstance().isOnLine()) {
	                AotImFeatureCom.requestAddFriend(0,
	                        GlobalVarData.getInstance().getCurrentUserId(),
	                        GlobalVarData.getInstance().getCurrentSimbaId(), GlobalVarData.getInstance().getCurrentUserName(),
	                        user.userid, user.simbaId, user.getUnitNickName(),
	                        String.format("我是%s,添加您为好友", GlobalVarData.getInstance().getCurrentUserName()));
	                // The toast appears right after the request is sent and does not wait for the
	                // other user's answer.
	                ToastUtils.display(ChatUserInfoActivity.this, "您的添加好友请求已经发送,正在等待对方验证!");
	            } else {
	                ToastUtils.display(ChatUserInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
	            }
        	}
        }
    }
    
    /**
     * 打开与该用户的漫游消息
     */
    private void toRoamingMessage() {
    	// Without a cached user there is no simba id, so the tap is ignored.
    	if( user != null){
    		ActivityUtil.toUserRoamingMessageActivity(ChatUserInfoActivity.this, user.simbaId);
    	}
    }
    
    /**
     * Unlike the other handlers, this one retries the cache when user is null. It then opens files
     * only if the bean's id matches mUserid.
     */
    private void toOffLineFile() {
		if(user == null) {
			user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);
		}
		if(user != null && user.userid == mUserid) {
			ActivityUtil.toFriendOfflineFilesActitivty(ChatUserInfoActivity.this, String.valueOf(user.simbaId));
		}
    }

    /**
     * After the user confirms, clears every trace of the one-to-one session. It deletes the stored
     * records, drops queued messages, flags chat views to reload, deletes the contact row, and
     * empties the last-message cache.
     */
    public void clearChatRecord() {
        Dialog dialog = new SimbaAlertDialog(ChatUserInfoActivity.this, getString(R.string.clear_msg_record),new SimbaAlertDialog.ClearBtnOnClickListener() {
			@Override
			public void onClick() {
				 DaoFactory.getInstance().getChatRecordDao().delete(mUserid, 1);
				 // A bean holding only a session id and a type is enough to identify this user's
				 // session to the queue and the contact DAO.
				 ChatContactBean contact = new ChatContactBean();
				 contact.sessionId = mUserid;
				 contact.type = ChatContactBean.USERTYPE;
				 MsgQueue.getInstance().clear(contact);
				 // Sets a shared flag so a chat screen reading CurrentChatData reloads its records
				 // instead of showing the cleared ones.
				 CurrentChatData.getInstance().setRefreshChatRecord(true);
				 DaoFactory.getInstance().getChatContactDao().deleteContact(contact);
				 // Called with no key, so the whole last-message cache is emptied, not just this
				 // user's entry.
				 LastMsgCacheManager.getInstance().clear();
				 
				 NewDataToast
                 .makeText(ChatUserInfoActivity.this, getString(R.string.clear_msg_record_success),  false,60, Gravity.CENTER).show();
			}
		} );
        dialog.show();
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        SimbaImageLoader.displayUnGrayImage(faceImg,mUserid);
        user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);
        
        if (null != user){
            mTitleText.setText(TextUtil.getFliteStr(user.getUnitNickName()));

            userNameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));

            memoText.setText(TextUtil.getFliteStr(user.remark));

            signText.setText(TextUtil.getFliteStr(user.sign));

            // With no saved preference, prompts default to on.
            boolean isPrompt = SharePrefs.get(ChatUserInfoActivity.this,GlobalVarData.getInstance().getCurrentUserId() + "_" + mUserid + "_prompt",true);
            msgPromtswitchButton.setChecked(isPrompt);
            birthdayText.setText(TextUtil.getFliteStr(user.birthday));

            mDutyText.setText(TextUtil.getFliteStr(user.getDuty()));

            mSimbaNumberText.setText(TextUtil.getFliteStr(String.valueOf(user.simbaId)));

            // DepartCacheManager writes the department name into the view itself, keyed by user
            // id.
            DepartCacheManager.getInstance().setDepartName(mUserid, mDepartNameText);

            // Sex is the only text shown without passing through getFliteStr.
            sexText.setText(user.getSex());
        }

        initAddFriendBtn();
    }

    @Override
    public void deleteFriend(int userid) {
        if (userid == mUserid) {
            initAddFriendBtn();
        }
    }

    @Override
    public void addFriend(int userid) {
        if (userid == mUserid) {
            initAddFriendBtn();
        }
    }

    @Override
    public void refreshFriendGroup() {
        initAddFriendBtn();
    }

    @Override
    public void refreshUserInfo(int userid,int userkey) {
        if (userid == mUserid) {
            initComponentValue();
        }
    }

  
}
