/*
 * Binds contacts to rows that show the name, number, an avatar, a check mark when the contact is
 * in the TmCache selection, and a letter header wherever the sort-key initial changes. The
 * constructor maps each initial to its first position and gives that map to the alphabet bar.
 * setDataType chooses both the avatar source and whether headers appear. Tapping a row toggles the
 * contact in the selection and broadcasts the change, or in invite-new mode broadcasts the contact
 * as a candidate unless it is already chosen.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class LocalContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContactBean> list;
	private Context ctx;
	private QuickAlphabeticBar alpha;
	private HashMap<String, Integer> alphaIndexer;

	private int dataType = 0;
	public static final int DATA_TYPE_recent = 1;// 最近联系人
	public static final int DATA_TYPE_manaul = 2;// 手动输入的电话或者simba号码
	public static final int DATA_TYPE_phone = 3;// 手机联系人，必须要先获取到头像的简单id

	public LocalContactsAdapter(Context c, List<ContactBean> list,
			QuickAlphabeticBar alpha) {
		this.ctx = c;
		inflater = LayoutInflater.from(c);

		this.list = list;

		// A null list becomes an empty one, so getCount and getView never see null.
		if (this.list == null) {
			this.list = new ArrayList<ContactBean>();
		}

		if (alpha != null) {
			this.alphaIndexer = new HashMap<String, Integer>();
			// Only the first position of each initial is stored, so jumping is correct only if the
			// list is sorted by sort key; e.g. keys "anna","Bob","alex" give A→0 and B→1.
			for (int i = 0; i < this.list.size(); i++) {
				String name = this.list.get(i).getSortKey();
				String key = getAlpha(name);
				if (!this.alphaIndexer.containsKey(key)) {
					this.alphaIndexer.put(key, i);
				}
			}

			this.alpha = alpha;
			if (this.alpha != null)
				this.alpha.setAlphaIndexer(alphaIndexer);
		}
	}

	/**
	 * 设置数据类型，是手机联系人还是其他
	 * 
	 * @param dataType
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setAlpha(QuickAlphabeticBar alpha) {
		this.alpha = alpha;
		this.alpha.setAlphaIndexer(alphaIndexer);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tm_item_localcontacts,
					null);
			holder = new ViewHolder();

			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.itemLocalcontacts_iv_headimg);

			holder.tv_headtag = (TextView) convertView
					.findViewById(R.id.itemLocalcontacts_tv_headtag);

			holder.tv_left = (TextView) convertView
					.findViewById(R.id.itemLocalcontacts_tv_left);

			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactBean cb = list.get(position);

		// 处理姓名
		String name = cb.getDisplayName();

		// 处理电话
		String number = cb.getPhoneNum();

		holder.name.setText(name);
		holder.number.setText(number);

		// The avatar is chosen in this order: a flagged Simba contact, then a phone contact's own
		// photo, then a number recognised as a Simba id (its user id is looked up first), and
		// otherwise a text avatar.
		if (cb.isSimbaNumber)// Simba号码 换头像
		{
			setSimbaHeadImage(cb, holder);
		} else if (dataType == DATA_TYPE_phone) {
			setPhoneContactHeadImage(cb, holder);
		} else
		{
			// 这里还是照样去获取一下头像
			if (TmCommonCache.isSimbaNumber(cb.phoneNum)) {
				cb.userid = UserCacheManager.getInstance().getUserIdBySimbaId(
						Integer.valueOf(cb.phoneNum));

				setSimbaHeadImage(cb, holder);
			} else {
				setColorHeadImage(cb, holder);
			}

		}

		if (TmCache.isChooseTmPersonListContain(cb)) {
			holder.tv_left
					.setBackgroundResource(R.drawable.tm_i_check_chooseperson_1);
		} else {
			holder.tv_left
					.setBackgroundResource(R.drawable.tm_i_check_chooseperson_0);
		}

		// 对前缀的处理
		String currentStr = getAlpha(cb.getSortKey());
		// The first row is compared with " ", which getAlpha never returns, so the first row
		// always gets a header when headers are on.
		String previewStr = null;
		if (position - 1 >= 0) {
			previewStr = getAlpha(list.get(position - 1).getSortKey());
		} else {
			previewStr = " ";
		}

		// 最近联系人和手动输入的数据不显示字母提示
		if (dataType == DATA_TYPE_recent || dataType == DATA_TYPE_manaul) {
			holder.alpha.setVisibility(View.GONE);
		} else {
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);

				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}

		// The listener is set again on every bind, so a recycled row acts on the contact it now
		// shows.
		initEvent(convertView, cb);
		return convertView;
	}

	private void initEvent(View convertView, final ContactBean cb) {

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AddMemberActivity.isForInviteNew) {
					if (!TmCache.isChooseTmPersonListContain(cb)) {
						MembersForTmChangeReceiverHandle.sendBroadForInviteNew(ctx, cb);
					} else {
						ToastUtils.display(ctx, R.string.tm_toast_hadchoose);
					}
				} else {
					if (TmCache.isChooseTmPersonListContain(cb)) {
						TmCache.removeOneFromChooseTmPersonList(cb);
					} else {
						TmCache.getChooseTmPersonData().add(cb);
					}
					notifyDataSetChanged();
					MembersForTmChangeReceiverHandle.sendBroad(ctx);
				}

			}
		});

	}

	private static class ViewHolder {
		TextView alpha;
		TextView name, number, tv_left;

		ImageView iv_head;

		public TextView tv_headtag;
	}

	/**
	 * 获取字符的头字母
	 * 
	 * @param str
	 * @return String
	 */
	private String getAlpha(String str) {
		// Returns the upper-cased first non-blank character when it is an ASCII letter, and "#"
		// otherwise; e.g. " bob" gives "B", "张三" gives "#", and null gives "#".
		String result = "#";
		if (str == null) {
			return result;
		}
		if (str.trim().length() == 0) {
			return result;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			result = (c + "").toUpperCase();
		}
		return result;
	}

	/**
	 * 设置手机联系人头像
	 * */
	private void setPhoneContactHeadImage(ContactBean cb, ViewHolder holder) {
		// 看是否带头像，带头像的直接显示
		try {
			// A cached bitmap is used when one exists; otherwise the photo is read from the
			// contacts provider, rounded with radius 0 and cached under its photo id. Any
			// exception falls back to the text avatar.
			if (cb.getPhotoId() > 0) {
				Bitmap headImage = TmCommonCache.getBitmapByPhotoId(cb
						.getPhotoId());
				if (headImage == null) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							cb.getContactId());
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(ctx
									.getContentResolver(), uri);
					Bitmap pic = BitmapFactory.decodeStream(input);
					input.close();

					headImage = Bitmaphelper.getRoundedCornerBitmap(pic, 0);

					TmCommonCache.addBitmapToCache(cb.getPhotoId(), headImage);
				}

				holder.iv_head.setImageBitmap(headImage);
				holder.tv_headtag.setVisibility(View.INVISIBLE);
			} else {
				setColorHeadImage(cb, holder);
			}
		} catch (Exception e) {
			setColorHeadImage(cb, holder);
		}
	}

	/**
	 * 普通类型
	 * */
	private void setColorHeadImage(ContactBean cb, ViewHolder holder) {
		// Draws the avatar from the display name.
		SimbaImageLoader.displayTextDrawable(holder.iv_head, cb
				.getDisplayName(), SimbaApplication.headerOptions);
		holder.tv_headtag.setVisibility(View.INVISIBLE);
	}

	private void setSimbaHeadImage(ContactBean cb, ViewHolder holder) {
		holder.tv_headtag.setVisibility(View.INVISIBLE);
		SimbaImageLoader.displayUnGrayImage(holder.iv_head, cb.userid);
	}
}
