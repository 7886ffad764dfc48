/*
 * Drives the rows of a conference-participant list, drawing one of three kinds of data chosen by
 * beanType: contact beans, member status records or member records. Each set method replaces only
 * its own list. getCount, getItem and getView all branch on the same beanType, so positions always
 * index the list that was counted. getView reuses rows through a ViewHolder kept in the view tag
 * and then hands off to one display routine per kind. That routine sets the avatar, overlay tag,
 * bottom label, color and label drawable, with avatars loaded by SimbaImageLoader either by user
 * id or as a text drawable.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.UIUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ConferencePersonAdater extends BaseAdapter {
	public static final int BEAN_TYPE_ContactBean = 0;
	public static final int BEAN_TYPE_TmMemberStatusInfo=1;
	public static final int BEAN_TYPE_TmMemberInfo=2;
	/**
	 * Selects which of the three lists every adapter method reads. Changing it neither clears data
	 * nor calls notifyDataSetChanged, so callers must load the matching list and refresh.
	 */
	private int beanType=BEAN_TYPE_ContactBean;

	List<TmMemberInfo> list_TmMemberInfo = new ArrayList<TmMemberInfo>();;
	List<TmMemberStatusInfo> list_TmMemberStatusInfo = new ArrayList<TmMemberStatusInfo>();
	
	List<ContactBean> list_contact = new ArrayList<ContactBean>();

	private LayoutInflater inflater;
	Activity context;

	/**
	 * The constructor replaces these placeholders with resolved color ints. color_meeting is used
	 * only for members in the conference, and color_unmeeting for everything else.
	 */
	private int color_meeting = 0;
	private int color_unmeeting = 1;

	public ConferencePersonAdater(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		color_meeting = context.getResources().getColor(R.color.white);
		color_unmeeting = context.getResources().getColor(
				R.color.tm_wordcolor_gray_mainadapter_unstart);
	}

	/**
	 * Returns the internal list itself, so edits made by the caller show up in the adapter.
	 */
	public List<TmMemberStatusInfo> getList_TmMemberStatusInfo() {
		return list_TmMemberStatusInfo;
	}

	
	public void setBeanType(int type) {
		this.beanType = type;
	}
	
	public int getBeanType() {
		return beanType;
	}
	
	/**
	 * Copies the input into the adapter's own list, and null just empties it.
	 */
	public void setDataTmMemberInfo(List<TmMemberInfo> data) {
		list_TmMemberInfo.clear();
		
		if(data!=null)
		{
			list_TmMemberInfo.addAll(data);
		}
	}
	
	/**
	 * Null or empty input leaves the list empty.
	 */
	public void setData(List<TmMemberStatusInfo> data) {
		list_TmMemberStatusInfo.clear();
		if (data != null && data.size() > 0) {
			list_TmMemberStatusInfo.addAll(data);
		}
	}
	
	/**
	 * The trailing bean with a null phoneNum is what displayBeanContact draws as the add-member
	 * item. It is appended only for non-empty input. Example: 3 contacts give getCount 4, while
	 * null or an empty list gives 0 rows with no add button.
	 */
	public void setDataContactBean(List<ContactBean> data) {
		list_contact.clear();
		
		if(data!=null&&data.size()>0)
		{
			list_contact.addAll(data);
			// 末尾追加一个无号码的条目，用作“添加成员”按钮
			ContactBean tmp=new ContactBean();
			tmp.phoneNum = null;
			list_contact.add(tmp);
		}
	}

	@Override
	public int getCount() {
		// Any beanType other than 0 or 1 falls through to the member-info list.
		return beanType==BEAN_TYPE_ContactBean?list_contact.size():beanType==BEAN_TYPE_TmMemberStatusInfo?list_TmMemberStatusInfo.size():list_TmMemberInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return beanType==BEAN_TYPE_ContactBean?list_contact.get(position):beanType==BEAN_TYPE_TmMemberStatusInfo?list_TmMemberStatusInfo.get(position):list_TmMemberInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay attached to an item when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A recycled row already carries its holder in the tag, which skips the findViewById
		// calls.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_conferencepersons,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.itemConferencePersons_iv_head);
			viewHolder.tv_bottom = (TextView) convertView
					.findViewById(R.id.itemConferencePersons_tv_bottom);
			viewHolder.iv_banSpeak = (ImageView) convertView
					.findViewById(R.id.itemConferencePersons_iv_banSpeak);
			viewHolder.tv_headtag = (TextView) convertView
					.findViewById(R.id.itemConferencePersons_tv_headtag);
			convertView.setTag(viewHolder);
		}

		if(beanType==BEAN_TYPE_ContactBean)
		{
			displayBeanContact(viewHolder,position,convertView);
		}
		else if (beanType == BEAN_TYPE_TmMemberStatusInfo)
		{
			displayBeanTmMemberStatusInfo(viewHolder,position);
		}else {
			displayBeanTmMemberInfo(viewHolder,position);
		}
		
		return convertView;
	}

	private void displayBeanTmMemberInfo(ViewHolder viewHolder, int position)
	{
		// An entry flagged local_isForAddMember is drawn as the add-person button instead of a
		// member.
		TmMemberInfo notifyMembers = list_TmMemberInfo.get(position);
		if(notifyMembers.local_isForAddMember)
		{
			viewHolder.iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
			viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
			viewHolder.tv_bottom.setTextColor(color_unmeeting);
			UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
					0, 0);
		}
		else {
			displayHeadImg(viewHolder.iv_head, viewHolder.tv_headtag, notifyMembers.getMemberName(),
					notifyMembers.getMobile(),notifyMembers.isChair());
			viewHolder.tv_bottom.setText(notifyMembers.getMemberName());
			// For the chair, the name set just above is overwritten with the self tag from
			// TmConfig.
			if(notifyMembers.isChair())
			{
				viewHolder.tv_bottom.setText(TmConfig.getSelfDisplayTagForTmhead());
			}
			// Every row in this mode uses the not-in-meeting color with no label drawable.
			viewHolder.tv_bottom.setTextColor(color_unmeeting);
			UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
					0, 0);
		}
		
	}
	
	private void displayBeanContact(ViewHolder viewHolder, int position,
			View convertView) {
		ContactBean contactBean = list_contact.get(position);
        // Every contact row, including the add button, uses the not-in-meeting color.
        viewHolder.tv_bottom.setTextColor(color_unmeeting);
		// A null phoneNum marks the add-member entry appended by setDataContactBean.
		if(contactBean.phoneNum==null)
		{
			viewHolder.iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
			viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
			UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
					0, 0);
		}
		else {

			// A userid of 0 means not yet resolved. It is looked up once by parsing phoneNum as an
			// int and stored back on the bean, and a non-numeric phoneNum makes Integer.valueOf
			// throw NumberFormatException.
			if(contactBean.isSimbaNumber)
			{
				if(contactBean.userid == 0){
					contactBean.userid = UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(contactBean.phoneNum));
				}
				viewHolder.tv_headtag.setVisibility(View.INVISIBLE);
				SimbaImageLoader.displayUnGrayImage(viewHolder.iv_head,
						contactBean.userid);
				
			}
			else if(TmCommonCache.isSimbaNumber(contactBean.phoneNum))
			{
				contactBean.isSimbaNumber = true;
				if(contactBean.userid == 0){
					contactBean.userid = UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(contactBean.phoneNum));
				}
				viewHolder.tv_headtag.setVisibility(View.INVISIBLE);
				SimbaImageLoader.displayUnGrayImage(viewHolder.iv_head,
						contactBean.userid);
			}
			else {
				// Any other number gets a text avatar built from the display name.
				SimbaImageLoader.displayTextDrawable(viewHolder.iv_head,
						contactBean.getDisplayName(),
						SimbaApplication.headerOptions);
				viewHolder.tv_headtag.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.tv_bottom.setText(contactBean.displayName);
			UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
					0, 0);
		}
	}
	
	private void displayBeanTmMemberStatusInfo(ViewHolder viewHolder,
			int position) {
		TmMemberStatusInfo notifyMembers = list_TmMemberStatusInfo
				.get(position);
		// The avatar and overlay are drawn first. The label and color below depend on the same
		// chair, add-member and in-conference flags.
		displayHeadImg(viewHolder.iv_head, viewHolder.tv_headtag, notifyMembers);

		// 如果是主持人
		if (notifyMembers.isChair()) {
			viewHolder.tv_bottom.setText(TmConfig.getSelfDisplayTagForTmhead());
		} else if (notifyMembers.local_isForAddNewMember) {
			viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
		} else {
			viewHolder.tv_bottom.setText(notifyMembers.getMemberName());
		}
		
		// Only members in the conference get the meeting color and the in-conference drawable on
		// the label.
		if(notifyMembers.isInConference())
		{
			viewHolder.tv_bottom.setTextColor(color_meeting);
			UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
					R.drawable.tm_i_icon_inconference, 0);
		}else {
			
			// Both branches apply the same color and clear the drawable.
			if(!notifyMembers.local_isForAddNewMember)
			{
				viewHolder.tv_bottom.setTextColor(color_unmeeting);
				UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
						0, 0);
			}
			else {
				viewHolder.tv_bottom.setTextColor(color_unmeeting);
				UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom,
						0, 0);
			}
		}
	}

	/**
	 * Picks the avatar and overlay tag for one of three states: add-member placeholder, in
	 * conference, or not in conference (calling or idle).
	 */
	private void displayHeadImg(ImageView iv_head, TextView tv_headtag,
			TmMemberStatusInfo tmMemberStatusInfo) {
		if (tmMemberStatusInfo.local_isForAddNewMember) {
			tv_headtag.setVisibility(View.INVISIBLE);
			iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
		} else {
			// 如果在会中
			if(tmMemberStatusInfo.isInConference())
			{
				if (UserCacheManager.getInstance().isSimbaNumber(
						tmMemberStatusInfo.getMemberPhone())) {
					SimbaImageLoader.displayUnGrayImage(iv_head,
							getUserIdBySimbaId(tmMemberStatusInfo
									.getMemberPhone()));
					tv_headtag.setVisibility(View.VISIBLE);
					tv_headtag.setText("");
					
				} else {
					
					SimbaImageLoader.displayTextDrawable(iv_head,
							tmMemberStatusInfo.getMemberName(),
							SimbaApplication.headerOptions);
					tv_headtag.setVisibility(View.VISIBLE);
					tv_headtag.setText("");
				}
				// isMute is tested before isCanListen, so a member who is both muted and unable to
				// listen shows the mute background.
				if(tmMemberStatusInfo.isMute())
				{
					// 静音
					tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_mute);
				}
				else {
					if(!tmMemberStatusInfo.isCanListen())
					{
						// 哑音
						tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_silence);
					}
					else {
						// 关闭--背景空
						tv_headtag.setBackground(null);
					}
				}
				
			}
			else {
				// A calling member shows the calling background with the text "拨号中". Text avatars
				// in this branch and the idle one are built from the phone, not the name.
				if (tmMemberStatusInfo.isCalling()) {
					if (UserCacheManager.getInstance().isSimbaNumber(
							tmMemberStatusInfo.getMemberPhone())) {
						SimbaImageLoader.displayUnGrayImage(iv_head,
								getUserIdBySimbaId(tmMemberStatusInfo
										.getMemberPhone()));
					} else {
						SimbaImageLoader.displayTextDrawable(iv_head,
								tmMemberStatusInfo.getMemberPhone(),
								SimbaApplication.headerOptions);
						
					}
					tv_headtag.setVisibility(View.VISIBLE);
					// 拨号中
					tv_headtag
							.setBackgroundResource(R.drawable.tm_i_head_control_calling);
					tv_headtag.setText("拨号中");
				} else {
					// When idle, a known number leaves the tag's visibility as it was and clears
					// its text. An unknown number shows the tag with a short name from
					// TmDataTool.getColorHeadName. Both get the calling background.
					if (UserCacheManager.getInstance().isSimbaNumber(
							tmMemberStatusInfo.getMemberPhone())) {
						SimbaImageLoader.displayUnGrayImage(iv_head,
								getUserIdBySimbaId(tmMemberStatusInfo
										.getMemberPhone()));

						tv_headtag.setText("");
						
					} else {
						tv_headtag.setVisibility(View.VISIBLE);
						tv_headtag
								.setText(TmDataTool
										.getColorHeadName(tmMemberStatusInfo
												.getMemberName()));
						SimbaImageLoader.displayTextDrawable(iv_head,
								tmMemberStatusInfo.getMemberPhone(),
								SimbaApplication.headerOptions);
						
					}
					tv_headtag
							.setBackgroundResource(R.drawable.tm_i_head_control_calling);
				}
			}
			
			
			
			// Runs after the branches above and can replace their avatar. Example: a chair phone
			// of 11 characters shows the current user's avatar and hides the tag unless calling,
			// while an 8-character one keeps the avatar chosen above.
			if (tmMemberStatusInfo.isChair()) {
				if (tmMemberStatusInfo.getMemberPhone().length()>8) {
					SimbaImageLoader.displayUnGrayImage(iv_head,
							getUserIdBySimbaId(TmConfig.getCurrentSimba()));
					if(!tmMemberStatusInfo.isCalling())
					{
						tv_headtag.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	
	
	/**
	 * Used for member-info rows. The chair always shows the current user's avatar, others get one
	 * by user id or a text avatar from the name, and the overlay tag is hidden in every case.
	 */
	private void displayHeadImg(ImageView iv_head, TextView tv_headtag,
			String headDisplayName,String phone,boolean isChairman) {
		
		if(isChairman)
		{
			SimbaImageLoader.displayUnGrayImage(iv_head,
					getUserIdBySimbaId(TmConfig.getCurrentSimba()));
				tv_headtag.setVisibility(View.INVISIBLE);
		}else
		{
			if (UserCacheManager.getInstance().isSimbaNumber(
					phone)) {
				SimbaImageLoader.displayUnGrayImage(iv_head,
						getUserIdBySimbaId(phone));
				tv_headtag.setVisibility(View.INVISIBLE);
			} else {
				SimbaImageLoader.displayTextDrawable(iv_head,
						headDisplayName,
						SimbaApplication.headerOptions);
				tv_headtag.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Parses the id string as an int and maps it to a user id through UserCacheManager.
	 * Non-numeric or out-of-range input throws NumberFormatException.
	 */
	private int getUserIdBySimbaId(String simbaid) {
		int sim = Integer.valueOf(simbaid);
		return UserCacheManager.getInstance().getUserIdBySimbaId(sim);
	}

	/**
	 * Keeps a row's child views so rebinding does not search the layout again.
	 */
	public class ViewHolder {
		ImageView iv_head;
		TextView tv_bottom;
		ImageView iv_banSpeak;
		TextView tv_headtag;
		ImageView iv_rightDown;
	}
}
