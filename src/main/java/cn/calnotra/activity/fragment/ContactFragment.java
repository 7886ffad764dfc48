/*
 * Shows the contacts screen as a ViewPager with three pages: friend groups, groups and
 * discussions. Each page has a radio button and a layout as its tab, plus an underline image that
 * slides under the chosen tab. The static currentIndex is shared by the page listener,
 * setPageChange and rightImgClick2, so the tab state and the header popup menu both follow the
 * selected page. The refresh callbacks pass each result to ContactPagerAdapter. When isShowPrompt
 * is set, they show one toast and then clear the flag.
 */
package cn.calnotra.activity.fragment;

import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.friendgroup.CreateFriendGroupActivity;
import cn.calnotra.activity.friendgroup.SearchFriendActivity;
import cn.calnotra.activity.group.SearchGroupActivity;
import cn.calnotra.adapter.ContactPagerAdapter;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.view.FunPopup;
import cn.calnotra.view.NewDataToast;
import cn.garvavan.activity.R;

/**
 * 联系人界面
 * 
 *
 */
public class ContactFragment extends MainBaseFragment {
	
	protected String TAG = "ContactFragment";
	
	/**
	 * Each call to newInstance replaces this static reference.
	 */
	private static ContactFragment instance;
	
	protected ContactPagerAdapter mListAdapter;

	private RadioButton friendGroupRadioButton;
	private RadioButton groupRadioButton;
	private RadioButton discussionRadioButton;
	private LinearLayout friendGroupLayout;
	private LinearLayout groupLayout;
	private LinearLayout discussionLayout;
	private ImageView imageView;
	private ViewPager viewpager;
	private int bmpW;// 横线图片宽度
	private int offset = 0;// 图片移动的偏移量
	/**
	 * Page index from 0 to 2. It is static, so a newly created fragment reopens on the last page
	 * shown.
	 */
	public static int currentIndex=0;
	/**
	 * Toggles between 0 and 1. It picks which friend menu string array is shown and is passed to
	 * the adapter as the friend group mode.
	 */
	private int module=0;
	private boolean displayDialogFalg=false;
	private Dialog pdialog=null;
	
	/**
	 * Set before a refresh is requested. The next refresh callback shows one toast and resets it,
	 * so each request gives at most one prompt.
	 */
	public static boolean isShowPrompt = false;
	
	public static ContactFragment newInstance()
	{
		instance = new ContactFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_contact, container, false);
		
		initComponent(view);
		
		initEvent();
		
		setPageChange();
		
		// initComponent has already set the pager to page 0, so this moves it back to the
		// remembered page.
		viewpager.setCurrentItem(currentIndex);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// All three pages are reloaded on every resume, and the tab checks and header icon are
		// synced to currentIndex again.
		mListAdapter.onRefreshFriendGroup();
		mListAdapter.onRefreshGroup();
		mListAdapter.onRefreshDiscussion();
		
		setPageChange();
	}
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		
		// This must run before MyOnPageChangeListener is built below, because that listener reads
		// offset once when it is constructed.
		initTabImageView(view);
		
		mTitleText.setText(getString(R.string.main_activity_friend));
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightImg1.setVisibility(View.GONE);
		mRightImg2.setVisibility(View.VISIBLE);
		
		viewpager=(ViewPager) view.findViewById(R.id.contact_viewpager);
		mListAdapter = new ContactPagerAdapter(getActivity());
		viewpager.setAdapter(mListAdapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		friendGroupRadioButton=(RadioButton)view.findViewById(R.id.contact_rb_tab_friendgroup);
		groupRadioButton=(RadioButton)view.findViewById(R.id.contact_rb_table_group);
		discussionRadioButton=(RadioButton)view.findViewById(R.id.contact_rb_tab_discussion);
		
		friendGroupLayout=(LinearLayout) view.findViewById(R.id.contact_layout_tab_friendgroup);
		groupLayout=(LinearLayout) view.findViewById(R.id.contact_layout_table_group);
		discussionLayout=(LinearLayout) view.findViewById(R.id.contact_layout_tab_discussion);
		
		mHeaderView.setBackgroundResource(R.drawable.bottom_dialog_bg);
		mContactRbt.setChecked(true);
		fragmentid = MainActivity.CONTACT_FRAGMENT_ID;
	}

	@Override
	public void initEvent() {
		super.initEvent();
		MyOnClickListener mOnClickListener = new MyOnClickListener();
		friendGroupRadioButton.setOnClickListener(mOnClickListener);
		groupRadioButton.setOnClickListener(mOnClickListener);
		discussionRadioButton.setOnClickListener(mOnClickListener);
		
		friendGroupLayout.setOnClickListener(mOnClickListener);
		groupLayout.setOnClickListener(mOnClickListener);
		discussionLayout.setOnClickListener(mOnClickListener);
	}
	/**
	 *TAB横线
	 *@param view
	 */
	private void initTabImageView(View view) {
		imageView = (ImageView) view.findViewById(R.id.iv_bottom_line);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The underline is sized to a third of the screen, and offset is half of that. On a 1080
		// px wide screen, bmpW is 360 and offset is 180, so the matrix shifts the image 180 px
		// right inside its view.
		bmpW = imageView.getLayoutParams().width;
		if(imageView.getLayoutParams() != null){
			imageView.getLayoutParams().width = screenW / 3;
			imageView.setLayoutParams(imageView.getLayoutParams());
			bmpW = screenW / 3;
		}
		offset = (bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
		
	}
	/**
	 *头部右边按钮被点击
	 */
	@Override
	protected void rightImgClick2()
	{
		int[] res = null;
		String[] arrays = null;
		FunPopup popup = null;
		// The popup menu and its actions depend on the page being shown. An index outside 0 to 2
		// shows no popup.
		switch(currentIndex)
		{
		case 0:
			//好友界面
			if(module == 0){
				arrays = getActivity().getResources().getStringArray(R.array.friendfuns);				
			}else{
				arrays = getActivity().getResources().getStringArray(R.array.friendfuns1);
			}
			
			res = new int[]{R.drawable.icon_add_depart_bg,R.drawable.icon_add_unitmember_bg,R.drawable.icon_delete_unitmember_bg,R.drawable.icon_recommend_bg};
			popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper(){

				@Override
				public void onSelectFun(int position) {
					
					switch(position)
					{
					case 0:
						ActivityUtil.toActivity(getActivity(), SearchFriendActivity.class);
						break;
					case 1:
						ActivityUtil.toActivity(getActivity(), CreateFriendGroupActivity.class);
						break;
					// Flips module and pushes it to the adapter, so the next time the menu opens
					// it uses the other string array.
					case 2:
						if(module == 0){
							module = 1;
						}else{
							module = 0;
						}
						mListAdapter.setFriendGroupModule(module);
						break;
					case 3:
						// Opens an SMS with the sms_content text as its body and an empty
						// recipient.
						CommonUtil.sendSMS(mContext, mContext.getResources().getString(R.string.sms_content), "");
						break;
					}
				}
				
			});
			// The second argument is half the gap between the header height and the button height.
			// A 96 px header with a 48 px button gives 24.
			popup.show(mRightImg2, (mHeaderView.getHeight()-mRightImg2.getHeight())/2);
			break;
		case 1:
		    //群功能
			arrays = getActivity().getResources().getStringArray(R.array.groupfuns);
			res = new int[]{R.drawable.icon_add_depart_bg,R.drawable.icon_add_unitmember_bg};
			popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper(){

				@Override
				public void onSelectFun(int position) {
					switch (position) {
					case 0:
						ActivityUtil.toActivity(mContext, SearchGroupActivity.class);
						break;
					case 1:
						ActivityUtil.toCreateGroupActivity(mContext, true);
						break;
					}					
				}
				
			});
			popup.show(mRightImg2, (mHeaderView.getHeight()-mRightImg2.getHeight())/2);
			break;
		case 2:
			//讨论组功能
			res = new int[] { R.drawable.icon_add_unitmember_bg};
			arrays = getActivity().getResources().getStringArray(R.array.discussionfuns);
			popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper() {
				
				// The discussion menu has one entry, so any position opens the create discussion
				// screen.
				@Override
				public void onSelectFun(int position) {
					// 进入主动创建讨论组界面
					ActivityUtil.toCreateDisGroup(getActivity(), 0, false);
				}
			});
			popup.show(mRightImg2, (mHeaderView.getHeight()-mRightImg2.getHeight())/2);
			break;
		}
	}
	
	/**
	 * 内容切换
	 */
	public void setPageChange()
	{
		// All three buttons are cleared before one is checked, so exactly one tab stays checked
		// for indices 0 to 2.
		friendGroupRadioButton.setChecked(false);
		groupRadioButton.setChecked(false);
		discussionRadioButton.setChecked(false);

		switch(currentIndex)
		{
		case 0:
			friendGroupRadioButton.setChecked(true);
			mRightImg2.setImageResource(R.drawable.icon_add_bg);
			break;
		case 1:
			groupRadioButton.setChecked(true);
			mRightImg2.setImageResource(R.drawable.icon_addgroup_bg);
			break;
		case 2:
			discussionRadioButton.setChecked(true);
			mRightImg2.setImageResource(R.drawable.icon_adddiscussion_bg);
			break;
		}
	}

	/**
	 * 滑动条下标监听
	 * 
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Width of one tab step, which is twice offset, or bmpW. It is fixed when the listener is
		 * constructed.
		 */
		int one = offset * 2;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Slides from the old tab to the new one. With one at 360, moving from page 0 to page
			// 2 goes from x 0 to 720 over 2 × 150 = 300 ms. currentIndex is updated only after the
			// start and the duration are computed, and fill-after keeps the line where it stops.
			Animation animation = new TranslateAnimation(one * currentIndex,one * arg0, 0, 0);
			int num = Math.abs(arg0 - currentIndex) * 150 ;
			currentIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(num);
			imageView.startAnimation(animation);
			setPageChange();
		}
	}
	
	/**
	 * 对应监听器
	 * 
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			// A tap on a tab's layout or on its radio button moves the pager to the same page.
			// onPageSelected then updates currentIndex and the tabs.
			switch(id)
			{
			case R.id.contact_layout_tab_friendgroup:
			case R.id.contact_rb_tab_friendgroup:
				viewpager.setCurrentItem(0);
				break;
			case R.id.contact_layout_table_group:
			case R.id.contact_rb_table_group:
				viewpager.setCurrentItem(1);
				break;
			case R.id.contact_layout_tab_discussion:
			case R.id.contact_rb_tab_discussion:
				viewpager.setCurrentItem(2);
				break;
			}
		}
	}
	
	@Override
	public void receiveChatMsg() {
		super.receiveChatMsg();
		// New chat messages only need the adapter's message views refreshed.
		mListAdapter.onChatMessageRefresh();
		
	}
	
	@Override
	public void refreshGroupMember()
	{
		super.refreshGroupMember();
		// A change in group members reuses the same adapter refresh as a new chat message.
		mListAdapter.onChatMessageRefresh();
	}
	
	@Override
	public void refreshUserData() {
		super.refreshUserData();
		
		initComponentValue();
		
		mListAdapter.onGroupRefreshComplete();
		
		// Only a successful refresh re-registers the group list with the IM component. The failure
		// path below only ends the group refresh.
		AotImCom.getInstance().registGroupList();
		if(isShowPrompt){
			NewDataToast.makeText(getActivity(), getString(R.string.refresh_finish), true).show();
			isShowPrompt = false;
		}
	}
	
	@Override
	public void refreshUserDataFail()
	{
		super.refreshUserDataFail();
		
		mListAdapter.onGroupRefreshComplete();
		
		if(isShowPrompt){
			NewDataToast.makeText(getActivity(), getString(R.string.refresh_fail), true).show();
			isShowPrompt = false;
		}
	}
	
	@Override
	public void refreshFriendGroup()
	{
		// Ends the friend page's refresh state and reloads the component values, then shows the
		// finished prompt if one was requested.
		mListAdapter.onFriendRefreshComplete();
		initComponentValue();
		if(isShowPrompt){
			NewDataToast.makeText(mContext, getString(R.string.refresh_finish), true).show();
			isShowPrompt = false;
		}
	}
	
	@Override
	public void refreshFriendGroupFail()
	{		
		mListAdapter.onFriendRefreshComplete();		
		if(isShowPrompt){
			NewDataToast.makeText(mContext, getString(R.string.refresh_fail), false).show();
			isShowPrompt = false;
		}
	}
	
	@Override
	public void userStatusChange(int userid) {
		super.userStatusChange(userid);
		
		// Lets the adapter redraw the online status. The user id is passed only to the base class.
		mListAdapter.userStatusChange();
	}

}
