/*
 * Holds the state of one SIP line: protected call flags for direction, ringing, calling out and
 * talking, read through getters, plus public fields for record and UI data such as start times,
 * number, peer IP and mute flags. There are three levels of reset: clearCallState drops the call
 * flags, clearUIdataState resets the record and UI fields, and clearAllState does both. The cache
 * object is private and is changed only by initCacheState, setCacheState and clearCache.
 */
package com.lanvavel;

/**
 * SIPhone线路状态对象
 *
 */
public class LanvaVelLineState {
	/** 是否呼出状态，true呼出，false来电 **/
	protected  boolean isCallout = true;
	/**
	 * 是否通话中，1呼出接听后，来电接听后,2通话结束
	 */
	protected  boolean isTalking = false;
	/**
	 * 是否呼出中，状态为呼出非接听中
	 */
	protected boolean isCallouting = false;
	/**
	 * 来电振铃中状态
	 */
	protected boolean isRing = false;

	/**
	 * 呼出失败原因
	 */
	protected String calloutFalseReason = "";

	/**** 记录的临时变量 ****/
	/**
	 * 是否已经保存过通话记录
	 */
	public boolean isHadSavaRecord = false;
	
	
	/**
	 * 是否需要弹出呼叫失败的UI提醒
	 */
	public boolean isNeedCallfaseUI = false;
	
	/**
	 * 通话开始时间
	 */
	public long talkStartTime = 0;
	/**
	 * 来电时间
	 */
	public long incomingStartTime = 0;
	/**
	 * 当前通话的电话号码
	 */
	private String currentPhoneNum = "";
	/**
	 * 当前通话的用户名
	 */
	public String currentPhoneUserName = "";
	
	/**
	 * 是否本方挂机
	 */
	public boolean isMyHangup = false;
	/**
	 * 呼叫失败或呼叫中断的原因
	 */
	public  String callStatus = "";
	
	/**
	 * 声音是否外放
	 */
	public boolean isSoundOutMute = false;
	
	/**
	 * 声音是否静音
	 */
	public boolean isSoundInMute = false;
	
	/**
	 * 本机IP
	 */
	public String myIP = "";
	
	/**
	 * 对方的IP
	 */
	public String ip_otherSide = "";
	
	/** 归属地 **/
	public String numberAddress = "";
	
	/**
	 * 是否hold成功
	 */
	public boolean isHoldSuccess = false;
	
	/*** 呼出和来电状态下的 保存数据缓存 **/
	private LanvaVelCacheState cacheState = null;
	
	/**
	 * Returns null until initCacheState or setCacheState runs, and again after clearCache.
	 */
	public LanvaVelCacheState getCacheState() {
		return cacheState;
	}

	public void setCacheState(LanvaVelCacheState cacheState) {
		this.cacheState = cacheState;
	}

	public boolean isTalking(){
		return isTalking;
	}
	
	public boolean isCallouting(){
		return isCallouting;
	}
	
	public String getCalloutFalseReason(){
		return calloutFalseReason;
	}
	
	public boolean isRing(){
		return isRing;
	}
	
	public boolean isCallout(){
		return isCallout;
	}

	public String getCurrentPhoneNum() {
		return currentPhoneNum;
	}
	
	public void setCurrentPhoneNum(String currentPhoneNum) {
		this.currentPhoneNum = currentPhoneNum;
	}
	
	public void clearCallState() {
		// isCallout and calloutFalseReason are not reset, so the direction and the last failure
		// reason survive a call reset.
		isTalking = false;
		isCallouting = false;
		isRing = false;
	}

	/**
	 * Leaves callStatus, isSoundInMute, isHoldSuccess and the cache untouched; code that needs
	 * those reset must do it separately.
	 */
	public void clearUIdataState() {
		isHadSavaRecord = false;
		isNeedCallfaseUI = false;
		talkStartTime = 0;
		incomingStartTime = 0;
		currentPhoneNum = "";
		currentPhoneUserName = "";
		isMyHangup = false;		
		isSoundOutMute = false;
		myIP="";
		ip_otherSide="";
		numberAddress="";
	}
	
	/**
	 * Even a full reset keeps isCallout, calloutFalseReason, callStatus, isSoundInMute,
	 * isHoldSuccess and the cache.
	 */
	public void clearAllState() {
		clearCallState();
		clearUIdataState();
	}
	
	/**
	 * 初始化线路缓存
	 */
	public void initCacheState(){
		// Replaces any existing cache with a fresh one.
		cacheState = new LanvaVelCacheState();
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCache(){
		cacheState = null;
	}
	
}
