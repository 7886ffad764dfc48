/*
 * Holds one send request's state for UploadFileTask and its listener. The constructor normalizes
 * the two path inputs: an http address passed as the local path becomes the URL, and a "/store"
 * path passed as the forwarding URL becomes the local path. This lets the task choose between
 * forwarding and uploading by checking mFileUrl alone.
 */
package cn.calnotra.file.upload;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.file.upload.listener.FileUploadListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 上传任务信息
 * 
 */
public class FileUploadInfo {
	
	public FileUploadListener mFileUploadListener;
	public String mFilePath;
	public String mFileUrl;
	public String mFileName;
	public long mFileSize;
	public String requestid;
	public ChatContactBean mChatContact;
	/**
	 * Shared per-URI lock from FileUploaderEngine.getLockForUri, held by the task for its whole
	 * run.
	 */
	public final ReentrantLock loadFromUriLock;
	
	public FileUploadInfo(String fileuri, String friendlyFilename, String transponFileUrl, String requestid, long filesize, FileUploadListener fileuploadlistener, ChatContactBean chatcontact, ReentrantLock uriLock){
		
		mFilePath = fileuri;
		mFileUploadListener = fileuploadlistener;
		mFileName = friendlyFilename;
		mFileUrl = transponFileUrl;
		mChatContact = chatcontact;
		loadFromUriLock = uriLock;
		mFileSize = filesize;
		this.requestid = requestid;
		
		if(fileuri != null  && transponFileUrl == null && fileuri.startsWith("http")){
			//传入的路径是网络文件地址
			mFileUrl  = fileuri;
			mFilePath = null;
		}
		
		if(transponFileUrl != null  && fileuri == null && transponFileUrl.startsWith("/store")){
			//传入的路径是本地文件存储地址
			mFilePath = mFileUrl;
			mFileUrl = null;
		}
	}
}
