/*
 * Shows one person's detail screen for someone picked from a contact list, an in-app user list or
 * a call log. The screen has a header (photo, name, in-app number) and two switchable lists: the
 * person's phone numbers and their call records. Views and listeners are set up once in onCreate,
 * while each onResume reads the intent extras and uses the "from" extra to choose between an
 * in-app user from UserCacheManager and a system contact, then fills the header and lists. A
 * contact known only by number is looked up asynchronously through AsyncQueryHandlerSystemContact,
 * whose callback fills the UI later or falls back to a stranger view. The fields user,
 * contactInfo, list_data and list_record are written by these loaders and read by the click
 * handlers and adapters.
 */
package cn.calnotra.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.HeaderFragmentActivityTitle2;
import cn.calnotra.adapter.NewCallRecordAdapter;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.NumberInfoBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.CheckCallTypeDialog;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 联系人详情页面 */
public class NewContactDeatailActivity extends HeaderFragmentActivityTitle2
{
	Context mContext;

	/**
	 * Intent extra keys and the accepted values of the "from" extra; initIntentData reads all four
	 * keys as strings, so callers must put string values under these keys.
	 */
	public static final String NAME_FROM = "from";
	public static final String NAME_name = "name";
	public static final String NAME_num = "number";
	public static final String NAME_contact_id = "cid";
	public static final String VALUE_FROM_contact = "contact";
	public static final String VALUE_FROM_simba = "simba";
	public static final String VALUE_FROM_callRecord = "callRecord";
	public static final String VALUE_FROM_callRecord_phone = "callRecord_phone";
	
	/**
	 * True only while the screen shows an in-app user; initData resets it to false when the cache
	 * has no user for the number, which sends loading down the system-contact path.
	 */
	boolean isSimbaNumber = false;
	
	// 不同来源对应的值
	String from = "";
	String name = "";
	String number = "";
	String contact_id = "";
	
	// 根据不同来源，查询出来的用户对象
	UserInfoBean user = null;
	/**
	 * Set only on the system-contact path, either directly in initInfoFromContact or in the async
	 * query callback; setUiValueByLocalContact reads its name and number.
	 */
	ContactBean contactInfo = null;
	
	Button btn_numbers;
	Button btn_callrecords;
	ListView lv_data;
	ListView lv_record;
	
	/** 通讯录头部控件 */
	ImageView iv_head;
	TextView tv_name;
	TextView tv_simbaNum;
	Button btn_invite;
	Button btn_callSimba;
	Button btn_sendSimbaMsg;
	
	/**
	 * Backing lists for the two ListViews; the record click handler indexes list_record by row
	 * position, so this list must be the same object the record adapter shows.
	 */
	List<NumberInfoBean> list_data = null;
	List<CallRecordBean> list_record = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcontact_detail);
		// Data loading and filling of values are deferred to onResume, so returning to this screen
		// reloads the person's details.
		this.mContext = this;
		
		initComponent();
		initEvent();
	}

	@Override
	public void initComponent()
	{
		super.initComponent();
		btn_numbers = (Button) findViewById(R.id.newContactDetail_btn_numbers);
		btn_callrecords = (Button) findViewById(R.id.newContactDetail_btn_callrecords);
		lv_data = (ListView) findViewById(R.id.newContactDetail_lv_numbers);
		lv_record = (ListView) findViewById(R.id.newContactDetail_lv_callrecords);
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens the call-type dialog for the tapped record's number, labelled with the
				// current name.
				CallRecordBean bean = list_record.get(position);
				new CheckCallTypeDialog(mContext, Gravity.BOTTOM,name, bean.phone_number).show();
			}
		});
		
		iv_head = (ImageView) findViewById(R.id.newContactDetail_iv_head);
		tv_name = (TextView) findViewById(R.id.newContactDetail_tv_name);
		tv_simbaNum = (TextView) findViewById(R.id.newContactDetail_tv_simbanum);
		btn_invite = (Button) findViewById(R.id.newContactDetail_btn_invite);
		btn_callSimba = (Button) findViewById(R.id.newContactDetail_btn_callSimba);
		btn_sendSimbaMsg = (Button) findViewById(R.id.newContactDetail_btn_sendSimbaMsg);
		
		iv_mRightBtn.setVisibility(View.GONE);
		mTitleText.setText(R.string.introduction);
		
		// The screen always opens on the numbers tab.
		changeBtnUI(true);
	}
	
	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		
		// Runs after initData, so isSimbaNumber already says whether a cached user was found;
		// without one, the in-app number row is hidden instead of reading user.
		if(isSimbaNumber)
		{
			setUiValueBySimbaUser();
			btn_invite.setVisibility(View.GONE);
		}else
		{
			this.findViewById(R.id.newContactDetail_ll_simbanum).setVisibility(View.GONE);
		}
		
		// The click handler on btn_invite makes the same check, so the label and action stay in
		// step: add-friend for these numbers, invite SMS otherwise.
		if(CommonUtil.isWeizhiSimbaNumber(number))
			btn_invite.setText(R.string.add_friends); 	
	}
	
	/**
	 * @param isShowNumbers 是否是点击的联系电话numbers
	 * @Discription 联系人详情的更改顶部按钮的ui显示功能
	 */
	private void changeBtnUI(boolean isShowNumbers)
	{
		// Works as a two-tab toggle: exactly one list is visible, the selected button gets the
		// filled background with white text, and the other gets the outline background with the
		// colour state list.
		if(isShowNumbers)
		{
			lv_data.setVisibility(View.VISIBLE);
			lv_record.setVisibility(View.GONE);
			btn_numbers.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_1);
			btn_numbers.setTextColor(Color.WHITE);
			btn_callrecords.setBackgroundResource(R.drawable.x_newcontact_rightround_btn_0);
			btn_callrecords.setTextColor(getResources().getColorStateList(
					R.color.x_color_newcontactdetail_));
		}else
		{
			lv_data.setVisibility(View.GONE);
			lv_record.setVisibility(View.VISIBLE);
			btn_numbers.setBackgroundResource(R.drawable.x_newcontact_leftround_btn_0);
			btn_numbers.setTextColor(getResources().getColorStateList(
					R.color.x_color_newcontactdetail_));
			btn_callrecords.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_1);
			btn_callrecords.setTextColor(Color.WHITE);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// initData must run first because initComponentValue reads isSimbaNumber and user, which
		// initData sets.
		initData();
		initComponentValue();
	}

	@Override
	public void initEvent()
	{
		super.initEvent();
		btn_numbers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeBtnUI(true);
			}
		});
		btn_callrecords.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeBtnUI(false);
			}
		});
		
		btn_callSimba.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// user is null unless an in-app user was loaded, and then the tap does nothing.
				if(user!=null)
					SimbaVoipUtils.startCall(NewContactDeatailActivity.this.name, user.simbaId+"", NewContactDeatailActivity.this);
			}
		});
		btn_sendSimbaMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(user!=null)
					OpenChatActivityUtil.openChatActivityByUser(user.userid,NewContactDeatailActivity.this);
			}
		});
		btn_invite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(CommonUtil.isWeizhiSimbaNumber(number))
				{
					ActivityUtil.toAddFriendActivity(mContext, number);
				}
				else
				{
					CommonUtil.sendSMS(mContext, mContext.getResources().getString(R.string.sms_content), number);
				}
			}
		});
	}
	
	private void initData()
	{
		//初始化传值
		initIntentData();
		
		// Example: from="callRecord" with a number the user cache knows gives true, so
		// initInfoFromSimba loads the user and the contact lookup is skipped; if the cache returns
		// null, isSimbaNumber turns false and initInfoFromContact runs instead.
		this.isSimbaNumber = isSimbaNumber();
		
		if(isSimbaNumber)
		{
			//初始化Simba用户信息
			initInfoFromSimba();
			isSimbaNumber = user!=null;
		}
		if(!isSimbaNumber)
		{
			//初始化通讯录
			initInfoFromContact();
		}
	}
	
	/** 初始化传入的值 */
	private void initIntentData()
	{
		Intent i = getIntent();
		// Missing extras come back as null, which is why isSimbaNumber checks from before
		// comparing it.
		from = i.getStringExtra(NAME_FROM);
		name = i.getStringExtra(NAME_name);
		number = i.getStringExtra(NAME_num);
		contact_id = i.getStringExtra(NAME_contact_id);
	}
	
	/** 此号码是否是simba用户 */
	private boolean isSimbaNumber()
	{
		boolean isSimbaNumber = false;
		// A null or unknown source yields false, so the number is treated as a phone contact; only
		// the call-log source asks the user cache.
		if(from!=null)
		{
			if(from.equals(VALUE_FROM_simba))
			{
				isSimbaNumber=true;
			}else if(from.equals(VALUE_FROM_contact))
			{
				isSimbaNumber=false;
			}else if(from.equals(VALUE_FROM_callRecord))
			{
				isSimbaNumber=UserCacheManager.getInstance().isSimbaNumber(number);
			}else if(from.equals(VALUE_FROM_callRecord_phone))
			{
				isSimbaNumber=false;
			}
		}
		return isSimbaNumber;
	}
	
	/** 初始化Simba用户信息 */
	private void initInfoFromSimba()
	{
		// On this path the number extra carries the in-app numeric id, parsed to an int for the
		// cache lookup.
		int simbaId = Integer.valueOf(number);
		user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaId);
		// The intent's name is replaced by the user's nickname only when the cached user has a
		// nonzero userid.
		if(user!=null&&user.userid!=0)
		{
			name = user.getUnitNickName();
		}
	}
	
	/** 
	 * 初始化通讯录 
	 * 如果是本地保存的（contactId不为空的），查找本地通讯录中此联系人的电话；
	 * 否则按号码异步查找本地通讯录
	 * */
	private void initInfoFromContact()
	{
		// With a contact id, all of that contact's phone numbers are read at once, and call
		// records for every one of them are gathered; without one, the contact must first be found
		// by number.
		if(!TextUtil.isEmpty(contact_id))
		{
			contactInfo = new ContactBean();
			contactInfo.setDisplayName(name);
			contactInfo.setPhoneNum(number);
			
			// 查询此通讯录里面的联系人的全部电话
			list_data = SystemContactDBHelper.searchOneContactPhoneNumbers(this, contact_id);
			// 查询此联系人电话的全部通话记录电话
			List<String>  lst_numbers = new ArrayList<String>();
			for(int i=0;i<list_data.size();i++)
			{
				lst_numbers.add(list_data.get(i).getNumber());
			}
			// Records from the app database come first, and system call-log entries for the same
			// numbers are appended after them.
			list_record = DaoFactory.getInstance().getCallRecordDao().searchByNumbers(lst_numbers);
			//合并系统通话记录
			list_record.addAll(SystemContactDBHelper.searchPhoneCallRecordByPhones(getApplicationContext(), lst_numbers));
			
			setUiValueByLocalContact();
		}else
		{
			// The result arrives later in onQueryComplete on the thread that created the handler,
			// which fills contactInfo, contact_id and both lists before drawing the UI.
			AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandlerSystemContact(
					getContentResolver());
			SystemContactDBHelper.searchContactByNumberExactly(asyncQueryHandler,
					number);
		}
	}
	
	/** 显示未知号码的  头像昵称版本 */
	private void setUiValueByUnknow()
	{
		//没找到联系人
		tv_simbaNum.setText("(" + number + ")");
		tv_name.setText(R.string.stranger);
		iv_head.setImageResource(R.drawable.i_newcontact_default_man);
		
		List<String>  lst_numbers = new ArrayList<String>();
		lst_numbers.add(number);
		list_record = DaoFactory.getInstance().getCallRecordDao().searchByNumbers(lst_numbers);
		//合并系统通话记录
		list_record.addAll(SystemContactDBHelper.searchPhoneCallRecordByPhone(getApplicationContext(), number));
		// Sorts the merged app and system records so entries from the two sources are ordered
		// together.
		CommonUtil.sortList(list_record);
		NewCallRecordAdapter adapter = new NewCallRecordAdapter(this, list_record);
		lv_record.setAdapter(adapter);
		
		list_data = new ArrayList<NumberInfoBean>();
		NumberInfoBean bean = new NumberInfoBean();
		bean.setNumber(number);
		bean.setTypeName(getString(R.string.mobile_phone));
		list_data.add(bean);
		lv_data.setAdapter(new LocalOneUserNumberAdapter(this, list_data));
	}
	
	/** 得到了本地通讯录中的联系人 */
	private void setUiValueByLocalContact()
	{
		//找到了（头像昵称版本）
		tv_simbaNum.setVisibility(View.GONE);
		// An empty display name falls back to the phone number; a null name takes the else branch.
		if("".equals(contactInfo.getDisplayName()))
		{
			tv_name.setText(contactInfo.getPhoneNum());
		}else
		{
			tv_name.setText(contactInfo.getDisplayName());
		}
		NewCallRecordAdapter adapter = new NewCallRecordAdapter(this, list_record);
		lv_record.setAdapter(adapter);
		lv_data.setAdapter(new LocalOneUserNumberAdapter(this, list_data));
		// The photo is read only when the contact has a positive photo id; otherwise, and whenever
		// decoding or rounding yields null, the default avatar is shown.
		if(SystemContactDBHelper.searchContactPhotoIdByContactId(this, contact_id)>0)
		{
			//给icon设置图片
			try 
			{
				// Any exception in this block is caught and ignored, leaving the header image as
				// it was.
				long cId = Long.valueOf(contact_id);
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cId);  
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);  
				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				if(input!=null)
					input.close();
				if(contactPhoto==null)
				{
					iv_head.setImageResource(R.drawable.i_newcontact_default_man);
					return;
				}else
				{
					//转成圆角图片
					Bitmap preB = Bitmaphelper.getRoundedCornerBitmap(contactPhoto, 0);
					if (preB==null)
					{
						iv_head.setImageResource(R.drawable.i_newcontact_default_man);
						return;
					}
					else
					{
						// The decoded bitmap is recycled only after the rounded copy succeeded,
						// because the ImageView keeps preB rather than contactPhoto.
						contactPhoto.recycle();
						iv_head.setImageBitmap(preB);
					}
				}
			} catch (Exception e) {}
		}
		else
		{
			iv_head.setImageResource(R.drawable.i_newcontact_default_man);
		}
		
	}
	
	/** 设置ui显示值 */
	private void setUiValueBySimbaUser()
	{
		//初始化头部信息
		tv_simbaNum.setText("(" + user.simbaId + ")");
		// Requires a non-null user, which initData guarantees before initComponentValue calls this
		// method. Each non-empty phone becomes a numbers row in the order mobile, home, work.
		tv_name.setText(user.getUnitNickName());
		SimbaImageLoader.displayUnGrayImage(iv_head, user.userid);
		
		List<String>  lst_numbers = new ArrayList<String>();
		String mobile = user.getMobilePhone();
		String home = user.getHomePhone();
		String work = user.getWorkPhone();
		list_data = new ArrayList<NumberInfoBean>();
		if(!TextUtil.isEmpty(mobile))
		{
			lst_numbers.add(mobile);
			NumberInfoBean bean = new NumberInfoBean();
			bean.setNumber(mobile);
			bean.setTypeName(getResources().getString(R.string.mobilephone));
			list_data.add(bean);
		}
		if(!TextUtil.isEmpty(home))
		{
			lst_numbers.add(home);
			NumberInfoBean bean = new NumberInfoBean();
			bean.setNumber(home);
			bean.setTypeName(getResources().getString(R.string.homephone));
			list_data.add(bean);
		}
		if(!TextUtil.isEmpty(work))
		{
			lst_numbers.add(work);
			NumberInfoBean bean = new NumberInfoBean();
			bean.setNumber(work);
			bean.setTypeName(getResources().getString(R.string.workphone));
			list_data.add(bean);
		}
		lv_data.setAdapter(new LocalOneUserNumberAdapter(this, list_data));
		
		// The in-app id is added after the rows are built, so it is searched for records but never
		// shown as a number; e.g. mobile and work set with id 1001 searches mobile, work and
		// "1001". No system call-log entries are merged on this path.
		lst_numbers.add(user.simbaId+"");
		list_record = DaoFactory.getInstance().getCallRecordDao().searchByNumbers(lst_numbers);
		NewCallRecordAdapter adapter = new NewCallRecordAdapter(this, list_record);
		lv_record.setAdapter(adapter);
	}
	
	/** 联系人号码查询的handler */
	public class AsyncQueryHandlerSystemContact extends AsyncQueryHandler
	{
		public AsyncQueryHandlerSystemContact(ContentResolver cr) 
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// A null cursor leaves the screen unfilled, and an empty cursor shows the stranger
			// view; otherwise only the first matching row is used.
			if(cursor!=null)
			{
				if(cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					contactInfo = new ContactBean();
					
					int index_name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);  
					String name = cursor.getString(index_name);
					
					int index_number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);  
					String number = cursor.getString(index_number);
					
					int index_contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
					int contactId = cursor.getInt(index_contactId);
					// Written back so setUiValueByLocalContact can look up the photo by this id.
					contact_id = contactId+"";
					
					contactInfo.setContactId(contactId);
					contactInfo.setPhoneNum(number);
					contactInfo.setDisplayName(name);
					
					// 查询此通讯录里面的联系人的全部电话
					list_data = SystemContactDBHelper.searchOneContactPhoneNumbers(NewContactDeatailActivity.this, contactId+"");
					// 查询此联系人电话的全部通话记录电话
					List<String>  lst_numbers = new ArrayList<String>();
					for(int i=0;i<list_data.size();i++)
					{
						lst_numbers.add(list_data.get(i).getNumber());
					}
					list_record = DaoFactory.getInstance().getCallRecordDao().searchByNumbers(lst_numbers);
					//合并系统通话记录
					list_record.addAll(SystemContactDBHelper.searchPhoneCallRecordByPhones(getApplicationContext(), lst_numbers));
					
					setUiValueByLocalContact();
				}else
				{
					setUiValueByUnknow();
				}
				// Closed only after the UI is built, since every read from the cursor happens
				// above.
				cursor.close();
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// If the head view holds a drawing-cache bitmap, the image is cleared before that bitmap
		// is recycled so the view no longer references it.
		Bitmap bitmap = iv_head.getDrawingCache();
		if(bitmap!=null&&!bitmap.isRecycled())
		{
			iv_head.setImageDrawable(null);
			bitmap.recycle();
		}
	}
	
	/**
	 * Lists one person's numbers. Each row's call icon opens the call-type dialog and its SMS icon
	 * opens a message with empty text, both using the activity's mContext and the name it holds at
	 * tap time.
	 */
	public class LocalOneUserNumberAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		List<NumberInfoBean> list_data;
		Context context;
		
		public LocalOneUserNumberAdapter(Context context,List<NumberInfoBean> list_data)
		{
			this.list_data = list_data;
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			// A null list is shown as empty rather than failing.
			return list_data==null ? 0 : list_data.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return list_data.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			inflater = LayoutInflater.from(context);
			// A fresh row is inflated for every position, and convertView is ignored.
			View view = inflater.inflate(R.layout.item_oneuser_numbers, null);
			TextView tv_number = (TextView) view.findViewById(R.id.item_oneuserNumbers_tv_number);
			TextView tv_typeName = (TextView) view.findViewById(R.id.item_oneuserNumbers_tv_typename);
			ImageView iv_call = (ImageView) view.findViewById(R.id.item_oneuserNumbers_iv_call);
			ImageView iv_sms = (ImageView) view.findViewById(R.id.item_oneuserNumbers_iv_sms);
			final NumberInfoBean bean = list_data.get(position);
			tv_number.setText(bean.getNumber());
			tv_typeName.setText(bean.getTypeName());
			iv_call.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new CheckCallTypeDialog(mContext, Gravity.BOTTOM,name, bean.getNumber()).show();
				}
			});
			iv_sms.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonUtil.sendSMS(mContext, "", bean.getNumber());
				}
			});
			return view;
		}
	}

}
