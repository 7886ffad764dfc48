/*
 * A row for one group node in the friend tree: the group's name, a member count, an expand arrow
 * and, for editable friend groups, an edit icon. An adapter calls setNode with a node and a module
 * on each bind. The row fills itself in and keeps the node, and onClick uses it to open the group
 * editor. Rows are indented by tree level.
 */
package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class FriendGroupNodeView extends LinearLayout  implements View.OnClickListener {

	private RelativeLayout mGroupLayout;// 所有组结点包含的布局
	private ImageView mGroupChatImg;
	private TextView mTitleText;// 组结点的标题
	private TextView mOnLineText;// 组结点的在线人数
	private Context mContext;
	private ImageView expandView;
	private TextView groupPromptText;

	// 当前索引
	private int mPosition;

	private int module ;
	
	private int paddingleft = 0;
	
	/**
	 * Left indent per tree level, in pixels. For example, level 2 gives 40.
	 */
	private final int PADDINGLEFT = 20;
	
	private FriendNodeBean node;
	
	public FriendGroupNodeView(Context context) {
		super(context);
		this.mContext = context;
		getView();
	}

	private void getView() {

		LayoutInflater.from(mContext).inflate(
				R.layout.adapter_tree_group_item, this, true);
		mGroupLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		mTitleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		mOnLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);
		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		mGroupChatImg = (ImageView) findViewById(R.id.treenode_group_item_img_chat);
		mGroupChatImg.setOnClickListener(this);
	}
	
	public void setExpand() {
		// Needs setNode to have stored a node first. The arrow image follows the node's expanded
		// flag.
		if (node.isExpanded()) {
			expandView.setBackgroundResource(R.drawable.expand);
		} else {
			expandView.setBackgroundResource(R.drawable.normal);
		}
	}
	
	/**
	 * A null node hides the group layout and keeps the previously stored node. Types other than
	 * the two group types leave the row as it was last drawn. For group types, the padding is
	 * computed before setGroup, because setGroup applies it.
	 */
	public void setNode(FriendNodeBean node,int module){
		if(node == null)
		{
			mGroupLayout.setVisibility(View.GONE);
			if (groupPromptText != null)
				groupPromptText.setVisibility(View.GONE);
		}else{
			this.node = node;
			this.module = module;
			switch (node.mType) {
				case FriendNodeBean.GROUP_NODE:
				case FriendNodeBean.MYDEVICEGROUP_NODE:
					paddingleft = node.getLevel() * PADDINGLEFT;
					setGroup();
					setExpand();
					break;

			}
			
		}
	}
	
	private void setGroup(){
		mGroupLayout.setVisibility(View.VISIBLE);
		mGroupLayout.setPadding(paddingleft, 0, 0, 0);
		switch (node.mType) {
			case FriendNodeBean.GROUP_NODE:
				// A friend group shows online over total, for example "(3/10)" for 3 of 10 online.
				// A device group shows only its total, for example "(2)".
				mOnLineText.setText(String.format("(%s/%s)", ImStatusCacheManager.getInstance().getFriendGroupOnLineCount(node.getGroupid()), node.getCount()));
				break;

			case FriendNodeBean.MYDEVICEGROUP_NODE:
				mOnLineText.setText(String.format("(%s)", node.getCount()));
				break;
		}
		mTitleText.setText(TextUtil.getFliteStr(node.getNodeName()));
		// module 1: friend groups can be edited
		if(module == 1 && node.getGroupid()!= 0 && node.mType == FriendNodeBean.GROUP_NODE){
			mGroupChatImg.setImageResource(R.drawable.icon_unit_edit_bg);
			mGroupChatImg.setVisibility(View.VISIBLE);
		}else{
			mGroupChatImg.setVisibility(View.INVISIBLE);
			mGroupChatImg.setImageDrawable(null);
		}
	}

	

	/**
	 * The row's list index as set by the caller. This class only stores and returns it.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getPosition() {
		return mPosition;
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
		case R.id.treenode_group_item_img_chat:
			Intent intent = new Intent();
			intent.setClass(mContext, ModifyFriendGroupActivity.class);
			intent.putExtra("fgid", node.getGroupid());
			intent.putExtra("groupname", node.getNodeName());
			mContext.startActivity(intent);
			break;
		case R.id.user_item_image_call:
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(node.getUserId());
			if(user != null)
				SimbaVoipUtils.startCall(user.getUnitNickName(), user.simbaId+"", mContext);
			break;
		}
	}
	
}
