/*
 * Settings screen on which each row opens its own activity and the exit button shows an exit
 * dialog anchored at the bottom. onCreateView finds the rows and sets up the inherited header,
 * then routes every click to onClick, which dispatches by view id. newInstance builds the fragment
 * and also records it in a static field.
 */
package cn.calnotra.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.calnotra.activity.AuxiliaryFunctionActivity;
import cn.calnotra.activity.FeedbackActivity;
import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.ModifyPasswordActivity;
import cn.calnotra.activity.MyUserInfoActivity;
import cn.calnotra.activity.SoundActivity;
import cn.calnotra.dialog.ExitDialog;
import cn.calnotra.util.ActivityUtil;
import cn.garvavan.activity.R;

/**
 * 设置界面
 */
public class SetFragment extends SimbaHeaderFragment implements
		View.OnClickListener {

	/**
	 * Written and returned by newInstance.
	 */
	private static SetFragment instance = null;

	protected LinearLayout mMyUserInfoLyaout;
	protected LinearLayout mSoundLayout;
	protected LinearLayout mFeedbackLayout;
	protected LinearLayout mAuxiliaryFuction;
	protected LinearLayout mGuideLayout;
	protected Button exitBtn;
	protected LinearLayout mModifyPasswordLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_set, container, false);
		initComponent(view);
		initEvent();
		return view;
	}

	@Override
	protected void initComponent(View view) {
		// Must run first, because the header views used below come from the superclass.
		super.initComponent(view);
		mMyUserInfoLyaout = (LinearLayout) view
				.findViewById(R.id.set_layout_userinfo);
		mSoundLayout = (LinearLayout) view.findViewById(R.id.set_layout_sound);
		mFeedbackLayout = (LinearLayout) view
				.findViewById(R.id.set_layout_feedback);
		mAuxiliaryFuction = (LinearLayout) view
				.findViewById(R.id.set_layout_auxiliary_fuction);
		mGuideLayout = (LinearLayout) view.findViewById(R.id.set_layout_guide);
		exitBtn = (Button) view.findViewById(R.id.set_btn_exit);
		mModifyPasswordLayout = (LinearLayout) view
				.findViewById(R.id.set_layout_modifypassword);

		mLeftBtn.setVisibility(View.VISIBLE);
		// Both right-hand header images keep their space but stay invisible; only the back button
		// and title show.
		mRightImg1.setVisibility(View.INVISIBLE);
		mRightImg2.setVisibility(View.INVISIBLE);
		mTitleText.setText(getString(R.string.set));
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// All rows and the exit button share one listener, so a new row also needs a case in
		// onClick.
		mMyUserInfoLyaout.setOnClickListener(this);
		mSoundLayout.setOnClickListener(this);
		mFeedbackLayout.setOnClickListener(this);
		mAuxiliaryFuction.setOnClickListener(this);
		mGuideLayout.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		mModifyPasswordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Some rows start their activity through ActivityUtil.toActivity and others build an
		// Intent directly; only the guide row adds an extra.
		switch (view.getId()) {
		case R.id.set_layout_userinfo:// 个人信息
			Intent intent = new Intent(getActivity(), MyUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.set_layout_sound:// 声音提醒
			Intent soundIntent = new Intent(getActivity(), SoundActivity.class);
			startActivity(soundIntent);
			break;
		case R.id.set_layout_feedback://问题反馈
			ActivityUtil.toActivity(getActivity(), FeedbackActivity.class);
			break;
		case R.id.set_layout_auxiliary_fuction://辅助功能
			Intent auxiliaryFuctionIntent = new Intent(getActivity(), AuxiliaryFunctionActivity.class);
			startActivity(auxiliaryFuctionIntent);
			break;
		case R.id.set_layout_modifypassword://修改密码
			ActivityUtil.toActivity(getActivity(), ModifyPasswordActivity.class);
			break;
		case R.id.set_layout_guide:// 新手指引
			Intent guideIntent = new Intent(getActivity(), GuideActivity.class);
			// Passes flag 1 to GuideActivity, which decides what it means.
			guideIntent.putExtra("flag", 1);
			startActivity(guideIntent);
			break;
		case R.id.set_btn_exit:// 安全退出
			// Gravity.BOTTOM is passed to ExitDialog along with the activity.
			new ExitDialog(getActivity(), Gravity.BOTTOM).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Each call makes a new fragment and overwrites the static field with it.
	 */
	public static SetFragment newInstance() {
		instance = new SetFragment();

		return instance;
	}
}
