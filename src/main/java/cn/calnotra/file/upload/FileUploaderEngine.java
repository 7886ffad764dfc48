/*
 * Runs upload tasks on a lazily created single-thread pool whose work queue is one static bounded
 * queue shared by every pool built here. SendUploaderFile submits UploadFileTask jobs and gets one
 * ReentrantLock per URI from here. Tasks read the pause flag and pause monitor through the
 * package-private getters before they start. After stop(), the next submit builds a fresh executor
 * over the same queue.
 */
package cn.calnotra.file.upload;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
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
 * uploader file engine core
 * 
 */
public class FileUploaderEngine {	
	
	/**
	 * Capacity 200; with the executor's default rejection policy, execute throws
	 * RejectedExecutionException once 200 tasks are waiting.
	 */
	private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(200);
	private final Map<String, ReentrantLock> uriLocks = Collections.synchronizedMap(new WeakHashMap<String, ReentrantLock>());
	private final int threadPoolSize = 1;
	/**
	 * NORM_PRIORITY is 5, so pool threads run at priority 3.
	 */
	private final int threadPriority = Thread.NORM_PRIORITY - 2;
	private Executor taskExecutorForCachedFiles;
	private final String TAG = "FileLoaderEngine";
	private final AtomicBoolean paused = new AtomicBoolean(false);
	private final Set<String> cacheKeys = Collections.synchronizedSet(new HashSet<String>());
	private final Object pauseLock = new Object();
	
	void submit(final UploadFileTask task) {
		initExecutorsIfNeed();
		
		taskExecutorForCachedFiles.execute(task);
	}
	
	/**
	 * Counts only tasks still waiting in the queue, not the one being run.
	 */
	public int getTaskCount(){
		return taskQueue.size();
	}
	
	public void stop() {
		uriLocks.clear();
		// shutdown() lets already queued tasks finish; the cast holds because createTaskExecutor
		// always builds a ThreadPoolExecutor.
		if (taskExecutorForCachedFiles != null && !((ExecutorService) taskExecutorForCachedFiles).isShutdown()) {
			((ExecutorService) taskExecutorForCachedFiles).shutdown();
		}
	}
	
	public void cancelUploadingTaskFor(String url){
		if(cacheKeys.contains(url)){
			cacheKeys.remove(url);
		}
	}
	
	public void prepareUploadTaskFor(String url){
		cacheKeys.add(url);
	}
	
	void pause() {
		paused.set(true);
	}
	
	AtomicBoolean getPause(){
		return paused;
	}
	
	Object getPauseLock(){
		return pauseLock;
	}
	
	/**
	 * Synchronized so that two callers for the same uri get the same lock. Entries in the weak map
	 * can vanish once the key string has no other strong reference, and a fresh lock is then
	 * created for that uri.
	 */
	synchronized ReentrantLock getLockForUri(String uri){
		ReentrantLock lock = uriLocks.get(uri);
		if(lock == null){
			lock = new ReentrantLock();
			uriLocks.put(uri, lock);
		}
		return lock;
	}
	
	private void initExecutorsIfNeed(){
		if ((taskExecutorForCachedFiles == null || ((ExecutorService) taskExecutorForCachedFiles).isShutdown())) {
			taskExecutorForCachedFiles = createTaskExecutor(threadPoolSize, threadPriority);
		}
	}
	
	public static Executor createTaskExecutor(int threadPoolSize, int threadPriority) {
		return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
				createThreadFactory(threadPriority, "file-pool-"));
	}
	
	private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
		return new DefaultThreadFactory(threadPriority, threadNamePrefix);
	}
	
	private static class DefaultThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);

		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;

		DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			// Each factory takes the next pool number, so the first pool's threads are named
			// "file-pool-1-thread-1", "file-pool-1-thread-2", and so on.
			namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon()) t.setDaemon(false);
			t.setPriority(threadPriority);
			return t;
		}
	}
}
