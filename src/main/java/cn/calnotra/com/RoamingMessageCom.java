/*
 * Fetches roaming chat history, either as a total page count or as one page of messages, for a
 * single contact or a group. All four methods share one pattern: the embedded base URL from
 * SharePrefs plus a getRoamingMessage query. The query carries the current token, the peer id,
 * page size, the search text encoded by EOSCom.encodeQueryValue and a search range, then the fixed
 * sid. Each request goes out as a GET whose body is parsed as JSON. Paging one search means
 * passing the same pageSize, content and range to the total-page call and to each page call.
 */
package cn.calnotra.com;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.ResponseException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;

import org.json.JSONObject;

/**
 * 用于 获取及搜索漫游聊天记录
 * 
 *
 */
public class RoamingMessageCom {
	
	public static final String TAG = "RoamingMessageCom";

	/*获取个人聊天历史记录总页码*/
	public static final String BUDDY_MESSAGE_TOTALPAGE = "getRoamingMessage?token=%s&type=getBuddyMessageTotalPage&buddyNbr=%s&pageSize=%s&content=%s&searchRange=%s";
	
	/*获取个人聊天历史记录*/
	public static final String BUDDY_MESSAGES_LIST = "getRoamingMessage?token=%s&type=getBuddyMessages&buddyNbr=%s&pageSize=%s&activePage=%s&content=%s&searchRange=%s";
	
	/*获取群组 群聊历史 记录总页码*/
	public static final String CLAN_ROAMINGMESSAGE_TOTALPAGE = "getRoamingMessage?token=%s&type=getClanMessageTotalPage&buddyNbr=%s&pageSize=%s&content=%s&searchRange=%s";
	
	/*获取群聊历史记录*/
	public static final String CLAN_ROAMINGMESSAGE_LIST = "getRoamingMessage?token=%s&type=getClanMessages&buddyNbr=%s&pageSize=%s&activePage=%s&content=%s&searchRange=%s";

	//搜索范围  2=一个月内  3=所有聊天记录
	public static final int SEARCH_SPACE_WKKE = 1;
	/**
	 * The searchRange argument takes one of these codes: 2 limits the search to the last month and
	 * 3 covers all history.
	 */
	public static final int SEARCH_SPACE_MONTH = 2;
	public static final int SEARCH_SPACE_ALL = 3;
	
	/**
	 * The group id is sent in the buddyNbr parameter, the same name the buddy calls use for a
	 * contact id.
	 */
	public static JSONObject getClanMessageTotalPage(int gid,int pageSize,String searchContent,int searchRange) throws ResponseException, HttpException {
		StringBuffer strBuf = new StringBuffer();
		// The template starts with getRoamingMessage and no leading slash, so it is joined
		// directly to this base URL.
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(CLAN_ROAMINGMESSAGE_TOTALPAGE, token,
				gid, pageSize, EOSCom.encodeQueryValue(searchContent), searchRange));

		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}	
	
	/**
	 * Differs from getClanMessageTotalPage only by the type value and by activePage, placed
	 * between pageSize and content.
	 */
	public static JSONObject getClanMessages(int gid,int pageSize,int activePage,String searchContent,int searchRange) throws ResponseException, HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(CLAN_ROAMINGMESSAGE_LIST, token,
				gid, pageSize, activePage, EOSCom.encodeQueryValue(searchContent), searchRange));

		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}	
	
	/**
	 * Same request shape as getClanMessages with type getBuddyMessages; the contact's id goes into
	 * buddyNbr.
	 */
	public static JSONObject getBuddyMessages(int simbaid,int pageSize,int activePage,String searchContent,int searchRange) throws ResponseException, HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(BUDDY_MESSAGES_LIST, token,
				simbaid, pageSize, activePage, EOSCom.encodeQueryValue(searchContent), searchRange));

		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * Pairs with getBuddyMessages: the same pageSize, content and range give the page count for
	 * that contact's search.
	 */
	public static JSONObject getBuddyMessageTotalPage(int simbaid,int pageSize,String searchContent,int searchRange) throws ResponseException, HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
		String token = AotImCom.getInstance().getToken();

		strBuf.append(String.format(BUDDY_MESSAGE_TOTALPAGE, token,
				simbaid, pageSize, EOSCom.encodeQueryValue(searchContent), searchRange));

		strBuf.append("&sid=WOWO_UNICOM");

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
}
