/*
 * Describes one member's live status in a conference: a numeric state from the State_ constants, a
 * role code, and int flags for mute, listen and call-out. Each flag is exposed through a boolean
 * helper that tests for one value. An add-member placeholder entry is marked by a local flag plus
 * a fixed name. copyDataToAnotherBean overwrites an existing instance in place with this one's
 * data and placeholder marking.
 */
package cn.calnotra.activity.teleconference.api.beans;

/** 
 * 功能：会议中成员状态
 */
public class TmMemberStatusInfo {
	//定义成员state
	public static final int State_ing = 0; // 通话中(connected)
	public static final int State_calling = 1; // 呼叫中
	public static final int State_attending = 2; //未接听
	public static final int State_leave = 3; // 已离开
	public static final int State_numNoExist = 4;  // 号码不存在
	public static final int State_busying = 5;  // 号码忙(对方拒绝)
	public static final int State_noResponse = 6;  // 无应答
	public static final int State_inject = 7;  // 被挤出
	public static final int State_callfalse= 8;  // 拨号失败
	
	// member 拓展字段
	public static final int MemberRole_chair = 1; // 主持人
	public static final int MemberRole_general = 2; //普通参会人员
	/**
	 * These package-private int flags default to 0, so an unset member reads as unmuted, not
	 * listening and not being called out.
	 */
	int isMute; // 是否被禁言(1:禁言，0：非禁言)
	int calloutFlag; // 是否呼叫中  1:呼叫中  0:已经是成员  初始值为0
	int canListen; // 是否可收听 (1:可收听，0：不可收听)
	int memberId;
	String memberName;
	int memberRole;  // 1:主持人  2： 参会人 
	String memberPhone;
	long enterTime;
	long leaveTime;
	/**
	 * Starts at -1, which matches no State_ constant, so isInConference and isCalling both return
	 * false until a state is set.
	 */
	int  state = -1; // 取值见 State_ 常量
	// 定义显示本地变量
	public int local_imgRes = 0;
	public boolean local_isForAddNewMember = false;
	
	/**
	 * Marks this entry as the add-member placeholder and replaces its name with a fixed label.
	 */
	public void setSelfIsForAddMember(){
		local_isForAddNewMember = true;
		memberName = "添加人员";
	}
	public boolean isLocal_isForAddNewMember() {
		return local_isForAddNewMember;
	}
	
	/**
	 * Each flag helper tests for exactly 1; any other value, such as 0, 2 or -1, reads as false.
	 */
	public boolean isCallout(){
		return 1 == calloutFlag;
	}
	
	public boolean isMute(){
		return this.isMute == 1;
	}
	
	public boolean isCanListen(){
		return this.canListen == 1;
	}
	
	/**
	 * An unset role of 0 does not count as chair.
	 */
	public boolean isChair(){
		return memberRole == MemberRole_chair;
	}
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public int getMemberRole() {
		return memberRole;
	}
	public void setMemberRole(int memberRole) {
		this.memberRole = memberRole;
	}
	public String getMemberPhone() {
		return memberPhone;
	}
	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}
	public long getEnterTime() {
		return enterTime;
	}
	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}
	public long getLeaveTime() {
		return leaveTime;
	}
	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getIsMute() {
		return isMute;
	}
	public void setIsMute(int isMute) {
		this.isMute = isMute;
	}
	public int getCanListen() {
		return canListen;
	}
	public void setCanListen(int canListen) {
		this.canListen = canListen;
	}
	public int getCalloutFlag() {
		return calloutFlag;
	}
	public void setCalloutFlag(int calloutFlag) {
		this.calloutFlag = calloutFlag;
	}
	public boolean isInConference() {
		return state == State_ing;
	}
	public boolean isCalling(){
		return state==State_calling;
	}
	/** 将自己的属性复制到另一个对象中 */
	public void copyDataToAnotherBean(TmMemberStatusInfo anotherBean){
		// Copies the ten data fields through the target's setters.
		anotherBean.setCalloutFlag(this.getCalloutFlag());
		anotherBean.setCanListen(this.getCanListen());
		anotherBean.setEnterTime(this.getEnterTime());
		anotherBean.setIsMute(this.getIsMute());
		anotherBean.setLeaveTime(this.getLeaveTime());
		anotherBean.setMemberId(this.getMemberId());
		anotherBean.setMemberName(this.getMemberName());
		anotherBean.setMemberPhone(this.getMemberPhone());
		anotherBean.setMemberRole(this.getMemberRole());
		anotherBean.setState(this.getState());
		// For a placeholder, the target gets the flag and the fixed name, which overwrites the
		// memberName just copied. Otherwise only the flag is cleared, and the copied name stays.
		if(this.isLocal_isForAddNewMember()){
			anotherBean.setSelfIsForAddMember();
		}else{
			anotherBean.local_isForAddNewMember = false;
		}
	}
}
