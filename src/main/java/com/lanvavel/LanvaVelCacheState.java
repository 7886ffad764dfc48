/*
 * Holds one line's number, name and failure reason as plain mutable strings. No setter checks its
 * value, so each field stays null until it is set.
 */
package com.lanvavel;

/**
 * 呼出和来电状态下的线路缓存：号码、名称、失败原因
 *
 */
public class LanvaVelCacheState {
	private String number;
	private String name;
	private String falseReason;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFalseReason() {
		return falseReason;
	}

	public void setFalseReason(String falseReason) {
		this.falseReason = falseReason;
	}
}
