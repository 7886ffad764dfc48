/*
 * Wraps the Android contacts and call-log providers. Phone-row searches run either synchronously
 * or through an AsyncQueryHandler under token 0, and getContactBeanByCursor turns phone cursors
 * into ContactBean lists. Other methods build ContentProviderOperations for editing one phone
 * number or a name, and look up names, contact ids, phone numbers and photo ids. Call-log rows are
 * read into CallRecordBean lists. Every phone search uses the shared projection, which is what
 * getContactBeanByCursor reads. Methods without a Context parameter use SimbaApplication.mContext,
 * so it must be set before they are called.
 */
package cn.calnotra.database;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.NumberInfoBean;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SystemContactDBHelper
{
	private static final String TAG = "SystemContactDBHelper";
	/**
	 * Holds every column that getContactBeanByCursor reads by name. If a column is removed here,
	 * any read whose index is not checked for -1 fails on cursors from these searches.
	 */
	static final String[] projection = new String[]
	{ ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID };

	/**
	 * Runs on the calling thread and hands the cursor to getContactBeanByCursor, which closes it.
	 * Passing isAll true keeps one bean per phone row, not one per contact, and labels and pinyin
	 * are not read.
	 */
	public static List<ContactBean> searchContactByNumber(Activity act,
			String number)
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		// A null or empty number leaves the selection null, so every phone row is returned.
		if (number != null&&!number.equals(""))
		{
			// The number is bound as an argument and wrapped in % signs. For example "138" becomes
			// "%138%" and matches any stored number containing 138. A % or _ inside the input
			// still acts as a LIKE wildcard.
			selection = android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
			selectionArgs = new String[]
				{ "%" + number + "%" };
		}
		ContentResolver cr = act.getContentResolver();
		// COLLATE LOCALIZED sorts by the device locale's collation of the primary sort key.
		Cursor cursor = cr.query(uri, projection, selection, selectionArgs,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
						+ " COLLATE LOCALIZED asc");
		return getContactBeanByCursor(cursor, false, true, false);

	}
	
	/**
	 * Query to <code>query(android.net.Uri, String[], String, String[], String)</code>
	 * asynchronously on a worker thread.
	 * 
	 * @param asyncQueryHandler
	 * @param number
	 */
	public static void searchContactByNumber(AsyncQueryHandler asyncQueryHandler, String number)
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		if (number != null && !number.equals(""))
		{
			selection = android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
			selectionArgs = new String[]
				{ "%" + number + "%" };
		}
		// Cancels any token-0 query that has not started yet, so an earlier search does not
		// deliver stale results after this one. The result reaches the handler's onQueryComplete
		// with token 0 and a null cookie.
		asyncQueryHandler.cancelOperation(0);
		asyncQueryHandler.startQuery(0, null, uri, projection, selection, selectionArgs,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
						+ " COLLATE LOCALIZED asc");

	}
	
	/**
	 * 读取所有的本地联系人
	 * 
	 */
	public static Cursor searchAllContact()
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = null;
		
		// Returns an open cursor over all phone rows. The caller owns it and must close it.
		Cursor cursor  = SimbaApplication.mContext.getContentResolver().query(uri, projection, selection, null,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
						+ " COLLATE LOCALIZED asc");
		return cursor;
	}
	
	/**
	 * Query to <code>query(android.net.Uri, String[], String, String[], String)</code>
	 * asynchronously on a worker thread.
	 * 
	 * @param asyncQueryHandler
	 * @param number
	 */
	public static void searchContactByNumberExactly(AsyncQueryHandler asyncQueryHandler, String number)
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		if (number != null&&!number.equals(""))
		{
			// The stored string is compared exactly as saved. A number stored with spaces or a
			// country prefix does not match the bare digits.
			selection = Phone.NUMBER + " = ?";
			selectionArgs = new String[]
				{ number };
		}
		asyncQueryHandler.cancelOperation(0);
		asyncQueryHandler.startQuery(0, null, uri, projection, selection, selectionArgs,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
						+ " COLLATE LOCALIZED asc");

	}
	
	public static void searchContactByName(AsyncQueryHandler asyncQueryHandler, String name)
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		if (name != null&&!name.equals(""))
		{
			// The same substring pattern as the number search, applied to the display name.
			selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";
			selectionArgs = new String[]
				{ "%" + name + "%" };
		}
		asyncQueryHandler.cancelOperation(0);
		asyncQueryHandler.startQuery(0, null, uri, projection, selection, selectionArgs,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
						+ " COLLATE LOCALIZED asc");

	}

	/**
	 * 根据查询字段获取List集合
	 * 
	 * 
	 * @param cur
	 * @param readLabelAndPinyin
	 *            是否读取标签、拼音及排序键
	 * @param isAll
	 *            true:同一联系人的多个号码都保留 false：每个联系人只取一条
	 * @param isOnlyMobile
	 *            true:只取手机 false：默认取全部
	 * @return 联系人列表
	 */
	public static List<ContactBean> getContactBeanByCursor(Cursor cur, boolean readLabelAndPinyin, boolean isAll, boolean isOnlyMobile)
	{
		System.currentTimeMillis();
		List<ContactBean> ciList = new ArrayList<ContactBean>();
		// Holds the contact ids already taken, so that when isAll is false only the first row of
		// each contact is kept.
		List<Integer> ids = new ArrayList<Integer>();

		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++)
				{
					cur.moveToPosition(i);
					ContactBean contactInfo = new ContactBean();

					String name = "";// 显示名称
					int index_name = cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					if (index_name != -1)
						name = cur.getString(index_name);
					String number = "";
					int index_number = cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					if (index_number != -1)
						number = cur.getString(index_number);

					// 过滤固话
					if (number == null || (number.length() >= 11 || !isOnlyMobile))
					{
						int index_contactId = cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
						// The CONTACT_ID column index is not checked for -1, so the cursor must
						// include that column.
						int contactId = cur.getInt(index_contactId);
						// Which number survives depends on the cursor order. With the sort-key
						// order used here, it is the first phone row of each contact.
						if (isAll == false && ids.contains(contactId))
							continue;

						ids.add(contactId);

						int phone_type = -1;
						int index_type = cur.getColumnIndex(Phone.TYPE);
						if (index_type != -1)
							phone_type = cur.getInt(index_type);

						// PHOTO_ID is also read without an index check, so the cursor must include
						// it.
						long photoId = cur.getLong(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
						contactInfo.setPhotoId(photoId);

						contactInfo.setContactId(contactId);
						contactInfo.setPhoneNum(number);
						contactInfo.setDisplayName(name);

						if (readLabelAndPinyin)
						{
							// 标签
							int index_label = cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
							if (index_label != -1)
							{
								String label = cur.getString(index_label);
								contactInfo.setLabel(label);
								// phone_typeName is set only when the LABEL column exists. It
								// combines the TYPE value read above with the custom label.
								contactInfo.phone_typeName = CommonUtil
										.getNumberLabelByType(phone_type,
												label);
							}
							contactInfo.pinyin1 = PinYinHelper.getPinYin(name);
							contactInfo.pinyin2 = PinYinHelper.getPinYinFirst(name);
							// The keypad-digit form of the initials is computed only when every
							// row is kept.
							if (isAll)
							{
								contactInfo.setPinyinMapNum(PinYinHelper.getPinyinFirstMapNum(contactInfo.pinyin2));
							}

							int index_sortKey = cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
							if (index_sortKey != -1)
							{
								String sortKey = cur.getString(index_sortKey);
								contactInfo.setSortKey(sortKey);
							}
							else
								contactInfo.setSortKey(contactInfo.pinyin2);
						}

						// A contact without a display name shows its phone number instead.
						if (contactInfo.getDisplayName() == null)
							contactInfo.setDisplayName(contactInfo.getPhoneNum());
						ciList.add(contactInfo);
					}
				}
			}

		} catch (IllegalStateException t)
		{
			t.printStackTrace();
		} finally
		{
			// The cursor is always closed here, so callers must not use it after this method
			// returns.
			if (cur != null)
				cur.close();
		}

		return ciList;
	}

	/**
	 * 根据姓名查询对对应的阿拉伯数字
	 * 
	 * @param cname
	 * @return
	 */
	private static String getNameNum(String cname)
	{
		try
		{
			if (cname == null || cname.length() == 0)
				return null;
			int totalLen = cname.length();
			char[] nums = new char[totalLen];

			String subName = "";
			String first_pin = "";
			for (int i = 0; i < totalLen; i++)
			{
				subName = cname.substring(i);
				first_pin = PinYinHelper.getPinYin(subName);
				first_pin = first_pin.toLowerCase();
				char alpha = first_pin.charAt(0);
				char num = getOneNumFromAlpha(alpha); // 得到字符对用的阿拉伯数字
				nums[i] = num;
			}

			return new String(nums);
		} catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 英文字母对应数字（abc --> 2）
	 * 
	 * @param alpha
	 *            英文字母
	 * @return 对应的阿拉伯数字
	 * 
	 */
	private static char getOneNumFromAlpha(char alpha)
	{
		char num = 0;
		switch (alpha)
		{
		case 'a':
		case 'b':
		case 'c':
			num = '2';
			break;
		case 'd':
		case 'e':
		case 'f':
			num = '3';
			break;
		case 'g':
		case 'h':
		case 'i':
			num = '4';
			break;
		case 'j':
		case 'k':
		case 'l':
			num = '5';
			break;
		case 'm':
		case 'n':
		case 'o':
			num = '6';
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
			num = '7';
			break;
		case 't':
		case 'u':
		case 'v':
			num = '8';
			break;
		case 'w':
		case 'x':
		case 'y':
		case 'z':
			num = '9';
			break;
		default:
			num = '0';
			break;
		}
		return num;
	}

	/**
	 * 更新一条联系人的一个电话号码
	 * 
	 * @param infoBean
	 * @param context
	 * @param values
	 * @return ContentProviderOperation
	 */
	public static ContentProviderOperation updateOneContactOnePhoneNumber(NumberInfoBean infoBean, Context context, ContentValues values)
	{

		return ContentProviderOperation
				.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.RAW_CONTACT_ID
								+ "=? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + Phone.TYPE + "=? AND " + Phone.NUMBER + " = ?",
						new String[]
							{ infoBean.getRaw_contact_id(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										infoBean.getType() + "", infoBean.getNumber() })
				.withValues(values)
				.build();
	}

	/**
	 * 删除一条联系人的一个电话号码
	 * 
	 * @param infoBean
	 * @param context
	 * @return ContentProviderOperation
	 */
	public static ContentProviderOperation deleteOneContactOnePhoneNumber(NumberInfoBean infoBean, Context context)
	{

		// Uses the same selection as the update, so every phone row of that raw contact with this
		// type and exact number is deleted.
		return ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.RAW_CONTACT_ID
								+ "=? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + Phone.TYPE + "=? AND " + Phone.NUMBER + " = ?",
						new String[]
							{ infoBean.getRaw_contact_id(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										infoBean.getType() + "", infoBean.getNumber() })
				.build();
	}

	/**
	 * 添加一条联系人的一个电话号码
	 * @param context
	 *            Context
	 * @return ContentProviderOperation
	 */
	public static ContentProviderOperation addOneContactOnePhoneNumber(ContentValues values, Context context)
	{

		// The inserted Data row gets only what values carries. That must include the raw contact
		// id, the phone MIME type and the number for the provider to accept it.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValues(values).build();
	}

	/**
	 * 更新一条联系人的姓名
	 * @param raw_contactId
	 *            String
	 * @param context
	 *            Context
	 * @return ContentProviderOperation
	 */
	public static ContentProviderOperation updateOneContactName(String raw_contactId, Context context, ContentValues values)
	{

		// Targets the structured-name row of the raw contact, so values should use StructuredName
		// columns.
		return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.RAW_CONTACT_ID
								+ "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
						new String[]
							{ raw_contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
				.withValues(values).build();

	}

	/**
	 * 得到一个联系人的姓名
	 * 
	 * @param contactId
	 *            int
	 * @param context
	 *            Context
	 * @return String[]{family_name,given_name}
	 */
	public static String[] getContactNameByContactID(int contactId, Context context)
	{
		String[] name =
			{ "", "" };
		Cursor cur = null;
		try
		{
			cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					new String[]
						{ contactId + "", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
			if (cur == null)
				return name;
			if (cur.getCount() > 0 && cur.moveToFirst())
			{
				String dName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				String fName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

				if (dName == null)
					dName = "";
				if (fName == null)
					fName = "";

				name[0] = fName;
				name[1] = dName;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cur != null)
				cur.close();
		}

		return name;

	}

	/**
	 * 查询一个联系人的所有电话号码
	 * 
	 * @param context
	 * @param contactID
	 * @return ArrayList<NumberInfoBean>
	 * 
	 */
	public static List<NumberInfoBean> searchOneContactPhoneNumbers(Context context, String contactID)
	{
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = null;
		ArrayList<NumberInfoBean> list_data = new ArrayList<NumberInfoBean>();
		try
		{
			cursor = mContentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[]
								{ contactID }, null);
			// A null cursor throws here, is caught below, and yields the empty list.
			if (cursor.getCount() < 1)
				return list_data;

			cursor.moveToFirst();
			do
			{
				NumberInfoBean infoBean = new NumberInfoBean();
				int type = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				infoBean.setType(type);

				String mobile = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// 标签
				int index_label = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
				// The custom label together with the type gives the display name of the type
				// through CommonUtil.
				String label = cursor.getString(index_label);
				infoBean.setLabel(label);
				infoBean.setTypeName(CommonUtil.getNumberLabelByType(type, label));

				infoBean.setNumber(mobile);

				infoBean.setContactId(contactID + "");

				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				infoBean.setId(id);

				String raw_id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				// The raw contact id is kept so that the update and delete builders above can
				// target this row.
				infoBean.setRaw_contact_id(raw_id);

				list_data.add(infoBean);
			} while (cursor.moveToNext());
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return list_data;
	}

	/**
	 * 根据电话get contactId
	 * 
	 * @param number
	 * @param context
	 * @return int
	 * 
	 */
	public static int searchContactIdByNumberAndName(String number, String name, Context context)
	{
		int id = 0;
		if (number == null)
			return id;

		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = mContentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
							new String[]
								{ number }, null);
			if (cursor == null)
				return id;
			if (cursor.getCount() < 1)
			{
				cursor.close();
				// Setting the cursor to null keeps the finally block from closing it a second
				// time.
				cursor = null;
				return id;
			}

			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			cursor.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return id;
	}
	
	/**
	 * 根据通讯录ContactId获取图像ID
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static long searchContactPhotoIdByContactId(Context context, String contactId) {
		long result = 0;
		// A non-numeric id returns 0 before the id is concatenated into the selection, so only
		// digits reach the SQL text.
		if (!RegexUtils.isNumeric(contactId)) return result;
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = mContentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
							null, null);
			if (cursor == null)
				return result;
			if (cursor.getCount() < 1)
			{
				cursor.close();
				cursor = null;
				return result;
			}

			cursor.moveToFirst();
			// Takes the photo id from the contact's first phone row.
			result = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * 获得所有的通话记录
	 * 
	 * @return
	 */
	public static List<CallRecordBean> searchPhoneCallRecordAll(Context context)
	{
		return searchPhoneCallRecord(context, null, null);
	}
	
	public static void deletePhoneCallRecord(int _ID)
	{
		// Deletes a call-log entry by its _id through the application context.
		SimbaApplication.mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{""+_ID});
	}

	public static List<CallRecordBean> searchPhoneCallRecordByPhone(Context context, String phoneNumber)
	{
		return searchPhoneCallRecord(context, phoneNumber, null);
	}

	public static List<CallRecordBean> searchPhoneCallRecordByPhones(Context context, List<String> numbers)
	{
		return searchPhoneCallRecord(context, null, numbers);
	}

	public static List<CallRecordBean> searchPhoneCallRecordByRawId(Context c, int raw_id)
	{
		ArrayList<CallRecordBean> list_rec = new ArrayList<CallRecordBean>();

		if (c == null)
			return list_rec;
		// Filters on a raw_contact_id column and orders the newest calls first.
		Cursor cursor = c.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "raw_contact_id=?", new String[]
		{ raw_id + "" },
				"date desc");
		if (cursor == null)
			return list_rec;

		try
		{
			if (cursor.moveToFirst())
			{
				do
				{
					CallRecordBean bean = parseCursorToCallRecordBean(cursor);
					if (bean != null)
						list_rec.add(bean);

				} while (cursor.moveToNext());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return list_rec;
	}
	
	/**
	 * A non-empty phoneNumber takes precedence, then a non-empty numbers list, and otherwise the
	 * whole call log is read. A null Context gives an empty list.
	 */
	private static List<CallRecordBean> searchPhoneCallRecord(Context c,String phoneNumber,List<String> numbers)
	{
		ArrayList<CallRecordBean> list_rec = new ArrayList<CallRecordBean>();

		if (c == null )
			return list_rec;
		Cursor cursor = null;
		try
		{
			if (phoneNumber != null && phoneNumber.length() > 0)
			{
				cursor = c.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=?", new String[]
					{ phoneNumber },
						CallLog.Calls.DEFAULT_SORT_ORDER);						
			}else if(numbers != null && numbers.size()>0)
			{
				// Joins one equality test per number with OR and binds the arguments in order. For
				// example, three numbers give "number=? or number=? or number=?".
				String selection = "";
				String[] selectionArgs = new String[numbers.size()];
				for (int i = 0; i < numbers.size(); i++)
				{
					if (i == 0)
						selection += CallLog.Calls.NUMBER + "=?";
					else
						selection += " or " + CallLog.Calls.NUMBER + "=?";
					
					selectionArgs[i] = numbers.get(i);
				}
				cursor = c.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs,
						CallLog.Calls.DEFAULT_SORT_ORDER);
			}else
			{
				cursor = c.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
						CallLog.Calls.DEFAULT_SORT_ORDER);
			}
			
			if (cursor == null)
				return list_rec;

			// An exception while parsing a row ends the loop, and the calls read so far are
			// returned.
			if (cursor.moveToFirst())
			{
				do
				{
					CallRecordBean bean =parseCursorToCallRecordBean(cursor);
					if(bean!=null)
						list_rec.add(bean);

				} while (cursor.moveToNext());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return list_rec;
	}
	
	/**
	 * Returns null for a null cursor or an empty number, and callers skip that row. Non-numeric
	 * type, date or duration strings throw NumberFormatException to the caller.
	 */
	private static CallRecordBean parseCursorToCallRecordBean( Cursor cursor)
	{
		CallRecordBean bean = null;
		
		if(cursor == null)
			return bean;
		
		String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		if(number == null || number.equals(""))
			return bean;
		
		String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
		String recType = "out";
		// Any type other than incoming or missed, for example rejected or voicemail, is recorded
		// as "out".
		switch (Integer.parseInt(type))
		{
		case CallLog.Calls.INCOMING_TYPE:
			recType = "in";
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			recType = "out";
			break;
		case CallLog.Calls.MISSED_TYPE:
			recType = "miss";
			break;
		default:
			recType = "out";
		}
		// DATE is read as a string and parsed as epoch milliseconds.
		long tim = Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)));
		String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

		String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
		int _ID = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));

		bean = new CallRecordBean();
		bean.phone_number = number;
		bean.call_type = recType;
		bean.nickname = name;
		bean.system_time = tim;
		// DURATION is the call length in seconds, stored as an int.
		bean.call_time = Integer.parseInt(duration);
		bean.source = CallRecordBean.SOURCE_PHONE;
		bean._ID = _ID;
		// raw_contact_id is read only when the cursor has that column. Otherwise the bean keeps
		// its default value.
		if(cursor.getColumnIndex("raw_contact_id") != -1)
		{
			int raw_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
			bean.raw_contact_id = raw_id;
		}
		
		return bean;
	}
}
