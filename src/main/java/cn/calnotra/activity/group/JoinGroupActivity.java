/*
 * Handles a group invitation that arrives as a GroupSysMsg in the launching intent, showing the
 * inviter and group and letting the user accept or decline. onCreate reads the message first and
 * builds the screen only when it exists. Accepting while the IM connection is online reports the
 * result and stores the group, the admin relation and the system message locally. After a
 * one-second delay it requests members and group info, and the chat opens on refreshGroupMember or
 * a five-second fallback, whichever comes first, guarded so it opens once. Declining reports the
 * refusal and closes the screen.
 */
package cn.calnotra.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加入群组回复处理界面
 */
public class JoinGroupActivity extends SimbaHeaderActivity implements View.OnClickListener {

	private ImageView mFaceImg;
	private TextView mNameText;
	private TextView mFunTitleText;
	private TextView mAuthContentText;
	private Button mAgreeBtn;
	private Button mRejuctBtn;
	
	GroupBean group;
	private GroupSysMsg gsm;
	private Dialog mDialog;

	@Override
	protected void initComponent() {
		super.initComponent();
		mFaceImg = (ImageView) findViewById(R.id.add_img_face);
		mNameText = (TextView) findViewById(R.id.add_text_name);
		mFunTitleText = (TextView) findViewById(R.id.add_text_title);
		mAuthContentText = (TextView) findViewById(R.id.add_text_authcontent);
		mAgreeBtn = (Button) findViewById(R.id.add_btn_agree);
		mRejuctBtn = (Button) findViewById(R.id.add_btn_rejuct);

		// The right header button has no role here, so it is made invisible while still keeping
		// its layout space.
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText(getString(R.string.join_the_group_of_the_request));
		mTitleText.setTextColor(getResources().getColor(R.color.black));
	}
	
	protected void initData(Intent intent) {
		// Leaves gsm null when the extra is absent; onCreate checks this before any view is
		// filled.
		gsm = (GroupSysMsg) intent.getSerializableExtra("msg");
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mAgreeBtn.setOnClickListener(this);
		mRejuctBtn.setOnClickListener(this);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		SimbaImageLoader.displayGroupSystemIcon(mFaceImg, gsm.picid);
		mNameText.setText(gsm.groupName);
		
		// Replaces the header title set in initComponent, so the invitation wording is what the
		// user finally sees.
		mTitleText.setText(getString(R.string.invite_you_to_join_the_group));
		
		mAuthContentText.setText(String.format("\"%s\"邀请你加入群\"%s\".", gsm.adminName,
				gsm.groupName));
			
		mAgreeBtn.setText(getString(R.string.agreed_to_join_the_group));
		mRejuctBtn.setText(getString(R.string.reject_to_join_the_group));
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		
		initData(getIntent());
		// Every later step reads gsm, so without it the screen is left instead of being built.
		if(gsm == null){
			onBackPressed();
		}else{
			initComponent();
			initEvent();
			initComponentValue();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.add_btn_agree:
			onAgreeBtnClick();
			break;
		case R.id.add_btn_rejuct:
			onRejuctBtnClick();
			break;
		default:
			break;
		}
	}

	/**
	 * A successful member refresh opens the chat directly; it races message 2 in handler, and
	 * isToChat lets only the first of them through.
	 */
	@Override
	public void refreshGroupMember() {
		super.refreshGroupMember();
		toGroupChatActivity();
	}

	@Override
	public void refreshGroupMemberFail() {
		super.refreshGroupMemberFail();
	}
	
	protected void onAgreeBtnClick() {
		if(AotImCom.getInstance().isOnLine()){
			//判断是否存在该群组
			GroupBean group = DaoFactory.getInstance().getGroupDao().searchById(gsm.groupid);
			// A local group with the same id means the user is already a member, so nothing is
			// sent or stored.
			if(group != null && group.gid == gsm.groupid){
				ToastUtils.display(this, String.format("已经加入群%s", gsm.groupName));
			}else{
				// Kept in mDialog so toGroupChatActivity can dismiss it when leaving.
				mDialog = new ProgressDialogBuilder(this, getString(R.string.please_wait));
				// result 1 marks acceptance on the stored message, and the first argument of
				// SendJoinToTribeResult is 0; the reject path uses 2 and 1 instead.
				gsm.result = 1;
				AotImFeatureCom.addMemberToGroup(gsm.groupid, gsm.receiveSimbaNum);
				AotImFeatureCom.SendJoinToTribeResult(0, gsm.picid, gsm.groupid,
						gsm.groupName, gsm.servid, gsm.adminSimbaNum + "",
						gsm.adminName, gsm.adminUserId, gsm.receiveSimbaNum + "",
						gsm.receiveName, gsm.receiveUserId, "");
				DaoFactory.getInstance().getGroupSysMsgDao()
							.insert(gsm);
				// After the insert, the record for this admin, group and type is set to status 3,
				// the same value the reject path writes.
				DaoFactory.getInstance().getGroupSysMsgDao()
							.update(gsm.adminUserId, gsm.groupid, gsm.type,
									3);
				// group is null here unless a row with a different gid came back, in which case
				// that bean is reused and overwritten.
				if(group == null){
					group = new GroupBean();
				}
				group.gid=gsm.groupid;
				group.groupName=gsm.groupName;
				group.createUserId = gsm.adminUserId;
				GroupManager.saveGroupInfo(group);
				GroupRelationBean gr=new GroupRelationBean();
				gr.gId= group.gid;
				gr.nbr = gsm.adminSimbaNum;
				gr.userId= gsm.adminUserId;
				gr.username= gsm.adminName;
				DaoFactory.getInstance().getGroupRelarionDao().insert(gr);
				// Reloads the in-memory group data from the rows just written; the member and info
				// requests follow one second later through message 1.
				GroupData.getInstance().initGroupData();
				//先获取群组成员信息，成功后才进入群组
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}else{
			// When offline nothing is sent or stored; after the toast, loginStatus(0) is passed to
			// the IM component.
			ToastUtils.display(this, getString(R.string.im_connection_has_been_disconnected));
			AotImCom.getInstance().loginStatus(0);
		}
	}
	

	/**
	 * Runs the accept sequence on the main thread: message 1 requests members and group info and
	 * schedules message 2, which opens the chat five seconds later even if no member refresh has
	 * arrived.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//获取群成员信息
				AotImCom.getInstance().getGroupMember(gsm.groupid);
				//获取群信息
				AotImFeatureCom.getGroupInfo(gsm.groupid);
				handler.sendEmptyMessageDelayed(2, 5000);//5秒后强制进入
				break;
			case 2:
				toGroupChatActivity();
				break;
			}
		}
		
	};
	
	/**
	 * Set by the first call to toGroupChatActivity, so a later call from the timer or a member
	 * refresh returns without effect.
	 */
	private final AtomicBoolean isToChat = new AtomicBoolean( false );
	public void toGroupChatActivity(){
		//确保只进入一次
		if(!isToChat.get()){
			isToChat.set(true);
			// Generates the group guide message before opening the chat, then dismisses the
			// progress dialog and finishes this screen.
			SimbaMessageGenerator.generatorGroupGuidMsg(gsm.adminUserId, gsm.receiveUserId,
					gsm.groupid, gsm.groupName);
			OpenChatActivityUtil.openChatActivityByGroup(gsm.groupid, gsm.groupName, this);
			if(mDialog != null) mDialog.dismiss();
			finish();
		}
	}
	
	protected void onRejuctBtnClick() {
		if(AotImCom.getInstance().isOnLine()){
			// result 2 marks refusal; the screen closes right after the result is sent and the
			// record updated.
			gsm.result = 2;
			DaoFactory.getInstance().getGroupSysMsgDao()
					.insert(gsm);
			AotImFeatureCom.SendJoinToTribeResult(1, gsm.picid, gsm.groupid,
					gsm.groupName, gsm.servid, gsm.adminSimbaNum + "",
					gsm.adminName, gsm.adminUserId, gsm.receiveSimbaNum + "",
					gsm.receiveName, gsm.receiveUserId, "");
			DaoFactory.getInstance().getGroupSysMsgDao()
						.update(gsm.adminUserId, gsm.groupid, gsm.type, 
							3);
			onBackPressed();
		}else{
			ToastUtils.display(this, getString(R.string.im_connection_has_been_disconnected));
			AotImCom.getInstance().loginStatus(0);
		}
	}

}
