/*
 * Member-status payload holding the member list, the conference state and the recording status,
 * with helpers that read them. The ended check compares the state with fixed numbers, while the
 * created and creating checks compare it with TmConfig constants.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;

import java.util.List;

public class CmStatusResponseData {

	public List<TmMemberStatusInfo> conferenceMember; // 所有与会人员信息
	public int conferenceState;
	public int recordStatus = 0;

	/**
	 * 会议是否处于结束状态
	 */
	public boolean boolConferenceIsOver() {
		// States 4, 5 and 6 all count as ended. Any other value, including the default 0, does
		// not.
		if (this.conferenceState == 4 || this.conferenceState == 5
				|| this.conferenceState == 6) {
			return true;
		}
		return false;
	}

	public boolean boolIsCreated() {
		return TmConfig.ConferenceState_created == this.conferenceState;
	}

	public boolean boolIsCreating() {
		return TmConfig.ConferenceState_creating == this.conferenceState;
	}

	/**
	 * 获取第一个与会人员的入会时间，以此作为会议的开始时间的跟踪
	 */
	public long getTmStartTimeForCount() {
		// Returns 0 when the list is null or empty. Otherwise it returns the enter time of the
		// member listed first, taken in list order with no search for the smallest value.
		long enterTime = 0;
		// 会议已经进入，并且已经有与会人员信息，那么就可以通过数据来获取会议时间的进度
		if (conferenceMember != null && conferenceMember.size() > 0) {
			TmMemberStatusInfo memberInfo = conferenceMember.get(0);
			enterTime = memberInfo.getEnterTime();
		}
		return enterTime;
	}

	/**
	 * @return 会议是否开始录制
	 */
	public boolean boolIsRecording() {
		// Only the value 1 counts as recording. The default 0 and every other value return false.
		if ( 1 ==this.recordStatus) {
			return true;
		}
		return false;
	}
}
