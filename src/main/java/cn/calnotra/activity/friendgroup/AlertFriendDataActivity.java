/*
 * Edits a friend's remark and friend group. The remark, user id, group id and group name come from
 * intent extras. Tapping the group row starts SelectFriendGroupActivity, and its result replaces
 * the current selection. Saving does nothing while offline except show a toast. Otherwise it sends
 * a remark change when the text differs, and a group move, with local database and count updates,
 * when the group differs, then closes. The keyboard is hidden on pause and on the left button.
 */
package cn.calnotra.activity.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

public class AlertFriendDataActivity extends SimbaHeaderActivity{
	
	private ImageView clearImg;
	private EditText memoEdit;
	private TextView groupNameText;
	
	/**
	 * Extra keys that callers must use when starting this activity.
	 */
	public static final String MEMO = "memo";
	public static final String USERID = "userid";
	public static final String FGID = "fgid";
	public static final String FRIENDGROUPNAME = "friendgroupname";
	
	public String memo;
	public int userId;
	/**
	 * Current selection; it starts equal to oldFgid, and a move is sent only when the two differ
	 * on save.
	 */
	private int fgid;
	private int oldFgid;
	private String groupName;
	private String oldGroupName;
	
	protected InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_alert_friend);
		
		Intent intent=getIntent();
		memo=intent.getStringExtra(MEMO);
		// 0 is the default when the extra is missing, for both the user id and the group id.
		userId=intent.getIntExtra(USERID, 0);
		oldFgid=intent.getIntExtra(FGID, 0);
		fgid=oldFgid;
		groupName=intent.getStringExtra(FRIENDGROUPNAME);
		
		initComponent();
		initEvent();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		memoEdit=(EditText) findViewById(R.id.alertfriend_edit_memo);
		groupNameText=(TextView) findViewById(R.id.alertfriend_text_groupname);
		clearImg=(ImageView) findViewById(R.id.alertfriend_img_clear);
		
		mRightBtn.setVisibility(View.VISIBLE);
		mTitleText.setText(R.string.friend_set);
		mRightBtn.setText(R.string.save);
		imm = (InputMethodManager) memoEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		memoEdit.setText(memo);
		// The cursor is placed at the end of the text only for a non-blank remark.
		if(memo!=null&&memo.trim().length()!=0){
			memoEdit.setSelection(memo.length());
		}
		groupNameText.setText(groupName);
		// Kept so the move message can report both the old and the new group name.
		oldGroupName=groupName;
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.alertfriend_layout_group).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectFriendGroup();
			}
		});
		findViewById(R.id.alertfriend_img_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				memoEdit.setText("");
			}
		});
	}
	
	protected void selectFriendGroup(){
		Intent intent=new Intent(this,SelectFriendGroupActivity.class);
		// Passes the original group id, not the current selection, to the picker.
		intent.putExtra("fgid" ,oldFgid);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK changes the selection; a cancelled pick keeps whatever was chosen before.
		if(resultCode==Activity.RESULT_OK){
			fgid=data.getIntExtra("fgid", 0);
			groupName=data.getStringExtra("groupName");
			groupNameText.setText(groupName);
		}
		
	}
	
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		// Hides the soft keyboard only while the edit box is attached to a window.
		if (memoEdit.getWindowToken() != null && imm != null) {
			imm.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (imm != null && memoEdit.getWindowToken() != null) {  
			imm.hideSoftInputFromWindow(  memoEdit.getWindowToken(), 0);
		} 
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		
		// Offline: shows a toast and stays on this screen without saving.
		if(!AotImCom.getInstance().isOnLine()){
			ToastUtils.display(this,R.string.im_connection_has_been_disconnected);
			return;
		}
		
		// The entered text is trimmed and then passed through TextUtil.getFliteStr before it is
		// compared and saved.
		String value=TextUtil.getFliteStr(memoEdit.getText().toString().trim());
		UserInfoBean user=UserCacheManager.getInstance().getUserInfoByUserId(userId);
		// A user missing from UserCacheManager gets no update, but the screen still closes.
		if(user!=null){
			// Compared with the remark from the intent, so retyping the original text sends no
			// request.
			if(value!=null&&!value.equals(memo)){
				user.remark=value;
				AotImFeatureCom.modifyRemark(user, value);
			}
			// The relation row is updated before initFriendNodesByDB rebuilds the nodes and before
			// the group counts are recalculated, so both reflect the new group.
			if(fgid!=oldFgid){
				AotImFeatureCom.moveFriendGroup(fgid, user.simbaId, 0);
				AotImCom.getInstance().sendMoveFriendGroup(user.simbaId, oldFgid, oldGroupName, fgid, groupName);
				DaoFactory.getInstance().getFriendRelationDao().updateFriendRelation(user.userid,oldFgid,fgid);
				FriendGroupData.getInstance().initFriendNodesByDB();
				
				ImStatusCacheManager.getInstance().calculateFriendGroupCount();
			}

		
			
		}
		onBackPressed();
	}
}
