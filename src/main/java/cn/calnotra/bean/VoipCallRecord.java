/*
 * Plain holder for a call record's status, timing, message id and parties.
 */
package cn.calnotra.bean;

public class VoipCallRecord {
	
	public int status;
	
	
	
	// 时长
	public int time;
	
	public long startTime;
	
	public long endTime;
	
	public String msgid;

	public int formSimbaid;

	public int toSimbaId;
}
