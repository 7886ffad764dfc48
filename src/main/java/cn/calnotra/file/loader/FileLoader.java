/*
 * Singleton entry point for downloads. Every loadFile overload funnels into the six-argument
 * version, which fills in a default listener and options, marks the URL active in the engine,
 * wraps the request in a FileLoadingInfo with that URL's shared lock, and submits a LoadFileTask
 * to the engine's pool. Status queries and cancellation go to the same engine, while openFile
 * launches a viewer for a downloaded file or a local path. The callback Handler is created lazily
 * and only on the main thread.
 */
package cn.calnotra.file.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.file.loader.listener.SimpleFileLoadingListener;
import cn.calnotra.util.OpenFileUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.io.File;
import java.util.List;

/**
 * 文件下载在这个文件中运行
 *
 */
public class FileLoader {
	private static FileLoader instance = null;
	private FileLoaderEngine engine;
	private final FileLoadingListener emptyListener = new SimpleFileLoadingListener();
	private Handler mHandler;
	/**
	 * Ceiling that loadFiles checks against queued tasks plus the size of the new batch.
	 */
	final int MAXTASKCOUNT = 100;
	
	private FileLoader() {
		engine = new FileLoaderEngine();
	}

	public static FileLoader getInstance() {
		if (instance == null) {
			synchronized (FileLoader.class) {
				if (instance == null) {
					instance = new FileLoader();
				}
			}
		}
		return instance;
	}
	
	
	public void stop(){
		if(engine!=null){
			engine.stop();
		}
	}
	/**
	 * 文件下载状态回调接口，参数为空时不回调
	 * 
	 * @param statusListener
	 *            下载状态回调
	 */
	public void fileLoadStatusCallBack(FileLoaderOptions options,String mUrl,String mFileName,
			FileLoadStatusListener statusListener) {
		if (mFileName == null || mUrl == null || statusListener == null || options == null) {
			return;
		}
		// Status goes through the singleton, which is this same object; the options check above
		// means the engine returns a non-null status here.
		FileLoadStatus status = FileLoader.getInstance().getLoadStatus(options,mUrl,mFileName);
		if(status == FileLoadStatus.sdcardnotexists){
			statusListener.onSdCardIsNotExist();//sdcard 不存在
		}else if (status == FileLoadStatus.loading) {
			statusListener.onFileLoading();// 正在下载
		}else if(status == FileLoadStatus.waitLoad){
			statusListener.onFileWaitLoading();//下载等待
		}else if (status == FileLoadStatus.alreadyexists) {
			String filePath = DiscUtil.getDiscFilePath(options.filePath,mUrl, mFileName); 
			statusListener.onAlreadyExists(filePath);// 文件已加载过
		}else {
			statusListener.onUnStart();// 未开始加载
		}

	}
	/**
	 * 打开本地文件，找不到缓存文件时按url作为本地路径打开
	 */
	 public static void openFile(Context context,FileLoaderOptions options,String mUrl,String mFileName){
			if(mUrl==null || mFileName == null){
				return ;
			}
			File file = null;
			try{
				// The cached copy is tried first; if it is missing, the URL itself is treated as a
				// local path. The finally block runs either way, so an exception from the lookup
				// still reaches the toast branch before it propagates.
				file = DiscUtil.getDiscFile(options.filePath,mUrl,mFileName);
				if(file==null  || !file.exists()){
					file = new File(mUrl);
				}
			}finally{
				
				if(file != null && file.exists() ){
					Intent intent = OpenFileUtils.openFile(file.getPath());
					// Prefer the type-specific intent when some activity can handle it; otherwise
					// fall back to the generic intent, which is started without that check.
					if(isIntentAvailable(context,intent)){
						context.startActivity(intent);
					}else{
						intent = OpenFileUtils.getAllIntent(file.getPath());
						context.startActivity(intent);
					}
				}else{
					ToastUtils.display(context, R.string.openfile_fail);
				}
			}
	 }
	
	/**
	 * 判断是否存在
	 * 
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param fileUrl
	 * @param fileName
	 * @param options
	 */
	 public void loadFile(View view,String fileUrl,String fileName,FileLoaderOptions options){
		 loadFile(view, fileUrl, fileName,null,null, options);
	 }
	 
	 /**
		 * 下载文件
		 * 
		 * @param fileUrl
		 * @param fileLoadingListener
		 * @param options
		 */
	 public void loadFile(View view,String fileUrl,String fileName,FileLoadingListener fileLoadingListener,FileLoaderOptions options){
		 loadFile(view, fileUrl, fileName,fileLoadingListener,null, options);		 
	 }
	 
	 /**
		 * 下载文件
		 * 
		 * @param fileUrl
		 * @param fileLoadingListener
		 * @param options
		 */
	 public void loadFile(String fileUrl,String fileName,FileLoadingListener fileLoadingListener,FileLoaderOptions options){
		 loadFile(null, fileUrl, fileName,fileLoadingListener,null, options);		 
	 }
	 
	 /**
	  * 下载文件
	  * @param view
	  * @param fileUrl  文件路径
	  * @param fileName  文件本地名称
	  * @param options  文件下载的配置类
	  */
	 public void loadFile(View view,String fileUrl,String fileName,FileLoadingProgressListener progressListener,FileLoaderOptions options){
		 loadFile(view, fileUrl, fileName,null,progressListener, options);
	 }
	 
	 /**
	  * 下载文件
	  * @param fileUrl
	  * @param fileName
	  * @param options
	  */
	 public void loadFile(String fileUrl,String fileName,FileLoadingListener fileLoadingListener,FileLoadingProgressListener progressListener,FileLoaderOptions options){
		 loadFile(null, fileUrl, fileName,fileLoadingListener,progressListener, options);
	 }
	 
	 /**
	  * 下载文件
	  * @param fileUrl
	  * @param fileName
	  * @param options
	  */
	 public void loadFile(String fileUrl,String fileName,FileLoadingProgressListener progressListener,FileLoaderOptions options){
		 loadFile(null, fileUrl, fileName,null,progressListener, options);
	 }
	 
	 public void loadFile(String fileUrl,String fileName,FileLoaderOptions options){
		 loadFile(null, fileUrl, fileName,null,null, options);
	 }
	 
	 /**
	 * 下载文件
	 * 
	 * @param fileUrl
	 * @param fileName
	 * @param fileLoadingProgressListener
	 * @param options
	 */
	public void loadFile(View view, String fileUrl, String fileName,
			FileLoadingListener fileLoadingListener,FileLoadingProgressListener fileLoadingProgressListener, FileLoaderOptions options) {
		try{
			if(fileLoadingListener == null){
				fileLoadingListener = emptyListener;
			}
			
			if(options == null){
				options = defaultFileLoaderOptions();
			}
			
			// An empty or null URL is removed from the engine's active set and reported as failed
			// on the calling thread, and nothing is submitted.
			if(TextUtils.isEmpty(fileUrl)){
				engine.cancelLoadingTaskFor(fileUrl);
				fileLoadingListener.onLoadingFailed(fileUrl);
				return;
			}
			
			int viewid = 0;
			if(view != null){
				viewid = view.getId();
				// The view is tagged with the URL, and only its id travels in FileLoadingInfo;
				// viewid stays 0 when no view is given.
				view.setTag(fileUrl);
			}
			// The URL must be in the active set before the task runs, since the engine reports a
			// URL absent from that set as cancelled.
			engine.prepareLoadingTaskFor(fileUrl);
			fileLoadingListener.onLoadingStarted(fileUrl);
			// getLockForUri hands every request for the same URL the same lock, as long as it is
			// still held in the engine's map.
			FileLoadingInfo fileLoadingInfo = new FileLoadingInfo(viewid,fileUrl, fileName,fileLoadingListener,fileLoadingProgressListener, engine.getLockForUri(fileUrl));
			// defaultHandler returns null when called off the main thread before any handler
			// exists.
			LoadFileTask task = new LoadFileTask(fileLoadingInfo, engine,defaultHandler(), options);
			// Any exception, including a submission rejected once the 200-slot shared queue is
			// full, is caught below with no further callback, after onLoadingStarted has already
			// fired.
			engine.submit(task);
		}catch(Exception e){
			
		}catch(Error e){
			
		}
		

	}

	/**
	 * 开启下载查询并下载文件
	 * 
	 * @param mUrl
	 * @param mFileName
	 * @return 
	 * 
	 * 添加全部下载的判断
	 */
	public boolean loadFiles(String mUrl[], String mFileName[],FileLoaderOptions options) {
		boolean  loadResult = true;
		if(mUrl != null && mFileName != null){
			int url_length = mUrl.length;//url 下载的个数
			int mFileName_length = mFileName.length;//本地文件名称的个数
			// Pairs URLs with names up to the shorter array: 5 URLs and 3 names give count 3.
			int count = mFileName_length < url_length ?mFileName_length : url_length;
			// All-or-nothing check against queued, not running, tasks. With 98 queued, adding 3
			// gives 101, which is over 100, so nothing is submitted and false is returned. Null
			// arrays return true.
			if(FileLoaderEngine.getTaskCount()+count > MAXTASKCOUNT){
				loadResult = false;
			}else{
				for(int i=0; i < count;i++){
					loadFile(mUrl[i], mFileName[i],options);
				}
			}
		}
		return loadResult;
	}
	
	public boolean loadOfflineFiles(String mUrl[], String mFileName[]){
		return loadFiles(mUrl,mFileName,SimbaApplication.offlineOptions);
	}
	
	public FileLoaderOptions defaultFileLoaderOptions(){
		return new FileLoaderOptions.Build().build();
	}
	

	/**
	 * 回调handler
	 * 
	 * @return
	 */
	public Handler defaultHandler() {
		// A Handler binds to the looper of the thread that creates it, so one is created only on
		// the main thread; after that the cached instance is returned to any caller.
		if(mHandler == null  && Looper.myLooper() == Looper.getMainLooper()){
			mHandler = new Handler();
		}
		return  mHandler;
	}
	
	public FileLoadStatus getLoadStatus(FileLoaderOptions fileOptions,String mUrl,String mFileName){
		return engine.getLoadStatus(fileOptions,mUrl,mFileName);
	}
	
	public boolean cancelFileDownload(String fileUrl){
		boolean result = true;
		// Returns false only for an empty or null URL; otherwise the URL leaves the engine's
		// active set and true is returned.
		if(TextUtils.isEmpty(fileUrl)){
			result = false;
			return result;
		}
		engine.cancelDownload(fileUrl);
		return result;
	}
	
	public  void delete(String filePath,String fileUrl,String fileName){
		DiscUtil.removeFile(filePath, fileUrl, fileName);
	}
	
}
