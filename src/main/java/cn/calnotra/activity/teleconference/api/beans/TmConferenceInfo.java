package cn.calnotra.activity.teleconference.api.beans;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.util.CommonUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson fills this model from the nested "tmConferenceInfo" object, not from the top-level JSON.
 */
public class TmConferenceInfo extends BaseModel implements Serializable {
	private Long tmConfId;
	private String conferenceId;
	private String accNbr;
	private String scheduserMobile;
	private String accessNumber;
	private String userName;
	private String subject;
	private String conferencePwd;
	private int billMinute;
	private String cancelReason;
	private Long startTimeLong;
	/**
	 * Primitive longs become 0 when the JSON omits them, so the formatted times then show time 0
	 * rather than nothing.
	 */
	private long createdTimeLong;
	private long endTimeLong;
	private Integer isSmsImmediate;
	private Integer isSmsFuture;
	private Integer conferenceState;
	private BigDecimal chargeSum;
	
	/**
	 * getStrByMembers reads only tmMemberInfos and ignores memberNames.
	 */
	private List<String> memberNames;
	private List<TmMemberInfo> tmMemberInfos;
	
	// UI 展开列表用
	public boolean isExpand = false;
	public String getCreateFormatDataTime(){
		return CommonUtil.getFormatDate(createdTimeLong);
	}
	
	/**
	 * Joins creation time and end time with "-". It uses createdTimeLong, not startTimeLong.
	 */
	public String getFormatDuration(){
		return getCreateFormatTime()+"-"+ getEndFormatTime();
	}
	private String getCreateFormatTime(){
		return CommonUtil.getFormatTime(createdTimeLong);
	}
	
	private String getEndFormatTime(){
		return CommonUtil.getFormatTime(endTimeLong);
	}
	
	/**
	 * @return the tmConfId
	 */
	public Long getTmConfId() {
		return tmConfId;
	}
	/**
	 * @return the billMinute
	 */
	public int getBillMinute() {
		return billMinute;
	}
	/**
	 * @param billMinute the billMinute to set
	 */
	public void setBillMinute(int billMinute) {
		this.billMinute = billMinute;
	}
	
	/**
	 * @return the createdTimeLong
	 */
	public long getCreatedTimeLong() {
		return createdTimeLong;
	}
	/**
	 * @param createdTimeLong the createdTimeLong to set
	 */
	public void setCreatedTimeLong(long createdTimeLong) {
		this.createdTimeLong = createdTimeLong;
	}
	/**
	 * @return the endTimeLong
	 */
	public long getEndTimeLong() {
		return endTimeLong;
	}
	/**
	 * @param endTimeLong the endTimeLong to set
	 */
	public void setEndTimeLong(long endTimeLong) {
		this.endTimeLong = endTimeLong;
	}
	/**
	 * @param tmConfId the tmConfId to set
	 */
	public void setTmConfId(Long tmConfId) {
		this.tmConfId = tmConfId;
	}
	/**
	 * @return the conferenceId
	 */
	public String getConferenceId() {
		return conferenceId;
	}
	/**
	 * @param conferenceId the conferenceId to set
	 */
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	/**
	 * @return the accNbr
	 */
	public String getAccNbr() {
		return accNbr;
	}
	/**
	 * @param accNbr the accNbr to set
	 */
	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}
	/**
	 * @return the scheduserMobile
	 */
	public String getScheduserMobile() {
		return scheduserMobile;
	}
	/**
	 * @param scheduserMobile the scheduserMobile to set
	 */
	public void setScheduserMobile(String scheduserMobile) {
		this.scheduserMobile = scheduserMobile;
	}
	/**
	 * @return the accessNumber
	 */
	public String getAccessNumber() {
		return accessNumber;
	}
	/**
	 * @param accessNumber the accessNumber to set
	 */
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @return the conferenceState
	 */
	public Integer getConferenceState() {
		return conferenceState;
	}
	/**
	 * @param conferenceState the conferenceState to set
	 */
	public void setConferenceState(Integer conferenceState) {
		this.conferenceState = conferenceState;
	}
	/**
	 * @return the conferencePwd
	 */
	public String getConferencePwd() {
		return conferencePwd;
	}
	/**
	 * @param conferencePwd the conferencePwd to set
	 */
	public void setConferencePwd(String conferencePwd) {
		this.conferencePwd = conferencePwd;
	}
	/**
	 * @return the cancelReason
	 */
	public String getCancelReason() {
		return cancelReason;
	}
	/**
	 * @param cancelReason the cancelReason to set
	 */
	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}
	/**
	 * @return the isSmsImmediate
	 */
	public Integer getIsSmsImmediate() {
		return isSmsImmediate;
	}
	/**
	 * @param isSmsImmediate the isSmsImmediate to set
	 */
	public void setIsSmsImmediate(Integer isSmsImmediate) {
		this.isSmsImmediate = isSmsImmediate;
	}
	/**
	 * @return the isSmsFuture
	 */
	public Integer getIsSmsFuture() {
		return isSmsFuture;
	}
	/**
	 * @param isSmsFuture the isSmsFuture to set
	 */
	public void setIsSmsFuture(Integer isSmsFuture) {
		this.isSmsFuture = isSmsFuture;
	}
	/**
	 * @return the chargeSum
	 */
	public BigDecimal getChargeSum() {
		return chargeSum;
	}
	/**
	 * @param chargeSum the chargeSum to set
	 */
	public void setChargeSum(BigDecimal chargeSum) {
		this.chargeSum = chargeSum;
	}
	/**
	 * @return the memberNames
	 */
	public List<String> getMemberNames() {
		return memberNames;
	}
	/**
	 * @param memberNames the memberNames to set
	 */
	public void setMemberNames(List<String> memberNames) {
		this.memberNames = memberNames;
	}
	/**
	 * @return the tmMemberInfos
	 */
	public List<TmMemberInfo> getTmMemberInfos() {
		return tmMemberInfos;
	}
	public void setTmMemberInfos(List<TmMemberInfo> tmMemberInfos) {
		this.tmMemberInfos = tmMemberInfos;
	}
	
	/**
	 * @return the startTimeLong
	 */
	public Long getStartTimeLong() {
		return startTimeLong;
	}

	/**
	 * @param startTimeLong the startTimeLong to set
	 */
	public void setStartTimeLong(Long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	/**
	 * Left empty because this model is filled only through parseByGson. Calling parse changes no
	 * field.
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
	}

	@Override
	public BaseModel parseByGson(JSONObject jsonObject) throws JSONException {
		// Returns a new instance and leaves the receiver untouched. getJSONObject throws
		// JSONException if "tmConferenceInfo" is missing or is not an object.
		Gson gson = new Gson();
		JSONObject obj = jsonObject.getJSONObject("tmConferenceInfo");
		return gson.fromJson(obj.toString(), TmConferenceInfo.class);
	}
	
	/**
	 * Names joined by "、" with the count appended. For example, members A, B and C give
	 * "A、B、C(3)", and an empty list gives "(0)". A null tmMemberInfos throws NullPointerException,
	 * and a null name appears as "null".
	 */
	public String getStrByMembers(){
		String str = "";
		int size = tmMemberInfos.size();
		for(int i = 0; i < size; i ++){
			str += this.tmMemberInfos.get(i).getMemberName();
			if(i != size - 1){
				str+= "、";
			}
		}
		str += "(" + size + ")";
		return str;
	}
	
	/** 等于3，表示会议已经创建 */
	public boolean isCreated(){
		// conferenceState is unboxed, so a null state throws NullPointerException here and in
		// isCreating.
		return conferenceState == TmConfig.ConferenceState_created;
	}
	/** 等于2，表示会议正在创建中 */
	public boolean isCreating(){
		return conferenceState == TmConfig.ConferenceState_creating;
	}

}
