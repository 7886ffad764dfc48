/*
 * Shows the organization's users as a list with an alphabetic quick-scroll bar. The user list and
 * letter index are static, so they are loaded once by a background thread and reused by every
 * later instance of the fragment. The static isLoadingData flag keeps a second load from starting
 * while one is running. When loading ends, the thread sends a message to the most recently created
 * live instance, whose handler rebuilds the adapter on the main side. onCreateView must call
 * initView first, because initEvent and initData use the views it finds.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmActivityUtil;
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.activity.teleconference.search.SearchActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizerFragment extends BaseFragment {
	String tag = "OrganizerFragment";
	/**
	 * Shared by all instances and rebuilt by the loader thread; it outlives any one fragment, so a
	 * recreated view can show it without reloading.
	 */
	public static List<UserInfoBean> list_bean = new ArrayList<UserInfoBean>();
	/**
	 * Maps a first letter to the position of the first bean with that letter in list_bean; for a
	 * sorted list A, A, B, the letter B maps to 2.
	 */
	public static HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Set when initData starts a loader and cleared when the loader finishes or is interrupted.
	 */
	public static boolean isLoadingData = false;
	// main view
	View viewfrag;
	// QuickScroller
	QuickAlphabeticBar bar;

	TextView fast_position;

	// search button
	View btnview_search = null;

	ListView lv;

	LocalContactsAdapterForUserInfo adapter;
	/**
	 * True from onCreateView until onDestroy; the handler and the loader check it before touching
	 * views.
	 */
	private boolean isLive=false;
	// The instance whose view was created last; the loader thread posts its result to it.
	private static volatile OrganizerFragment liveInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isLive = true;
		liveInstance = this;
		// When the view is created again, the old view's parent is emptied before a new view is
		// inflated.
		if (viewfrag != null) {
			ViewGroup g = (ViewGroup) viewfrag.getParent();
			if (g != null) {
				g.removeAllViewsInLayout();
			}
		}
		viewfrag = inflater.inflate(R.layout.tm_include_localcontacts, container, false);
		initView();
		initEvent();
		initField();
		initData();
		return viewfrag;
	}

	private void initField() {

	}

	@Override
	public void onError(Ajax ajax, Response response) {

	}

	@Override
	public void onSuccess(Object v, Response response) {

	}

	@Override
	public void initView() {
		lv = (ListView) viewfrag.findViewById(R.id.fragLocalcontacts_lv);
		bar = (QuickAlphabeticBar) viewfrag.findViewById(R.id.fast_scroller);
		fast_position = (TextView) viewfrag.findViewById(R.id.fast_position);
		btnview_search = viewfrag.findViewById(R.id.fragLocalcontacts_btnview_search);
	}

	@Override
	public void initData() {
		// If data is loaded, the list is shown at once. If a load is running, the loading view
		// waits for the loader's message. Otherwise a new load starts. A finished load that found
		// no users leaves list_bean empty, so the next view creation loads again.
		if (!isLoadingData && list_bean.size() > 0) {
			resetAdapter();
			ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_CONTAINER, null);
		} else if (isLoadingData) {
			// 加载中
			ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_LOAD, null);
		} else {
			ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_LOAD, null);
			isLoadingData = true;
			new Thread(new LoadDataRunable()).start();
		}
	}

	@Override
	public void initEvent() {

		btnview_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TmActivityUtil.toSearchActivity(getActivity(), SearchActivity.VALUE_region_org);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
	}

	// helper/toolers
	public class LoadDataRunable implements Runnable {
		@Override
		public void run() {
			// Both collections are emptied first, so a repeat load does not duplicate entries or
			// keep stale letter positions.
			list_bean.clear();
			alphaIndexer.clear();

			List<UserInfoBean> list_userInfoBean = DaoFactory.getInstance().getUserInfoDao().searchAllByASC_alphalet();
			// Beans are appended in query order, so i is each bean's position in list_bean; only
			// the first index seen for a letter is kept.
			for (int i = 0; i < list_userInfoBean.size(); i++) {
				UserInfoBean bean = list_userInfoBean.get(i);
				String name = TmDataTool.getAlpha(bean.pinyin);
				// 记录每个首字母第一次出现的位置
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
				list_bean.add(bean);
			}
			try {
				// If interrupted here, the thread clears both flags and returns without notifying
				// any fragment.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				isLive=false;
				e.printStackTrace();
				isLoadingData = false;
				return;
			}
			// Posts only to the current live fragment. onDestroy clears isLive, so a destroyed
			// fragment never rebuilds its views.
			isLoadingData = false;
			// The volatile field is read once, so the null check and the send use the same
			// instance; this may be a newer fragment than the one that started the thread.
			OrganizerFragment target = liveInstance;
			if(target != null && target.isLive)target.handler.sendEmptyMessage(1);
		}
	}

	// local func
	private void noteCheckedChange() {
		AddMemberActivity act = (AddMemberActivity) baseFragmentActivity;
		act.resetCheckManUI();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Any message rebuilds the list while this instance is live; the loader sends only what 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(isLive){
				resetAdapter();
				ViewChooseTool.showOneView(viewfrag, ViewChooseTool.VIEW_CONTAINER, null);				
			}
		}
	};

	/**
	 * Wires the quick-scroll bar to the list, then gives a new adapter the shared list and letter
	 * index. If the list is empty, the no-organization layout replaces the list container.
	 */
	private void resetAdapter() {
		bar.requestFocus();
		bar.init(getActivity());
		bar.setmDialogText(fast_position);
		bar.setListView(this.lv);
		bar.setHight(bar.getHeight());
		bar.setVisibility(View.VISIBLE);

		adapter = new LocalContactsAdapterForUserInfo(getActivity(), list_bean, alphaIndexer, bar);
		lv.setAdapter(adapter);

		if (list_bean.size() < 1) {
			viewfrag.findViewById(R.id.global_container).setVisibility(View.GONE);
			viewfrag.findViewById(R.id.fragLocalcontacts_ll_noORG).setVisibility(View.VISIBLE);
		} else {
			viewfrag.findViewById(R.id.global_container).setVisibility(View.VISIBLE);
			viewfrag.findViewById(R.id.fragLocalcontacts_ll_noORG).setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		this.isLive=false;
		// The static reference is cleared only if it still points here, so a newer instance stays
		// registered.
		if (liveInstance == this) {
			liveInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void refreshListData() {
		// The adapter is null until resetAdapter first runs, so this does nothing before data is
		// shown.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void resetListData() {
		
	}

}
