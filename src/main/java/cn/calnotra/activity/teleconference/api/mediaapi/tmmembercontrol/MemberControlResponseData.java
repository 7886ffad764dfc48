/*
 * Conference state and member list from a member response. A conference counts as over when the
 * state is 4, 5 or 6.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;

import java.util.List;

public class MemberControlResponseData {
	
	public int conferenceState;//会议状态
	public List<TmMemberStatusInfo> conferenceMember;//用户列表
	
	public MemberControlResponseData()
	{
		
	}
	
	/**
	 * 判断会议是否结束
	 * @return
	 */
	public boolean boolConferenceIsOver()
	{
		// Any other state, including the default 0, counts as not over.
		if(conferenceState==4||conferenceState==5||conferenceState==6)
			return true;
		else
			return false;
	}
}
