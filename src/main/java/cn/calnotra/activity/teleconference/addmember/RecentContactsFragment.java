/*
 * Provides the recent-contacts tab of the add-member screen. It lists contacts from the
 * recent-contacts cache and holds buttons that switch the host activity to other tabs or open a
 * search over all regions. onCreate keeps the host activity. onCreateView then inflates the
 * layout, finds the views, binds the adapter and attaches one click listener that dispatches on
 * view id.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.calnotra.activity.teleconference.TmActivityUtil;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.activity.teleconference.search.SearchActivity;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.garvavan.activity.R;

import java.util.List;

public class RecentContactsFragment extends BaseFragment implements View.OnClickListener {
	AddMemberActivity addMemberActivity;
	private View viewfrag;

	// 最近联系人的相关变量-adapter，lv等
	ListView lv_recentContacts;
	LocalContactsAdapter adapter = null;
	private List<ContactBean> list_data;

	View btn_phonecontact, btn_org, btn_history, btn_input, btn_searchall;

	/**
	 * These are final fields set from R.id constants, so they can serve as case labels in onClick.
	 */
	private final int ID_phonecontact = R.id.tmFrag_recentContact_btn_phonecontact;
	private final int ID_org = R.id.tmFrag_recentContact_btn_org;
	private final int ID_history = R.id.tmFrag_recentContact_btn_history;
	private final int ID_input = R.id.tmFrag_recentContact_btn_input;

	private final int ID_searchall = R.id.tmFrag_recentContact_btn_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AddMemberActivity; the cast throws otherwise, and the tab buttons
		// rely on this reference.
		addMemberActivity = (AddMemberActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewfrag = inflater.inflate(R.layout.tm_frag_recent_contacts, container, false);
		initView();
		// initData and initEvent both use views found by initView, so initView must run first.
		initData();
		initEvent();
		return viewfrag;
	}

	@Override
	public void onError(Ajax ajax, Response response) {

	}

	@Override
	public void onSuccess(Object v, Response response) {

	}

	@Override
	public void initView() {
		lv_recentContacts = (ListView) viewfrag.findViewById(R.id.tmFrag_recentContact_lv_allrecentcontact);
		btn_history = viewfrag.findViewById(ID_history);
		btn_input = viewfrag.findViewById(ID_input);
		btn_org = viewfrag.findViewById(ID_org);
		btn_phonecontact = viewfrag.findViewById(ID_phonecontact);
		btn_searchall = viewfrag.findViewById(ID_searchall);

	}

	@Override
	public void initData() {

		list_data = TmCache.initRecentContacts();

		adapter = new LocalContactsAdapter(getActivity(), list_data, null);
		// Sets the adapter to recent-contact mode for this list.
		adapter.setDataType(LocalContactsAdapter.DATA_TYPE_recent);
		lv_recentContacts.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		btn_phonecontact.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_input.setOnClickListener(this);
		btn_org.setOnClickListener(this);
		btn_searchall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on views whose ids match no case are ignored.
		switch (id) {

		case ID_searchall:
			TmActivityUtil.toSearchActivity(getActivity(), SearchActivity.VALUE_region_all);
			break;

		case ID_phonecontact:
			addMemberActivity.resetTabUI(AddMemberActivity.TYPE_local);
			break;
		case ID_org:
			addMemberActivity.resetTabUI(AddMemberActivity.TYPE_organizer);
			break;
		case ID_history:
			addMemberActivity.resetTabUI(AddMemberActivity.TYPE_history);
			break;
		case ID_input:
			addMemberActivity.resetTabUI(AddMemberActivity.TYPE_input);
			break;

		}
	}



	@Override
	public void refreshListData() {
		// The adapter is null before onCreateView runs, so a refresh before then does nothing.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void resetListData() {
		
	}

}
