/*
 * Turns message and file timestamps into relative labels, using shared SimpleDateFormat instances
 * chosen by a type constant. parseDate does most of the work: the type picks four formats, and the
 * date's age measured from local midnight picks which one applies. getLastTime and the small
 * helpers wrap single formats. The class also tests two dates for a three-minute gap and parses
 * dash-separated date strings to milliseconds.
 */
package cn.calnotra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils
{

	private static final long DATETIME = 24*3600;
	private static final String TAG = "TimeUtils";
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_SHARESPACE = 2;
	public static final int TYPE_OFFLINEFILE = 3;
	
	private static final SimpleDateFormat todayRecentSdf = new SimpleDateFormat("今天HH:mm");
	private static final SimpleDateFormat yesterdayRecentSdf = new SimpleDateFormat("昨天HH:mm");
	private static final SimpleDateFormat beforeYesterDayRecentSdf = new SimpleDateFormat("前天HH:mm");
	private static final SimpleDateFormat dateChatSdf = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat yesterdayChatSdf = new SimpleDateFormat("昨天HH:mm");
	private static final SimpleDateFormat beforeYesterDayChatSdf = new SimpleDateFormat("前天HH:mm");
	private static final SimpleDateFormat otherRecentSdf = new SimpleDateFormat("MM月dd日 HH:mm");
	private static final SimpleDateFormat otherFileSdf = new SimpleDateFormat("yy-MM-dd");
	private static final SimpleDateFormat otherChatSdf = new SimpleDateFormat("M月d日");
	private static final SimpleDateFormat monthformat = new SimpleDateFormat("MM-dd");
	
	public static Date getNowTime(){
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}
	
	public static Date getDate(long time)
	{
		Date date;
		try {
			date = new Date(time);
		} catch (Exception e) {
			date = Calendar.getInstance().getTime();
		}
		return date;
		
	}
	
	public static SimpleDateFormat getChatSdf(){
		return otherChatSdf;
	}
	
	public static String getMsgTime(Date date)
	{
		if (date == null) {
			return "";
		} else {
			return otherRecentSdf.format(date);
		}
	}
	
	public static String getNowTimeStr()
	{
		return getMsgTime(getNowTime());
	}
	
		
	/**
	 * Only TYPE_DEFAULT gets the pattern with the today prefix; every other type, valid or not,
	 * gets bare hours and minutes, and the two methods below follow the same rule.
	 */
	public static String getMsgHourFormatStr(Date date, int type){
		if(type == TYPE_DEFAULT){
			return todayRecentSdf.format(date);
		}else{
			return dateChatSdf.format(date);
		}
	}
	
	public static String getMsgYesterdayFormatStr(Date date, int type){
		if(type == TYPE_DEFAULT){
			return yesterdayRecentSdf.format(date);
		}else{
			return yesterdayChatSdf.format(date);
		}
	}
	
	public static String getMsgBeforeYesterdayFormatStr(Date date, int type){
		if(type == TYPE_DEFAULT){
			return beforeYesterDayRecentSdf.format(date);
		}else{
			return beforeYesterDayChatSdf.format(date);
		}
	}
	
	public static String getMsgMonthHourFormatStr(Date date){
		return monthformat.format(date);
	}
	
	/**
	 * Compares yyyy-MM-dd renderings in the default time zone, so it returns 1 only when date
	 * falls on today's calendar day, and 0 for yesterday or any other day.
	 */
	public static int isTodayOrYesterDay(Date date){
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(today).equals(format.format(date))?1:0;
		
	}
	 
	public static String parseDate(Date createTime, int type)
	{
		String result = "";

		SimpleDateFormat datesdf1;
		SimpleDateFormat datesdf2;
		SimpleDateFormat datesdf3;
		SimpleDateFormat datesdf4;
		
		// TYPE_SHARESPACE and TYPE_OFFLINEFILE share the same four formats, and any unknown type
		// falls back to the TYPE_ONE set.
		switch (type) {
			case TYPE_ONE:// 暂不处理
				datesdf1 = dateChatSdf;
				datesdf2 = yesterdayChatSdf;
				datesdf3 = beforeYesterDayChatSdf;
				datesdf4 = otherChatSdf;
				break;
			case TYPE_DEFAULT:
				datesdf1 = todayRecentSdf;
				datesdf2 = yesterdayRecentSdf;
				datesdf3 = beforeYesterDayRecentSdf;
				datesdf4 = otherRecentSdf;
				break;
			case TYPE_SHARESPACE:
				datesdf1 = todayRecentSdf;
				datesdf2 = yesterdayRecentSdf;
				datesdf3 = beforeYesterDayRecentSdf;
				datesdf4 = otherFileSdf;
				break;
			case TYPE_OFFLINEFILE:
				datesdf1 = todayRecentSdf;
				datesdf2 = yesterdayRecentSdf;
				datesdf3 = beforeYesterDayRecentSdf;
				datesdf4 = otherFileSdf;
				break;
			default:
				datesdf1 = dateChatSdf;
				datesdf2 = yesterdayChatSdf;
				datesdf3 = beforeYesterDayChatSdf;
				datesdf4 = otherChatSdf;
				break;
		}
		
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(createTime);
			long create = calendar.getTimeInMillis();
			Calendar now = Calendar.getInstance();
			// Milliseconds elapsed since local midnight; at 10:00 this is 36,000,000.
			long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
			long ms_now = now.getTimeInMillis();
			// Under ms old is today, under ms plus one day is yesterday, under ms plus two days is
			// the day before, and anything older gets the full format. At 10:00, a time from 23:00
			// the previous day is 39,600,000 ms old, which is past 36,000,000 but below
			// 122,400,000, so it gets the yesterday format. A future time has a negative age and
			// is labelled as today.
			if(ms_now - create < ms) result = datesdf1.format(createTime);
			else if(ms_now - create < ms + 24 * 60 * 60 * 1000) result = datesdf2.format(createTime);
			else if(ms_now - create < ms + 2 * 24 * 60 * 60 * 1000) result = datesdf3.format(createTime);
			else result = datesdf4.format(createTime);

		} catch (Exception e) {e.printStackTrace();}
		
		// If any step in the try fails, for example on a null createTime, the trace is printed and
		// the empty string is returned.
		return result;
	}
	

	/**
	 * 计算两个时间差，如果大于3分钟或任一时间为空返回true，否则返回false
	 */
	public static boolean comparent(Date date1, Date date2)	{
		// Direction matters: only a date2 more than 180,000 ms after date1 returns true, so
		// exactly three minutes, or a date2 earlier than date1 by any amount, returns false.
		if (date1 == null || date2 == null)
			return true;
		else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date1);
			long date_time_1 = calendar.getTimeInMillis();
			calendar.setTime(date2);
			long date_time_2 = calendar.getTimeInMillis();

			if (date_time_2 - date_time_1 > (60 * 1000) * 3) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * @param createTime
	 * @return
	 */
	public static String getLastTime(Date createTime)
	{
		return parseDate(createTime, TYPE_ONE);
	}
	/***
	 * 返回时间（毫秒），解析失败返回0
	 * @param time 以-分隔的日期字符串
	 * @return long
	 */
	public static long getTime(String time){
		try {
            // Dashes become slashes so a yyyy-MM-dd string takes a form Date.parse accepts, read
            // in the local time zone; the exception Date.parse throws on bad input falls through
            // to the final return of 0.
            return Date.parse(time.replaceAll("-", "/")); 
        } catch (Exception ex) {
        }catch (Error er){
        	return 0;
        }
        
        return 0;
	}
	
}
