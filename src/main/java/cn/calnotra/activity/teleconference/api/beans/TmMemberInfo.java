package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 电话会议成员信息
 */
public class TmMemberInfo implements Serializable {
	
	/**
	 * Fixed so that serialized instances still load after the class changes. Changing it makes
	 * previously stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4014861755189895566L;
	
	/**
	 * These values match memberRole. isChair compares against role_chair only, so any other value
	 * counts as not chair.
	 */
	public static final int role_chair  = 1;    // 主持人
	public static final int role_member = 2;    // 成员
	
	private Long    tmMemberId;		// 电话会议成员记录ID
	private Long    tmConfId;		// 电话会议ID
	private String  memberName;		// 成员名称
	private String  mobile;			// 成员号码
	private Integer memberRole;		// 成员角色 (1.主持人，2.成员)
	private Date enterTime; 	    // 入会时间
	private Date exitTime; 		    // 离会时间
	private String enterTimeStr; 	// 入会时间字符串
	private String exitTimeStr; 		// 离会时间字符串
	private String billAccNbr;		// 计费号码
	/**
	 * Long here, while TmConferenceInfo keeps billMinute as an int.
	 */
	private Long   billMinute;		// 计费时长
	private Long   charge;		    // 费用
	private Integer chargeStatus;	// 冲正标记 (0.未冲正，1.已冲正)
	private Integer billType;		// 计费类型
	private String  billTataNbrType;// 付费方式  (0.SP付费，1.发起人付费)
	
	private static final String LOCAL_ADD_MEMBER_NAME = "添加人员";
	
	//本地变量
	public boolean isSelect = false;
	/**
	 * UI-only flags that no server field sets. They are not transient, so Java serialization still
	 * carries them.
	 */
	public boolean local_isForAddMember = false;
	/**
	 * Turns this entry into the add-member placeholder and overwrites memberName. Nothing here
	 * clears the flag or restores the name.
	 */
	public void setSelfIsForAddMember(){
		local_isForAddMember = true;
		memberName = LOCAL_ADD_MEMBER_NAME;
	}
	
	/**
	 * memberRole is unboxed for the comparison; a null role counts as not chair.
	 */
	public boolean isChair(){
		return memberRole!=null && memberRole==role_chair;
	}
	
	/**
	 * @return the tmMemberId
	 */
	public Long getTmMemberId() {
		return tmMemberId;
	}
	/**
	 * @param tmMemberId the tmMemberId to set
	 */
	public void setTmMemberId(Long tmMemberId) {
		this.tmMemberId = tmMemberId;
	}
	/**
	 * @return the tmConfId
	 */
	public Long getTmConfId() {
		return tmConfId;
	}
	/**
	 * @param tmConfId the tmConfId to set
	 */
	public void setTmConfId(Long tmConfId) {
		this.tmConfId = tmConfId;
	}
	/**
	 * @return the memberName
	 */
	public String getMemberName() {
		return memberName;
	}
	/**
	 * @param memberName the memberName to set
	 */
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the memberRole
	 */
	public Integer getMemberRole() {
		return memberRole;
	}
	/**
	 * @param memberRole the memberRole to set
	 */
	public void setMemberRole(Integer memberRole) {
		this.memberRole = memberRole;
	}
	/**
	 * @return the enterTime
	 */
	public Date getEnterTime() {
		return enterTime;
	}
	/**
	 * @param enterTime the enterTime to set
	 */
	public void setEnterTime(Date enterTime) {
		this.enterTime = enterTime;
	}
	/**
	 * @return the exitTime
	 */
	public Date getExitTime() {
		return exitTime;
	}
	/**
	 * @param exitTime the exitTime to set
	 */
	public void setExitTime(Date exitTime) {
		this.exitTime = exitTime;
	}
	
	/**
	 * @return the enterTimeStr
	 */
	public String getEnterTimeStr() {
		return enterTimeStr;
	}

	/**
	 * @param enterTimeStr the enterTimeStr to set
	 */
	public void setEnterTimeStr(String enterTimeStr) {
		this.enterTimeStr = enterTimeStr;
	}

	/**
	 * @return the exitTimeStr
	 */
	public String getExitTimeStr() {
		return exitTimeStr;
	}

	/**
	 * @param exitTimeStr the exitTimeStr to set
	 */
	public void setExitTimeStr(String exitTimeStr) {
		this.exitTimeStr = exitTimeStr;
	}

	/**
	 * @return the billAccNbr
	 */
	public String getBillAccNbr() {
		return billAccNbr;
	}
	/**
	 * @param billAccNbr the billAccNbr to set
	 */
	public void setBillAccNbr(String billAccNbr) {
		this.billAccNbr = billAccNbr;
	}
	/**
	 * @return the billMinute
	 */
	public Long getBillMinute() {
		return billMinute;
	}
	/**
	 * @param billMinute the billMinute to set
	 */
	public void setBillMinute(Long billMinute) {
		this.billMinute = billMinute;
	}
	/**
	 * @return the charge
	 */
	public Long getCharge() {
		return charge;
	}
	/**
	 * @param charge the charge to set
	 */
	public void setCharge(Long charge) {
		this.charge = charge;
	}
	/**
	 * @return the chargeStatus
	 */
	public Integer getChargeStatus() {
		return chargeStatus;
	}
	/**
	 * @param chargeStatus the chargeStatus to set
	 */
	public void setChargeStatus(Integer chargeStatus) {
		this.chargeStatus = chargeStatus;
	}
	/**
	 * @return the billType
	 */
	public Integer getBillType() {
		return billType;
	}
	/**
	 * @param billType the billType to set
	 */
	public void setBillType(Integer billType) {
		this.billType = billType;
	}
	/**
	 * @return the billTataNbrType
	 */
	public String getBillTataNbrType() {
		return billTataNbrType;
	}
	/**
	 * @param billTataNbrType the billTataNbrType to set
	 */
	public void setBillTataNbrType(String billTataNbrType) {
		this.billTataNbrType = billTataNbrType;
	}

	/**
	 * Leaves out the time strings, chargeStatus, billType, billTataNbrType and the local flags.
	 */
	@Override
	public String toString() {
		return "TmMemberInfo [tmMemberId=" + tmMemberId + ", tmConfId="
				+ tmConfId + ", memberName=" + memberName + ", mobile="
				+ mobile + ", memberRole=" + memberRole + ", enterTime="
				+ enterTime + ", exitTime=" + exitTime + ", billAccNbr="
				+ billAccNbr + ", billMinute=" + billMinute + ", charge="
				+ charge + "]";
	}

}
