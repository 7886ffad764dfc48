/*
 * Shows the list of current chat conversations, with swipe menus to remove a row or toggle its
 * pinned state, and a search panel that queries users, groups and departments from the local
 * database. The list always comes from ChatContactData through ChatContactAdapter in
 * refreshChatContacts, which runs on resume, on incoming chat and notice messages, and when the
 * adapter sends message 1 to the handler. Typing in the search bar goes through searchChange,
 * which starts a SearchTask in the background; its listener then fills SearchAdapter on
 * completion. The title combines the MsgQueue count with the online state of AotImCom.
 * initComponent must run before initEvent, because the listeners are attached to views that
 * initComponent looks up.
 */
package cn.calnotra.activity.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.notice.NoticesListActivity;
import cn.calnotra.adapter.ChatContactAdapter;
import cn.calnotra.adapter.SearchAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.manager.ContactSetTopManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.ComparatorSearchResultUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.UIUtils;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.garvavan.activity.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DialogFragment extends MainBaseFragment implements View.OnClickListener
{
	protected String TAG = "DialogFragment";

	/**
	 * Dismissed, if showing, when a search task finishes; nothing in this class creates it.
	 */
	private Dialog pdialog = null;

	private SearchBarWidgetStyle3 mSearchBar;
	private LinearLayout mSearchContentLayout;
	private ListView mSearchListView;
	private SearchAdapter mSearchAdapter;
	/**
	 * Last finished search result, replaced in onPostExecute on the UI thread.
	 */
	private ArrayList<SearchResultBean> mSearchList;
	/**
	 * Latest search task; searchChange cancels it if still running before replacing it.
	 */
	private GenericTask mSearchListTask;
	private LinearLayout mSearchEmptyLayout;
	private TextView mEmptyResultText;
	/**
	 * Hidden while the search panel is open and shown again by dismissSearchLayout.
	 */
	private FrameLayout mBottomLayout;

	/**
	 * Static reference that each newInstance call overwrites, so it holds only the last fragment
	 * created.
	 */
	private static DialogFragment instance;

	public static DialogFragment newInstance()
	{
		instance = new DialogFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// initComponent must precede initEvent, since initEvent wires listeners onto the views it
		// finds.
		View view = inflater.inflate(R.layout.fragment_chatcontactlist, container, false);
		initComponent(view);
		initEvent();
		return view;
	}

	/**
	 * Given to ChatContactAdapter as its callback channel; built with the no-argument constructor,
	 * so it runs on the looper of the thread that creates the fragment.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// message count changed
				case 1:
					// Message 1 reloads the list and title first, then updates the unread count
					// text.
					refreshChatContacts();
					setMsgCountText();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads so messages that arrived while paused appear, and closes any search left open.
		refreshChatContacts();
		cancelSearchBar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * The title is always updated; the null check lets message callbacks arrive before
	 * initComponent has created the adapter without failing.
	 */
	public void refreshChatContacts()
	{
		setFragmentTitle();
		if (mAdapter != null)
		{
			mAdapter.setList(ChatContactData.getInstance().getCurrentChatContacts());
			mAdapter.notifyDataSetChanged();
			toggleMsgLayout();
		}
	}

	public boolean isSearching()
	{
		return mSearchBar.isSearching();
	}

	/**
	 * Needs mAdapter to be set; an empty adapter swaps the list for the no-message placeholder,
	 * and any row swaps back.
	 */
	public void toggleMsgLayout()
	{
		if (mAdapter.getCount() == 0)
		{
			noHasMsgLayout.setVisibility(View.VISIBLE);
			mSwipeListView.setVisibility(View.GONE);
		} else
		{
			noHasMsgLayout.setVisibility(View.GONE);
			mSwipeListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void rightImgClick1()
	{
		super.rightImgClick1();
		// Acts as a toggle: a visible bar is cancelled and hidden together with its result panel,
		// while a hidden bar is shown already in edit state.
		if (mSearchBar.isShown())
		{
			dismissSearchLayout();
			mSearchBar.cancel();
			mSearchBar.setVisibility(View.GONE);
		} else
		{
			mSearchBar.setVisibility(View.VISIBLE);
			mSearchBar.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_EDIT);
		}
	}
	private LinearLayout noHasMsgLayout;

	protected SwipeMenuListView mSwipeListView;

	protected ChatContactAdapter mAdapter;
	
	protected List<ChatContactBean> list;

	@Override
	protected void initComponent(View view)
	{
		super.initComponent(view);
		
		// Right image 1 toggles the search bar (rightImgClick1); right image 2 starts a discussion
		// group (rightImgClick2).
		mRightImg1.setVisibility(View.VISIBLE);
		mRightImg2.setVisibility(View.VISIBLE);
		mRightImg2.setImageResource(R.drawable.icon_creatediscussion_bg);
		mLeftBtn.setVisibility(View.VISIBLE);
		noHasMsgLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_nohasmsg);
		mSwipeListView = (SwipeMenuListView) view
				.findViewById(R.id.contact_swiplist);
		mAdapter = new ChatContactAdapter(getActivity(), handler);
		mSearchContentLayout = (LinearLayout) view.findViewById(R.id.search_contain);
		mSearchBar = (SearchBarWidgetStyle3) view.findViewById(R.id.search_bar);
		mSearchEmptyLayout = (LinearLayout) view.findViewById(R.id.search_layout_empty);
		mEmptyResultText = (TextView) view.findViewById(R.id.search_text_emptyresult);
		mSearchListView = (ListView) view.findViewById(R.id.search_listview);
		// The search panel and bar start hidden and only appear through rightImgClick1 and
		// prepareSearch.
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchBar.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_EDIT);
		mSearchBar.setToggleCancelBtnStatusEnable(true);
		mSearchBar.setVisibility(View.GONE);
		mBottomLayout = (FrameLayout) view.findViewById(R.id.main_layout_bottom);
		
		mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setCacheColorHint(Color.TRANSPARENT);
		
		mSearchAdapter = new SearchAdapter(getActivity());
		mSearchListView.setAdapter(mSearchAdapter);
		
		mHeaderView.setBackgroundResource(R.drawable.bottom_dialog_bg);
		// DiscoverFragment checks mDiscoverRbt the same way for its own tab.
		mDialogRbt.setChecked(true);
		
		mSearchBar.setEditHit("搜索:同事，部门，群组，讨论组");
		
		// Tells the shared base which main tab this fragment is.
		fragmentid=MainActivity.DIALOG_FRAGMENT_ID;
	}

	@Override
	protected void rightImgClick2()
	{
		super.rightImgClick2();
		
		ActivityUtil.toCreateDisGroupFromDialog(getActivity());
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener()
		{
			@Override
			public void onSearchChange(String search)
			{

				// A null text is ignored; text that is blank after trimming, such as "  ", clears
				// the results and shows the empty layout without starting a task.
				if (search != null)
				{
					String s = search.trim();
					if (s.length() > 0)
					{
						searchChange(s);
					} else
					{
						mSearchAdapter.setList(null);
						mSearchAdapter.notifyDataSetChanged();
						mSearchListView.setVisibility(View.GONE);
						mSearchEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSearchCancel()
			{
				dismissSearchLayout();
			}

			// Opens the panel but keeps the list hidden until a search returns results.
			@Override
			public void prepareSearch()
			{
				mSearchContentLayout.setVisibility(View.VISIBLE);
				mEmptyResultText.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
			}
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Opens a chat by the result's type and then cancels the search; an unknown type
				// or a missing user, group or department bean does nothing.
				Object obj = mSearchAdapter.getItem(position);
				if (obj != null)
				{
					SearchResultBean sr = (SearchResultBean) obj;
					switch (sr.type)
					{
						case SearchResultBean.USERTYPE:
							if (sr.user != null)
							{
								OpenChatActivityUtil.openChatActivityByUser(sr.user.userid,
										getActivity());
								mSearchBar.cancel();
							}
							break;
						case SearchResultBean.GROUPTYPE:
							if (sr.group != null)
							{
								OpenChatActivityUtil.openChatActivityByGroup(sr.group.gid,
										sr.group.groupName, getActivity());
								mSearchBar.cancel();
							}
							break;
						case SearchResultBean.DEPARTTYPE:
							if (sr.depart != null)
							{
								OpenChatActivityUtil.openChatActivityByDepart(
										sr.depart.departId, sr.depart.departName,
										getActivity());
								mSearchBar.cancel();
							}
							break;
					}
				}
			}
		});

		// The row's view type picks the menu: 0 gives remove and set top, 1 gives remove and
		// cancel top, and 2 gives remove only. Remove is always first because onMenuItemClick
		// treats index 0 as remove and index 1 as the pin toggle.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				int type = menu.getViewType();
				switch (type)
				{
					case 0:
						createMenu1(menu);
						break;
					case 1:
						createMenu2(menu);
						break;
					case 2:
						createMenu3(menu);
						break;
				}
			}

			private void createMenu1(SwipeMenu menu)
			{
				SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
				removeItem
						.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
				// 90 dp is converted to pixels so the button width is the same on every screen
				// density.
				removeItem.setWidth(UIUtils.dp2px(getActivity(), 90));
				removeItem.setTitle(R.string.remove);
				removeItem.setTitleColor(Color.WHITE);
				removeItem.setTitleSize(14);
				menu.addMenuItem(removeItem);

				SwipeMenuItem setTopitem = new SwipeMenuItem(getActivity());
				setTopitem
						.setBackground(new ColorDrawable(Color.rgb(0x00, 0xAC, 0x8F)));
				setTopitem.setWidth(UIUtils.dp2px(getActivity(), 90));
				setTopitem.setTitle(R.string.set_top);
				setTopitem.setTitleColor(Color.WHITE);
				setTopitem.setTitleSize(14);
				menu.addMenuItem(setTopitem);
			}

			private void createMenu2(SwipeMenu menu)
			{
				SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
				removeItem
						.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
				removeItem.setWidth(UIUtils.dp2px(getActivity(), 90));
				removeItem.setTitle(R.string.remove);
				removeItem.setTitleColor(Color.WHITE);
				removeItem.setTitleSize(14);
				menu.addMenuItem(removeItem);

				SwipeMenuItem cancelItem = new SwipeMenuItem(getActivity());
				cancelItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0xAC, 0x8F)));
				cancelItem.setWidth(UIUtils.dp2px(getActivity(), 90));
				cancelItem.setTitle(R.string.cancel_set_top);
				cancelItem.setTitleColor(Color.WHITE);
				cancelItem.setTitleSize(14);
				menu.addMenuItem(cancelItem);
			}

			private void createMenu3(SwipeMenu menu)
			{
				SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
				removeItem
						.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
				removeItem.setWidth(UIUtils.dp2px(getActivity(), 90));
				removeItem.setTitle(R.string.remove);
				removeItem.setTitleColor(Color.WHITE);
				removeItem.setTitleSize(14);
				menu.addMenuItem(removeItem);
			}
		};
		mSwipeListView.setMenuCreator(creator);
		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Index 0 removes the conversation; index 1 toggles its pin and, on success,
				// reloads the list from ChatContactData so the rows are re-sorted.
				if (mAdapter.getItem(position) != null)
				{
					ChatContactBean contact = (ChatContactBean) mAdapter.getItem(position);
					if (contact != null)
					{
						switch (index)
						{
							case 0:
								// Queued messages are cleared before the count check, so the
								// notification is cancelled once this contact held the last queued
								// messages.
								MsgQueue.getInstance().clear(contact);
								ChatContactData.getInstance().deleteContact(contact);
								// 判断当前消息队列长度
								if (MsgQueue.getInstance().getCount() == 0)
								{
									NotificationMsg.getInstance().cancelChatNotify();
								}
								// The adapter row is removed directly, and then the placeholder,
								// title and count are updated to match.
								mAdapter.removeItem(position);
								toggleMsgLayout();
								setFragmentTitle();
								setMsgCountText();
								mAdapter.notifyDataSetChanged();
								break;
							case 1:
								boolean succee = ContactSetTopManager.toggleSetTopStatus(
										getActivity(), contact);
								if (succee)
								{
									mAdapter.setList(ChatContactData.getInstance()
											.getCurrentChatContacts());
								}
								mAdapter.notifyDataSetChanged();
								break;
						}
					}
				}
				return false;
			}
		});

		mSwipeListView.setOnScrollListener(mOnScrollListener);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				if (mAdapter.getItem(position) != null)
				{
					ChatContactBean contact = (ChatContactBean) mAdapter.getItem(position);
					if (contact != null)
					{
						// Conversation types open a chat screen, passing the dialog label; system
						// and notice rows open their own screens, and any other type does nothing.
						switch (contact.type)
						{
							case ChatContactBean.USERTYPE:
							case ChatContactBean.GROUPTYPE:
							case ChatContactBean.DISCUSSIONTYPE:
							case ChatContactBean.DEPARTTYPE:
							case ChatContactBean.MYDEVICETYPE:
								OpenChatActivityUtil.openChatActivityByContact(contact,
										getActivity(), getString(R.string.dialog));
								break;
							case ChatContactBean.SYSTEMMSGTYPE:
								ActivityUtil.toSysMsgActivity(getActivity());
								break;
							case ChatContactBean.NOTICEMSGTYPE:
								ActivityUtil.toActivity(getActivity(),
										NoticesListActivity.class);
								break;
						}
					}
				}
			}
		});
		// Tapping the empty search area cancels the search through onClick.
		mSearchEmptyLayout.setOnClickListener(this);
		// On the search list, scrolling hides the keyboard. Image loading pauses only on fling
		// (the false, true arguments), and department cache loading pauses through its own
		// listener.
		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(
					ImageLoader.getInstance(), false, true);

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				mPauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mSearchBar.hideInputStatus();
				mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScrollStateChanged(view, scrollState);
			}
		});
	}
	

	/**
	 * On the chat list, image loading pauses on both scroll and fling. The scroll state is also
	 * passed on to LastMsgCacheManager's pause listener.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			pauseOnScrollListener.onScrollStateChanged(view, scrollState);
			LastMsgCacheManager.getInstance().getPauseOnScrollListener()
					.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		}
	};

	@Override
	public void receiveNoticeMsg()
	{
		super.receiveNoticeMsg();
		// A notice changes the conversation list, so it takes the same refresh path as a chat
		// message.
		receiveChatMsg();
	}

	@Override
	public void receiveChatMsg()
	{
		super.receiveChatMsg();
		refreshChatContacts();
	}

	@Override
	public void receiveSysMsg()
	{
		super.receiveChatMsg();
		refreshChatContacts();
	}

	/**
	 * The base text follows the online state, and the queued count is added in brackets when it is
	 * non-zero. For example, a count of 3 while online gives the dialog label followed by "(3)"; a
	 * count of 0 while offline gives just the disconnected text.
	 */
	public void setFragmentTitle()
	{
		int count = MsgQueue.getInstance().getCount();
		if (count == 0)
		{
			if (AotImCom.getInstance().isOnLine())
			{
				mTitleText.setText(getString(R.string.dialog));
			} else
			{
				mTitleText.setText(R.string.link_has_been_disconnected);
			}
		} else
		{
			if (AotImCom.getInstance().isOnLine())
			{
				mTitleText.setText(String.format("%s(%s)", getString(R.string.dialog),
						count));
			} else
			{
				mTitleText.setText(String.format("%s(%s)",
						getString(R.string.link_has_been_disconnected), count));
			}
		}
	}

	@Override
	public void userStatusChange(int userid)
	{
		super.userStatusChange(userid);
		setFragmentTitle();
		// A status change of the signed-in user rebuilds the list; a change for anyone else only
		// redraws the visible rows.
		if (userid == GlobalVarData.getInstance().getCurrentUserId())
		{
			refreshChatContacts();
		} else
		{
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search_layout_empty:
				mSearchBar.cancel();
				break;
		}
	}

	/**
	 * Returns true only when the panel was shown; isShown also needs its parents to be visible.
	 * Restoring the panel also hides the bar and the keyboard.
	 */
	public boolean dismissSearchLayout()
	{
		boolean dismiss = false;
		if (mSearchContentLayout.isShown())
		{
			mSearchContentLayout.setVisibility(View.GONE);
			mEmptyResultText.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mSearchBar.hideInputStatus();
			mSearchBar.setVisibility(View.GONE);
			dismiss = true;
		}
		return dismiss;
	}

	/**
	 * Cancels the bar's text first, then closes the panel.
	 */
	public void cancelSearchBar()
	{
		mSearchBar.cancel();
		dismissSearchLayout();
	}

	/**
	 * A search still running is cancelled and a new one always starts, so the results shown are
	 * for the newest filter.
	 */
	private void searchChange(String filter)
	{
		if (mSearchListTask != null
				&& mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mSearchListTask.cancel(false);
		}
		{
			mSearchListTask = new SearchTask();
			mSearchListTask.setListener(mSearchTaskListener);
			TaskParams params = new TaskParams();
			// SearchTask reads the text back under the same "filter" key.
			params.put("filter", filter);
			mSearchListTask.execute(params);
		}
	}

	/**
	 * A result other than OK leaves the search views unchanged. An empty list shows the no-result
	 * text, and a non-empty one is placed in the adapter.
	 */
	public TaskListener mSearchTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (pdialog != null && pdialog.isShowing())
			{
				pdialog.dismiss();
			}
			if (TaskResult.OK == result)
			{
				mSearchList = ((SearchTask) task).result;
				if ((mSearchListView == null) || (mSearchList.size() == 0))
				{
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyResultText.setVisibility(View.VISIBLE);
				} else
				{
					mSearchListView.setVisibility(View.VISIBLE);
					mEmptyResultText.setVisibility(View.GONE);
					mSearchAdapter.setList(mSearchList);
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Runs off the UI thread and fills a new list for mSearchList: users first, then
	 * groups, then departments, and then the whole list is sorted. A null filter searches with an
	 * empty string.
	 */
	public class SearchTask extends GenericTask
	{

		/**
		 * Written on the background thread and read by mSearchTaskListener after the task
		 * completes.
		 */
		private ArrayList<SearchResultBean> result;

		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			String filter = (String) params[0].get("filter");
			ArrayList<SearchResultBean> mSearchList = new ArrayList<SearchResultBean>();
			if (filter != null)
			{
				filter.replaceAll("%", "/%");
				filter.replaceAll("_", "/%");
			} else
			{
				filter = "";
			}
			// Trimmed again because this task can be run with input that searchChange has not
			// checked.
			filter = filter.trim();
			List<UserInfoBean> userList = DaoFactory.getInstance().getUserInfoDao()
					.searchUserByKey(filter);
			SearchResultBean sr;
			if (userList != null)
			{
				for (UserInfoBean user : userList)
				{
					sr = new SearchResultBean(user);
					mSearchList.add(sr);
				}
			}
			List<GroupBean> groupList = DaoFactory.getInstance().getGroupDao()
					.searchByKey(filter);
			if (groupList != null)
			{
				for (GroupBean group : groupList)
				{
					sr = new SearchResultBean(group);
					mSearchList.add(sr);
				}
			}
			List<DepartBean> departList = DaoFactory.getInstance().getDepartDao()
					.searchByKey(filter);
			if (departList != null)
			{
				for (DepartBean depart : departList)
				{
					sr = new SearchResultBean(depart, 0);
					mSearchList.add(sr);
				}
			}
			// The order of insertion is only the input; the comparator decides the final order
			// shown.
			ComparatorSearchResultUtil.sortChildClassRelation(mSearchList);
			result = mSearchList;
			return TaskResult.OK;
		}
	}
}
