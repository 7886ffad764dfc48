/*
 * Wraps the notice servlet: paged list, detail, reply, total count and state changes. Every call
 * appends a /noticeServlet query with the current token and the fixed sid to the notice base URL
 * from SharePrefs. It sends the request as a GET through HttpCom and returns the parsed JSON.
 * deleteNotice and setUnReadNotice route into modifyNotice with fixed subType codes.
 * getReceiveNoticeCount pulls out the noticesTotal number that getReceiveNoticeTotal leaves inside
 * the JSON.
 */
package cn.calnotra.com;

import android.net.Uri;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.SharePrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NoticeCom {

	// 获取消息列表
	public static final String GETNOTICELIST = "/noticeServlet?type=getNoticeList&token=%s&offset=%s&pagesize=%s";
	// 获取消息详情
	public static final String GETNOTICEINFO = "/noticeServlet?type=getNoticeInfoById&token=%s&noticeId=%s";
	// 获取接收消息条数
	public static final String NOTICETOTAL = "/noticeServlet?type=getNoticesTotal&token=%s";
	// 消息回复
	public static final String NOTICEREPLAY = "/noticeServlet?type=replyNotice&token=%s&noticeId=%s&replyContent=%s";
	// 消息回复
	public static final String REPLYNOTICE = "/noticeServlet?type=replyNotice&token=%s&noticeId=%s&replyContent=%s";
	// 删除消息或者设置消息为未读
	public static final String MODIFYNOTICE = "/noticeServlet?type=modifyNoticeState&token=%s&subType=%s&noticeId=%s";
	
	//获取接收消息条数
	public static final String RECEIVENOTICECOUNT = "/noticeServlet?type=getNoticesTotal&token=%s";
	
	//删除频道消息
	public static final int DELETYNOTICETYPE = 3;
	//设置频道消息未读
	public static final int SETUNREAD = 1;
	
	
	public static JSONObject getNotices(int offset, int pageSize) throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		// The server receives a page index, not an item offset. Offset 40 with pageSize 20 sends
		// offset=2, and offset 45 also gives 2 by integer division. A pageSize of zero throws
		// ArithmeticException.
		strBuf.append(String.format(GETNOTICELIST, token, offset/pageSize, pageSize));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	public static JSONObject getNoticeInfo(int noticeId) throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(GETNOTICEINFO, token, noticeId));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}

	public static JSONObject replayNotice(int noticeId, String replyContent) throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		
		// If encoding fails, the notice template is skipped entirely and only the base URL and sid
		// are sent.
		try {
			// 回复内容经过两次URL编码
			String temp = URLEncoder.encode(replyContent, "utf-8");
			// The second pass encodes the percent signs of the first, so é becomes %C3%A9 and then
			// %25C3%25A9, and a space becomes + and then %2B.
			temp = URLEncoder.encode(temp, "utf-8");
			strBuf.append(String.format(NOTICEREPLAY, token, noticeId,temp));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	

	public static JSONObject getReceiveNoticeTotal() throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(NOTICETOTAL, token));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	
	/**
	 * Sends the same request as replayNotice, but Uri.encode writes a space as %20 and then %2520
	 * instead of +, so spaces reach the server as different bytes.
	 */
	public static JSONObject replyNotice(int noticeId, String replyContent) throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		// 回复内容经过两次URL编码
		strBuf.append(String.format(REPLYNOTICE, token, noticeId, Uri.encode(Uri.encode(replyContent))));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	public static JSONObject modifyNotice(int noticeId,int subType) throws HttpException {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		// subType comes before noticeId to match the order of the placeholders in the template.
		strBuf.append(String.format(MODIFYNOTICE, token, subType,noticeId));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	public static JSONObject deleteNotice(int noticeId) throws HttpException {
		// Subtype 3 removes the notice; setUnReadNotice passes 1 to mark it unread.
		return modifyNotice(noticeId, DELETYNOTICETYPE);
	}
	
	public static JSONObject setUnReadNotice(int noticeId) throws HttpException{
		return modifyNotice(noticeId, SETUNREAD);
	}
	
	public static int getReceiveNoticeCount() throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getNoticeServletUrl());
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(RECEIVENOTICECOUNT, token));
		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		JSONObject json = api.get(strBuf.toString()).asJSONObject();
		// A null response yields 0; otherwise the count is read from the noticesTotal field.
		int msgCount = 0;
		if (json != null) {
			msgCount = JsonObjecthelper.getInt(json, "noticesTotal");
			
		}
		return msgCount;
	}
	
}
