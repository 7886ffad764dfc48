package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.friendgroup.AlertFriendDataActivity;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

/**
 * 用户信息view
 */
public class UserNodeView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private FriendNodeBean node;

	private ImageView mLoginTypeImg;
	private ImageView mFaceImg;
	private TextView mUsernameText;
	private TextView mSignText;
	private TextView msgCountText;// 信息数目
	private LinearLayout mUserLayout;
	private RelativeLayout mFaceLayout;
	private TextView groupPromptText;
	
	private ImageView mChatImage;
	private ImageView mCallImage;
	
	private int mPosition;
	
	private int module;
	private final int PADDINGLEFT=20;// 每级缩进
	private int paddingleft=0;// 每级缩进
	
	/**
	 * Runs the inflation and click wiring at once, so every field below is set before setNode can
	 * be called.
	 */
	public UserNodeView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	/**
	 * Inflates the row into this layout and attaches itself as the listener for the face, chat and
	 * call icons. onClick tells them apart by view id.
	 */
	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.adapter_tree_user_item,
				this, true);
		mUserLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mUsernameText = (TextView) findViewById(R.id.user_item_tx_name);
		mSignText = (TextView) findViewById(R.id.user_item_tx_sign);
		mFaceImg = (ImageView) findViewById(R.id.user_item_img_face);
		mFaceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		mLoginTypeImg = (ImageView) findViewById(R.id.user_item_img_logintype);
		mChatImage = (ImageView) findViewById(R.id.user_item_image_info);
		mCallImage = (ImageView) findViewById(R.id.user_item_image_call);
		msgCountText = (TextView)findViewById(R.id.user_item_text_msgcount);
		
		mFaceImg.setOnClickListener(this);
		mChatImage.setOnClickListener(this);
		mCallImage.setOnClickListener(this);
	}
	
	/**
	 * A null node hides the row but keeps the node that was bound before, so later clicks still
	 * see that earlier node. Types other than 1 (user) and 3 (device) change nothing, and the row
	 * keeps whatever the previous binding showed.
	 */
	public void setNode(FriendNodeBean node,int module){
		if(node == null){
			mUserLayout.setVisibility(View.GONE);
			if (groupPromptText != null) {
				groupPromptText.setVisibility(View.GONE);
			}
		}else{
		
		this.node = node;
		this.module = module;
		// The indent grows by 20 px per tree level. For example, level 2 gives a 40 px left
		// padding on the face layout.
		paddingleft=node.getLevel()*PADDINGLEFT;
		switch (node.mType) {
		case FriendNodeBean.USER_NODE:{
			setUserComponent();
		}
			break;
		case FriendNodeBean.MYDEVICE_NODE:
			setMyDeviceComponent();
			break;
		default:
			break;
		}
		}
	}
	
	/**
	 * Device rows use INVISIBLE for the login, call and chat icons, so those icons keep their
	 * space and text lines up with user rows. The message badge is GONE instead.
	 */
	private void setMyDeviceComponent() {
		mUserLayout.setVisibility(View.VISIBLE);
		mFaceLayout.setPadding(paddingleft, 0, 0, 0); // 每级缩进20
		MyDeviceBean device = node.getDevice();
			
		if (device != null) {
			mUsernameText.setText(
					TextUtil.getFliteStr(device.getDeviceName()));
			if (!TextUtil.isEmpty(device.mDeviceType)) {
				mSignText.setVisibility(View.VISIBLE);
				mSignText.setText(TextUtil.getFliteStr(device
						.mDeviceType));
			} else {
				mSignText.setVisibility(View.GONE);
			}
			SimbaImageLoader.displayMyDeviceIcon(mFaceImg, device.mDeviceLoginType);
		}else{
			// With no device data the text is cleared, but the face image stays as it was.
			mUsernameText.setText("");
			mSignText.setText("");
			mSignText.setVisibility(View.GONE);
		}
		mLoginTypeImg.setVisibility(View.INVISIBLE);
		mCallImage.setVisibility(View.INVISIBLE);
		mChatImage.setVisibility(View.INVISIBLE);
		msgCountText.setVisibility(View.GONE);
		
	}

	

	/**
	 * 设置用户有关信息
	 */
	private void setUserComponent() {
		mUserLayout.setVisibility(View.VISIBLE);
		/* 设置用户信息 */
		mFaceLayout.setPadding(paddingleft, 0, 0, 0); // 每级缩进20
		// The name, sign and face come from the user cache. When the user is not cached, only the
		// sign is cleared and the face is loaded by id alone.
		UserInfoBean user = UserCacheManager.getInstance()
				.getUserInfoByUserId(
						node.getUserId());
		if (user != null) {
			// 设置用户的个性签名
			if (!TextUtil.isEmpty(user.sign)) {
				mSignText.setText(TextUtil.getFliteStr(user.sign));
				mSignText.setVisibility(View.VISIBLE);
			} else {
				mSignText.setVisibility(View.GONE);
			}
			// 设置用户的用户名称
			mUsernameText.setText(TextUtil.getFliteStr(user.getRemark()));

			SimbaImageLoader.displayImage(mFaceImg, this.node.getUserId(), user.getRemark());
		}else{
			mSignText.setText("");
			mSignText.setVisibility(View.GONE);
			SimbaImageLoader.displayImage(mFaceImg, this.node.getUserId());
		}
		
		//load modeImg
		SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, node.getUserId());
		// The unread badge shows only for a non-zero count. For example, 3 shows "3", and 0 hides
		// it.
		int msgCount = MsgQueue.getInstance().getUserMsgCount(node.getUserId());
		if(msgCount == 0){
			msgCountText.setVisibility(View.GONE);
		}else{
			msgCountText.setVisibility(View.VISIBLE);
			msgCountText.setText(String.valueOf(msgCount));
		}
		
		// Module 0 is the plain contact list, with an info icon and a visible call icon. Any other
		// module hides the call icon and turns the chat icon into an edit button, which onClick
		// sends to the friend-data editor.
		if (module == 0) {
			mChatImage.setImageResource(R.drawable.icon_userinfo_bg);
			mCallImage.setImageResource(R.drawable.icon_call_bg);
			mCallImage.setVisibility(View.VISIBLE);
		} else {
			mCallImage.setVisibility(View.INVISIBLE);

			mChatImage.setImageResource(R.drawable.icon_unit_edit_bg);
		}
		
		
	}

	class MyOnCheckBoxOnClickListener implements OnClickListener {
		TreeNodeBean treeNode;


		public MyOnCheckBoxOnClickListener() {
		}

		public MyOnCheckBoxOnClickListener(TreeNodeBean treeNode) {
			this.treeNode = treeNode;
		}

		public void setTreeNode(TreeNodeBean treeNode) {
			this.treeNode = treeNode;
		}

		public void onClick(View v) {
			
		}
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getPosition() {

		return mPosition;
	}

	@Override
	public void onClick(View v) {
		UserInfoBean user = null;
		int id = v.getId();
		switch (id) {
		case R.id.user_item_img_face:
			if (node != null) {
				ActivityUtil.toUserInfoActivity(mContext,
						node.getUserId());
			}
			break;
		// The call uses the user bound by the last setNode, and nothing happens when that user is
		// not in the cache.
		case R.id.user_item_image_call:
			user = UserCacheManager.getInstance().getUserInfoByUserId(
					node.getUserId());
			if (user != null) {
				SimbaVoipUtils.startCall(user.getUnitNickName(), user.simbaId+"", mContext);
			}
			break;
		// This branch follows the same module rule as setUserComponent. Module 0 opens user info,
		// and other modules open the editor only when both the cached user and the node exist.
		case R.id.user_item_image_info:
			if (module == 0) {
				// 用户信息界面
				ActivityUtil.toUserInfoActivity(mContext,
						node.getUserId());
			} else {
				// 跳转修改好友资料界面
				user = UserCacheManager.getInstance().getUserInfoByUserId(
						node.getUserId());
				if (user != null && node != null) {
					Intent intent = new Intent(mContext, AlertFriendDataActivity.class);
					intent.putExtra("userid", user.userid);
					intent.putExtra("fgid", node.getGroupid());
					// The group name is looked up by fgid at click time, so the editor gets the
					// current name.
					intent.putExtra("friendgroupname", FriendGroupData.getInstance().getFriendGroupNameByFgid(node.getGroupid()));
					intent.putExtra("memo", user.remark);
					mContext.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

}
