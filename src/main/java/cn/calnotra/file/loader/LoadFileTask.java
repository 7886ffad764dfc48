/*
 * Resolves one file URL to a local file, downloading it when no cached copy exists, and reports
 * the outcome to listeners that the engine keeps per URL. run() waits out a global pause,
 * registers this task's listeners with the engine, then takes the per-file lock before checking
 * the disk cache or downloading. The download goes to a temp file and is copied under the cache
 * name built by DiscUtil. Progress, success, failure and cancel callbacks are posted to the
 * Handler's thread, where each terminal callback also clears the URL's listener registrations.
 */
package cn.calnotra.file.loader;

import android.os.Handler;

import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadFileTask implements Runnable {

	private static final String TAG = "LoadFileTask";
	private FileLoadingInfo mFileLoadingInfo;
	private FileLoadingProgressListener mProgressListener;
	private FileLoadingListener mlistener;
	private FileLoaderEngine engine;
	private Handler handler;
	private FileLoaderOptions mFileLoaderOptions;

	/**
	 * Key for every engine registry, progress-cache entry and listener lookup this task makes.
	 */
	private String mFileUrl;
	private String mFileName;

	public LoadFileTask(FileLoadingInfo fileLoadingInfo, FileLoaderEngine engine, Handler handler,FileLoaderOptions fileLoaderOptions) {
		this.engine = engine;
		this.handler = handler;
		this.mFileLoadingInfo = fileLoadingInfo;
		this.mFileUrl = fileLoadingInfo.mFileUrl;
		this.mFileName = fileLoadingInfo.mFileName;
		this.mFileLoaderOptions = fileLoaderOptions;
	}

	@Override
	public void run() {
		// An interrupt while paused ends the task before anything is registered or locked.
		if (waitIfPaused())
			return;
		ReentrantLock loadFromUriLock = mFileLoadingInfo.loadFromUriLock;
		// A view id of 0 means no view is bound, so no view-to-URL mapping is stored.
		if (mFileLoadingInfo.mViewId != 0) {
			engine.put(mFileLoadingInfo.mViewId, mFileUrl);
		}
		// Listeners are registered before the lock check, so a second task for the same file still
		// has its listeners notified by the task that holds the lock.
		engine.put(mFileUrl, mFileLoadingInfo.mFileLoadingListener);
		engine.put(mFileUrl, mFileLoadingInfo.mFileLoadingProgressListener);

		// Another task holds this file's lock and owns the download, so this one returns without
		// touching the lock or the engine cleanup below.
		if (loadFromUriLock.isLocked()) {
			return;
		}
		loadFromUriLock.lock();
		try {
			// 检查文件是否存在
			String filePath = DiscUtil.getDiscFilePath(mFileLoaderOptions.filePath, mFileLoadingInfo.mFileUrl, mFileLoadingInfo.mFileName);
			// A non-blank path means the cache, or the URL read as a local path, already holds the
			// file, so success is reported without any network access.
			if (filePath != null && !"".equals(filePath.trim())) {
				fireSucceeEvent(filePath);
				return;
			}

			// 判断是否已经取消下载操作
			if (!engine.isCancelLoading(mFileUrl)) {
				filePath = downloadFile();
				// Null means the download stopped on a cancel check part way through, not an I/O
				// error, which arrives as TaskCancelledException.
				if (filePath != null) {
					fireSucceeEvent(filePath);
				} else {
					fireCancelEvent();
				}
			} else {
				// 已取消，移除进度
				ProgressBarCache.getInstance().remove(mFileUrl);
			}
		} catch (TaskCancelledException e) {
			e.printStackTrace();
			fireFailEvent();
		} catch (Exception e) {
			e.printStackTrace();
			fireFailEvent();
		} finally {
			// Runs after a cache hit, a download, a cancel or a failure alike, so the engine's
			// per-URL task and lock entries are dropped on each of these paths.
			loadFromUriLock.unlock();
			engine.cancelLoadingTaskFor(mFileUrl);
			engine.cancelLock(mFileUrl);
		}
	}

	/**
	 * Returns the final cache path, or null when the transfer was cancelled. Any exception becomes
	 * TaskCancelledException, which run() reports as a failure. The temp file is deleted in every
	 * case, after any copy.
	 */
	private String downloadFile() throws TaskCancelledException {
		String filePath = null;
		File tempFile = null;
		try {
			tempFile = DiscUtil.getTempDiscFile();
			// A fileSize of -1 gives no fallback length when the response has no Content-Length.
			boolean succee = downloadFile(mFileUrl, tempFile, -1);
			if (succee) {
				File file = DiscUtil.getDiscFile(mFileLoaderOptions.filePath, mFileUrl, mFileName);
				FileUtils.copyFile(tempFile, file);
				filePath = file.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TaskCancelledException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new TaskCancelledException();
		} finally {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}

		return filePath;
	}

	private boolean downloadFile(String fileUrl, File targetFile, long fileSize) throws IOException, TaskCancelledException {
		boolean loadStatus = false;
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(fileUrl);
		// Asks for an uncompressed body, so the byte count read matches the entity's content
		// length used for the percentages.
		getRequest.setHeader("Accept-Encoding", "identity");
		FileOutputStream destination = null;
		try {
			HttpResponse response = client.execute(getRequest);
			HttpEntity entity = response.getEntity();
			long totalBytesToRead = entity.getContentLength();
			if (totalBytesToRead == -1) {//-1 hint is not set, and chunked encoding is used
				totalBytesToRead = fileSize;
			}
			InputStream is = entity.getContent();
			if (is != null) {
				destination = new FileOutputStream(targetFile);
				byte[] buffer = new byte[1024];
				int read;
				long bytesRead = 0;
				int percent = 0;
				while ((read = is.read(buffer)) != -1) {
					// Cancellation is checked once per 1024-byte chunk, before that chunk is
					// written.
					if (engine.isCancelLoading(fileUrl)) {
						ProgressBarCache.getInstance().remove(fileUrl);//移除进度
						return false;
					}
					destination.write(buffer, 0, read);
					bytesRead += read;
					// With 2048 total bytes, the first 1024-byte chunk gives 1024 * 100 / 2048 =
					// 50. With a total of -1, every result is negative.
					int nowPercent = (int) (bytesRead * 100.00f / totalBytesToRead);//下载百分比 
					// A progress event goes out only when the whole percent rises, so a large file
					// sends at most about 100 events. With an unknown length the value never
					// exceeds 0 and none are sent.
					if (nowPercent > percent) {
						ProgressBarCache.getInstance().put(fileUrl, nowPercent);//更新进度
						fireProgressEvent(bytesRead, totalBytesToRead);//发送进度给主线程
					}
					percent = nowPercent;
				}
				loadStatus = true;
			}
			destination.flush();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			e.printStackTrace();
			if (targetFile != null) {
				targetFile.deleteOnExit();
			}
			throw new TaskCancelledException();
		} finally {
			try {
				if (destination != null)
					destination.close();
			} finally {
				// Closes the connection and the response stream on every outcome.
				client.getConnectionManager().shutdown();
			}
		}
		return loadStatus;
	}

	/**
	 * Returns true only if the thread is interrupted while waiting on the engine's pause lock. The
	 * flag is checked again inside the monitor, so a resume between the two checks does not leave
	 * the thread waiting.
	 */
	private boolean waitIfPaused() {
		AtomicBoolean pause = engine.getPause();
		if (pause.get()) {
			synchronized (engine.getPauseLock()) {
				if (pause.get()) {
					try {
						engine.getPauseLock().wait();
					} catch (InterruptedException e) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return false 任务已被中断
	 */
	private boolean fireProgressEvent(final long current, final long total) {
		// Thread.interrupted() also clears the flag, so only the first check after an interrupt
		// sees it.
		if (isTaskInterrupted()) {
			return false;
		}
		if (handler != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						CopyOnWriteArrayList<FileLoadingProgressListener> list = engine.getProgressListeners(mFileUrl);
						if(list != null){
							for (FileLoadingProgressListener fileListener : list) {
								if (fileListener != null)
									fileListener.onProgressUpdate(mFileUrl, current, total);
							}							
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
			};
			runTask(r, handler);
		}
		return true;
	}

	/**
	 * 执行成功后回调
	 */
	private void fireSucceeEvent(final String filePath) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						// The same list object is the monitor for success, failure and cancel
						// delivery, so one terminal callback's loop and the removal after it run
						// as a unit.
						synchronized (list) {
							SimbaLog.v(TAG, "file fireSucceeEvent");
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null)
									fileListener.onLoadingComplete(mFileUrl, filePath);
							}
							// Clearing the registrations after notifying keeps later events for
							// this URL from reaching these listeners again.
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);
	}

	/**
	 * 执行失败后回调
	 */
	private void fireFailEvent() {
		// On an interrupted thread the failure callback is skipped, and the interrupt flag is
		// cleared.
		if (isTaskInterrupted()) {
			return;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						synchronized (list) {
							SimbaLog.v(TAG, "file fireFailEvent");
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null)
									fileListener.onLoadingFailed(mFileUrl);
							}
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);

	}

	/**
	 * 下载被取消后回调
	 */
	private void fireCancelEvent() {
		if (isTaskInterrupted()) {
			return;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						synchronized (list) {
							SimbaLog.v(TAG, "file fireCancelEvent");
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null)
									fileListener.onLoadingCancelled(mFileUrl);
							}
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);
	}

	/**
	 * 判断task是否被终止
	 */
	private boolean isTaskInterrupted() {
		return Thread.interrupted();
	}

	/**
	 * 执行task
	 */
	static void runTask(final Runnable r, Handler h) {
		// With a null Handler the callback is dropped, not run on the worker thread.
		if (h != null) {
			h.post(r);
		}
	}

	class TaskCancelledException extends Exception {
	}

}
