/*
 * Runs download tasks on a fixed three-thread pool fed by a bounded queue of 200, and keeps the
 * per-URL state that tasks and FileLoader consult. That state is a lock per URL, whose held state
 * means downloading; a synchronized set of active URLs, where absence means cancelled; and per-URL
 * lists of load and progress listeners. The executor is created on first submit and recreated
 * after stop shuts it down. A paused flag plus a monitor object let waiting tasks be held and
 * released through pause and resume.
 */
package cn.calnotra.file.loader;

import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.util.SimbaLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件下载控制类
 * 
 */
public class FileLoaderEngine {
	/**
	 * Static, so every executor built by createTaskExecutor shares it, and getTaskCount reports
	 * queued tasks across all instances.
	 */
	private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(200);
	private Executor taskExecutorForCachedFiles;
	/**
	 * Weak keys: an entry can disappear once no strong reference to its URL string remains, after
	 * which getLoadStatus no longer sees that URL.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
	private final Map<String, CopyOnWriteArrayList<FileLoadingProgressListener>> progressListeners = new HashMap<String, CopyOnWriteArrayList<FileLoadingProgressListener>>();
	private final Map<String, CopyOnWriteArrayList<FileLoadingListener>> loadListeners = new HashMap<String, CopyOnWriteArrayList<FileLoadingListener>>();
	private final Set<String> cacheKeys = Collections.synchronizedSet(new HashSet<String>());
	private final Map<Integer, String> mViewIdCache = new HashMap<Integer, String>();
	
	
	private final int threadPoolSize = 3;
	/**
	 * Thread.NORM_PRIORITY is 5, so pool threads run at priority 3.
	 */
	private final int threadPriority = Thread.NORM_PRIORITY - 2;
	private final AtomicBoolean paused = new AtomicBoolean(false);
	private final Object pauseLock = new Object();
	
	private final String TAG = "FileLoaderEngine";

	void pause() {
		paused.set(true);
	}

	public static int getTaskCount(){
		return taskQueue.size();
	}
	
	void resume() {
		paused.set(false);
		synchronized (pauseLock) {
			// Wakes any threads waiting on pauseLock; the flag is cleared first so that a woken
			// thread rechecking it sees the pool resumed.
			pauseLock.notifyAll();
		}
	}
	
	/**
	 * Clears all per-URL state and calls shutdownNow, which interrupts running tasks and drains
	 * the shared queue; the next submit builds a fresh executor.
	 */
	public void stop(){
		uriLocks.clear();
		progressListeners.clear();
		loadListeners.clear();
		cacheKeys.clear();
		mViewIdCache.clear();
		if(taskExecutorForCachedFiles != null){
			((ExecutorService) taskExecutorForCachedFiles).shutdownNow();
		}
	}
	
	public FileLoadStatus getLoadStatus(FileLoaderOptions options,String mUrl,String mFileName){
		if(options == null){
			return null;
		}
		FileLoadStatus status = null;
		// A known lock means the URL has a request: a held lock means a task is downloading it, a
		// free one means it waits. Local files are checked only when there is no lock, so a URL
		// reports loading or waitLoad until its lock is removed.
		if (uriLocks.containsKey(mUrl)) {
			ReentrantLock m_reentrantLock = uriLocks.get(mUrl);
			if (m_reentrantLock != null && m_reentrantLock.isLocked()) {
				status = FileLoadStatus.loading;
			} else {
				status = FileLoadStatus.waitLoad;
			}

		} else if (DiscUtil.hasDiscFile(options.filePath, mUrl, mFileName)) {
			status = FileLoadStatus.alreadyexists;
		}else if(DiscUtil.hasSdFile(mUrl)){
			status = FileLoadStatus.alreadyexists;
		} else {
			status = FileLoadStatus.unstart;
		}
		return status;
	}

	AtomicBoolean getPause() {
		return paused;
	}
	
	/**
	 * 把文件加入监听事件里面
	 * @param fileUrl
	 * @param progressListener
	 */
	protected void put(String fileUrl,FileLoadingProgressListener progressListener){
		CopyOnWriteArrayList<FileLoadingProgressListener> list = null;
		if(progressListeners.containsKey(fileUrl)){
			list = progressListeners.get(fileUrl);
		}
		// The list is created on first use per URL. Duplicates are not checked, so adding one
		// listener twice makes it appear twice.
		if(list == null){
			list = new CopyOnWriteArrayList<FileLoadingProgressListener>();
		}
		
		list.add(progressListener);
		progressListeners.put(fileUrl, list);
	}
	
	protected void put(int viewid,String fileUrl){
		
	}
	
	protected void removeListenerByViewId(int viewid){
		
	}
	
	protected CopyOnWriteArrayList<FileLoadingProgressListener> getProgressListeners(String fileUrl){
		return progressListeners.containsKey(fileUrl) ? progressListeners.get(fileUrl) : null;
	}
	
	protected void removeProgressListeners(String fileUrl){
		if(progressListeners.containsKey(fileUrl)){
			progressListeners.remove(fileUrl);
		}
	}
	
	protected void put(String fileUrl,FileLoadingListener fileLoadingListener){
		SimbaLog.v(TAG, "put fileLoadingListener:"+fileUrl);
		CopyOnWriteArrayList<FileLoadingListener> list = null;
		if(loadListeners.containsKey(fileUrl)){
			list = loadListeners.get(fileUrl);
		}
		
		if(list == null){
			list = new CopyOnWriteArrayList<FileLoadingListener>();
		}
		
		list.add(fileLoadingListener);
		
		loadListeners.put(fileUrl, list);
		
	}
	
	protected CopyOnWriteArrayList<FileLoadingListener> getListeners(String fileUrl){
		SimbaLog.v(TAG, "getListeners:"+fileUrl);
		return loadListeners.containsKey(fileUrl) ?  loadListeners.get(fileUrl) : null;
	}
	
	protected void removeFileLoadingListener(String fileUrl){
		SimbaLog.v(TAG, "removeFileLoadingListener:"+fileUrl);
		if(loadListeners.containsKey(fileUrl)){
			loadListeners.remove(fileUrl);
		}
	}
	
	/**
	 * @return the pauseLock
	 */
	Object getPauseLock() {
		return pauseLock;
	}

	ReentrantLock getLockForUri(String uri) {
		ReentrantLock lock = uriLocks.get(uri);
		if (lock == null) {
			lock = new ReentrantLock();
			uriLocks.put(uri, lock);
		}
		return lock;
	}

	void submit(LoadFileTask task) {
		initExecutorsIfNeed();
		taskExecutorForCachedFiles.execute(task);
	}

	void prepareLoadingTaskFor(String fileUrl) {
		cacheKeys.add(fileUrl);
	}

	/**
	 * Removing the URL makes isCancelLoading true for it, and this is all that cancelDownload
	 * does.
	 */
	void cancelLoadingTaskFor(String fileUrl){
		if(cacheKeys.contains(fileUrl)){
			cacheKeys.remove(fileUrl);
		}
	}
	
	/**
	 * True whenever the URL is absent from the active set, including a URL that was never
	 * prepared.
	 */
	boolean isCancelLoading(String fileUrl){
		return !cacheKeys.contains(fileUrl);
	}
	
	private void initExecutorsIfNeed() {
		// The executor is recreated after a shutdown, so submit works again after stop.
		if (taskExecutorForCachedFiles == null
				|| ((ExecutorService) taskExecutorForCachedFiles).isShutdown()) {
			taskExecutorForCachedFiles = createTaskExecutor(threadPoolSize,
					threadPriority);
		}
	}

	public static Executor createTaskExecutor(int threadPoolSize,
			int threadPriority) {
		// Core and maximum sizes are equal. With all three threads busy and the 200-slot queue
		// full, further tasks are rejected by the default policy.
		return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L,
				TimeUnit.MILLISECONDS, taskQueue,
				createThreadFactory(threadPriority, "file-pool-"));
	}

	private static ThreadFactory createThreadFactory(int threadPriority,
			String threadNamePrefix) {
		return new DefaultThreadFactory(threadPriority, threadNamePrefix);
	}

	private static class DefaultThreadFactory implements ThreadFactory {
		private final int threadPriority;
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			// poolNumber is static, so each new factory, for example after stop, yields names like
			// file-pool-2-thread-1.
			namePrefix = threadNamePrefix + poolNumber.getAndIncrement()
					+ "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			// A stack size of 0 means the platform default; threads are forced non-daemon whatever
			// the creating thread's daemon status.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(),0);
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			t.setPriority(threadPriority);
			return t;
		}
	}
	
	/**
	 * Dropping the lock returns getLoadStatus to checking local files for this URL.
	 */
	protected void cancelLock(String mFileUrl){
		if(uriLocks.containsKey(mFileUrl)){
			uriLocks.remove(mFileUrl);
		}
	}
	
	/**
	 * 取消当前下载
	 * @param fileUrl
	 */
	public void cancelDownload(String fileUrl){
		cancelLoadingTaskFor(fileUrl);
	}

}
