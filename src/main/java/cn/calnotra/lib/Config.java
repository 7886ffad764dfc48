/*
 * Holds global constants for storage, networking and error text, plus debug and service-domain
 * lookups. The values based on the app name are computed when the class first loads, so
 * SimbaApplication.mContext must already be set by then. The domain getters read from SharePrefs
 * on each call.
 */
package cn.calnotra.lib;

import android.content.Context;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.SharePrefs;
import cn.garvavan.activity.R;

/**
 * 全局配置项
 *
 */
public class Config {

    // 数据库版本号
    public static final String SD_DATABASE_VERSION_NAME = "sdcard_database_version";
    public static final int INNER_DATABASE_VERSION = 3;
    public static final int SD_DATABASE_VERSION = 8;
    /**
     * The cache directory name and both database names derive from the same app_name string, so
     * the inner and SD database names are identical.
     */
    public static final String TMPDIRNAME = SimbaApplication.mContext
            .getResources().getString(R.string.app_name);
    // 数据库名
    public static final String INNER_DATABASE_NAME = SimbaApplication.mContext
            .getResources().getString(R.string.app_name) + ".db";
    public static final String SD_DATABASE_NAME = SimbaApplication.mContext
            .getResources().getString(R.string.app_name) + ".db";
    /**
     * 图片保存的目录
     */
    public static final String PIC_CACHE_DIR = "pic_cache";
    /**
     * 2*24*60*60*1000 = 172,800,000 ms, which fits in an int before widening to long.
     */
    public static final long PIC_CACHE_DIR_TIME = 2 * 24 * 60 * 60 * 1000;// 两天(毫秒)
    public static final String DOWNLOAD_PATH = "downloads";
    public static final String LOG_NAME = "fatal_error.log";// 日志记录文件名

    /**
     * 网络模块配置项
     */
    public final static int GET_DATA_TIME_OUT = 8 * 1000;// 以毫秒为单位 获取数据超时时间
    /**
     * Posts get 5,000 ms, against 8,000 ms for reads and connects.
     */
    public final static int POST_DATA_TIME_OUT = 5 * 1000;
    public final static int CONNECT_TIME_OUT = 8 * 1000;// 以毫秒为单位 连接超时时间
    public final static int APP_ID = 3;
    public final static String ONLINE_TOKEN = "ONLINE_TOKEN_PLACEHOLDER";// 签名
    public final static String PUSH_CLIENT_KEY = "PUSH_CLIENT_KEY_PLACEHOLDER";// 签名
    public final static String SIGN_TICKET = "SIGN_TICKET_PLACEHOLDER";// 签名

    // 错误描述
    public static final String NET_RROR = "网络错误";
    public static final String NORMAL_ERROR = "获取失败";
    public static final String SERVER_ERROR = "服务器端错误";
    public static final String LOADING_MESSAGE = "正在加载, 请稍后...";
    // END ERROR

    public static final int NOT_LOGIN = 500;

    public static final int DOWNLOAD_MAX = 3;// 同时下载的最大数
    public static final int MAX_ASYNC_IMAGE_NUM = 20;// 最大异步下载图片数
    public static final int MAX_SDRAM_PIC_NUM = 30;
    public static final long MIN_SD_SIZE_SPARE = 5; // SDCARD最小剩余容量
    public static final String DOWNLOAD_TEMP_DIR = ".temp";

    /**
     * Package-private and not final, so classes in cn.calnotra.lib can switch it. isDebug ignores
     * its context.
     */
    static boolean isDebug = true;

    public static boolean isDebug(Context context) {
        return isDebug;
    }

    /**
     * 获取Eos入口域名
     */
    public static String getEosDomain(Context context) {

        // The context argument is not used; each domain getter returns the stored preference value
        // as is.
        return SharePrefs.getEosServiceUrl();

    }

    /**
     * 获取其他服务域名
     */
    public static String getOtherDomain(Context context) {
        return SharePrefs.getEmbededServiceUrl();
    }

    /**
     * 获取离线化入口域名
     */
    public static String getOffLinePrefixDomain(Context context) {

        return SharePrefs.getSimbaEmbededUrl();
    }

}
