/*
 * Base for teleconference fragments that also serve as Ajax listeners and list-refresh targets.
 * onAttach casts the host into baseFragmentActivity, so a host that is not a BaseFragmentActivity
 * throws ClassCastException. The field is null until attach.
 */
package cn.calnotra.activity.teleconference.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.calnotra.activity.base.BaseFragmentActivity;
import cn.calnotra.activity.teleconference.addmember.InterfaceRefreshFragListData;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;

public abstract class BaseFragment extends Fragment implements
		OnErrorListener, OnSuccessListener,InterfaceRefreshFragListData {
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		baseFragmentActivity = (BaseFragmentActivity) activity;
	}

	public BaseFragmentActivity baseFragmentActivity ;

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

}
