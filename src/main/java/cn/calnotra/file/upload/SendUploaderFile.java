/*
 * Lazily created singleton that turns send requests into UploadFileTask jobs on one
 * FileUploaderEngine. sendFileMsg is the single path for every request: it fills in a no-op
 * listener, picks the per-URI lock, builds a FileUploadInfo, notifies the listener and submits the
 * task. The other send methods only supply defaults or loop over arrays. Result events can only be
 * delivered if defaultHandler was first reached on the main thread.
 */
package cn.calnotra.file.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.SimpleFileUploadListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * SendUploaderFile
 * 
 */
public class SendUploaderFile {
	
	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile SendUploaderFile instance = null;
	private FileUploaderEngine engine;
	private final FileUploadListener emptyListener = new SimpleFileUploadListener();
	/**
	 * Upper bound for the batch senders on waiting tasks plus new ones, checked against the
	 * engine's queue size.
	 */
	final int MAXTASKCOUNT = 50;
	private Handler mHandler;
	
	private SendUploaderFile(){
		engine = new FileUploaderEngine();
	}
	
	public static SendUploaderFile getInstance(){
		if(instance == null){
			synchronized (SendUploaderFile.class) {
				if(instance == null){
					instance = new SendUploaderFile();
				}
			}	
		}
		return instance;
	}
	
	/**
	 * 上传并发送离线文件消息
	 * 
	 * @param fileuri
	 *            本地文件存储地址: "/mnt/sdcard/Images/Img.png"、"/data/app/myapp.apk"
	 * @param transpondFileUrl 转发文件的文件服务器Url地址
	 */
	public void sendFileMsg(String fileuri, String friendlyFilename, String transpondFileUrl, String requestid, long filesize, ChatContactBean chatcontact, FileUploadListener fileuploadlistener){
		
		if(fileuploadlistener == null){
			fileuploadlistener = new SimpleFileUploadListener();
		}
		
		// Returns silently, submitting nothing and calling no listener, when both paths are null
		// or empty.
		if(TextUtils.isEmpty(fileuri) && TextUtils.isEmpty(transpondFileUrl)){
			return;
		}
		
		engine.prepareUploadTaskFor(fileuri);
		ReentrantLock reentrantLock;
		// Forwarded files lock on their server URL and local files on their path, so tasks for the
		// same resource run one at a time.
		if(transpondFileUrl != null){ 
			reentrantLock = engine.getLockForUri(transpondFileUrl);
		}else{
			reentrantLock = engine.getLockForUri(fileuri);
		}
		
	 	FileUploadInfo fileUploadInfo = new FileUploadInfo(fileuri, friendlyFilename, transpondFileUrl, requestid, filesize, fileuploadlistener, chatcontact, reentrantLock);
	 	UploadFileTask uploadTask = new UploadFileTask(fileUploadInfo, engine, defaultHandler());
	 	// Called synchronously before submit, so it precedes any result event the task posts
	 	// later.
	 	fileuploadlistener.onPepareFileUpload(fileUploadInfo);
	 	engine.submit(uploadTask);
	}
	
	public Handler defaultHandler(){
		// Created only when called on the main looper thread. If the first call comes from another
		// thread, this returns null and UploadFileTask.runTask drops the task's events.
		if(mHandler == null && Looper.myLooper() == Looper.getMainLooper()){
			mHandler = new Handler();
		}
		return mHandler;
	}
	
	/**
	 * 发送本地文件（无需处理上传状态）
	 * @param uri 本地文件存储地址
	 * @param friendlyFilename 文件名
	 * @param chatcontact 聊天消息联系人对象
	 */
	public void sendLocalFileMsg(String uri, String friendlyFilename, ChatContactBean chatcontact){
		sendFileMsg(uri, friendlyFilename, null, null, 0, chatcontact, null);
	}
	
	/**
	 * 发送本地文件（带处理上传状态）
	 * @param uri 本地文件存储地址
	 * @param friendlyFilename 文件名
	 * @param chatcontact 聊天消息联系人对象
	 * @param fileuploadlistener 上传状态监听对象
	 */
	public void sendLocalFileMsg(String uri, String friendlyFilename, ChatContactBean chatcontact, FileUploadListener fileuploadlistener){
		sendFileMsg(uri, friendlyFilename, null, null, 0, chatcontact, fileuploadlistener);
	}
	
	/**
	 * 转发来自文件服务器上的文件
	 * @param transpondFileName 转发文件之文件名
	 * @param transpondFileUrl  转发文件的文件服务器Url地址
	 * @param requestid 服务器生产唯一的资源标示
	 * @param chatcontact 聊天消息联系人对象
	 */
	public void sendFileUrlMsg(String transpondFileName, String transpondFileUrl, String requestid, long filesize, ChatContactBean chatcontact){
		sendFileMsg(null, transpondFileName, transpondFileUrl, requestid, filesize, chatcontact, null);
	}
	
	public void sendFileUrlMsg(String transpondFileName, String transpondFileUrl, String requestid, ChatContactBean chatcontact){
		sendFileMsg(null, transpondFileName, transpondFileUrl, requestid, 0, chatcontact, null);
	}
	
	public boolean sendLocalFileMsgs(String[] uris, String[] friendlyFilenames, ChatContactBean chatcontact){
		// A null array counts as success. A batch that would push waiting tasks past 50, e.g. 45
		// waiting plus 6 new, is rejected whole with false before anything is sent.
		if(uris == null){
			return true;
		}
		int len = engine.getTaskCount();
		if(uris.length + len > this.MAXTASKCOUNT){
			return false;
		}
		String filename = null;
		int friendlyFilenamesLen = 0;
		if(friendlyFilenames != null){
			friendlyFilenamesLen = friendlyFilenames.length;
		}
		for(int i=0; i < uris.length; i++){
			// Past the end of friendlyFilenames, filename keeps the last value assigned, or null
			// if the array was null or empty.
			if(i < friendlyFilenamesLen){
				filename = friendlyFilenames[i];
			}
			this.sendFileMsg(uris[i], filename, null, null, 0, chatcontact, null);
		}
		return true;
	}
	
	public boolean sendFileUrlMsgs(String[] transpondFileNames, String[] transpondFileUrls, String[] requestids, ChatContactBean chatcontact, FileUploadListener fileuploadlistener){
		if(transpondFileUrls == null){
			return true;
		}
		
		if(transpondFileNames == null){
			return true;
		}
		
		if(requestids == null){
			return true;
		}
		
		// All three arrays must have equal length; otherwise nothing is sent and false is
		// returned.
		if(transpondFileUrls.length != transpondFileNames.length || transpondFileNames.length != requestids.length){
			return false;
		}
		
		int len = engine.getTaskCount();
		if(transpondFileUrls.length + len > this.MAXTASKCOUNT){
			return false;
		}
		for(int i=0; i < transpondFileUrls.length; i++){
			// Each file is sent with size 0, and its events go to the supplied listener.
			this.sendFileMsg(null, transpondFileNames[i], transpondFileUrls[i], requestids[i], 0, chatcontact, fileuploadlistener);
		}
		
		return true;
	}

}
