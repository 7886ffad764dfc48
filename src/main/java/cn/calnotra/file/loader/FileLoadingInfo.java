/*
 * Per-request record passed from FileLoader.loadFile into a LoadFileTask. It holds the URL and
 * local name, the view id (0 when no view is given), the load listener (never null from loadFile),
 * an optional progress listener, and the lock shared by all requests for that URL.
 */
package cn.calnotra.file.loader;

import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件下载信息
 *
 */
public class FileLoadingInfo {
	public String mFileUrl;
	public String mFileName;
	public FileLoadingListener mFileLoadingListener;
	public FileLoadingProgressListener mFileLoadingProgressListener;
	public final ReentrantLock loadFromUriLock;
	public int mViewId;
	
	public FileLoadingInfo(int viewid,String fileUrl,String fileName,FileLoadingListener fileLoadingListener,FileLoadingProgressListener fileLoadingProgressListener,ReentrantLock lockUri){
		this.mFileUrl = fileUrl;
		this.mFileLoadingListener = fileLoadingListener;
		this.mFileLoadingProgressListener = fileLoadingProgressListener;
		loadFromUriLock = lockUri;
		this.mFileName = fileName;
		this.mViewId = viewid;
	}
}
