/*
 * Shows all local phone contacts with an alphabetic fast-scroll bar, fed by the
 * LocalAllContactsCache singleton. onCreateView finds the views, registers a
 * DataLoadCompReceiverHandle with this fragment as listener, wires the search button and hooks a
 * height measurement for the bar. initData then shows the loading view, binds the adapter or
 * starts the load, depending on the cache's flags. When onLoadFinishLoacalAllContact is called
 * back, the adapter is bound and the container view replaces the loading view. The receiver is
 * unregistered in onDestroyView.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activity.teleconference.TmActivityUtil;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.activity.teleconference.receive.DataLoadCompReceiverHandle;
import cn.calnotra.activity.teleconference.search.SearchActivity;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.garvavan.activity.R;

public class LocalContactsFragment extends BaseFragment implements DataLoadCompReceiverHandle.DataChangeListener
{

	String tag = "LocalContactsFragment";
	// 所有通讯录列表
	ListView lv;
	// 字母索引栏
	QuickAlphabeticBar bar;
	TextView fast_position;
	View viewfrag, btnview_search;

	LocalContactsAdapter adapter = null;

	private boolean hasMeasured = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// If a view from an earlier onCreateView still has a parent, that parent's children are
		// cleared before a new layout is inflated.
		if (viewfrag != null)
		{
			ViewGroup g = (ViewGroup) viewfrag.getParent();
			if (g != null)
				g.removeAllViewsInLayout();
		}
		viewfrag = inflater.inflate(R.layout.tm_include_localcontacts, container, false);

		// initView must run first because the other steps use lv, bar and btnview_search.
		// initField registers the receiver before initData may start a load, so a completion sent
		// after startLoadData reaches this fragment.
		initView();
		initField();
		initEvent();
		initHeight();
		initData();

		return viewfrag;
	}

	private void initField()
	{
		// The handle is created once per fragment but registered on each view creation;
		// onDestroyView unregisters it.
		if (dataLoadCompReceiverHandle == null)
			dataLoadCompReceiverHandle = new DataLoadCompReceiverHandle(getActivity(), this);
		dataLoadCompReceiverHandle.registerReceive();
	}

	DataLoadCompReceiverHandle dataLoadCompReceiverHandle;

	@Override
	public void onError(Ajax ajax, Response response)
	{

	}

	@Override
	public void onSuccess(Object v, Response response)
	{

	}

	@Override
	public void initView()
	{
		lv = (ListView) viewfrag.findViewById(R.id.fragLocalcontacts_lv);
		bar = (QuickAlphabeticBar) viewfrag.findViewById(R.id.fast_scroller);
		fast_position = (TextView) viewfrag.findViewById(R.id.fast_position);
		btnview_search = viewfrag.findViewById(R.id.fragLocalcontacts_btnview_search);
	}

	@Override
	public void initData()
	{
		// There are three states: while loading, only the loading view is shown; once finished,
		// the adapter is bound right away; otherwise the load is started and the loading view is
		// shown until the completion callback.
		if (LocalAllContactsCache.getInstance().isLoadingData)
		{
			ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_LOAD, null);
		}
		else if (LocalAllContactsCache.getInstance().isLoadFinish)
		{
			setAdapter();
		}
		else if (!LocalAllContactsCache.getInstance().isLoadingData)
		{
			// 未加载
			LocalAllContactsCache.getInstance().startLoadData();
			ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_LOAD, null);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (dataLoadCompReceiverHandle != null)
			dataLoadCompReceiverHandle.cancelRegisterReceive();
	}

	@Override
	public void initEvent()
	{
		btnview_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TmActivityUtil.toSearchActivity(getActivity(), SearchActivity.VALUE_region_local);
			}
		});
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

		}
	};

	private void noteCheckChange()
	{
		// The host activity must be an AddMemberActivity, or this cast throws ClassCastException.
		AddMemberActivity act = (AddMemberActivity) baseFragmentActivity;
		act.resetCheckManUI();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void refreshListData()
	{
		// The adapter exists only after the contacts have loaded, hence the null check.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void resetListData()
	{
	}

	private void recoverAdapter()
	{
		// Clearing the flag makes the pre-draw listener push the bar's measured height again on
		// the next draw.
		hasMeasured = false;
		lv.setAdapter(adapter);
		adapter.setAlpha(bar);
		bar.initFastposition(fast_position);
		bar.setListView(lv);
		bar.setVisibility(View.VISIBLE);
	}

	private void setAdapter()
	{
		// getActivity is null once the fragment is detached, e.g. when the load finishes after
		// leaving the screen, and binding is then skipped.
		if (this.getActivity() != null)
		{
			// The adapter reads the cache's list_bean directly, so it shows whatever that list
			// holds when notified.
			adapter = new LocalContactsAdapter(getActivity(), LocalAllContactsCache.getInstance().list_bean,
					bar);
			adapter.setDataType(LocalContactsAdapter.DATA_TYPE_phone);
			lv.setAdapter(adapter);
			bar.initFastposition(fast_position);
			bar.setListView(lv);
			bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadFinishLoacalAllContact()
	{
		setAdapter();
		ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_CONTAINER, null);
	}

	private void initHeight()
	{
		hasMeasured = false;
		ViewTreeObserver vto = bar.getViewTreeObserver();
		// The listener stays registered and runs before every draw, but it passes the measured
		// height to the bar only on the first draw after hasMeasured is cleared; returning true
		// lets each draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				if (!hasMeasured)
				{
					bar.setHight(bar.getMeasuredHeight());
					bar.invalidate();
					hasMeasured = true;
				}
				return true;
			}
		});
	}

}
