/*
 * Runs once per process at startup. It publishes the application context and a shared executor as
 * statics, then sets up the file base path, crash handler, account database, image-loader presets
 * and config, progress cache and file-loader options, in that order. It then looks up the current
 * process name. Unless that name ends with DownloadingService or whiteboard, it loads the native
 * libraries and starts AotImService. UI code reads the static DisplayImageOptions and
 * FileLoaderOptions fields directly, so they stay null until onCreate has finished.
 */
package cn.calnotra.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.AccountDatabase;
import cn.calnotra.file.loader.FileLoaderOptions;
import cn.calnotra.image.GrayRoundedBitmapDisplayer;
import cn.calnotra.image.SimbaImageDownloader;
import cn.calnotra.service.AotImService;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;

import java.util.List;
import java.util.concurrent.Executor;

public class SimbaApplication extends Application 
{
	private static final String TAG = SimbaApplication.class.getName();
	
	/**
	 * Assigned first in onCreate. LoginConstant, SimbaConfiguration and the helpers read this
	 * static, so any access before onCreate sees null.
	 */
	public static Context mContext;
	/**
	 * Shared background executor built with the image-loader factory: 10 threads at priority 1,
	 * with tasks run in submission order.
	 */
	public static Executor simbaThreadpool;
	
	/**
	 * One instance per application. getMywmParams hands out this same object, so every caller
	 * shares and changes it.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	/**
	 * Image display presets, built once in initImageLoader and chosen by callers according to the
	 * kind of picture.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions drawobleoptions;
	public static DisplayImageOptions roundOptions;
	public static DisplayImageOptions headerOptions;
	public static DisplayImageOptions headerNoDisckCacheOptions;
	public static DisplayImageOptions headerGrayOptions;
	public static DisplayImageOptions discussionOptions;
	public static DisplayImageOptions groupOptions;
	public static DisplayImageOptions deviceOptions;
	public static DisplayImageOptions guidOptions;
	
	/**
	 * File download presets. They differ only in the target folder name taken from
	 * SimbaConfiguration.
	 */
	public static FileLoaderOptions offlineOptions;
	public static FileLoaderOptions shareSpaceOptions;
	public static FileLoaderOptions noticeOptions;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must stay the first step, because every call below, and the statics in
		// SimbaConfiguration, depend on mContext.
		mContext = getApplicationContext();
		simbaThreadpool = DefaultConfigurationFactory.createExecutor(10, 1, QueueProcessingType.FIFO);
		
		//基础信息初始化
		FileHelper.setBasePath(mContext.getString(R.string.app_name));
    	CrashHandler.getInstance().init(mContext);
    	AccountDatabase.getInstance(mContext);
    	// ImageLoader must be initialised before any display call, and the preset fields are
    	// filled here.
    	initImageLoader(mContext);
    	ProgressBarCache.getInstance();
    	initFileLoaderOptions(mContext);
		// Android calls onCreate in every process the app runs, including its service processes.
		// This name therefore decides which process-specific work runs. A null name, meaning the
		// lookup failed, is treated like the main process.
		String procseeName = getCurProcessName(mContext);
		// 下载服务和白板进程不加载native库
    	if(procseeName == null || !(procseeName.endsWith("DownloadingService") || procseeName.endsWith("whiteboard")))
    	{
    		//native so 库加载
    		loadLibrary();
    		
            // The IM service is started only in processes that also attempted the native library
            // loads.
            startAotImServer();
    	}
	}
	
	/**
	 * Each library is loaded in its own try block, so a failure on the first still lets the second
	 * load. Only the second failure is written to the VoIP log file and to stderr.
	 */
	public void loadLibrary()
	{
		try 
		{
			System.loadLibrary("aot_im");
        }
        catch (UnsatisfiedLinkError e) {
        }
        try 
    	{
        	System.loadLibrary("AudiotoneVoip");
        }
        catch (UnsatisfiedLinkError e) {
            FileUtils.writeVoipLogToFile("SimbaApplication oncreate vaxvoip load lib false");
            System.err.println("public native code library failed to load.\n" + e);
        }
	}
	
	/**
	 * 启动IM服务
	 */
	public void startAotImServer()
	{
		// Explicit intent on the application context, so the service is started by class rather
		// than by action.
		startService(new Intent(mContext, AotImService.class));
	}

	/**
	 * Each preset only sets the folder that loaded files go to, using the three SimbaConfiguration
	 * folder names.
	 */
	private static void initFileLoaderOptions(Context context) {
		offlineOptions = new FileLoaderOptions.Build()
		.setFilePath(SimbaConfiguration.OFFLINEFILE_PATH).build();
		
		shareSpaceOptions = new FileLoaderOptions.Build()
		.setFilePath(SimbaConfiguration.SHARESPACE_PATH).build();
		
		noticeOptions = new FileLoaderOptions.Build()
		.setFilePath(SimbaConfiguration.RECEIVEFILE_PATH).build();
	}
	
	/**
	 * Builds the display presets, then the global loader configuration. options and
	 * drawobleoptions are configured identically. The avatar presets use the same drawable for
	 * loading, failure and empty URI, so a missing avatar looks like a default face.
	 */
	private static void initImageLoader(Context context) {
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_download) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.image_download_error)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.image_download_error) // 设置图片加载/解码过程中错误时候显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.build();
		
		drawobleoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_download_error)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_download_error) // 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		
		// RoundedVignetteBitmapDisplayer(20, 0) draws 20-pixel rounded corners with no margin and
		// adds a vignette.
		roundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_download_error)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_download_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedVignetteBitmapDisplayer(20, 0)) // 是否设置为圆角，弧度为多少
				.build();
		
		// A corner radius of Integer.MAX_VALUE is larger than any image side, so corner rounding
		// is at its maximum and a square avatar is drawn as a circle.
		headerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face_male) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.face_male) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(R.drawable.face_male)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE)) // 是否设置为圆角，弧度为多少
				.build();
		
		// This preset matches headerOptions but does not cache on disk.
		headerNoDisckCacheOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male) // 设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.face_male) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.face_male)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE)) // 是否设置为圆角，弧度为多少
		.build();

		// Same as headerOptions but with gray placeholders and GrayRoundedBitmapDisplayer for
		// drawing.
		headerGrayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male_gray) // 设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.face_male_gray) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.face_male_gray)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.displayer(new GrayRoundedBitmapDisplayer()) // 是否设置为圆角，弧度为多少
		.build();
		
		discussionOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_group) // 设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.face_group) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.face_group)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();
		
		groupOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.i_creategroup_head1_s) // 设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.i_creategroup_head1_s) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.i_creategroup_head1_s)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();
		
		deviceOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_pc_device) // 设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.face_pc_device) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.face_pc_device)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();
		
		// No placeholder drawables are set, so nothing is shown while loading or when loading
		// fails.
		guidOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();
		
		// A single loader thread runs at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO
		// order means the most recently requested image, typically the one just scrolled into
		// view, loads first. Only one decoded size per URI is kept in memory. Disk cache names are
		// MD5 hashes of the URI, and the disk cache holds at most 800 files. Images are decoded
		// for memory at up to 1024x768.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(1)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCache(new WeakMemoryCache()) //弱引用缓存
		.diskCacheFileCount(800)
		.memoryCacheExtraOptions(1024, 768)
		.imageDownloader(new SimbaImageDownloader(context)) // TEXTDRAWABLE:// 与 discussion:// 图片
		.build();
		// Initialises the shared ImageLoader singleton with this configuration; it runs once per
		// process from onCreate.
		ImageLoader.getInstance().init(config);
	} 

	
	/**
	 * Matches this process's pid against the running-process list. It returns null when the system
	 * gives no list or no entry matches.
	 */
	String getCurProcessName(Context context) {  
        int pid = android.os.Process.myPid();  
        ActivityManager mActivityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {  
            if (appProcess.pid == pid) {  
                return appProcess.processName;  
            }  
        }  
        return null;  
    }  
	
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
