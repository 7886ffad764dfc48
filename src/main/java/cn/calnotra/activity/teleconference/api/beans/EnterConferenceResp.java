/*
 * Read-only holder of conference access details; with no setters, Gson fills the private fields by
 * their names, so renaming a field stops it matching its JSON key.
 */
package cn.calnotra.activity.teleconference.api.beans;

/**
 * Conference access data of a ConferenceStateModel reply ("resp"), filled by Gson.
 */
public class EnterConferenceResp {
	private String userName;
	private String subject;
	private String accessNumber;
	private String conferenceId;
	private String conferencePwd;

	public String getUserName() {
		return userName;
	}

	public String getSubject() {
		return subject;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public String getConferencePwd() {
		return conferencePwd;
	}
}
