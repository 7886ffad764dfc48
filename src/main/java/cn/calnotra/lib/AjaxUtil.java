/*
 * Builds preconfigured Ajax requests and returns them without sending. Each factory picks a parser
 * (JSON, string or image), then fills in the URL, parameters and listener. All but getImage pass
 * the result through setDefault, which adds client headers, a check code built from a timestamp
 * and a fixed sid parameter. Short overloads fill missing arguments with null and delegate to a
 * fuller form. The string-name forms turn a list of names plus a value array into a parameter map.
 */
package cn.calnotra.lib;

import android.content.Context;

import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.ImageListener;
import cn.calnotra.lib.ajax.ImageParser;
import cn.calnotra.lib.ajax.JSONListener;
import cn.calnotra.lib.ajax.JSONParser;
import cn.calnotra.lib.ajax.StringListener;
import cn.calnotra.lib.ajax.StringParser;
import cn.calnotra.util.MD5Util;
import cn.calnotra.util.NewVersionFunctionSharePrefs;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AjaxUtil
{
	private final static String	LOG_TAG	= AjaxUtil.class.getName();

	/**
	 * Adds the shared headers and the sid parameter and returns the same object for chaining; each
	 * factory calls it after setData(data).
	 */
	protected static Ajax setDefault(Context context, Ajax ajax)
	{
		ajax.setRequestHeader("user-agent", "Simba::android::client");
		ajax.setRequestHeader("Charset", "UTF-8");
		ajax.setRequestHeader("Accept-Encoding", "gzip");
		// The same timestamp string goes into both the header and the check code, so the two
		// match.
		String timestamp = System.currentTimeMillis() + "";
		ajax.setRequestHeader("timestamp", timestamp);
		//HTTP 接口版本号
		String version = NewVersionFunctionSharePrefs.getCurrentVersionCode() + "";
		ajax.setRequestHeader("version", version);
		//版本校验码逻辑为：MD5（"simba-uc::"+时间戳+"::"+版本号）
		String validStr = "simba-uc::" + timestamp + "::" + version;
		ajax.setRequestHeader("valid-code", MD5Util.generate(validStr));
		ajax.setData("sid", "WOWO_UNICOM");
		return ajax;
	}

	public static Ajax getJSON(Context context, String url, HashMap<String, Object> data, JSONListener listener)
	{
		// The second constructor argument is 1 in every get* factory and 2 in every post* factory.
		Ajax ajax = new Ajax(context, 1);
		ajax.setUrl(url);
		ajax.setData(data);
		ajax.setParser(new JSONParser());
		ajax.setAjaxListener(listener);
		return setDefault(context, ajax);
	}

	public static Ajax getJSON(Context context, String url, String argNames, Object[] argValues, JSONListener listener)
	{
		// A null value array gives l = 0, so a non-null argNames yields an empty map rather than
		// null.
		int l = argValues == null ? 0 : argValues.length;
		HashMap<String, Object> data = null;
		// With a null argNames, data stays null.
		if (argNames != null)
		{
			// Each run of characters other than =, ? and & is one name, paired by position with
			// argValues; the loop stops when either runs out. Example: "?uid=&page=" with {7, 2}
			// gives {uid=7, page=2}, and with only {7} it gives {uid=7}. A repeated name keeps its
			// last value.
			Pattern pn = Pattern.compile("[^=\\?&]+");
			Matcher mn = pn.matcher(argNames);
			data = new HashMap<String, Object>();
			for (int index = 0; mn.find() && index < l; index++)
			{
				data.put(mn.group(0), argValues[index]);
			}
		}
		return getJSON(context, url, data, listener);
	}

	public static Ajax getJSON(String url, String argNames, Object argValue, JSONListener listener)
	{
		// Passes a null Context to the Ajax constructor.
		return getJSON(null, url, argNames, new Object[]{argValue}, listener);
	}
	
	public static Ajax getJSON(String url, String argNames, int argValue, JSONListener listener)
	{
		return getJSON(url, argNames, new String[]{String.valueOf(argValue)}, listener);
	}

	public static Ajax getJSON(String url, String argNames, Object argValue)
	{
		return getJSON(url, argNames, new Object[]{argValue}, null);
	}

	public static Ajax getJSON(Context context, String url, JSONListener listener)
	{
		return getJSON(context, url, null, listener);
	}

	public static Ajax getJSON(Context context, String url, HashMap<String, Object> data)
	{
		return getJSON(context, url, data, null);
	}

	public static Ajax getJSON(String url, String argNames, Object[] argValues)
	{
		return getJSON(url, argNames, argValues, null);
	}

	public static Ajax getJSON(Context context, String url)
	{
		return getJSON(context, url, null, null);
	}

	public static Ajax getJSON(Context context)
	{
		return getJSON(context, null, null, null);
	}

	public static Ajax getString(Context context, String url, HashMap<String, Object> data, StringListener listener)
	{
		Ajax ajax = new Ajax(context, 1);
		ajax.setUrl(url);
		ajax.setData(data);
		ajax.setParser(new StringParser());
		ajax.setAjaxListener(listener);
		return setDefault(context, ajax);
	}

	public static Ajax getString(Context context, String url, StringListener listener)
	{
		return getString(context, url, null, listener);
	}

	public static Ajax getString(Context context, String url)
	{
		return getString(context, url, null, null);
	}

	public static Ajax postJSON(Context context, String url, HashMap<String, Object> data, JSONListener listener)
	{
		Ajax ajax = new Ajax(context, 2);
		ajax.setUrl(url);
		ajax.setData(data);
		ajax.setParser(new JSONParser());
		ajax.setAjaxListener(listener);
		return setDefault(context, ajax);
	}

	/**
	 * Uses the same name parsing as the get form above.
	 */
	public static Ajax postJSON(Context context, String url, String argNames, Object[] argValues, JSONListener listener)
	{
		int l = argValues == null ? 0 : argValues.length;
		HashMap<String, Object> data = null;
		if (argNames != null)
		{
			Pattern pn = Pattern.compile("[^=\\?&]+");
			Matcher mn = pn.matcher(argNames);
			data = new HashMap<String, Object>();
			for (int index = 0; mn.find() && index < l; index++)
			{
				data.put(mn.group(0), argValues[index]);
			}
		}
		return postJSON(context, url, data, listener);
	}

	public static Ajax postJSON(Context context, String url, JSONListener listener)
	{
		// The cast picks the HashMap overload; a bare null would also match the String argNames
		// overload.
		return postJSON(context, url, (HashMap<String, Object>) null, listener);
	}
	
	public static Ajax postJSON(Context context, String url, String argNames, Object argValue, JSONListener listener)
	{
		return postJSON(context, url, argNames, new Object[]{argValue}, listener);
	}
	
	/**
	 * Resolves to the Object[] overload, so the int is sent as its decimal string; for example, 42
	 * becomes "42" under the first name.
	 */
	public static Ajax postJSON(Context context, String url, String argNames, int argValue, JSONListener listener)
	{
		return postJSON(context, url, argNames, new String[]{String.valueOf(argValue)}, listener);
	}

	/**
	 * Skips setDefault, so image requests carry none of the shared headers or the sid parameter.
	 */
	public static Ajax getImage(Context context, String url, ImageListener listener)
	{
		Ajax ajax = new Ajax(context, 1);
		ajax.setUrl(url);
		ajax.setParser(new ImageParser());
		ajax.setAjaxListener(listener);
		return ajax;
	}

	public static Ajax postJSON(Context context, String url, HashMap<String, Object> data)
	{
		return postJSON(context, url, data, null);
	}

	public static Ajax postJSON(Context context, String url, String argNames, Object[] argValues)
	{
		return postJSON(context, url, argNames, argValues, null);
	}
	
	public static Ajax postJSON(Context context, String url, String argNames, Object argValue)
	{
		return postJSON(context, url, argNames, new Object[]{argValue}, null);
	}

	public static Ajax postJSON(Context context, String url)
	{
		// The casts select the HashMap and JSONListener overload among the four-argument ones.
		return postJSON(context, url, (HashMap<String, Object>) null, (JSONListener)null);
	}

	public static Ajax postJSON(Context context)
	{
		return postJSON(context, (String) null, (HashMap<String, Object>) null, (JSONListener)null);
	}

	public static Ajax getImage(Context context, String url)
	{
		return getImage(context, url, null);
	}

	/**
	 * Builds a bare request with only the URL and the defaults; parser and listener are left unset
	 * here.
	 */
	public static Ajax get(Context context, String url)
	{
		Ajax ajax = new Ajax(context, 1);
		ajax.setUrl(url);
		return setDefault(context, ajax);
	}

	public static Ajax post(Context context, String url)
	{
		Ajax ajax = new Ajax(context, 2);
		ajax.setUrl(url);
		return setDefault(context, ajax);
	}
}
