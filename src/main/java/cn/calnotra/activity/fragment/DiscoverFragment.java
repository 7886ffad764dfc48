/*
 * Shows the discover tab as a single list backed by DiscoverAdapter, and sets up the shared header
 * for that tab. The adapter rebuilds its items with initList on resume and when the event
 * CHANNEL_GET_SUCCEE arrives. A notice message only redraws the rows without rebuilding them.
 */
package cn.calnotra.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.adapter.DiscoverAdapter;
import cn.calnotra.application.EventConstant;
import cn.garvavan.activity.R;

public class DiscoverFragment extends MainBaseFragment{
	
	final int mItemTotalCount = 10;
	ListView mListView = null;
	View view=null;
	
	public static DiscoverFragment newInstance()
	{
		return new DiscoverFragment();
	}
	
	DiscoverAdapter discoverAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		initComponent(view);
		initEvent();
		return view;
	}
	
	/**
	 * Events come before onCreateView has built the adapter, so the null check makes the refresh a
	 * no-op until then.
	 */
	@Override
	public void onEventMainThread(Integer event) {
		super.onEventMainThread(event);
		if (event == EventConstant.CHANNEL_GET_SUCCEE && discoverAdapter != null) {
			discoverAdapter.initList();
			discoverAdapter.notifyDataSetChanged();
		}
	}

	@Override
    public void onResume() {
    	super.onResume();
		// Rebuilds on every resume so channel data fetched in the meantime appears.
		if (discoverAdapter != null) {
			discoverAdapter.initList();
			discoverAdapter.notifyDataSetChanged();
		}
    }
	
	@Override
	public void receiveNoticeMsg() {
		super.receiveNoticeMsg();
		refreshAdapter();
	}

	private void refreshAdapter()
	{
		if(discoverAdapter!=null)
		{
			discoverAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mTitleText.setText(getString(R.string.main_activity_discover));
		mHeaderView.setBackgroundResource(R.drawable.bottom_dialog_bg);
		mDiscoverRbt.setChecked(true);
		mLeftBtn.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the space of the first right image, while GONE removes the second from
		// the layout.
		mRightImg1.setVisibility(View.INVISIBLE);
		mRightImg2.setVisibility(View.GONE);

		mListView = (ListView)view.findViewById(R.id.discoverfrag_lv);
		
		fragmentid=MainActivity.DISCOVER_FRAGMENT_ID;
		
		discoverAdapter = new DiscoverAdapter(getActivity());
		mListView.setAdapter(discoverAdapter);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
	}

}
