/*
 * Shows the about screen with the app version and a button that asks the Umeng update service
 * whether a newer build exists. onCreateView looks up the views, then wires the click. onClick
 * starts the check and registers a listener that reports the result as a toast or Umeng's update
 * dialog. The listener closes the progress dialog held in mDialog through dismissDialog.
 */
package cn.calnotra.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 *关于simba
 *
 */
public class AboutSimbaFragment extends SimbaHeaderFragment implements View.OnClickListener{

	/**
	 * Static reference that each call to newInstance overwrites, so it points at the most recently
	 * created fragment.
	 */
	public static AboutSimbaFragment instance = null;
	
	protected TextView mVersionText;
	protected Button mUpdateBtn;
	protected Dialog mDialog;
	
	public static AboutSimbaFragment newInstance()
	{
		instance = new AboutSimbaFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_about, container, false);
		
		// initComponent has to run first because initEvent attaches the click listener to
		// mUpdateBtn, which only initComponent looks up.
		initComponent(view);
		initEvent();
		return view;
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();

	}
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		
		mVersionText = (TextView) view.findViewById(R.id.about_text_version);
		mUpdateBtn = (Button) view.findViewById(R.id.about_btn_update);
		
		// INVISIBLE hides the two inherited header images but keeps their space in the layout,
		// unlike GONE.
		mRightImg1.setVisibility(View.INVISIBLE);
		mRightImg2.setVisibility(View.INVISIBLE);
		
		mTitleText.setText(getString(R.string.about_simba));
		// A version name of "2.1" is shown as "版本号:V2.1".
		mVersionText.setText(String.format("版本号:V%s", PackUtils.getVersionName(getActivity())));
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mUpdateBtn.setOnClickListener(this);
	}
	
	/**
	 * 点击检查更新事件
	 */
	@Override
	public void onClick(View v) {
		
		UmengUpdateAgent.update(getActivity());
        // With wifi-only off the check also runs on mobile data; with auto popup off, the listener
        // below decides what the user sees.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status values other than 0 to 3 match no case, so no message is shown and the
                // progress dialog stays open.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                    dismissDialog();
                    break;
                case 1: // has no update
                	ToastUtils.display(getActivity(), "当前已是最新版本");	
                	dismissDialog();
                    break;
                case 2: // none wifi
                	ToastUtils.display(getActivity(), "没有wifi连接， 只在wifi下更新");
                	dismissDialog();
                    break;
                case 3: // time out
                	ToastUtils.display(getActivity(), "超时");
                	dismissDialog();
                    break;
                }
            }
        });
        
        mDialog = new ProgressDialogBuilder(getActivity());
	}
	
	/**
	 * mDialog stays null until the first click assigns it, so the null check lets this run before
	 * then.
	 */
	public void dismissDialog()
	{
		if(mDialog != null)
			mDialog.dismiss();
	}
}
