/*
 * Static helpers shared across the app. They cover day-relative and absolute date strings,
 * call-duration strings, phone book lookups, phone-type labels, SMS and email intents, dp/sp/px
 * conversion, and a few string and click checks. The day-relative formatters read static boundary
 * fields that refreshDayBounds recomputes from the clock on each call. All formatters reuse shared
 * SimpleDateFormat and DecimalFormat instances. Several methods catch their own exceptions and
 * return an empty or default value instead of throwing.
 */
package cn.calnotra.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.calnotra.bean.CallRecordBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommonUtil {

    private static final String SeparatoChar_hour = "时";
    private static final String SeparatoChar_min = "分";
    private static final String SeparatoChar_sec = "秒";

    /**
     * Time of the last click accepted by isFastDoubleClick; zero until the first call.
     */
    private static long lastClickTime;

    /**
     * Shared result of parseDate, kept between calls; parseLongTimeToFormat uses a local variable
     * of the same name instead.
     */
    private static String ret = "";
    /**
     * All day boundaries below are computed when the class loads and recomputed from the current
     * clock before each day-relative format.
     */
    private static java.util.Calendar now = java.util.Calendar.getInstance();
    //当天已过去的毫秒数
    private static long ms_today = (now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60 + now.get(java.util.Calendar.SECOND)) * 1000;
    /**
     * Worked example at 10:00:00: ms_today is 36,000,000, ms_yesterday is 122,400,000 and
     * ms_before_yesterday is 208,800,000. An event 20 hours earlier has an age of 72,000,000, so
     * it falls in the yesterday band.
     */
    private static long ms_yesterday = ms_today + 24 * 3600000;
    private static long ms_before_yesterday = ms_today + 48 * 3600000;
    private static long ms_now = now.getTimeInMillis();

    /**
     * Must run before each comparison: the values set at class load describe the day the class was
     * loaded, and "today" would be wrong after midnight.
     */
    private static void refreshDayBounds() {
        now = java.util.Calendar.getInstance();
        ms_today = (now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60 + now.get(java.util.Calendar.SECOND)) * 1000;
        ms_yesterday = ms_today + 24 * 3600000;
        ms_before_yesterday = ms_today + 48 * 3600000;
        ms_now = now.getTimeInMillis();
    }

    /**
     * No time zone or locale is passed, so these patterns use the device defaults.
     */
    private static SimpleDateFormat sdf_hhmm = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat sdf_yyMMdd = new SimpleDateFormat("yyyy.MM.dd");
    private static SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat sdf_hms = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * "##00" pads to at least two digits: 5 becomes "05", while 125 stays "125".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##00");//不足两位时以0补足
    private static SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyy年MM月dd日");
    private static SimpleDateFormat sdf_date=new SimpleDateFormat("yyyy.MM.dd");

    public static String getFormatTime(long millisecond){
    	Date dateTime = new Date(millisecond);
    	return sdf_hhmm.format(dateTime);
    }
    
    public static String getFormatDate(long millisecond){
    	Date dateTime = new Date(millisecond);
    	return sdf_date.format(dateTime);
    }
    
    /**
     * 获取一个日期是星期几
     * @param chatTime
     * @return
     */
    private static String getWeekOfDate(Date chatTime) {  
    	String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(chatTime);  
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes weekDays with Sunday at 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w < 0)  
            w = 0;  
          
        return weekDays[w];  
    } 
    
    /**
     * 获取 日期和星期，格式如下：
     * 2012.12.12 星期三 23:32
     * @return
     */
    private static String getDateAndWeek(long systemTime){
    	Date date = new Date(systemTime);
    	String week = getWeekOfDate(date);
    	StringBuffer sb = new StringBuffer();
    	sb.append(getFormatDate(systemTime));
    	sb.append(" ");
    	sb.append(week);
    	sb.append(" ");
    	sb.append(getFormatTime(systemTime));
    	return sb.toString();
    }

    /**
     * 根据当前时间，自适应给出时间格式，比如：
     * 若为当天时间，“今天 12:00”
     * 若为昨天时间，“昨天 12:00”
     *
     * @param time
     * @return
     */
    public static String parseLongTimeToFormat(long time) {
        String ret = "";
        try {
            refreshDayBounds();
            // The age is compared against offsets refreshed from the current clock, so "today"
            // means after the most recent midnight.
            if ((ms_now - time) < ms_today) {
                // A time in the future has a negative age, so it also lands in this "today"
                // branch.
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
                ret = "今天 " + ret;
            } else if ((ms_now - time) < ms_yesterday) {
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
                ret = "昨天 " + ret;
            } else if ((ms_now - time) < ms_before_yesterday) {
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
                ret = "前天 " + ret;
            } else {//前天以前，显示如下形式：
            	/**
            	 *  日期、星期和时间，格式如下：
            	 *	2012.12.12 星期三 23:32
            	*/
            	ret = getDateAndWeek(time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 计时器
     *
     * @param l 秒数
     * @return 形如 "00:05"、"01:05"、"1:01:05" 的时间字符串
     */
    public static String formatCallingTimeStr(Long l) {
        String str = null;
        if (l.longValue() == 0) {
            str = "00:00";
        } else {
            int second = l.intValue();

            int min = 0;
            int hour = 0;
            // Example: 3,725 seconds gives min 62 and second 5, then hour 1 and min 2, formatted
            // as "1:02:05". 65 seconds gives "01:05". The hour part is not padded.
            if (second >= 60) {
                min = second / 60;//取整
                second = second % 60;//取余
            }
            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }


            if (hour != 0) {
                str = String.valueOf(hour) + ":" + decimalFormat.format(min) + ":" + decimalFormat.format(second);
            } else if (hour == 0 && min != 0) {
                str = decimalFormat.format(min) + ":" + decimalFormat.format(second);
            } else {
                // Under a minute the minute part is fixed at "00", e.g. 5 gives "00:05". A null
                // argument fails on unboxing before any of this.
                str = "00:" + decimalFormat.format(second);
            }
        }
        return str;
    }

    public static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        String strtime = "";
        // Zero and negative durations give an empty string, whereas formatCallingTimeStr gives
        // "00:00" for zero.
        if (l <= 0) {
            return "";
        } else {
            second = l.intValue();
            if (second >= 60) {
                minute = second / 60;         //取整
                second = second % 60;         //取余
            }
            if (minute >= 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
            // Unlike the timer format, no part is zero-padded: 3,725 seconds gives "1时2分5秒".
            if (hour != 0) {
                strtime = String.valueOf(hour) + SeparatoChar_hour + String.valueOf(minute) + SeparatoChar_min + String.valueOf(second) + SeparatoChar_sec;
            } else if (hour == 0 && minute != 0) {
                strtime = String.valueOf(minute) + SeparatoChar_min + String.valueOf(second) + SeparatoChar_sec;
            } else {
                strtime = String.valueOf(second) + SeparatoChar_sec;
            }
        }
        return strtime;
    }

    /**
     * 当天显示时分，昨天、前天显示“昨天”“前天”，更早显示日期
     *
     * @param time
     * @return
     */
    public static String parseDate(long time) {
        try {
            refreshDayBounds();
            // Same bands as parseLongTimeToFormat, but only today's entries keep the clock time.
            // In the yesterday and before-yesterday branches the formatted time is overwritten by
            // the label alone.
            if ((ms_now - time) < ms_today) {
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
            } else if ((ms_now - time) < ms_yesterday) {
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
                ret = "昨天";
            } else if ((ms_now - time) < ms_before_yesterday) {
                Date date = new Date(time);
                ret = sdf_hhmm.format(date);
                ret = "前天";
            } else {
                // Older entries show only the date as "yyyy.MM.dd".
                Date date = new Date(time);
                ret = sdf_yyMMdd.format(date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据匹配电话号码到通讯录联系人找到对应的联系人名称
     *
     * @param phoneNum
     * @return
     */
    public static String getContactNameFromPhoneBook(Context context, String phoneNum) {
        String name = "";
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = null;
        try {
            // NUMBER must match phoneNum exactly, so a number stored with spaces or a prefix will
            // not match a bare number. Only the first matching row's name is used, and any
            // exception leaves the empty string.
            pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
            if (pCur != null && pCur.moveToFirst()) {
                int nameIndex = pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = pCur.getString(nameIndex);
                }
            }
        } catch (Exception e) {

        } finally {
            if (pCur != null) {
                pCur.close();
            }
        }
        return name;
    }

    /**
     * 根据Type获取对应的Label
     *
     * @param type
     * @param label
     * @return
     */
    public static String getNumberLabelByType(int type, String label) {
        String labelStr = "";
        // Five types are mapped. Any other type falls back to "其他", and TYPE_CUSTOM with a null
        // label gives "".
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                if (label != null) {
                    labelStr = label;
                }
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                labelStr = "住宅";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                labelStr = "手机";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                labelStr = "其他";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                labelStr = "单位号码";
                break;
            default:
                labelStr = "其他";
                break;
        }
        return labelStr;
    }

    /**
     * 根据Label名称获取Type
     *
     * @param phoneName
     * @return
     */
    public static int getPhoneTypeByName(String phoneName) {
        int type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        // Reverses getNumberLabelByType for its four fixed labels. An unknown name gives
        // TYPE_OTHER, and a null name throws NullPointerException.
        if (phoneName.equals("手机")) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (phoneName.equals("住宅")) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (phoneName.equals("单位号码")) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
        } else if (phoneName.equals("其他")) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        }

        return type;
    }

    public static String getChinaDate(long time) {
        Date dateTime = new Date(time);
        return myFmt.format(dateTime);
    }
    
    public static String getChinaDateHMS(long time) {
        Date dateTime = new Date(time);
        return sdf_hms.format(dateTime);
    }
    
    public static String getChinaDateOnly(long time) {
        Date dateTime = new Date(time);
        return sdf_yyyyMMdd.format(dateTime);
    }

    public static String getTime(long time) {
        Date dateTime = new Date(time);
        return sdf_hhmmss.format(dateTime);
    }

    public static void sendSMS(Context context, String smsBody, String number) {
        // An Exception while opening the SMS screen is shown to the user as a toast; an Error is
        // swallowed.
        try {
            // The smsto: URI fills in the recipient, and the sms_body extra fills in the message
            // text for messaging apps that read it.
            Uri smsToUri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", smsBody);
            context.startActivity(intent);
        } catch (Exception exception) {
            ToastUtils.display(context, "无法打开短信");
        } catch (Error error) {

        }

    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE reflects the android:debuggable attribute of the manifest's
            // application element; any exception gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    public static String getNoWhiteString(String oldS) {
        String newS = null;
        // Removes only the space character; tabs and other whitespace remain. A null argument
        // throws NullPointerException.
        if (oldS.indexOf(" ") != -1) {
            newS = oldS.replaceAll(" ", "");
        } else {
            newS = oldS;
        }
        return newS;
    }

    /**
     * 根据名称筛选出该字符串是否全为英文
     */
    public static boolean strIsEnglish(String word) {
        // The result depends only on the first character. A leading ASCII letter (65–90 or 97–122)
        // sets flag to true, and a later non-letter returns that true value. So "ab1" gives true,
        // while "1ab", an empty string and null give false.
        boolean flag = false;
        if (word == null || word.equals("")) {
            return flag;
        } else {
            for (int i = 0; i < word.length(); i++) {
                if ((word.charAt(i) >= 65 && word.charAt(i) <= 90) || (word.charAt(i) >= 97 && word.charAt(i) <= 122)) {
                    flag = true;
                } else {
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * dp转换为px
     */
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转换为dp
     */
    public static int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * sp转换为px
     */
    public static float sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Not rounded; the float result keeps any fraction of a pixel.
        return spValue * fontScale;
    }

    /**
     * 仅仅保留手机号国际形式字符串中的数字部分
     *
     * @param oldstr
     * @return
     */
    public static String initPhoneNumString(String oldstr) {
        String newstr = "";
        if (oldstr == null || oldstr.equals("")) {
            return "";
        } else {
            // Every non-digit is removed, including '+', spaces and dashes: "+12 345-678" becomes
            // "12345678".
            newstr = oldstr.replaceAll("[^0-9]", "");//去掉其中的非数字
        }
        return newstr;
    }

    public static void sendEmail(Context context, String emailName) {
        if (context == null || TextUtil.isEmpty(emailName)) {
            return;
        }
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // emailName is parsed as the whole data URI without adding a scheme; any failure to
            // start an activity is ignored.
            data.setData(Uri.parse(emailName));
            context.startActivity(data);
        } catch (Exception exception) {

        } catch (Error error) {

        }
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean flg=false;
        // A click within 700 ms of the last accepted click is flagged and leaves lastClickTime
        // unchanged. Steady rapid clicking therefore stays rejected until 700 ms have passed since
        // the last accepted click. A zero or negative gap counts as a new click.
        if ( 0 < timeD && timeD < 700) {
        	flg=true;
        }else{
        	lastClickTime = time;
        }
        return flg;
    }

    /**
     * 不以0开头，并且为8位的，才是该类号码
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isWeizhiSimbaNumber(String phoneNumber) {
        boolean flag = false;
        if (phoneNumber == null) {
            return flag;
        }
        // Only the first character and the length are checked, not whether the rest are digits.
        // "12345678" passes, while "01234567" and "1234567" fail.
        if (!phoneNumber.startsWith("0") && phoneNumber.length() == 8) {
            flag = true;
        }
        return flag;
    }

    public static void sortList(List<CallRecordBean> list) {
        Collections.sort(list, new Comparator<CallRecordBean>() {

            @Override
            public int compare(CallRecordBean arg0,
                               CallRecordBean arg1) {
                // Compares at whole-second precision with i1 first, so newer records sort first.
                // Records in the same second compare equal and keep their order, because
                // Collections.sort is stable.
                Integer i0 = Integer.valueOf((int) (arg0.system_time / 1000));
                Integer i1 = Integer.valueOf((int) (arg1.system_time / 1000));
                return i1.compareTo(i0);
            }
        });
    }

}
