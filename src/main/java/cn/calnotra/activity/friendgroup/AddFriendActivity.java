/*
 * Shows an incoming friend request passed in the intent and lets the user agree or reject it.
 * onCreate reads the message, asks for the sender's latest user info, and fills the screen;
 * refreshUserInfo redraws it when that info arrives for the sender. Agreeing makes sure a local
 * friend relation exists, sends the acceptance and friend-list requests, stores the message with
 * state 3, posts a guide message, and opens a chat with the sender. Rejecting stores and sends the
 * refusal the same way and then leaves. Both actions do nothing except show a toast and retry
 * login while offline.
 */
package cn.calnotra.activity.friendgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

public class AddFriendActivity extends SimbaHeaderActivity implements View.OnClickListener {
	
	/**
	 * Read from the intent in initData; when it is null the activity leaves at once, so the other
	 * methods can assume it is set.
	 */
	private FriendSysMsg fsm;
	
	private ImageView mFaceImg;
	private TextView mNameText;
	private TextView mSysMsgTitleText;
	private TextView mAuthContentText;
	private Button mAgreeBtn;
	private Button mRejuctBtn;
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mFaceImg=(ImageView) findViewById(R.id.add_img_face);
		mNameText=(TextView) findViewById(R.id.add_text_name);
		mSysMsgTitleText=(TextView) findViewById(R.id.add_text_title);
		mAuthContentText=(TextView) findViewById(R.id.add_text_authcontent);
		mAgreeBtn=(Button) findViewById(R.id.add_btn_agree);
		mRejuctBtn=(Button) findViewById(R.id.add_btn_rejuct);
		
		// INVISIBLE keeps the header layout's spacing while hiding the button.
		mRightBtn.setVisibility(View.INVISIBLE);
		
		mTitleText.setText(getString(R.string.friend_request));
		
	}
	
	protected void initData(Intent intent) {
		// An absent extra gives null, which onCreate treats as nothing to show.
		fsm=(FriendSysMsg)intent.getSerializableExtra("msg");
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		mAgreeBtn.setOnClickListener(this);
		mRejuctBtn.setOnClickListener(this);
		mFaceImg.setOnClickListener(this);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		SimbaImageLoader.displayUnGrayImage(mFaceImg,fsm.senderid);
		mNameText.setText(fsm.senderName);
		mSysMsgTitleText.setText(R.string.apply_for_adding_me_as_a_friend);
		// authContent goes through TextUtil.getFliteStr before it is displayed.
		mAuthContentText.setText(TextUtil.getFliteStr(fsm.authContent));
		mAgreeBtn.setText(R.string.agree_to_add_as_friend);
		
	
	}
	
	protected void onLeftBtnClick(){
		super.onLeftBtnClick();
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		
		initData(getIntent());
		
		// Skips all view setup when there is no message, so no init method runs with a null fsm.
		if(fsm==null){
			onBackPressed();
		}else{
			
			// The answer arrives later through refreshUserInfo, which redraws the sender's face
			// and name.
			AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);
			
			initComponent();
	        initEvent();
	        initComponentValue();
		}
        
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.add_btn_agree:
				onAgreeBtnClick();
				break;
			case R.id.add_btn_rejuct:
				onRejuctBtnClick();
				break;
			case R.id.add_img_face:
				// Opens the sender's profile by user id.
				ActivityUtil.toUserInfoActivity(this, fsm.senderid);
				break;
		}
	}
	
	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);
		// Updates for other users are ignored; only the sender's info triggers a redraw.
		if(userid==fsm.senderid){
			initComponentValue();
		}
	}
	
	protected void onAgreeBtnClick(){
		// Offline: shows a toast, calls loginStatus(0), and returns before fsm or the database is
		// changed.
		if(!AotImCom.getInstance().isOnLine()){
			ToastUtils.display(this,R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
			return;
		}
		FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(fsm.senderid);
		// Creates the relation in friend group 0 when none is stored for this sender, then
		// rebuilds the in-memory friend nodes from the database so the new friend appears.
		if(fr==null||fr.userId!=fsm.senderid){
			fr=new FriendRelationBean();
			fr.userId=fsm.senderid;
			fr.fgid=0;
			DaoFactory.getInstance().getFriendRelationDao().insert(fr);
			FriendGroupData.getInstance().initFriendNodesByDB();
			
		}
	
		// 1 marks the request as agreed; the reject path sets 2.
		fsm.result=1;
		AotImFeatureCom.agreeAddFriend(0
, fsm.senderSimbaNum);
		// The seventh argument is 0 here and 1 in the reject path, and is the only argument that
		// differs between the two calls.
		AotImFeatureCom.sendAddFriend(fsm.receiveid, fsm.receiveNum,
				fsm.receiveName, fsm.senderid, 
				fsm.senderSimbaNum, fsm.senderName, 0,
				0, "");
		// Inserts the message, then sets state 3 on stored messages that match this sender,
		// receiver and type.
		DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
		DaoFactory.getInstance().getFriendSysMsgDao().update(fsm.senderid, fsm.receiveid, fsm.type, 3);
		AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);
		AotImCom.getInstance().getFriendList();
		
		AotImCom.getInstance().sendAddFriendResultToDeviceMsg(this.fsm.senderid, this.fsm.senderSimbaNum, this.fsm.senderName, 0, 0);
		
		SimbaMessageGenerator.generatorFriendGuidMsg(this.fsm.senderid, this.fsm.receiveid, this.fsm.senderName);
		
		// Opens the chat before finish(), so the user lands in the conversation instead of the
		// request screen.
		OpenChatActivityUtil.openChatActivityByUser(fsm.senderid, AddFriendActivity.this);
		
		finish();
	}
	protected void onRejuctBtnClick(){
		if(!AotImCom.getInstance().isOnLine()){
			ToastUtils.display(this,R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
			return;
		}
		fsm.result=2;
		
		DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
		AotImFeatureCom.sendAddFriend(fsm.receiveid, fsm.receiveNum,
				fsm.receiveName, fsm.senderid,
				fsm.senderSimbaNum, fsm.senderName, 1,
				0, "");
		
		AotImCom.getInstance().sendAddFriendResultToDeviceMsg(this.fsm.senderid, this.fsm.senderSimbaNum, this.fsm.senderName, 0, 1);
		
		DaoFactory.getInstance().getFriendSysMsgDao().update(fsm.senderid, fsm.receiveid, fsm.type, 3);
		
		// The reject path leaves with onBackPressed and opens no chat.
		onBackPressed();
	}
	
}
