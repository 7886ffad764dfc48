/*
 * Gathers the conference module's settings. Static getters read the meeting server addresses from
 * shared preferences, take the session token from the instant-messaging component and read the
 * current user id. Constants supply state values, display strings, a member limit and the integer
 * flags for the control requests.
 */
package cn.calnotra.activity.teleconference.api;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;

public class TmConfig {

	public static String getSimbaMeetingDomain() {
		// Returns an empty string if the preference was never stored.
		return SharePrefs.get(SimbaApplication.mContext, "simba_conference_url_v2", "");
	}


	public static String getSimbaMeetingMediaXDomain() {

		String mediax = SharePrefs.get(SimbaApplication.mContext,
				"mediax_url", "");
		// Appends the control path to the stored base; a stored "X/" yields "X/controlService",
		// and an unset value yields just "controlService".
		return mediax + "controlService";
	}

	public static String getToken() {
		return AotImCom.getInstance().getToken();
	}

	public static String getCurrentSimba() {
		// String concatenation converts the id to text whatever its type.
		return ""+GlobalVarData.getInstance().getCurrentSimbaId();
	}
	public static String getSelfDisplayTagForTmhead(){
		// Fixed label the conference header shows for the calling user.
		return "我(主叫)";
	}
	public final static int TM_MemberStatus_refreshFrequency = 2300;// 会议刷新

	public final static int ConferenceState_creating = 2;
	public final static int ConferenceState_created = 3;
	public final static String Str_ConferenceState_calling = "系统拨号中";
	public final static String Str_ConferenceState_creating = "会议创建中";
	public final static String Str_ConferenceState_unstart = "会议尚未启动";
	public final static String Str_ConferenceState_runing = "会议已进行";
	
	public static final int MAX_TM_NUMBERS=299;

	/*--------- mediax控制接口相关*/
	public final static int FLAG_AJAX_PageConferenceListControl=1;

	public final static int FLAG_AJAX_TmControlLogin=2;
	public final static int FLAG_AJAX_TmCreateConference=3;
	
	public final static int FLAG_AJAX_ConferenceNowControl=4;
	public final static int FLAG_AJAX_closeConference=5;
	
	public final static int FLAG_AJAX_membercontrol_hangup=8;
	public final static int FLAG_AJAX_membercontrol_invite=7;
	
	
	public final static int FLAG_AJAX_membercontrol_setSilence=9;
	public final static int FLAG_AJAX_membercontrol_mute=10;
	public final static int FLAG_AJAX_membercontrol_cancelSetSilence=11;
	public final static int FLAG_AJAX_membercontrol_cancelMute=12;
	public final static int FLAG_AJAX_membercontrol_openMemberRing=13;
	public final static int FLAG_AJAX_inviteNew=14;

	public final static int FLAG_AJAX_tmcontrol_muteAll=15;
	public final static int FLAG_AJAX_tmcontrol_cancelMuteAll=16;
	public final static int FLAG_AJAX_tmcontrol_startRecord=17;
	public final static int FLAG_AJAX_tmcontrol_pauseRecord=18;
	public final static int FLAG_AJAX_tmcontrol_openConferenceRing=19;
	public final static int FLAG_AJAX_tmcontrol_cancelConferenceRing=20;
	

	public final static int FLAG_AJAX_conferenceEdit_subject=21;

}
