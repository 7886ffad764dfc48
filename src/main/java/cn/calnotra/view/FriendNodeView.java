/*
 * A friend-tree row that shows either a group header or a single user, switching between two
 * sub-layouts of one inflated item. setNode picks the sub-layout from the node's type and indents
 * it by tree level. For a user, it fills the name, the signature from the user cache, the avatar
 * and the login-mode icon. The stored node drives the face, info and call click handlers. The
 * checkbox flag and check state are only stored and returned.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class FriendNodeView extends LinearLayout implements View.OnClickListener{
	private RelativeLayout mGroupLayout;// 所有组结点包含的布局
	private TextView mTitleText;// 组结点的标题
	private TextView mOnLineText;// 组结点的在线人数
	private LinearLayout mUserLayout;// 所有用户结点包含的布局
	private RelativeLayout mFaceLayout;
	private TextView mUsernameText;
	private TextView mSignText;
	private ImageView mFaceImg;
	private ImageView mLoginTypeImg;
	private ImageView mChatImage;
	private ImageView mCallImage;
	private ImageView mGroupChatImg;
	private Context mContext;
	private ImageView expandView;
	private TextView groupPromptText;
	private TextView mMsgCountView;

	// 当前索引
	private int mPosition;

	private boolean module = false;// checkbox
									// true勾选，false不勾选
	
	private boolean ischeck = false;

	private int paddingleft = 0;
	
	/**
	 * Left indent per tree level, in pixels. For example, level 1 gives 20.
	 */
	private final int PADDINGLEFT = 20;
	
	private FriendNodeBean node;

	
	public FriendNodeView(Context context,boolean checkBoxModule) {
		super(context);
		this.mContext = context;
		module = checkBoxModule;
		getView();
	}

	private void getView() {

		LayoutInflater.from(mContext).inflate(
				R.layout.adapter_organization_item, this, true);
		mGroupLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		mTitleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		mOnLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);
		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		mUserLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mUsernameText = (TextView) findViewById(R.id.user_item_tx_name);
		mSignText = (TextView) findViewById(R.id.user_item_tx_sign);
		mFaceImg = (ImageView) findViewById(R.id.user_item_img_face);
		mFaceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		mLoginTypeImg = (ImageView) findViewById(R.id.user_item_img_logintype);
		mChatImage = (ImageView) findViewById(R.id.user_item_image_info);
		mCallImage = (ImageView) findViewById(R.id.user_item_image_call);
		mGroupChatImg = (ImageView) findViewById(R.id.treenode_group_item_img_chat);
		// The group edit icon starts hidden and empty, and nothing here shows it.
		mGroupChatImg.setVisibility(View.INVISIBLE);
		mGroupChatImg.setOnClickListener(this);
		mGroupChatImg.setImageBitmap(null);
		mFaceImg.setOnClickListener(this);
		mChatImage.setOnClickListener(this);
		mCallImage.setOnClickListener(this);
	}
	
	public void setExpand() {
		if (node.isExpanded()) {
			expandView.setBackgroundResource(R.drawable.expand);
		} else {
			expandView.setBackgroundResource(R.drawable.normal);
		}
	}
	
	/**
	 * A null node hides both sub-layouts and keeps the previous node. Only GROUP_NODE and
	 * USER_NODE are drawn. Any other type, device nodes included, leaves the row as last bound.
	 */
	public void setNode(FriendNodeBean node){
		if(node == null)
		{
			mGroupLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.GONE);
			if (groupPromptText != null)
				groupPromptText.setVisibility(View.GONE);
		}else{
			this.node = node;
			switch (node.mType) {
			case FriendNodeBean.GROUP_NODE:
				paddingleft = node.getLevel() * PADDINGLEFT;
				setGroup();
				setExpand();
				break;
			case FriendNodeBean.USER_NODE:
				paddingleft = node.getLevel() * PADDINGLEFT;
				setUserComponent();
				break;

			}
			
		}
	}
	
	private void setGroup(){
		mGroupLayout.setVisibility(View.VISIBLE);
		// Each branch hides the other sub-layout, because a reused row may have shown the other
		// kind of node.
		mUserLayout.setVisibility(View.GONE);
		mGroupLayout.setPadding(paddingleft, 0, 0, 0);
		// Online over total, for example "(3/10)".
		mOnLineText.setText(String.format("(%s/%s)", ImStatusCacheManager.getInstance().getFriendGroupOnLineCount(node.getGroupid()), node.getCount()));
		mTitleText.setText(TextUtil.getFliteStr(node.getNodeName()));
	}
	
	private void setUserComponent(){
		mGroupLayout.setVisibility(View.GONE);
		mUserLayout.setVisibility(View.VISIBLE);
		// For users, the indent goes on the face layout rather than the whole user layout.
		mFaceLayout.setPadding(paddingleft, 0, 0, 0);
		mUsernameText.setText(TextUtil.getFliteStr(node.getNodeName()));
		// A cache miss sets an empty signature, so a reused row does not keep the previous user's
		// text.
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(node.getUserId());
		if(user != null)
			mSignText.setText(TextUtil.getFliteStr(user.sign));
		else
			mSignText.setText("");
		SimbaImageLoader.displayImage(mFaceImg, node.getUserId());
		SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, node.getUserId());
		
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isCheckBoxModule() {
		return module;
	}

	public void setCheckBoxModule(boolean checkBoxModule) {
		this.module = checkBoxModule;
	}


	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	class MyOnCheckBoxOnClickListener implements View.OnClickListener {

		TreeNodeBean treeNode;

		public MyOnCheckBoxOnClickListener(){}

		public MyOnCheckBoxOnClickListener(TreeNodeBean treeNode) {
			this.treeNode = treeNode;
		}

		public void setTreeNode(TreeNodeBean treeNode) {
			this.treeNode = treeNode;
		}

		@Override
		public void onClick(View v) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_item_img_face:
			if(node != null)
				ActivityUtil.toUserInfoActivity(mContext, node.getUserId());
			break;
		case R.id.user_item_image_call:
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(node.getUserId());
			if(user != null)
				SimbaVoipUtils.startCall(user.getUnitNickName(), user.simbaId+"", mContext);
			break;
		case R.id.user_item_image_info:
			ActivityUtil.toUserInfoActivity(mContext, node.getUserId());
			break;

		}
	}

}
