/*
 * Creates a group from a typed name, one of seven preset icons and a set of chosen members;
 * discussion-creation results are also handled here. Intent extras decide whether the name/icon
 * form or the member picker is shown first; member selection lives in ChooseMemberUIhelp, whose
 * checked list both the invite loop and onActivityResult use. On finish, createGroupStart shows a
 * wait dialog and registers a callback under userKey before sending the create request. Given the
 * created GroupBean, that callback stores the icon, saves the group, invites each checked member
 * and informs other devices. The success and failure hooks close the dialog and then open the chat
 * or go back.
 */
package cn.calnotra.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivityTitle2;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.HorizontalListView;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 创建群组activity
 */
public class CreateGroupActivity extends SimbaHeaderActivityTitle2 {
	/**
	 * Request code whose result carries a simbaId under NAME_extra_simbaId; onActivityResult adds
	 * that user to the checked list.
	 */
	public static final int REQUEST_code_this = 100;

	public static final String NAME_groupOrdis_id = "groupOrDis_id";// 成员要加入或邀请成员进入的群或讨论组id

	public static final String NAME_from = "from"; // 启动来源

	public static final String NAME_isgroup = "isgroup";

	public static final String VALUE_from_dialogfragment = "dialogfragment";

	public static final String NAME_isAddmember = "isaddmember";

	public static final String NAME_selectedSimbaid = "selectedSimbaid";// 传递进来的需要勾选的simbaId

	public static final String NAME_extra_simbaId = "NAME_extra_simbaId"; // 数据返回key

	/**
	 * 标记是否从DialogFragment中过来的
	 */
	public boolean isFromDialogFragment = false;

	public boolean isAddmember = false;

	public int groupId_add;
	public int selectedSimbaid;

	public boolean isGroup;
	public GroupBean groupBean_add;

	TextView tv_time, tv_creator, tv_memberNum;
	ImageView iv_camera, iv_groupIcon;
	HorizontalListView viewFlow;
	Button btn_addmember;
	EditText editText;
	/* View */
	View view_choosemember, view_creategroup;
	private static final int REQUEST_IMAGE_CAPTURE = 0;

	/* dialog */
	Dialog mDialog;

	/* List */
	List<Long> members = new ArrayList<Long>();// 准备创建的群成员

	ChooseMemberUIhelp choosemember_help;

	/* int */
	int groupPicId = 1;
	int authFlag = 1;
	ArrayList<Integer> list_simbaIds = new ArrayList<Integer>();
	int userKey = 0;

	public int mUserKey = 0;// 加人时的userKey

	public String groupName = null; // 如果=null表示 添加成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creategroup);
		// Must run before initComponentValue, which uses isGroup and isAddmember to pick the first
		// view and passes selectedSimbaid to the helper.
		initIntentData();
		initComponent();
		initComponentValue();
		initTitle();
		initEvent();

	}

	private void initIntentData() {
		Intent intent = getIntent();
		// Defaults to true when the extra is absent; false switches the title to discussion
		// creation and opens the member picker first.
		isGroup = intent.getBooleanExtra(NAME_isgroup, true);
		String from = intent.getStringExtra(NAME_from);
		if (VALUE_from_dialogfragment.equals(from))
			isFromDialogFragment = true;

		isAddmember = intent.getBooleanExtra(NAME_isAddmember, false);

		/** 邀请/添加成员要加入的群组/讨论组id **/
		groupId_add = intent.getIntExtra(NAME_groupOrdis_id, 0);
		groupBean_add = GroupCacheManager.getInstance().getGroup(groupId_add);
		selectedSimbaid = intent.getIntExtra(NAME_selectedSimbaid, 0);
	}

	private void initTitle() {
		String title = "";

		if (isGroup) {
			title = getString(R.string.new_group);
		} else
			title = getString(R.string.create_discussion_group);

		tv_mTitleText.setText(title);

		iv_mRightBtn.setVisibility(View.INVISIBLE);
		tv_mRight.setVisibility(View.VISIBLE);
		tv_mRight.setText(getString(R.string.finish));
		int color = getResources().getColor(R.color.common_tv_blue);
		tv_mRight.setTextColor(color);
	}

	@Override
	protected void initComponent() {

		super.initComponent();
		tv_time = (TextView) findViewById(R.id.creategroup_tv_createtime);
		tv_creator = (TextView) findViewById(R.id.creategroup_tv_creatorname);
		tv_memberNum = (TextView) findViewById(R.id.creategroup_tv_memberNum);
		iv_camera = (ImageView) findViewById(R.id.creategroup_iv_camera);
		iv_groupIcon = (ImageView) findViewById(R.id.creategroup_iv_groupicon);
		viewFlow = (HorizontalListView) findViewById(R.id.creategroup_lv);
		btn_addmember = (Button) findViewById(R.id.creategroup_btn_addmember);
		editText = (EditText) findViewById(R.id.creategroup_edittext_groupname);

		/********* 2个主体View ********/
		view_creategroup = findViewById(R.id.creategroup_ll_creategroup); // 创建群组view
		view_choosemember = findViewById(R.id.creategroup_include_choosemember);// 选择群成员view

	}

	@Override
	protected void initComponentValue() {

		super.initComponentValue();
		tv_time.setText(CommonUtil.getChinaDateOnly(System.currentTimeMillis()));
		tv_memberNum.setText("人员(" + members.size() + ")");

		String userName = GlobalVarData.getInstance().getCurrentUser()
				.getUnitNickName();
		tv_creator.setText("创建人：" + userName);
		viewFlow.setAdapter(new CreateGroupHeadPicAdapter());
		// Only plain group creation opens on the name/icon form; discussion creation and adding
		// members open on the picker.
		if (isGroup && !isAddmember) {// 邀请成员，先显示邀请成员界面
			view_choosemember.setVisibility(View.INVISIBLE);
			view_creategroup.setVisibility(View.VISIBLE);
		} else {
			// 创建讨论组/ 邀请成员/ 添加成员
			view_choosemember.setVisibility(View.VISIBLE);
			view_creategroup.setVisibility(View.INVISIBLE);
		}
		// Built after the views exist; selectedSimbaid is 0 when the caller asked for no
		// preselected user.
		choosemember_help = new ChooseMemberUIhelp(this, selectedSimbaid);

	}

	@Override
	protected void initEvent() {
		super.initEvent();

		iv_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.display(CreateGroupActivity.this,
						R.string.unopened);

			}
		});
		btn_addmember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				view_choosemember.setVisibility(View.VISIBLE);
				// The form becomes GONE rather than INVISIBLE while picking; backShowCreateGroup
				// swaps the two back.
				view_creategroup.setVisibility(View.GONE);

			}
		});

		viewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow CreateGroupHeadPicAdapter's order, so small icon n maps to
				// large icon n.
				switch (position) {
				case 0:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head1_l);
					break;
				case 1:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head2_l);
					break;
				case 2:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head3_l);
					break;
				case 3:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head4_l);
					break;
				case 4:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head5_l);
					break;
				case 5:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head6_l);
					break;
				case 6:
					iv_groupIcon
							.setImageResource(R.drawable.i_creategroup_head7_l);
					break;

				default:
					break;
				}
				groupPicId = position + 1;
			}
		});

	}

	@Override
	protected void onRightTextViewClick() {
		createGroupStart();
	}

	/**
	 * 创建群组/创建讨论组/邀请成员/添加成员
	 */
	private void createGroupStart() {
		// 防止重复点击
		if (!isCreating) {
			// Re-entry guard; it is cleared on an empty name and again at the end, once the
			// request has been sent, while the non-cancelable dialog stays up until a result
			// arrives.
			isCreating = true;
		} else
			return;

		// Local name shadows the groupName field; only this local is sent.
		String groupName = editText.getEditableText().toString();

		// 非法判断
		if (groupName == null || groupName.trim().equals("")) {
			// Whitespace-only names are refused too. isCreating is reset so the user can correct
			// the name and retry.
			ToastUtils.display(CreateGroupActivity.this,
					R.string.please_input_the_group_name);
			isCreating = false;
			return;
		}

		// The dialog is reused if one exists; the success and failure hooks dismiss it and null
		// it.
		if (mDialog == null) {
			mDialog = DialogUtil.showCustomDialog(this,
					getString(R.string.please_wait));
		}
		mDialog.setCancelable(false);
		mDialog.show();

		// When the manager invokes this with a null group, nothing is saved, invited or announced.
		// Checked users whose simbaId is 0 are skipped by the invite loop.
		userKey = AotImEventCallbackManager.getInstance().put(
				new AotImEventCallbackInterface<GroupBean>() {
					@Override
					public void callback(GroupBean group) {
						// 这个位置有可能为空
						if (group == null) {
							return;
						}

						// 1.创建完群组 再保存头像
						group.pic = groupPicId;
						GroupManager.saveGroupInfo(group);

						// 2.邀请用户加入群组/讨论组
						for (UserInfoBean user : choosemember_help.mCheckUserList) {
							if (user.simbaId != 0) {
								AotImFeatureCom.canYouJoinToTribe(groupPicId,
										group.gid,
										group.groupName,
										group.tdbs,
										GlobalVarData.getInstance()
												.getCurrentSimbaId(),
										GlobalVarData.getInstance()
												.getCurrentUserName(),
										GlobalVarData.getInstance()
												.getCurrentUserId(),
										user.simbaId, user.getUnitNickName(),
										user.userid);

							}
						}
						// 3.通知其他设备
						AotImCom.getInstance().sendCreateGroupToDeviceMsg(group);
					}
				});
		// The request carries the name, icon, authFlag and the key under which the callback above
		// was stored.
		AotImFeatureCom.createGroup(groupName, 0, groupPicId, authFlag, 2, "",
				"", userKey);

		isCreating = false;
	}

	private boolean isCreating = false;

	@Override
	public void createGroupFail() {
		super.createGroupFail();

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		ToastUtils.display(this, R.string.create_group_fail);
		onBackPressed();
	}

	/**
	 * <p>
	 * 显示创建群组/讨论组的view
	 * 
	 * <p>
	 * 从“选择群成员”view返回 updateui
	 */
	public void backShowCreateGroup() {
		view_choosemember.setVisibility(View.GONE);
		view_creategroup.setVisibility(View.VISIBLE);
		// The label shows the checked-list size minus one, e.g. four checked entries display
		// "人员(3)".
		if (choosemember_help.mCheckUserList != null)
			tv_memberNum.setText("人员("
					+ (choosemember_help.mCheckUserList.size() - 1) + ")");
		else
			tv_memberNum.setText("人员(0" + ")");
	}

	@Override
	public void createGroupSuccee(int gid, int userKey) {

		super.createGroupSuccee(gid, userKey);
		ToastUtils.display(this, R.string.create_group_succee);
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		// The chat is opened and the welcome message generated with the name still in the edit
		// box, not one returned by the server.
		OpenChatActivityUtil.openChatActivityByGroup(gid,
				editText.getEditableText().toString(), this);

		// 生成群组欢迎消息
		SimbaMessageGenerator.generatorGroupGuidMsg(GlobalVarData
				.getInstance().getCurrentUserId(), GlobalVarData.getInstance()
				.getCurrentUserId(), gid, editText.getEditableText().toString());

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:

				break;

			default:
				break;
			}
		}

		// Runs for this request code whenever data is present, whatever the resultCode; a simbaId
		// of 0, or one already checked, changes nothing.
		if (requestCode == REQUEST_code_this && data != null) {

			int simbaid = data.getIntExtra(NAME_extra_simbaId, 0);

			if (simbaid == 0)
				return;

			// 重复不添加
			for (UserInfoBean bean : choosemember_help.mCheckUserList) {
				if (bean.simbaId == simbaid)
					return;
			}

			// A match in the full list is marked and inserted at the front of the checked list.
			for (UserInfoBean bean : choosemember_help.mAllUserList) {
				if (bean.simbaId == simbaid) {
					bean.isChooseMemberCheck = true;
					choosemember_help.mCheckUserList.add(0, bean);
					break;
				}
			}
			// The recent list may hold the same user; marking it keeps both lists' check states in
			// step. Example: simbaId 42 found in both lists is inserted once, from the full list,
			// and the recent entry is only marked.
			boolean alreadyChecked = false;
			for (UserInfoBean bean : choosemember_help.mRecentList) {
				if (bean.simbaId == simbaid) {
					bean.isChooseMemberCheck = true;
					// 重复不添加
					for (UserInfoBean beancheck : choosemember_help.mCheckUserList) {
						if (beancheck.simbaId == simbaid) {
							alreadyChecked = true;
							break;
						}
					}
					if (!alreadyChecked)
						choosemember_help.mCheckUserList.add(bean);

					choosemember_help.mAllUserAadapter.notifyDataSetChanged();
					choosemember_help.mSelectedHeadAdapter
							.notifyDataSetChanged();
					choosemember_help.mRecentAdapter.notifyDataSetChanged();
					return;
				}
			}
			/** 更新UI **/
			choosemember_help.mAllUserAadapter.notifyDataSetChanged();
			choosemember_help.mSelectedHeadAdapter.notifyDataSetChanged();
			choosemember_help.mRecentAdapter.notifyDataSetChanged();

		}
	}

	/* 创建讨论组 */
	@Override
	public void createDiscussionSuccee(int gid, int userKey) {
		// Discussion results started elsewhere carry another key and are ignored here.
		super.createDiscussionSuccee(gid, userKey);

		// 不是这里发起的事件不处理
		if (choosemember_help.mUserKey != userKey)
			return;

		if (choosemember_help.mDialog != null) {
			choosemember_help.mDialog.dismiss();
		}
		OpenChatActivityUtil.openChatActivityByDiscussion(gid,
				choosemember_help.discussionName, this);
		ToastUtils.display(this, String.format("讨论组\"%s\"创建成功!",
				choosemember_help.discussionName));

		finish();

	}

	/**
	 * Performs the framework's required super.onPause and then hides the helper's input; onPause
	 * only forwards to it.
	 */
	public void onpause() {
		super.onPause();
		choosemember_help.hideInputStatus();
	}

	@Override
	public void onPause() {
		onpause();
	}

	@Override
	public void createDiscussionFail() {
		super.createDiscussionFail();
		if (choosemember_help.mDialog != null) {
			choosemember_help.mDialog.dismiss();
		}
		ToastUtils.display(this, R.string.failed_to_create_discussion_groups);
		onBackPressed();
	}

	/**
	 * Supplies the seven small preset icons in the order that onItemClick maps positions to large
	 * icons and to groupPicId.
	 */
	public class CreateGroupHeadPicAdapter extends BaseAdapter {
		List<Integer> lst_images = new ArrayList<Integer>();
		private LayoutInflater inflater;

		public CreateGroupHeadPicAdapter() {
			lst_images.add(R.drawable.i_creategroup_head1_s);
			lst_images.add(R.drawable.i_creategroup_head2_s);
			lst_images.add(R.drawable.i_creategroup_head3_s);
			lst_images.add(R.drawable.i_creategroup_head4_s);
			lst_images.add(R.drawable.i_creategroup_head5_s);
			lst_images.add(R.drawable.i_creategroup_head6_s);
			lst_images.add(R.drawable.i_creategroup_head7_s);

			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return lst_images.size();
		}

		@Override
		public Object getItem(int position) {
			return lst_images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh item view; the icon is set as
			// its background.
			View v = inflater.inflate(R.layout.item_hlistview, null);
			ImageView iv = (ImageView) v.findViewById(R.id.item_hlistview_iv);
			iv.setBackgroundResource(lst_images.get(position));

			return v;
		}

	}

}
