/*
 * Runs a dial screen: a keypad that builds a number in an edit box, two call-record lists (missed
 * and all) with swipe-to-delete, a contact search list filtered by the typed text, and a banner
 * showing the current call line state. Typing goes through the TextWatcher, which switches to
 * search mode and starts a background QueryContactTask over the shared static allContactList; its
 * listener then replaces contactList and the search adapter's data. Call-record rows come from the
 * VaxStatus lists and are rebound by refreshLv. Line-state callbacks (ring, hang-up, release,
 * failed callout) all re-run showCallingStatusLayout. onCreate must build the adapters before
 * onCreateView attaches them to the views.
 */
package cn.calnotra.activity.fragment;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.adapter.CallRecordAdapter;
import cn.calnotra.adapter.DialContactsAdapter;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.SoundTool;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.calnotra.voipnew.VaxStatus;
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
import com.lanvavel.LanvaVel;
import com.lanvavel.LanvaVelLineState;

import java.util.ArrayList;
import java.util.List;

public class DialFragment extends VoipBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DialFragment";

	private View view;
	/**
	 * Set by newInstance to the most recently created fragment.
	 */
	private static DialFragment instance;
	/**
	 * Static, so keypad visibility survives across fragment instances; onStart applies it, and
	 * showBohaoPan and the end of the hide animation write it.
	 */
	private static boolean isShowBaoHaoPan = true;
	
	/**
	 * Key presses stop appending once the text holds 20 characters; each key checks this before
	 * playing its tone.
	 */
	private static final int INPUT_LENGTH = 20;
	
	private EditText inputEditText;
	
	private LinearLayout bohaopanLayout,keyboardLayout;
	private ImageView keyboard_show,dial_hide;
	private View btn_GSMcall, btn_simbacall;
	private TextView tv_simbacall;
	
	private ImageView mDeleteBtn;
	
	private SwipeMenuListView listView_miss;
	private SwipeMenuListView listView_all;
	private CallRecordAdapter mCallRecordAdapter_miss,mCallRecordAdapter_all;
	
	private Context ctx;

	private View scrollLayout;
	private TextView btn_miss,btn_all,subTitleText;

	public static final int TYPE_MISS = 0;
	public static final int TYPE_ALL = 1;
	public static final int TYPE_search = 2;
	/**
	 * Current list mode, written by setCallRecord and reapplied by initComponent when the view is
	 * rebuilt.
	 */
	private int showType = TYPE_ALL;
	
	private ListView mContactsListView;
	private DialContactsAdapter contactsAdapter;
	private AsyncQueryHandlerSystemContact queryHandle;

	/**
	 * Static and shared by every instance; null means the contacts are not loaded yet, which makes
	 * initAdapter start the load and QueryContactTask return FAILED.
	 */
	public static List<ContactBean> allContactList = null; // 所有联系人
	/**
	 * Holds the last search result; the contact list's click handler indexes into it by row id, so
	 * it must match what contactsAdapter shows.
	 */
	private List<ContactBean> contactList = new ArrayList<ContactBean>(); // 筛选后剩下的联系人
	
	
	protected GenericTask queryCallRecordTask;
	protected GenericTask queryContactTask;

	/** 正在呼叫界面 */
	private AnimationDrawable animDraw;
	private ImageView callingStatusImg;
	private TextView callingStatusNameText;
	private TextView callingStatusText;
	private LinearLayout callingStatusLayout;

	/**
	 * Touches the SoundTool singleton before any key tone is played, then records the new fragment
	 * in the static instance field.
	 */
	public static DialFragment newInstance(){
		SoundTool.getInstance();
		
		instance = new DialFragment();
		return instance;
	}
	

	
	@Override
	public void onStart() {
		super.onStart();
		// Clearing the box fires the TextWatcher with an empty text, which puts the screen back to
		// all records with no contact filter.
		inputEditText.setText("");
		// 设置拨号盘状态
		bohaopanLayout.setVisibility(isShowBaoHaoPan ? View.VISIBLE:View.GONE);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner and the call log are refreshed on every resume, not only on first creation.
		showCallingStatusLayout();
		MainActivity act = (MainActivity) getActivity();
		queryCallLog();
		// The missed-call notification is cancelled only when the activity's previous fragment id
		// is the dial fragment.
		if(act.mPreFragmentId == MainActivity.DIAL_FRAGMENT_ID){
			NotificationCall.getInstance().cancelNotificationMiss();
		}
	}
	
	/**
	 * 根据当前线路状态显示或隐藏正在呼叫界面
	 */
	public void showCallingStatusLayout() {

		// 无论是否呼叫中，对界面的显示都进行一次重置

		LanvaVelLineState state = LanvaVel.getInstanceOpt().getCurrentLineState();

		// Three cases: no call and no cached state hides the banner; no call but a cached state
		// shows the failure text; calling out or talking shows the banner with the name and
		// status.
		if (!state.isCallouting() && !state.isTalking()) {
			if(state.getCacheState()!= null){
				// 显示呼叫失败并开始动画
				animDraw = (AnimationDrawable) callingStatusImg.getBackground();
				if (animDraw != null) {
					animDraw.stop();
					// Stopping before starting restarts the frame animation from its first frame
					// instead of continuing.
					animDraw.start();
				}
				callingStatusNameText.setText(UserCacheManager.getInstance().getUserNameBySimbaId(state.getCacheState().getNumber()));
				callingStatusText.setText("呼叫失败");
			}else{
				// 不是呼叫中状态也不是呼叫失败状态，直接隐藏
				callingStatusLayout.setVisibility(View.GONE);
	
				// animDraw stays null until one of the showing branches has assigned it, so there
				// may be nothing to stop.
				if (animDraw != null) {
					if (animDraw.isRunning()) {
						animDraw.stop();
					}
				}
			}

		} else {
			// 显示呼叫中界面，并set呼叫时间
			callingStatusLayout.setVisibility(View.VISIBLE);
			animDraw = (AnimationDrawable) callingStatusImg.getBackground();
			if (animDraw != null) {
				animDraw.stop();
				animDraw.start();
			}
			callingStatusNameText.setText(UserCacheManager.getInstance().getUserNameBySimbaId(state.getCurrentPhoneNum()));
			setCallingStatus();
		}
	}

	public void setCallingStatus() {
		LanvaVelLineState state = LanvaVel.getInstanceOpt().getCurrentLineState();
		if (state.isTalking()) {
			// 已接通
			long time = System.currentTimeMillis();
			// Elapsed seconds are (now minus talkStartTime) divided by 1000; for example 125000 ms
			// gives 125, which CommonUtil formats for display.
			callingStatusText.setText(CommonUtil.formatCallingTimeStr(
					(Long) (time - VaxStatus.getInstance().talkStartTime) / 1000));
		} else {
			// 未接通
			callingStatusText.setText(R.string.call);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for the listeners, which run after onCreate and use it for resources and
		// preferences.
		ctx = getActivity();
		initAdapter();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops the banner animation while the fragment is not visible; onResume restarts it
		// through showCallingStatusLayout.
		if (animDraw != null && animDraw.isRunning()) {
			animDraw.stop();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_dial, container,false);
		
		// initComponent must run before initEvent, because the listeners are attached to the views
		// it looks up.
		initComponent(view);
		initTitle();
		initEvent();
	
		return view;
	}
	
	@Override
	protected void rightImgClick2() {
		// The second header image opens the phone contacts screen.
		ActivityUtil.toPhoneContactActivity(getActivity());
	}
	
	private void initTitle(){
		mRightImg1.setVisibility(View.GONE);
		mRightImg2.setVisibility(View.VISIBLE);
		mRightImg2.setImageResource(R.drawable.x_dialfrag_phonecontact);
		mTitleText.setText(R.string.dial);
		mHeaderView.setBackgroundResource(R.drawable.bottom_dialog_bg);
	}
	
	/** 系统联系人查找回调 */
	public class AsyncQueryHandlerSystemContact extends AsyncQueryHandler {
		private boolean bool = true;

		public AsyncQueryHandlerSystemContact(ContentResolver cr) {
	          super(cr);
	    }

		public AsyncQueryHandlerSystemContact(ContentResolver cr, boolean bool) {
			super(cr);
			this.bool = bool;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
			// A null cursor still sends the message, so the loading dialog is dismissed even when
			// the query returns nothing.
			if (cursor == null) {
				handler.sendEmptyMessage(0);
			} else {
				// Only the first completed query converts the cursor, on a worker thread because
				// it walks every row; if the list is already loaded the cursor is closed unread.
				if (allContactList == null) {
					new Thread() {
						public void run() {
							allContactList = SystemContactDBHelper
							.getContactBeanByCursor(cursor, true, true, false);
							
							// The message is handled on the thread that created the fragment, so
							// the dialog is dismissed off the worker thread.
							handler.sendEmptyMessage(0);
						}
					}.start();
				} else {
					handler.sendEmptyMessage(0);
					cursor.close();
				}
			}
		}

	}
	private Dialog pDialog;
	/**
	 * Any message dismisses the loading dialog; failures while dismissing are swallowed, and
	 * pDialog is cleared in finally so later messages do nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}catch(IllegalArgumentException e){
			}catch (Exception e) {
			}finally{
				pDialog = null;
			}
		}
	};
	
	
	/** 初始化数据 */
	public void initAdapter() {
		// The search adapter starts with no list; queryContactTaskListener supplies one after the
		// first search.
		contactsAdapter = new DialContactsAdapter(getActivity(), null);
		queryHandle = new AsyncQueryHandlerSystemContact(getActivity()
				.getContentResolver(), false);
		// 通话记录适配器
		mCallRecordAdapter_miss = new CallRecordAdapter(getActivity());
		mCallRecordAdapter_all = new CallRecordAdapter(getActivity());

		// Only when no instance has loaded the contacts yet: it creates the loading dialog the
		// handler later dismisses and starts the system contact query with an empty key.
		if (allContactList == null) {
			pDialog = new LoadingProgressDialogBuilder(mContext);
			SystemContactDBHelper.searchContactByNumber(queryHandle, "");
		} 
	}
	
	/** 初始化ui */
	protected void initComponent(View view) {
		super.initComponent(view);
		scrollLayout = view.findViewById(R.id.call_log_scroll);
		listView_miss = (SwipeMenuListView) view.findViewById(R.id.call_log_listmiss);
		listView_all = (SwipeMenuListView) view.findViewById(R.id.call_log_listall);
		mContactsListView = (ListView) view.findViewById(R.id.contact_swiplist);
		subTitleText = (TextView) view.findViewById(R.id.dial_tv_title);
		

		bohaopanLayout = (LinearLayout) view.findViewById(R.id.bohaopan);
		keyboardLayout = (LinearLayout) view.findViewById(R.id.dial_layout_callType);
		inputEditText = (EditText)view.findViewById(R.id.et_input);
		keyboard_show = (ImageView) view.findViewById(R.id.dial_iv_showKeyboard);
		
		btn_GSMcall = view.findViewById(R.id.btn_dial);
		btn_simbacall = view.findViewById(R.id.includeBohaopan_btn_simbacall);
		tv_simbacall = (TextView) view.findViewById(R.id.includeBohaopan_tv_simbacall);
		// Grey style while the box is empty; afterTextChanged switches it once text is present.
		btn_simbacall.setBackgroundResource(R.drawable.x_dial_num0);	//默认灰色样式
		dial_hide = (ImageView) view.findViewById(R.id.dial_hide);
		
		mDeleteBtn = (ImageView) view.findViewById(R.id.delete);
		btn_miss = (TextView) view.findViewById(R.id.dial_iv_miss);
		btn_all = (TextView) view.findViewById(R.id.dial_tv_all);
		
		callingStatusLayout = (LinearLayout) view.findViewById(R.id.dial_layout_calling);
		callingStatusImg = (ImageView) view.findViewById(R.id.dail_img_callstatus);
  		callingStatusNameText = (TextView) view.findViewById(R.id.dail_text_call_name);
  		callingStatusText = (TextView) view.findViewById(R.id.dail_text_call_state);
		// 将数据设置到listview上
    	mContactsListView.setAdapter(contactsAdapter);
		initSwipeListView(listView_miss,mCallRecordAdapter_miss);
		initSwipeListView(listView_all,mCallRecordAdapter_all);
		
		
		// Applies the saved mode, TYPE_ALL on first creation.
		showCallRecordSelectUI(showType);	//默认全部显示
		mDialRbt.setChecked(true);
		fragmentid=MainActivity.DIAL_FRAGMENT_ID;
	}

	/** 事件处理 */
	protected void initEvent() {
		super.initEvent();
		
		// All twelve keys share onClick; the character each one appends comes from the view's tag,
		// not from the case label.
		view.findViewById(R.id.dialNum1).setOnClickListener(this);
		view.findViewById(R.id.dialNum2).setOnClickListener(this);
		view.findViewById(R.id.dialNum3).setOnClickListener(this);
		view.findViewById(R.id.dialNum4).setOnClickListener(this);
		view.findViewById(R.id.dialNum5).setOnClickListener(this);
		view.findViewById(R.id.dialNum6).setOnClickListener(this);
		view.findViewById(R.id.dialNum7).setOnClickListener(this);
		view.findViewById(R.id.dialNum8).setOnClickListener(this);
		view.findViewById(R.id.dialNum9).setOnClickListener(this);
		view.findViewById(R.id.dialNum0).setOnClickListener(this);
		view.findViewById(R.id.dialx).setOnClickListener(this);
		view.findViewById(R.id.dialj).setOnClickListener(this);
		keyboard_show.setOnClickListener(this);
		dial_hide.setOnClickListener(this);
		callingStatusLayout.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		
		// Long-press clears the whole number; returning false leaves the event unconsumed, and a
		// following delete on an empty box is a no-op.
		mDeleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputEditText.setText("");
				return false;
			}
		});
		
		//通过系统sim卡通话接口 拨号
		btn_GSMcall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// false routes the number to the system SIM dialer, true to
				// SimbaVoipUtils.startCall.
				startCall(false);
			}
		});
		
		//通过sip中转拨号
		btn_simbacall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCall(true);
			}
		});
		
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// input and delete replace the whole text with setText, so count is the new
				// length; only an empty box lands here. Example: deleting from "1" sets "" with
				// count 0, giving TYPE_ALL, while "12" to "1" gives count 1 and a new search.
				if (count < 1) {
					showType = TYPE_ALL;
					showCallRecordSelectUI(showType);
					contactsAdapter.setFilter("");
				}else{
					// Switches to the search list and filters with the full current text, not just
					// the inserted part.
					showCallRecordSelectUI(TYPE_search);
					contactsAdapter.setFilter(s.toString());
					queryContact(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the call button's style in step with whether there is a number to dial.
				if(!(s.toString() == null) && !s.toString().equals("")){
					btn_simbacall.setBackgroundResource(R.drawable.x_dial_call);
					tv_simbacall.setTextColor(ctx.getResources().getColor(R.color.white));
					UIUtils.setTvDirectionImg(ctx, tv_simbacall, R.drawable.i_dial_simbacall, 1);
				}else {
					btn_simbacall.setBackgroundResource(R.drawable.x_dial_num0);
					tv_simbacall.setTextColor(ctx.getResources().getColor(R.color.dial_word_bohaoBlack));
					UIUtils.setTvDirectionImg(ctx, tv_simbacall, R.drawable.i_dial_simbacall_gray, 1);
				}
				
			}
		});

		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Rows with id -1 are skipped; otherwise the id is used as an index into
				// contactList, which holds only while the adapter's ids are positions in that
				// list.
				if(id!=-1) {
					int index = (int) id;
					ContactBean bean = contactList.get(index);
					// Saving lastCall first lets an empty-box dial press later refill this number.
					SharePrefs.set(ctx, "lastCall",bean.getPhoneNum());
					SimbaVoipUtils.startCall(bean.getDisplayName(),bean.getPhoneNum(), ctx);
				}
			}
		});
		
		mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//开始触摸滚动时收起拨号盘
				if(scrollState==SCROLL_STATE_TOUCH_SCROLL){
					// A touch scroll of the search results collapses the keypad through
					// toggleBoHaoPan, which ignores the request while a hide animation is running.
					if(bohaopanLayout.getVisibility() == View.VISIBLE){
						toggleBoHaoPan();
					}
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// 未接，全部选择按钮
		btn_miss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallRecordSelectUI(TYPE_MISS);
			}
		});
		
		btn_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallRecordSelectUI(TYPE_ALL);
			}
		});
		
		// A ListView keeps one item click listener, so the anonymous listener set on listView_all
		// further down replaces this one.
		listView_all.setOnItemClickListener(this);

		// One creator serves both record lists: each row gets a single 90 dp delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
				removeItem.setBackground(new ColorDrawable(getActivity().getResources()
						.getColor(R.color.dial_word_bottomtv_check)));
				// set item width
				removeItem.setWidth(UIUtils.dp2px(getActivity(),90));
				// set a icon
				removeItem.setIcon(R.drawable.i_common_delete);
				// add to menu
				menu.addMenuItem(removeItem);
			}

		};
		listView_miss.setMenuCreator(creator);
		listView_all.setMenuCreator(creator);

		listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = mCallRecordAdapter_all.getItem(position);
				if(obj != null){
					CallRecordBean mCallRecordBean = (CallRecordBean) obj;
					
					SimbaVoipUtils.startCall(mCallRecordBean.nickname, mCallRecordBean.phone_number, getActivity());
					SharePrefs.set(getActivity(), "lastCall",mCallRecordBean.phone_number);
				}
			}
		});

		listView_all.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes the adapter's backing list. Phone-sourced records are deleted
				// from the system call log and the rest from the local DAO by id; the bean is then
				// removed from both shared lists, since a missed call also appears in the all
				// list, and refreshLv rebinds both adapters.
				CallRecordBean bean = mCallRecordAdapter_all.getMlist().get(position);
				if (bean.source == CallRecordBean.SOURCE_PHONE) {
					SystemContactDBHelper.deletePhoneCallRecord(bean._ID);
				} else {
					DaoFactory.getInstance().getCallRecordDao().deleteById(bean.id + "");
				}
				VaxStatus.getInstance().allList.remove(bean);
				VaxStatus.getInstance().missList.remove(bean);
				refreshLv();
				return false;
			}
		});

		listView_miss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Object obj = mCallRecordAdapter_miss.getItem(position);
				if(obj != null){
					CallRecordBean mCallRecordBean = (CallRecordBean) obj;
					
					SimbaVoipUtils.startCall(mCallRecordBean.nickname, mCallRecordBean.phone_number, getActivity());
					SharePrefs.set(getActivity(), "lastCall",mCallRecordBean.phone_number);
				}
			}
		});
		listView_miss.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Same deletion path as the all list, reading the bean from the missed-call
				// adapter.
				CallRecordBean bean = mCallRecordAdapter_miss.getMlist().get(position);
				if (bean.source == CallRecordBean.SOURCE_PHONE) {
					SystemContactDBHelper.deletePhoneCallRecord(bean._ID);
				} else {
					DaoFactory.getInstance().getCallRecordDao().deleteById(bean.id + "");
				}
				VaxStatus.getInstance().allList.remove(bean);
				VaxStatus.getInstance().missList.remove(bean);
				refreshLv();
				return false;
			}
		});
	}
	
	//播放声音
	private void play(int id) {
		// Plays tone id at volume 0.24; the digit keys use their own digit, and the two symbol
		// keys use 11 and 12.
		SoundTool.getInstance().play(id,0.24f);
	}
	
	// 输入
	private void input(String text){
        String p = inputEditText.getText().toString();
        p += text;
        inputEditText.setText(p);
        // Moves the cursor to the end so the box shows the newest character.
        inputEditText.setSelection(p.length());
	}
	
	//删除
	private void delete(){
        String p = inputEditText.getText().toString();
        // Does nothing on an empty box, so an extra delete press cannot throw.
        if(p.length() > 0){
        	p = p.substring(0, p.length() - 1);
        	inputEditText.setText(p);
        	inputEditText.setSelection(p.length());
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dial_iv_showKeyboard:
			toggleBoHaoPan();
			break;
		case R.id.dial_hide:
			toggleBoHaoPan();
			break;
		case R.id.dial_layout_calling:
			LanvaVelLineState state = LanvaVel.getInstanceOpt().getCurrentLineState();
			// Tapping the banner opens the calling screen while a call is active or a failed state
			// is cached; otherwise it re-evaluates the banner, which then hides it.
			if (state.isCallouting() || state.isTalking() || (state.getCacheState()!= null)) {
				// 切换到通话界面
				SimbaVoipUtils.goToCallingActivity(getActivity());
			} else {
				showCallingStatusLayout();
			}
			
			break;
		case R.id.dialNum1:
			// At 20 characters the press is ignored entirely: no tone and no append.
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(1);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum2:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(2);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum3:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(3);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum4:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(4);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum5:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(5);			
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum6:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(6);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum7:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(7);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum8:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(8);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum9:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(9);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialx:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(11);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum0:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(0);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialj:
			if(inputEditText.getText().length() < INPUT_LENGTH){
				play(12);
				input(v.getTag().toString());
			}
			break;
		case R.id.delete:
			delete();
			break;
		default:
			break;
		}
	}

	/** 设置通屏选择界面
	 * TYPE_MISS = 0,TYPE_ALL = 1,TYPE_search = 2*/
	private void setCallRecord(int type) {
		// The type is stored before the switch, so an unknown value still changes showType while
		// leaving the views as they were.
		showType = type;
		switch (type) {
		case TYPE_MISS:
			// Record modes show the scroll layout and exactly one of the two record lists, and
			// highlight the matching tab.
			scrollLayout.setVisibility(View.VISIBLE);
			mContactsListView.setVisibility(View.GONE);
			listView_all.setVisibility(View.GONE);
			listView_miss.setVisibility(View.VISIBLE);
			subTitleText.setText(R.string.call_records);
			
			btn_miss.setTextColor(getResources().getColor(R.color.white));
			btn_all.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg_0);
			break;
		case TYPE_ALL:
			scrollLayout.setVisibility(View.VISIBLE);
			mContactsListView.setVisibility(View.GONE);
			listView_miss.setVisibility(View.GONE);
			listView_all.setVisibility(View.VISIBLE);
			subTitleText.setText("通话记录");
			
			btn_miss.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_all.setTextColor(getResources().getColor(R.color.white));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg_0);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg);
			break;
		// Search mode hides the record scroll layout, shows the contact results, and draws both
		// tabs unselected.
		case TYPE_search:
			subTitleText.setText(R.string.search_result);
			scrollLayout.setVisibility(View.GONE);
			mContactsListView.setVisibility(View.VISIBLE);
			
			btn_miss.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_all.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg_0);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg_0);
			break;

		default:
			break;
		}
	}

	/** 通话记录选择界面UI显示 */
	private void showCallRecordSelectUI(int type) {
		setCallRecord(type);
	}

	public void toggleBoHaoPan(){
		// While startHide is true a hide animation is already running, so a second tap is ignored
		// rather than restarting it.
		if(bohaopanLayout.getVisibility() == View.GONE ){
			showBohaoPan();
		}else {
			if(!startHide){
				hideBohaopan();
			}
		}
	}
	
	// 显示拨号盘
	public void showBohaoPan(){
		Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.push_bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bohaopanLayout.clearAnimation();
			}
		});
		// Made visible before the slide-in starts so the animation is drawn; the static flag is
		// set at once, not at animation end.
		bohaopanLayout.setVisibility(View.VISIBLE);
		bohaopanLayout.startAnimation(animation);
		isShowBaoHaoPan = true;
	}
	
	/**
	 * True from the start of a hide animation until its end callback, blocking repeated hides
	 * through toggleBoHaoPan.
	 */
	private boolean startHide = false;	// 控制重复点击
	//隐藏拨号盘
	protected void hideBohaopan() {
		startHide = true;
		Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.push_bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The keypad becomes GONE, and the static flag false, only once the slide-out
				// finishes, so it stays drawn during the animation.
				bohaopanLayout.setVisibility(View.GONE);
				isShowBaoHaoPan = false;
				startHide = false;
				bohaopanLayout.clearAnimation();
			}
		});
		// Kept visible during the slide-out so the exit animation can be seen.
		bohaopanLayout.setVisibility(View.VISIBLE);
		bohaopanLayout.startAnimation(animation);
	}

	private void initSwipeListView(SwipeMenuListView listView_,CallRecordAdapter mCallRecordAdapter_) {
		listView_.setAdapter(mCallRecordAdapter_);
		// No row dividers, and a transparent cache color hint so scrolling rows show the
		// background.
		listView_.setDivider(null);
		listView_.setCacheColorHint(Color.TRANSPARENT);
	}
	
	private void refreshLv(){
		// Rebinds both adapters to the shared VaxStatus lists before notifying, so deletions and
		// reloads both appear.
		mCallRecordAdapter_miss.setList(VaxStatus.getInstance().missList);
		mCallRecordAdapter_all.setList(VaxStatus.getInstance().allList);
		mCallRecordAdapter_miss.notifyDataSetChanged();
		mCallRecordAdapter_all.notifyDataSetChanged();
	}
	
	@Override
	public void onRefreshCallRecordComplete(int line, String param) {
		// Callback that redraws both record lists from the shared lists.
		refreshLv();
	}

	@Override
	public void handleRefreshCallRecord() {
		queryCallLog();
	}
	
	public void queryCallLog(){
		// Starts the record reload through VoipManager; the lists are redrawn separately by
		// refreshLv.
		VoipManager.initCallRecordData();
	}

	@Override
	public void onDestroyView() {
		// Cancels a running record query before the view is torn down.
		if (queryCallRecordTask != null
				&& queryCallRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryCallRecordTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onCalloutFalse(int line, String param) {
		showCallingStatusLayout();
	}

	public void queryContact(String key){
		// A new search starts only when none is running; a key typed while one runs is dropped
		// rather than queued, and a finished earlier task is cancelled before being replaced.
		if (queryContactTask == null
				|| queryContactTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (queryContactTask != null) {
				queryContactTask.cancel(true);
			}
			queryContactTask = new QueryContactTask();
			queryContactTask.setListener(queryContactTaskListener);
			TaskParams params = new TaskParams();
			params.put("key", key);
			queryContactTask.execute(params);
		}
	}
	
	/** 筛选联系人 */
	public class QueryContactTask extends GenericTask {

		private List<ContactBean> result;

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// Contacts without a phone number are skipped. Pinyin-map matches are inserted at the
			// front in encounter order, number matches appended after. Example with key "23": A
			// (pinyin), B (number), C (pinyin) gives [A, C, B].
			String key = (String) params[0].get("key");
				if (allContactList != null) {
					List<ContactBean> contactList = new ArrayList<ContactBean>();

					int location = -1;	//拼音匹配结果的插入位置

					for (ContactBean cb : allContactList) {
						if (null != cb.phoneNum) {
							if (cb.getPinyinMapNum().contains(key)) {
								contactList.add(++location,cb); //当匹配为拼音时，拼接在最前面
							} else if (cb.phoneNum.contains(key)){
								contactList.add(cb);
							}
						}
					}
					// Stored on the task so the listener can read it after the background work
					// completes.
					result = contactList;
					return TaskResult.OK;
				} 
		// Reached only before the contacts have loaded; the listener ignores this result, so the
		// previous search list stays shown.
		return TaskResult.FAILED;
	}
	}
	
	public TaskListener queryContactTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				// Replacing contactList keeps the click handler's id lookup in step with the rows
				// just shown.
				contactList = ((QueryContactTask) task).result;
				contactsAdapter.setList(contactList);
				contactsAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void onCalloutRing(int line, String param) {
		// Ring, hang-up, release and failed callout all re-run the banner logic so it tracks the
		// line state.
		showCallingStatusLayout();
	}
	
	@Override
    public void onBeHangup(int line, String param) {
        showCallingStatusLayout();
    }
	
	@Override
	public void onLineReleased(int line, String param) {
		showCallingStatusLayout();
	}
	
	@Override
	public void handleConnectedTimeAndStates(int line) {
		// Updates only the elapsed time while talking, reading talkStartTime from the line state
		// rather than from VaxStatus as setCallingStatus does.
		if(LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()){
			// 已接通
			long time = System.currentTimeMillis();
			callingStatusText.setText(CommonUtil.formatCallingTimeStr((Long) (time - LanvaVel.getInstanceOpt().getCurrentLineState().talkStartTime) / 1000));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unlike the contact list's scroll listener, this hides the keypad directly, without the
		// startHide check made by toggleBoHaoPan.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (bohaopanLayout.getVisibility() == View.VISIBLE) {
				hideBohaopan();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Casting the parent's adapter to CallRecordAdapter means this handler fits only the
		// call-record lists.
		Object obj = ((CallRecordAdapter)parent.getAdapter()).getItem(position);
		if(obj != null){
			CallRecordBean mCallRecordBean = (CallRecordBean) obj;
			
			SimbaVoipUtils.startCall(mCallRecordBean.nickname, mCallRecordBean.phone_number, getActivity());
			SharePrefs.set(getActivity(), "lastCall",mCallRecordBean.phone_number);
		}
	}

	private void startCall(boolean isSimabaCall) {
		String phoneNum = inputEditText.getText().toString();
		String username = phoneNum;
		// An empty box does not dial: it fills in the last dialled number, so a second press
		// places the call.
		if (phoneNum == null || phoneNum.length() < 1) {
			// 号码为空时填入上次拨打的号码
			inputEditText.setText(SharePrefs.get(ctx, "lastCall",""));
		} else {
			if(phoneNum.contains("#")){ //不能拨打#号
				ToastUtils.display(getActivity(), R.string.note_for_noNumber);
				return;
			}
			// A star is allowed only as the first character: "*123" passes, "12*3" is rejected.
			if(phoneNum.contains("*") && !phoneNum.startsWith("*")){ //有可能要拨打*号，所以不能全部过滤
				ToastUtils.display(getActivity(), R.string.note_for_noNumber);
				return;
			}
			SharePrefs.set(ctx, "lastCall",phoneNum);
			
			// The first search row supplies the display name only when it has a non-empty name and
			// its number equals the typed number exactly; otherwise the number doubles as the
			// name.
			if (contactsAdapter.getCount() > 0) {
				ContactBean bean = contactsAdapter.getItem(0);
				String name = bean.getDisplayName(); // 名字
				String num = bean.getPhoneNum();
				if (name != null && !"".equals(name) && phoneNum.equals(num))
					username = name;
			}
			if(isSimabaCall){
				SimbaVoipUtils.startCall(username, phoneNum, ctx);
			} else {
				SimbaVoipUtils.startSystemCall(phoneNum, getActivity());
			}
		}
	}

	
	      
}
