/*
 * Holds static state for starting a teleconference. This covers a start list whose first entry is
 * the current user, a working list used while choosing people, and recent contacts read from the
 * database. initContactBeansForStartTm must run before initChooseTmPersonData, which copies the
 * start list and drops index 0. getParams turns the start list, minus the current user, into
 * "name(phone)" strings for CreateConferenceParams. Duplicate checks differ: the choose list
 * compares phone numbers, while the start list relies on ContactBean.equals.
 */
package cn.calnotra.activity.teleconference;

import android.os.Bundle;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmCache {

	public static Map<String, Integer> map_numberToImgRes_MemberStatusInfos = new HashMap<String, Integer>();
	private static List<ContactBean> lst_bean_forstartTm = new ArrayList<ContactBean>();
	private static List<ContactBean> lst_bean_forChooseTmPerson = new ArrayList<ContactBean>();

	public static void initChooseTmPersonData() {
		lst_bean_forChooseTmPerson.clear();
		lst_bean_forChooseTmPerson.addAll(lst_bean_forstartTm);
		// Index 0 is expected to be the self entry added by initContactBeansForStartTm. An empty
		// start list makes remove(0) throw IndexOutOfBoundsException.
		lst_bean_forChooseTmPerson.remove(0);
		
	}

	public static List<ContactBean> getChooseTmPersonData() {
		return lst_bean_forChooseTmPerson;
		
	}
	
	/**
	 * 按号码比较，移除第一个号码相同的条目
	 */
	public static boolean removeOneFromChooseTmPersonList(ContactBean bean)
	{
		for (int i = 0; i < lst_bean_forChooseTmPerson.size(); i++) {
			ContactBean remain = lst_bean_forChooseTmPerson.get(i);
			// Matching is by phoneNum, so an entry with a null phoneNum throws
			// NullPointerException here.
			if(remain.phoneNum.equals(bean.phoneNum))
			{
				lst_bean_forChooseTmPerson.remove(i);
				return true;
			}
		}
		return false;

    }

	
	public static boolean isChooseTmPersonListContain(ContactBean bean)
	{
		for (int i = 0; i < lst_bean_forChooseTmPerson.size(); i++) {
			ContactBean remain = lst_bean_forChooseTmPerson.get(i);
			if(remain.phoneNum.equals(bean.phoneNum))
			{
				return true;
			}
		}
		return false;

    }
	
	public static boolean addOneContactBeanToChooseTmPerson(ContactBean bean) {
		if (isChooseTmPersonListContain(bean)) {
			return false;
		}
		// Adds only when no entry has the same phone number, and otherwise returns false.
		return getChooseTmPersonData().add(bean);

	}

	public static boolean addOneContactBeanToChooseTmPerson(UserInfoBean bean) {
		ContactBean cbean = new ContactBean();
		cbean.displayName = bean.getNickName();
		cbean.isSimbaNumber = true;
		// The id is stored as the phone number, so phone comparisons in the choose list match
		// users by that id.
		cbean.phoneNum = bean.simbaId + "";
		cbean.userid = bean.userid;
		return addOneContactBeanToChooseTmPerson(cbean);
	}

	public static void initContactBeansForStartTm() {
		lst_bean_forstartTm.clear();
		// Resets the recorded creation time to 0 before building a new start list.
		TmCurrentState.getInstance().setCurrentTmCreatedSystime(0L,"initContactBeansForStartTm");
		ContactBean me = new ContactBean();

		me.isSimbaNumber = true;
		UserInfoBean userInfobean = GlobalVarData.getInstance().getCurrentUser();

		me.phoneNum = userInfobean.simbaId + "";

		// Example: a mobile that is null, empty or exactly 8 characters makes the attend number
		// the own id, while an 11-digit mobile is used as is.
		if (userInfobean.getMobilePhone()==null||userInfobean.getMobilePhone().length() < 1 || userInfobean.getMobilePhone().length()==8) {
			// 电话为空或为8位时用本人号码
			TmCurrentState.getInstance().setCurrentTmAttendNumber(me.phoneNum);

		}
		else {
			TmCurrentState.getInstance().setCurrentTmAttendNumber(userInfobean.getMobilePhone());
		}
		
		me.displayName = TmConfig.getSelfDisplayTagForTmhead();

		me.userid = userInfobean.userid;
		me.pinyin1 = userInfobean.pinyin;
		me.pinyin2 = userInfobean.pinyin2;

		lst_bean_forstartTm.add(me);
	}

	public static boolean addOneContactBeanForStartTm(ContactBean bean) {

		// contains relies on ContactBean.equals, so duplicates are judged by whatever that
		// defines.
		if (bean == null || lst_bean_forstartTm.contains(bean)) {
			return false;
		}

		lst_bean_forstartTm.add(bean);
		return true;
	}

	public static void removeOneContactBeanForStartTm(ContactBean bean) {

		lst_bean_forstartTm.remove(bean);
	}

	public static void clearLstBeanForStartTm() {

		lst_bean_forstartTm.clear();
	}

	public static List<ContactBean> getLst_beanForStartTm() {
		return lst_bean_forstartTm;
	}

	public static int getSelectedSize() {

		int size = 0;

		for (int i = 0; i < lst_bean_forstartTm.size(); i++) {
			ContactBean bean = lst_bean_forstartTm.get(i);
			if (bean.isSelect) {
				size++;
			}
		}

		return size;
	}

	public static void removeUnSelectBeans() {

		// The i-- revisits the index after a removal because the next element shifts into it.
		// Example: [A unselected, B unselected, C selected] removes A, rechecks index 0 and
		// removes B, then keeps C.
		for (int i = 0; i < lst_bean_forstartTm.size(); i++) {
			ContactBean bean = lst_bean_forstartTm.get(i);
			if (!bean.isSelect) {
				lst_bean_forstartTm.remove(bean);
				i--;
			}

		}
	}

	public static CreateConferenceParams getParams(String conferenceType, String hostNum,
			String theme, String date, String time) {

		CreateConferenceParams params = new CreateConferenceParams(conferenceType, hostNum);
		params.setSubject(theme);
		params.setStartDate(date);
		params.setStartTime(time);
		params.setToken(TmConfig.getToken());
		List<String> genelPhones = new ArrayList<String>();

		List<ContactBean> lst = lst_bean_forstartTm;
		for (int i = 0; i < lst.size(); i++) {
			ContactBean bean = lst.get(i);

			// 本人号码不需要拉
			if (bean.phoneNum.equals(TmConfig.getCurrentSimba())) {
				continue;
			}

			// Each participant becomes name + "(" + phone + ")", with both parts formatted by
			// TmDataTool.
			String m = TmDataTool.formatNameForStartConference(bean
					.getDisplayName())
					+ "("
					+ TmDataTool.formatPhoneNumForStartConference(bean
							.getPhoneNum()) + ")";
			genelPhones.add(m);

		}
		params.setGenelPhones_AZ(genelPhones);
		return params;
	}

	public static Bundle createBundle(String theme, String phoneNum) {

		Bundle bundle = new Bundle();
		bundle.putString("theme", theme);
		bundle.putString("phoneNum", phoneNum);

		return bundle;

	}
	
	public static List<ContactBean> initRecentContacts() {
		List<TmContactRecordBean> list_chats = DaoFactory.getInstance()
				.getmTmContactRecordDao().searchAll();
		List<ContactBean> mRecentList = new ArrayList<ContactBean>();

		// A null result from the DAO yields an empty list. Otherwise only the phone number and
		// name are copied into each bean.
		if (list_chats == null) {
			// 没数据
			mRecentList = new ArrayList<ContactBean>();
		} else {
			for (TmContactRecordBean contact : list_chats) {

				ContactBean cbean = new ContactBean();
				cbean.phoneNum = contact.phoneNumber;
				cbean.displayName = contact.name;

				mRecentList.add(cbean);
			}

		}
		return mRecentList;
	}
}
