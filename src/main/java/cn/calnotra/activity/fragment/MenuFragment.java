package cn.calnotra.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.MyUserInfoActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

/**
 * Side menu of MainActivity: my face, name and number, then my detail, settings, about and guide.
 * Settings and about are shown as fragments of MainActivity and stay marked in the menu until
 * showLineView clears the mark.
 */
public class MenuFragment extends SimbaBaseFragment implements View.OnClickListener {

	protected ImageView mFaceImg;
	protected TextView mNameText;
	protected TextView mNumberText;
	protected View mMyDetailLayout;
	protected View mSysConfigLayout;
	protected View mAboutLayout;
	protected View mGuideLayout;
	protected View mMyDetailLine;
	protected View mSysConfigLine;
	protected View mAboutLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		initComponent(view);
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initComponentValue();
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mFaceImg = (ImageView) view.findViewById(R.id.fragment_menu_image_face);
		mNameText = (TextView) view.findViewById(R.id.fragment_menu_text_name);
		mNumberText = (TextView) view.findViewById(R.id.fragment_menu_text_simbanumber);
		mMyDetailLayout = view.findViewById(R.id.fragment_menu_layout_mydetail);
		mSysConfigLayout = view.findViewById(R.id.fragment_menu_layout_sysconfig);
		mAboutLayout = view.findViewById(R.id.fragment_menu_layout_aboutsimba);
		mGuideLayout = view.findViewById(R.id.fragment_menu_layout_guide);
		mMyDetailLine = view.findViewById(R.id.fragment_menu_line_mydetail);
		mSysConfigLine = view.findViewById(R.id.fragment_menu_line_sysconfig);
		mAboutLine = view.findViewById(R.id.fragment_menu_line_aboutsimba);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mMyDetailLayout.setOnClickListener(this);
		mSysConfigLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		mGuideLayout.setOnClickListener(this);
	}

	/**
	 * Shows the current user; nothing changes while no user is held.
	 */
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
		if (user != null) {
			mNameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
			mNumberText.setText(TextUtil.getFliteStr(user.simbaId + ""));
			SimbaImageLoader.displayUnGrayImage(mFaceImg, user.userid);
		}
	}

	@Override
	public void modifyMyUserInfoOk() {
		super.modifyMyUserInfoOk();
		initComponentValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_menu_layout_mydetail:
			startActivity(new Intent(getActivity(), MyUserInfoActivity.class));
			break;
		case R.id.fragment_menu_layout_sysconfig:
			showLineView();
			markItem(mSysConfigLayout, mMyDetailLine, mSysConfigLine);
			openFragment(MainActivity.SET_FRAGMENT_ID);
			break;
		case R.id.fragment_menu_layout_aboutsimba:
			showLineView();
			markItem(mAboutLayout, mSysConfigLine, mAboutLine);
			openFragment(MainActivity.ABOUT_FRAGMENT_ID);
			break;
		case R.id.fragment_menu_layout_guide:
			// From inside the main screen the guide only has to close again.
			Intent guideIntent = new Intent(getActivity(), GuideActivity.class);
			guideIntent.putExtra("flag", 1);
			startActivity(guideIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the fragment in MainActivity and slides the menu away.
	 */
	private void openFragment(int fragmentId) {
		if (getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchFragment(fragmentId);
			ma.toggle();
		}
	}

	/**
	 * The open item gets the pressed background; the lines above and below it are hidden.
	 */
	private void markItem(View layout, View lineAbove, View lineBelow) {
		layout.setBackgroundResource(R.drawable.fragment_menu_item_pressed);
		lineAbove.setVisibility(View.INVISIBLE);
		lineBelow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the mark of an open item: every line visible again, every item on its normal background.
	 */
	public void showLineView() {
		mMyDetailLine.setVisibility(View.VISIBLE);
		mSysConfigLine.setVisibility(View.VISIBLE);
		mAboutLine.setVisibility(View.VISIBLE);
		mSysConfigLayout.setBackgroundResource(R.drawable.fragment_menu_layout_bg_selector);
		mAboutLayout.setBackgroundResource(R.drawable.fragment_menu_layout_bg_selector);
	}
}
