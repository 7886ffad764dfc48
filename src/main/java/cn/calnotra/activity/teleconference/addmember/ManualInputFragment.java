/*
 * Lets the user add conference participants by typing a name and a number. Entries are kept in
 * list_bean and shown by a LocalContactsAdapter in manual mode. The add button checks the input,
 * resolves numbers accepted by TmCommonCache.isSimbaNumber to a cached user's nickname and userid,
 * and rejects numbers already chosen in TmCache. It then either only lists the entry, in
 * invite-new mode, or also appends it to TmCache and broadcasts the change. onClickDeleteBtn
 * undoes an entry, and getList_beanChecked and getDefaultInputOneContactBean let the host activity
 * read the results.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Purpose 手动输入作为参加人员界面
 */
public class ManualInputFragment extends BaseFragment
{

	EditText edit_name, edit_phonenum;
	ListView lv;
	Button btn_add;
	View viewfrag;

	LocalContactsAdapter adapter;

	AddMemberActivity addMemberActivity;

	String tag = "ManualInputFragment";

	/**
	 * Lives as long as the fragment instance, and the view is inflated only once, so entries
	 * survive view re-creation.
	 */
	List<ContactBean> list_bean = new ArrayList<ContactBean>();

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity.
		addMemberActivity = (AddMemberActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the first call inflates and wires the view; later calls reuse viewfrag and its
		// listeners after clearing the old parent's children.
		if (viewfrag != null)
		{
			ViewGroup g = (ViewGroup) viewfrag.getParent();
			if (g != null)
				g.removeAllViewsInLayout();
		}
		else
		{
			viewfrag = inflater.inflate(R.layout.tm_frag_manual_input, container, false);
			initView();
			initData();
			initEvent();
		}

		return viewfrag;
	}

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
		lv = (ListView) viewfrag.findViewById(R.id.manul_lv);
		btn_add = (Button) viewfrag.findViewById(R.id.manul_btn_add);
		edit_name = (EditText) viewfrag.findViewById(R.id.manul_edit_name);
		edit_phonenum = (EditText) viewfrag.findViewById(R.id.manul_edit_phonenum);

		// A null bar is passed, so this list has no alphabetic index.
		adapter = new LocalContactsAdapter(getActivity(), list_bean, null);
		adapter.setDataType(LocalContactsAdapter.DATA_TYPE_manaul);
		lv.setAdapter(adapter);
	}

	@Override
	public void initData()
	{
	}

	public void onClickDeleteBtn(int position)
	{
		// The entry is also taken out of TmCache's chosen list when it is there.
		ContactBean bean = list_bean.get(position);

		// The broadcast is sent only when remove returns true, i.e. when the entry was found in
		// TmCache's chosen list.
		if (TmCache.getChooseTmPersonData().remove(bean))
			MembersForTmChangeReceiverHandle.sendBroad(getActivity());
		list_bean.remove(position);
		addMemberActivity.resetCheckManUI();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initEvent()
	{

		btn_add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The name is trimmed and an empty one is replaced by the default, so after this
				// step only an empty number reaches the toast below.
				String name = edit_name.getText().toString().trim();
				if (name.equals(""))
					name = "未命名";// 默认名字
				// All spaces are removed, e.g. "123 456 789" becomes "123456789"; the number is
				// not trimmed of other whitespace.
				String num = edit_phonenum.getText().toString().replace(" ", "");

				ContactBean bean = new ContactBean();
				// New entries start selected, so getList_beanChecked includes them.
				bean.isSelect = true;

				if (name.equals("") || num.equals(""))
				{
					ToastUtils.display(getActivity(), "请输入参会者号码");
					return;
				}

				else
				{
					// 若为速邦数字号码，则获取对应的昵称
					if (TmCommonCache.isSimbaNumber(num))
					{
						// For a matching number, the cached user's nickname replaces the typed
						// name and the userid is copied; Integer.valueOf parses the number as an
						// int.
						UserInfoBean info = UserCacheManager.getInstance().getUserInfoBySimbaid(
								Integer.valueOf(num));
						bean.setDisplayName(info.getNickName());
						bean.setPhoneNum(num);
						bean.isSimbaNumber = true;
						bean.userid = info.userid;
					}
					else
					{

						bean.setDisplayName(name);
						bean.setPhoneNum(num);
					}

				}

				// The duplicate check runs in both modes, before anything is added.
				if (TmCache.isChooseTmPersonListContain(bean))
				{
					ToastUtils.display(getActivity(), "该号码已经选择");
					return;
				}

				// 加入新人
				if (AddMemberActivity.isForInviteNew)
				{
					list_bean.add(bean);
					addMemberActivity.resetCheckManUI();
					adapter.notifyDataSetChanged();

					return;
				}

				// Normal mode clears the fields, appends to the end of TmCache's chosen list,
				// broadcasts, and then lists the entry.
				edit_name.setText("");
				edit_phonenum.setText("");

				TmCache.getChooseTmPersonData().add(bean);
				MembersForTmChangeReceiverHandle.sendBroad(getActivity());

				list_bean.add(bean);

				addMemberActivity.resetCheckManUI();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public List<ContactBean> getList_beanChecked()
	{
		// Returns a new list holding only entries whose isSelect is true; the order of list_bean
		// is kept.
		List<ContactBean> list_checked = new ArrayList<ContactBean>();
		for (int i = 0; i < list_bean.size(); i++)
		{
			ContactBean bean = list_bean.get(i);
			if (bean.isSelect)
				list_checked.add(bean);
		}
		return list_checked;
	}

	/** 作为默认选中的人员 */
	public List<ContactBean> getDefaultInputOneContactBean()
	{
		// Yields at most one entry, built from the current fields, and only when a number is typed
		// and nothing has been added yet. Before the view exists, edit_name is null and the list
		// is empty. Unlike the add button, the name is not trimmed here and spaces stay in the
		// number.
		List<ContactBean> list_defaultOne = new ArrayList<ContactBean>();

		if (edit_name != null)
		{
			String name = edit_name.getText().toString();
			if (name.equals(""))
				name = "未命名";// 默认名字
			String num = edit_phonenum.getText().toString();

			// 设置被选中
			ContactBean bean = new ContactBean();
			bean.isSelect = true;
			if (!num.equals("") && list_bean.size() <= 0)
			{

				bean.setDisplayName(name);
				bean.setPhoneNum(num);
				list_defaultOne.add(bean);
			}
		}

		return list_defaultOne;
	}

	@Override
	public void refreshListData()
	{
		// The adapter is null until initView has run.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void resetListData()
	{
	}
}
