/*
 * Formats log lines and prints them through SimbaLog only while Config.isDebug is true. The error
 * and warning calls also build a line with a time and device prefix and pass it to write, which
 * stores nothing and returns true.
 */
package cn.calnotra.lib;

import android.content.Context;
import android.os.Build;

import cn.calnotra.util.SimbaLog;

import java.util.Date;

/**
 * 日志输出
 */
public final class Logger {
    private static boolean write(Context context, String content) {
        return true;
    }

    private static String getCommonMessage(Context context) {
        // The prefix looks like "time: yyyy-MM-dd HH:mm:ss|mobile: <model> <release>||", and the
        // tag, level and message are then appended with | separators.
        String time = "time: "
                + ToolUtil.toDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
        String mobile = "mobile: " + Build.MODEL + " " + Build.VERSION.RELEASE;
        return time + "|" + mobile + "||";
    }

    /**
     * 输出error
     */
    public static void e(Context context, String tag, String msg) {
        write(context, "\n" + getCommonMessage(context) + tag + "|error|" + msg);
        // Errors and warnings are printed at verbose level through SimbaLog.v.
        if (Config.isDebug(context)) {
            SimbaLog.v(tag, msg);
        }
    }

    public static void e(Context context, String tag, Exception e) {
        e(context, tag, ToolUtil.getStackTraceString(e));
    }

    /**
     * 输出警告
     */
    public static void w(Context context, String tag, String msg) {
        write(context, "\n" + getCommonMessage(context) + tag + "|warn|" + msg);
        if (Config.isDebug(context)) {
            SimbaLog.v(tag, msg);
        }
    }

    /**
     * Unlike the error form, the stack trace is built only in debug mode, and the inner w checks
     * the flag again.
     */
    public static void w(Context context, String tag, Exception e) {
        if (Config.isDebug(context)) {
            w(context, tag, ToolUtil.getStackTraceString(e));
        }
    }

    /**
     * Prints the literal text true or false.
     */
    public static void d(Context context, String tag, boolean msg) {
        if (Config.isDebug(context)) {
            SimbaLog.d(tag, msg ? "true" : "false");
        }
    }

    /**
     * String.valueOf turns a null msg into "null".
     */
    public static void d(Context context, String tag, Object msg) {
        if (Config.isDebug(context)) {
            SimbaLog.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Context context, String tag, Exception e) {
        if (Config.isDebug(context)) {
            SimbaLog.d(tag, ToolUtil.getStackTraceString(e));
        }
    }

    public static void d(Context context, String tag, String msg, Throwable e) {
        if (Config.isDebug(context)) {
            SimbaLog.d(tag, msg, e);
        }
    }

    public static void d(Context context, String tag, String msg1, String msg2) {
        if (Config.isDebug(context)) {
            SimbaLog.d(tag, msg1 + "|" + msg2);
        }
    }
}
