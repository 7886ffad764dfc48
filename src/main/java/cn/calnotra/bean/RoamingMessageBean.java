/*
 * Holds one message from roaming history, read from a JSON object. parseContent hands the bean to
 * RoamingMessageParse and gets a list of beans back, with msgType marking text or image.
 * cloneRoamingMessage copies the sender fields onto a fresh bean. getDate converts mTime, which
 * the JSON constructor does not set, into a cached Date.
 */
package cn.calnotra.bean;

import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RoamingMessageParse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RoamingMessageBean {

	public static final int TEXT_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
	public int msgType;
	public int mSendAccNbr;
	public String mSendName = "";
	public boolean isSelfSend = false;
	public String mContent = "";
	public String mSendTime = "";
	public long mTime;
	public long mPreTime;
	
	public Date date;

	protected String TAG = "RoamingMessageBean";

	public RoamingMessageBean() {

	}

	public RoamingMessageBean(JSONObject jsonObject) {
		if (jsonObject != null) {
			mSendAccNbr = JsonObjecthelper.getInt(jsonObject, "sendAccNbr");
			mContent = JsonObjecthelper.getString(jsonObject, "message");
			mSendName = JsonObjecthelper.getString(jsonObject, "sendName");
			mSendTime = JsonObjecthelper.getString(jsonObject, "sendTime");
			isSelfSend = JsonObjecthelper.getBoolean(jsonObject, "self");
		}
	}

	/**
	 * Any Exception or Error from parsing is printed and swallowed, so callers get null instead of
	 * a throw and must check for it.
	 */
	public ArrayList<RoamingMessageBean> parseContent() {
		ArrayList<RoamingMessageBean> arrayList = null;
		try {
			arrayList = RoamingMessageParse.parseRoamingMessage(this);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	
	/**
	 * Copies the type and sender fields but not mContent, mTime, mPreTime or date. Those keep
	 * their defaults on the copy: "" for mContent and 0 for the times.
	 */
	public RoamingMessageBean cloneRoamingMessage() {
		RoamingMessageBean messageBean = new RoamingMessageBean();
		messageBean.msgType = msgType;
		messageBean.mSendAccNbr = mSendAccNbr;
		messageBean.mSendName = mSendName;
		messageBean.mSendTime = mSendTime;
		messageBean.isSelfSend = isSelfSend;
		return messageBean;
	}
	
	/**
	 * Cached after the first call, so mTime must be set before then; with mTime 0 the result is
	 * the epoch start.
	 */
	public Date getDate(){
		if(date == null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mTime);
			date = calendar.getTime();
		}
		return date;
		
	}

}
