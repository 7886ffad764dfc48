/*
 * Renders one row of an organization tree that is either a department or a user, chosen by the
 * node type passed to setNode. One inflated layout holds both a department section and a user
 * section, and each bind shows one and hides the other, so a recycled row can switch kinds.
 * Indentation comes from the node's showLevel, and the module set with setModele switches icons
 * and click targets between browsing and editing. onClick reads the last node given to setNode,
 * plus the module, to open a chat, user info, a call or an edit screen.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.adapter.OrganizationAdapter;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class OrganizationTreeNodeView extends LinearLayout implements View.OnClickListener  {


	private Context mContext;
	private MyOnCheckBoxOnClickListener checkBoxOnClickListener;
	private TreeNodeBean node;

	private ImageView expandView;

	private TextView mTitleText;
	private TextView mOnLineText;	

	private TextView groupPromptText;
	
	private LinearLayout mUserLayout;
	
	private RelativeLayout mFaceLayout,mGroupLayout;
	private TextView mUsernameText;
	private TextView mSignText;
	private ImageView mFaceImg;
	private ImageView mGroupChatImg;
	private ImageView mCallImage;
	private TextView msgCountText;

	private ImageView mLoginTypeImg;
	private ImageView mUserInfoImage;
	/**
	 * Mode that decides icons and click actions; icons are chosen only while binding, so setModele
	 * must be called before setNode for them to match.
	 */
	private int module = OrganizationAdapter.NORMALMODULE;
	

	
	
	private int mPosition;
	
	String tag=OrganizationTreeNodeView.class.getSimpleName();
	
	/**缩进左边距*/
	private int paddingleft=0;
	
	/**
	 * Indent in pixels per showLevel step: a node at showLevel 3 gets paddingleft 3 * 20 = 60,
	 * passed to setPadding as the left padding.
	 */
	private final int PADDINGLEFT = 20;
	
	private boolean ischeck=false;

	public OrganizationTreeNodeView(Context context) {
		super(context);
		mContext = context;
		getView();
	}




	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.adapter_organization_item,this, true);
		
		mGroupLayout = (RelativeLayout) this.findViewById(R.id.treenode_item_group);
		
		mTitleText = (TextView) this.findViewById(R.id.treenode_group_item_text_title);
		mOnLineText = (TextView) this.findViewById(R.id.treenode_group_item_text_count);
		
		expandView = (ImageView) this.findViewById(R.id.treenode_group_item_img_expand);
		
		mUserLayout = (LinearLayout) this.findViewById(R.id.user_item_layout);
		

		mUsernameText = (TextView) this.findViewById(R.id.user_item_tx_name);
		mSignText = (TextView) findViewById(R.id.user_item_tx_sign);
		
		mFaceImg = (ImageView) this.findViewById(R.id.user_item_img_face);
		
		mFaceLayout = (RelativeLayout) this.findViewById(R.id.user_img_layout);
		
		mLoginTypeImg = (ImageView) this
				.findViewById(R.id.user_item_img_logintype);

		mGroupChatImg = (ImageView) this.findViewById(R.id.treenode_group_item_img_chat);
		mUserInfoImage = (ImageView) findViewById(R.id.user_item_image_info);
		mCallImage = (ImageView) findViewById(R.id.user_item_image_call);
		msgCountText = (TextView) findViewById(R.id.user_item_text_msgcount);

		mGroupChatImg.setOnClickListener(this);

		mFaceImg.setOnClickListener(this);
		mUserInfoImage.setOnClickListener(this);
		mCallImage.setOnClickListener(this);
	}

	/**
	 * Needs node to be set first. Even levels use the small expand/collapse icons and odd levels
	 * the regular ones, so an expanded node at level 2 shows icon_expand_small while one at level
	 * 1 shows expand.
	 */
	public void setExpand() {
			if (node.level % 2 == 0){//偶数层级节点
				if (node.isExpanded()) {
					expandView.setBackgroundResource(R.drawable.icon_expand_small);
				} else {
					expandView.setBackgroundResource(R.drawable.icon_normal_small);
				}
			}else {
				if (node.isExpanded()) {
					expandView.setBackgroundResource(R.drawable.expand);
				} else {
					expandView.setBackgroundResource(R.drawable.normal);
				}
			}
	}



	public void setNode(TreeNodeBean node) {
		// A null node hides both sections and leaves this.node at its earlier value.
		if (node == null) {

			mGroupLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.GONE);
			if (groupPromptText != null) {
				groupPromptText.setVisibility(View.GONE);
			}
		} else {
			this.node = node;
			// Keeps the inner listener pointing at the same node as the row.
			if (checkBoxOnClickListener != null) {
				checkBoxOnClickListener.setTreeNode(node);
			}
			// Any type other than department or user leaves the sections as they were after the
			// last bind.
			switch (node.type) {
			case TreeNodeBean.DEPARTNODETYPE://部门
				paddingleft=node.showLevel*PADDINGLEFT;
				setDept();
				setExpand();
				break;
			case TreeNodeBean.USERNODETYPE://联系人
				paddingleft=node.showLevel*PADDINGLEFT;
				setUserComponent();
				break;
			}
		}

	}

	private void setDept() {
		mGroupLayout.setVisibility(View.VISIBLE);
		mUserLayout.setVisibility(View.GONE);
		mGroupLayout.setPadding(paddingleft, 0, 0, 0);

		// Shows two values in parentheses, the one ImStatusCacheManager returns for the department
		// and the node's count; for example 3 and 10 give (3/10).
		mOnLineText.setText(String.format("(%s/%s)", ImStatusCacheManager.getInstance()
				.getDepartNode(node.departId), node.getCount()));

		mTitleText.setText(TextUtil.getFliteStr(node.nodeName));
		// Only the edit module shows the edit icon; every other module shows the open-chat icon.
		if(module != OrganizationAdapter.EDITKODULE)
			mGroupChatImg.setImageResource(R.drawable.btn_openchat);
		else
            mGroupChatImg.setImageResource(R.drawable.icon_unit_edit_bg);
	}

	private void setUserComponent() {
		mGroupLayout.setVisibility(View.GONE);
		mUserLayout.setVisibility(View.VISIBLE);
		mFaceLayout.setPadding(paddingleft, 0, 0, 0);
		mUsernameText.setText(TextUtil.getFliteStr(node.nodeName));
		
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(node.userId);
		// When there is no signature the text is also cleared, so a recycled row keeps no stale
		// signature.
		if(user!=null&&!TextUtil.isEmpty(user.sign)){
			mSignText.setVisibility(View.VISIBLE);
			mSignText.setText(TextUtil.getFliteStr(user.sign));
		}else{
			mSignText.setVisibility(View.GONE);
			mSignText.setText("");
		}
		SimbaImageLoader.displayImage(mFaceImg,node.userId);
		
		SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, node.userId);
		
		
		int msgCount = MsgQueue.getInstance()
				.getUserMsgCount(node.userId);
		// A count of zero hides the badge; any other value is shown as its decimal text.
		if (msgCount == 0) {
			msgCountText.setVisibility(View.GONE);
		} else {
			msgCountText.setText(msgCount+"");
			msgCountText.setVisibility(View.VISIBLE);
		}
		// In the edit module the call icon is made INVISIBLE, keeping its space, and the info icon
		// becomes the edit icon, matching the add-member action in onClick.
		if(module!=OrganizationAdapter.EDITKODULE){
		mUserInfoImage.setImageResource(R.drawable.icon_userinfo_bg);
		mCallImage.setImageResource(R.drawable.icon_call_bg);
		 mCallImage.setVisibility(View.VISIBLE);
		}else{
			mCallImage.setVisibility(View.INVISIBLE);
			mUserInfoImage.setImageResource(R.drawable.icon_unit_edit_bg);
		}
	}



	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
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

		@Override
		public void onClick(View v) {


		}

	}


	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}




	@Override
	public void onClick(View v) {
		// Taps that CommonUtil.isFastDoubleClick reports as too quick are dropped before any
		// action.
		if (CommonUtil.isFastDoubleClick()) { //连续点击限制
            return;
        }
		
		UserInfoBean user;
		switch (v.getId()) {
		case R.id.user_item_img_face:
			if (node != null) {
				ActivityUtil.toUserInfoActivity(mContext, node.userId);
			}
			break;
		
		case R.id.treenode_group_item_img_chat:
			// The chat icon opens a department chat in the three browsing modules and the
			// department rename screen in the edit module; the edit path casts mContext to
			// Activity, so the row must be created with an Activity context.
			switch(module){
			case OrganizationAdapter.NORMALMODULE:
			case OrganizationAdapter.ALLUSERS:
			case OrganizationAdapter.ONLINEUSERS:
				if (node != null) {
					OpenChatActivityUtil.openChatActivityByDepart(
							node.departId, node.nodeName, mContext);
				}
				break;
			case OrganizationAdapter.EDITKODULE:
				//编辑部门
				ActivityUtil.toModifyDepNameActivity((Activity)mContext,node.departId,node.nodeName);
				break;
			
			}

			break;
		
		case R.id.user_item_image_call:
			// The call uses the cached user's unit nick name and simbaId; with no cached user no
			// call is made.
			user = UserCacheManager.getInstance().getUserInfoByUserId(node.userId);
			if (user != null) {
				SimbaVoipUtils.startCall(user.getUnitNickName(),
						user.simbaId+"", mContext);
			}
			break;
		case R.id.user_item_image_info:
			
			// In the edit module the info icon opens manual member adding for this node's
			// department and user instead of user info.
			switch(module){
			case OrganizationAdapter.NORMALMODULE:
			case OrganizationAdapter.ALLUSERS:
			case OrganizationAdapter.ONLINEUSERS:
				ActivityUtil.toUserInfoActivity(mContext,
					node.userId);
			break;
			case OrganizationAdapter.EDITKODULE:
				//添加成员：手动添加
				ActivityUtil.toAddmemberByManualActivity((Activity) mContext, node.departId,node.userId);
			
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Stores the mode only; views change on the next setNode.
	 */
	public void setModele(int module) {
		
		this.module=module;
	}
}
