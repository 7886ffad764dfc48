/*
 * Shows the avatar for each chosen participant in item_hlistview rows. The avatar source is picked
 * in order: beans flagged isSimbaNumber load by userid; a positive photoId loads the phone contact
 * photo; a number accepted by TmCommonCache.isSimbaNumber is looked up to a userid; anything else
 * gets a text avatar drawn from the display name.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.app.Activity;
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

import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MembersForChooseTmPersonAdapter extends BaseAdapter
{

	private Context ctx;
	private LayoutInflater inflater;
	List<ContactBean> list_data = new ArrayList<ContactBean>();

	public MembersForChooseTmPersonAdapter(Activity act)
	{
		this.ctx = act;
		this.inflater = act.getLayoutInflater();
	}

	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<ContactBean> list)
	{
		this.list_data = list;
	}

	@Override
	public int getCount()
	{
		return list_data.size();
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
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_hlistview, null);

			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.item_hlistview_iv);
			holder.tv_headtag = (TextView) convertView.findViewById(R.id.item_hlistview_tv_name);

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		ContactBean bean = list_data.get(position);

		if (bean.isSimbaNumber)
		{
			// A zero userid is filled from the number and stored on the bean, so the lookup runs
			// only once per bean.
			if (bean.userid == 0)
				bean.userid = UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.phoneNum));

			SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.userid);
			holder.tv_headtag.setText("");
		}
		else if (bean.photoId > 0)// 设置手机通讯录中头像
		{
			setPhoneContactHeadImage(bean, holder);
		}
		else if (TmCommonCache.isSimbaNumber(bean.phoneNum))// 设置速邦用户头像
		{
			// This branch resolves the userid again on every bind and overwrites the stored value.
			bean.userid = UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.phoneNum));
			SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.userid);
		}
		else
		// 设置默认caption彩色头像
		{
			setColorHeadImage(bean, holder);
		}
		return convertView;
	}

	private void setPhoneContactHeadImage(ContactBean cb, ViewHolder holder)
	{

		try
		{
			// Bitmaps are cached by photoId. On a miss, the contact photo stream is opened by
			// contactId, decoded, rounded with radius 0 and cached, so later binds skip the
			// content resolver.
			if (cb.getPhotoId() > 0)
			{
				Bitmap b = TmCommonCache.getBitmapByPhotoId(cb.getPhotoId());
				if (b == null)
				{
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
							cb.getContactId());
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
							ctx.getContentResolver(), uri);

					Bitmap contactPhoto = BitmapFactory.decodeStream(input);

					input.close();
					b = Bitmaphelper.getRoundedCornerBitmap(contactPhoto, 0);
					// 加入缓存
					TmCommonCache.addBitmapToCache(cb.getPhotoId(), b);
				}
				holder.iv_head.setImageBitmap(b);
				holder.tv_headtag.setVisibility(View.INVISIBLE);
			}
			else
				setColorHeadImage(cb, holder);
		}
		catch (Exception e)
		{
			// Any exception, such as a null stream when the contact has no photo, falls back to
			// the text avatar.
			setColorHeadImage(cb, holder);
		}
	}

	// 设置彩色头像
	private void setColorHeadImage(ContactBean cb, ViewHolder holder)
	{
		// The avatar is drawn from the display name using SimbaApplication.headerOptions, and the
		// tag view is hidden.
		SimbaImageLoader.displayTextDrawable(holder.iv_head, cb.getDisplayName(), SimbaApplication.headerOptions);
		holder.tv_headtag.setVisibility(View.INVISIBLE);
	}

	class ViewHolder
	{
		ImageView iv_head;
		TextView tv_headtag;
	}
}
