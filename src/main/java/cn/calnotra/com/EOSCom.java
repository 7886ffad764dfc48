/*
 * Sends the requests for user and group search, password change, enterprise version lookup,
 * feedback and the channel fetch. Each method takes a base URL from SharePrefs and appends a
 * formatted query with the current token from AotImCom and a fixed sid parameter. It sends the
 * request through a new HttpCom built with the same token. Search and password values pass through
 * encodeQueryValue, which RoamingMessageCom also uses. Most calls return the body as a string;
 * getChannel returns JSON for ChannelQuery.
 */
package cn.calnotra.com;

import android.os.Build;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SharePrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EOSCom {
	private static final String TAG = "EOSCom";
	
	//查找单个人
	public static final String SEARCHFRIEND = "?type=search&subType=1&token=%s&searchContent=%s";
	//精确查找群
	public static final String SEARCHEXACTGROUP = "?type=search&subType=2&token=%s&searchContent=%s";
	//模糊查找群
	public static final String SEARCHFUZZYGROUP = "?type=search&subType=3&token=%s&searchContent=%s&currentPage=%s&pageSize=%s";
	//强制修改密码
	public static final String MODIFYPASSWORD = "?type=setNewPwd&subType=tokenWay&token=%s&oldPassWord=%s&newPassWord=%s";
	//登录成功后获取所在企业的版本号
	public static final String GETENTERVER = "?type=enter&subtype=getVer&enterId=%s";	
	//获取频道信息
	public static final String GETCHANNEL = "?type=getChannel&token=%s";
	
	public static String searchUser(String content) throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		
		// The token is inserted as is, while the search text is URL-encoded, so a content of "a
		// b&c" becomes a+b%26c and cannot split the query.
		strBuf.append(String.format(SEARCHFRIEND, token, encodeQueryValue(content)));
		// Appended after the template, so the sid is always the last query parameter.
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		
		return api.get(strBuf.toString()).asString();
	}	
	
	public static String searchExactGroup(String content) throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		
		strBuf.append(String.format(SEARCHEXACTGROUP, token, encodeQueryValue(content)));
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		
		return api.get(strBuf.toString()).asString();
	}
	
	public static String searchFuzzyGroup(String content,int currentPage,int pageSize) throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		
		// currentPage and pageSize fill the last two placeholders as decimals, e.g. 2 and 20 give
		// &currentPage=2&pageSize=20.
		strBuf.append(String.format(SEARCHFUZZYGROUP, token, encodeQueryValue(content),currentPage,pageSize));
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		
		return api.get(strBuf.toString()).asString();
	}
	
	public static String modifyPassword(String oldPassword,String newPassword) throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		
		// Both passwords travel in the GET query string, each encoded once.
		strBuf.append(String.format(MODIFYPASSWORD, token, encodeQueryValue(oldPassword),encodeQueryValue(newPassword)));
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		
		return api.get(strBuf.toString()).asString();
	}
	
	/**
	 * Package-private so RoamingMessageCom can share it. Form encoding turns a space into + and
	 * non-ASCII text into UTF-8 percent escapes; a null value comes back as null, which
	 * String.format writes as the text null.
	 */
	static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
	
	public static String getEnterVer(int enterid) throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		// Unlike the other calls, this one uses the EOS service base URL.
		strBuf.append(SharePrefs.getEosServiceUrl());
		String token = AotImCom.getInstance().getToken();

		// enterId is sent twice: in the query string and inside the requestData JSON posted below.
		strBuf.append(String.format(GETENTERVER, enterid));
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		// 设置请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			 json.put("enterId", enterid + "");				
			 json.put("token", token);
			 // If building the JSON fails, the exception is only printed and the post goes out
			 // without requestData.
			 map.put("requestData", json.toString());	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return api.post(strBuf.toString(), map).asString();
	}
	
	public static String postFeedbackContent(String content) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		// The base URL comes from the preference key ios_faq_url with an empty default; no query
		// precedes it, so the sid starts with ? rather than &.
		strBuf.append(SharePrefs.get(SimbaApplication.mContext, "ios_faq_url", ""));
		
		String token = AotImCom.getInstance().getToken();
		strBuf.append("?sid=WOWO_UNICOM");
		HttpCom api = new HttpCom(token);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		try {
			// 内容经过两次URL编码
			String temp = URLEncoder.encode(content, "utf-8");
			// Encoded twice, so a space becomes + and then %2B, and an escape such as %E4 becomes
			// %25E4; if encoding fails, the content field is left out.
			temp = URLEncoder.encode(temp, "utf-8");
			map.put("content", temp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		map.put("clinet", getClinetVersion());
		
		return api.post(strBuf.toString(), map).asString();
	}
	
	/**
	 * 获取一个android客户端版本
	 * 
	 * 
	 * @return
	 */
	private static String getClinetVersion() {
		// Builds Android(model-release)V plus the app version name; e.g. model X1, release 9 and
		// version 2.1 give Android(X1-9)V2.1.
		StringBuilder buf = new StringBuilder();
		buf.append("Android");
		buf.append("(").append(Build.MODEL);
		buf.append("-").append(Build.VERSION.RELEASE);
		buf.append(")V")
				.append(PackUtils.getVersionName(SimbaApplication.mContext));
		return buf.toString();
	}
	
	public static JSONObject getChannel() throws HttpException {
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		
		strBuf.append(String.format(GETCHANNEL, token));
		strBuf.append("&sid=WOWO_UNICOM");
		
		HttpCom api = new HttpCom(token);
		
		// Parsed as JSON because ChannelQuery reads its channelInfoList array.
		return api.get(strBuf.toString()).asJSONObject();
	}
	
}
