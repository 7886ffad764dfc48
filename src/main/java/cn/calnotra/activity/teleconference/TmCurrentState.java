/*
 * Holds the state of the teleconference currently on screen in one lazily created shared instance:
 * ids, key, mute and ring flags, conference and recording state, the member list and the creation
 * time. Callers set fields as the state changes, and getCurrentTmCountTimeStr combines conference
 * state and creation time into the status text. The first creation time seen for each conference
 * id is also stored in SharePrefs. saveMemberToDb copies the contacts chosen in TmCache into the
 * record table. clearAll resets most fields but keeps the attend number and the creation time.
 */
package cn.calnotra.activity.teleconference;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.SharePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TmCurrentState
 * @Description: 存储当前电话会议列表界面需要使用的一些状态
 */
public class TmCurrentState {
	private static TmCurrentState tmCurrentState = null;

	private int currentTmId = 0;
	private boolean currentTmIsMute = false;
	private boolean currentTmIsOpenRing = false;
	private String currentTmAttendNumber = "";
	private long currentTmCreatedSystime = 0;

	private String currentTmKey = "";
	private int currentConferenceState = 0;
	private int currentRecordStatus = 0;// 0无录音状态 1录音中

	/**
	 * After setCurrentMemberStatusInfos this list ends with one placeholder entry marked for
	 * adding members.
	 */
	private List<TmMemberStatusInfo> currentMemberStatusInfos;

	/********************* 相对服务器需要传递的状态 **********************/
	private int currentTmIdForControl = 0;

	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static TmCurrentState getInstance() {
		if (tmCurrentState == null) {
			tmCurrentState = new TmCurrentState();
		}
		return tmCurrentState;
	}

	public boolean isCreating() {
		return (currentConferenceState == TmConfig.ConferenceState_creating);
	}

	public boolean isCreated() {
		return (currentConferenceState == TmConfig.ConferenceState_created);
	}

	public int getCurrentTmId() {
		return currentTmId;
	}

	public void setCurrentTmId(int currentTmId) {
		this.currentTmId = currentTmId;
	}

	public String getCurrentTmKey() {
		return currentTmKey;
	}

	public void setCurrentTmKey(String currentTmKey) {
		this.currentTmKey = currentTmKey;
	}

	public List<TmMemberStatusInfo> getCurrentMemberStatusInfos() {
		return currentMemberStatusInfos;
	}

	public void setCurrentMemberStatusInfos(
			List<TmMemberStatusInfo> currentMemberStatusInfos) {
		// Keeps the caller's list object and appends to it, so the caller's list also gains the
		// placeholder. Passing the same list twice appends two placeholders, and a null list
		// throws NullPointerException at add.
		this.currentMemberStatusInfos = currentMemberStatusInfos;
		// 末尾追加一个用于添加成员的空项
		TmMemberStatusInfo empty_bean = new TmMemberStatusInfo();
		empty_bean.setSelfIsForAddMember();
		this.currentMemberStatusInfos.add(empty_bean);
	}

	public int getCurrentTmIdForControl() {
		return currentTmIdForControl;
	}

	public void setCurrentTmIdForControl(int currentTmIdForControl) {
		this.currentTmIdForControl = currentTmIdForControl;
	}

	public String getCurrentTmAttendNumber() {
		// A null or empty attend number falls back to the current Simba number from TmConfig.
		return ((currentTmAttendNumber == null || currentTmAttendNumber.length() < 1) ? (TmConfig
				.getCurrentSimba()) : currentTmAttendNumber);
	}

	public void setCurrentTmAttendNumber(String currentTmAttendNumber) {
		this.currentTmAttendNumber = currentTmAttendNumber;
	}

	public boolean isCurrentTmIsMute() {
		return currentTmIsMute;
	}

	public void setCurrentTmIsMute(boolean currentTmIsMute) {
		this.currentTmIsMute = currentTmIsMute;
	}

	public long getCurrentTmCreatedSystime() {
		return currentTmCreatedSystime;
	}

	public void setCurrentTmCreatedSystime(long time, String from_str) {
		currentTmCreatedSystime = time;
	}

	public String getCurrentTmCountTimeStr() {
		// Only the created state shows elapsed time; for example, created 65 seconds ago gives
		// "会议已进行" plus formatCallingTimeStr(65). Any other state shows the creating text.
		if (!isCreating() && isCreated()) {
			// A created conference with no known creation time yet shows the dialing text instead
			// of a duration.
			if (getCurrentTmCreatedSystime() <= 0) {
				return "系统拨号中";
			}
			return "会议已进行"
					+ CommonUtil
							.formatCallingTimeStr((System.currentTimeMillis() - currentTmCreatedSystime) / 1000);
		}
		return "会议创建中";
	}

	public void saveTmconfigIdCreatedTime(String tmConfigId, Long time) {
		// Only the first save for a conference id takes effect. Once a non-zero time is stored,
		// later calls change neither SharePrefs nor the in-memory time.
		if (getTmconfigIdCreatedTimeForSharePre(tmConfigId) == 0) {
			// A time later than the device clock is clamped to now, so the elapsed-time text never
			// starts negative.
			if (time > System.currentTimeMillis()) {
				SharePrefs.setLong(SimbaApplication.mContext, "tm_tmConfigId"
						+ tmConfigId, System.currentTimeMillis());
				setCurrentTmCreatedSystime(System.currentTimeMillis(),
						"save");
			} else {
				SharePrefs.setLong(SimbaApplication.mContext, "tm_tmConfigId"
						+ tmConfigId, time);
				setCurrentTmCreatedSystime(time, "save");
			}
		}
	}

	public long getTmconfigIdCreatedTimeForSharePre(String tmConfigId) {
		// Returns 0 when nothing has been saved for this id, which saveTmconfigIdCreatedTime
		// treats as "not saved yet".
		return SharePrefs.getLong(SimbaApplication.mContext, "tm_tmConfigId"
				+ tmConfigId, 0L);
	}

	/**
	 * Maps the flag to the 1 or 0 values that isRecording and getCurrentRecordStatus read.
	 */
	public void setIsRecordIng(boolean boo) {
		if (boo) {
			currentRecordStatus = 1;
		} else {
			currentRecordStatus = 0;
		}
	}

	public boolean isRecording() {
		return (currentRecordStatus == 1);
	}

	public int getCurrentConferenceState() {
		return currentConferenceState;
	}

	public void setCurrentConferenceState(int currentConferenceState) {
		this.currentConferenceState = currentConferenceState;
	}

	public int getCurrentRecordStatus() {
		return currentRecordStatus;
	}

	public void setCurrentRecordStatus(int currentRecordStatus) {
		this.currentRecordStatus = currentRecordStatus;
	}

	public boolean isCurrentTmIsOpenRing() {
		return currentTmIsOpenRing;
	}

	public void setCurrentTmIsOpenRing(boolean currentTmIsOpenRing) {
		this.currentTmIsOpenRing = currentTmIsOpenRing;
	}

	
	/**
	 * @Title: saveMemberToDb   
	 * @Description: 把电话会议成员保存入数据库
	 */
	public void saveMemberToDb() {
		// One timestamp is shared by every row of this batch, so all members of one save carry the
		// same sysTime.
		long time = System.currentTimeMillis();
		List<ContactBean> list = TmCache.getChooseTmPersonData();
		List<TmContactRecordBean> list_bean = new ArrayList<TmContactRecordBean>();
		for (int i = 0; i < list.size(); i++) {
			ContactBean cb = list.get(i);
			TmContactRecordBean bean = new TmContactRecordBean();
			bean.phoneNumber = cb.phoneNum;
			bean.name = cb.displayName;
			bean.sysTime = time;
			list_bean.add(bean);
		}
		// All rows are inserted in one insertList call; an empty choice inserts an empty list.
		DaoFactory.getInstance().getmTmContactRecordDao().insertList(list_bean);
	}

	/**
	 * The attend number and creation time are left untouched. The member list is cleared in place,
	 * so any list a caller passed to setCurrentMemberStatusInfos becomes empty too, placeholder
	 * included.
	 */
	public void clearAll() {
		currentTmIsMute = false;
		currentTmIsOpenRing = false;
		currentConferenceState = 0;
		currentRecordStatus = 0;
		currentTmKey = "";
		currentTmIdForControl = 0;
		currentTmId = 0;
		if (currentMemberStatusInfos != null) {
			currentMemberStatusInfos.clear();
		}
	}

}
