/*
 * Uploads chat images, voice files and the user's profile picture to a file server, then sends or
 * records the result. Queued images go through uploadImage into a bounded queue that a pool task
 * drains in order, calling uploadImageFileSyn for each one. uploadImageFile does the same work for
 * a single image outside the queue and reports back through a Handler. Image uploads write the
 * decoded picture to a temporary JPEG, try the upload up to three times, replace the message
 * content with the returned URL, send the message and persist its send status. The server URL is
 * kept in the shared static fileServerUrl and read from preferences while it is null.
 */
package cn.calnotra.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.com.UploadImageFileCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFileManager {

	/**
	 * Log tag, also used by the profile-picture upload's log lines.
	 */
	protected static final String TAG = "UploadFileManager";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UploadFileManager instance = null;

	/**
	 * Shared by every upload path; the image paths fill it from SharePrefs on first use and never
	 * clear it.
	 */
	public static String fileServerUrl = null;

	/**
	 * True while an UploadImageTask is inside run(); uploadImage reads it to decide whether to
	 * start a new drain task.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	
	/**
	 * Holds pending image uploads in arrival order, bounded by MAXSIZE and created without
	 * fairness.
	 */
	private BlockingQueue<UploadImage> mQuene = null;

	final static int MAXSIZE = 500;

	private UploadFileManager() {

		// Capacity 500: the 501st pending upload makes uploadImage block in put until the drain
		// task frees a slot.
		mQuene = new ArrayBlockingQueue<UploadImage>(MAXSIZE, false);
	}

	/**
	 * Creates the instance on the first call and returns the same one after that.
	 */
	public static UploadFileManager getInstance() {
		if (instance == null) {
			instance = new UploadFileManager();
		}
		return instance;
	}

	public void uploadImage(File file, SimbaChatMessage mMessage) {
		try {
			// Blocks while the queue is full; if the thread is interrupted here, this image is not
			// queued, but a drain task may still be started below.
			mQuene.put(new UploadImage(file, mMessage));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// When a task is already draining, it picks up the new entry in its polling loop, so no
		// second task is started.
		if(!isRunning.get())
			SimbaApplication.simbaThreadpool.execute(new UploadImageTask());
	}

	class UploadImage {
		File mfile;
		SimbaChatMessage msg;

		public UploadImage(File file, SimbaChatMessage msg) {
			mfile = file;
			this.msg = msg;
		}

	}

	/**
	 * Although it extends Thread, it is handed to the pool as a Runnable, so run() executes on a
	 * pool thread.
	 */
	private class UploadImageTask extends Thread {
		/**
		 * Used with MILLISECONDS, so each poll waits at most 3 ms for the next entry.
		 */
		private static final int TIMEOUT = 3;

		private UploadImage uploadImage;

		/**
		 * Set by the loop's finally block once the queue is empty; that is the only exit from the
		 * loop.
		 */
		volatile boolean mTaskTerminated = false;

		@Override
		public void run() {
			// Set only once run() starts, not when the task is submitted.
			isRunning.set(true);
			try{
				while (!mTaskTerminated) {
					try {
						uploadImage = mQuene.poll(TIMEOUT, TimeUnit.MILLISECONDS);
						if (null != uploadImage) {
							// Runs synchronously, so queued images are uploaded one at a time in
							// queue order.
							uploadImageFileSyn(uploadImage.mfile, uploadImage.msg);
						}
					} catch (RuntimeException e) {

						// Every exception and Error is logged and swallowed, so one failed image
						// does not stop the drain.
						e.printStackTrace();
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					
					catch (Exception e) {
						
						e.printStackTrace();
					}
					
					catch (Error e) {
						
						e.printStackTrace();
					}
					
					finally {
						// stop once the queue has been drained
						if (mQuene.size() <= 0)
							mTaskTerminated = true;
					}
				}
			}
			finally{
				isRunning.set(false);
				// Covers an entry queued after the last empty check but before the flag was
				// cleared: uploadImage saw the task as running and started none, so a fresh task
				// is submitted here.
				if (mQuene.size() > 0 && !isRunning.get())
					SimbaApplication.simbaThreadpool.execute(new UploadImageTask());
			}
		}
	}
	
	/**
	 * Drops every pending upload without sending it, then marks stored records still in SENDMSGING
	 * state as SENDMSGFAIL.
	 */
	public void clearQueue(){
		mQuene.clear();
		DaoFactory.getInstance().getChatRecordDao().updateImageMsgSendStatus(SimbaChatMessage.SENDMSGING, SimbaChatMessage.SENDMSGFAIL);
	}

	/**
	 * Returns at once when the file or message is null; otherwise all work runs on the pool, and
	 * the handler plus the database receive the outcome.
	 */
	public void uploadImageFile(final File orginFile,final SimbaChatMessage message,final Handler handler)
	{
		if(orginFile == null || message ==null)
			return;
		SimbaApplication.simbaThreadpool.execute(new Runnable(){

			@Override
			public void run() {
				
				File imageFile = null ; 
				Bitmap bitmap = null;
				int status = SimbaChatMessage.UPLOADIMAGEFAIL;
				try {
					{
						bitmap = Bitmaphelper.getimage(orginFile.getPath());
						if(bitmap != null)
						{
							try {
									imageFile = new File(FileHelper
											.getImagePath(), "upload"
											+ System.currentTimeMillis()
											+ ".jpg");
									Bitmaphelper.saveMyBitmap(imageFile, bitmap,
											Bitmap.CompressFormat.JPEG);
							} catch (IOException e) {
							
								e.printStackTrace();
							}
							
							
							if (imageFile != null && imageFile.exists()) {
		
								if (fileServerUrl == null)
									fileServerUrl = SharePrefs
											.getUploadFileServiceUrl();
								String str = null;
								// 重试三次
								String oldfilepath = null;
								// Example: attempts 0 and 1 throw and continue; if attempt 2 also
								// throws, the exception leaves the loop and the outer catch
								// records failure. A success on any attempt breaks out, so there
								// are at most three uploads.
								for (int i = 0; i < 3; i++) {
		
									try {
										str = UploadImageFileCom
												.uploadFile(fileServerUrl,
														imageFile);
										oldfilepath = message.mContent;
									} catch (HttpException e) {
					
										if (i == 2) {
											throw e;
										}
										continue;
									}
									break;
								}
								
		
								message.mContent = str;
								
								
									AotImCom.getInstance().sendChatMessage(message);
									status = SimbaChatMessage.SENDMSGSUCCEE;

							
								// Stores the original file's bytes under the returned URL, so the
								// cache entry for that URL holds the local picture.
								try (java.io.InputStream in = new java.io.FileInputStream(orginFile)) { ImageLoader.getInstance().getDiskCache().save(str, in, null); } catch (java.io.IOException e) { e.printStackTrace(); }
								ImageLoader.getInstance().getDiskCache().remove(oldfilepath);
							
							} 
							
						}
					}
				} catch (HttpException e) {
					e.printStackTrace();
					status = SimbaChatMessage.UPLOADIMAGEFAIL;
				}
				finally{
					
					// The temporary JPEG is deleted and the bitmap recycled on success and on
					// failure alike.
					if(imageFile != null)
						imageFile.delete();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					
					if (handler != null) {
		            
						{
			                // The handler gets what 100 with the message either way, before
			                // mMsgSendStatus is set below, so a receiver reading the status may
			                // see the earlier value.
			                Message appMsg = handler.obtainMessage();
			    			appMsg.what = 100;
			    			appMsg.obj = message;
			                handler.sendMessage(appMsg);
						}
		            }
	
					
					
					// 0 after a successful send, otherwise 11; written after the
					// handler is notified.
					message.mMsgSendStatus =status;
					DaoFactory.getInstance().getChatRecordDao().updateMsg(message);
				}
    	
			
			}
			
			
			
		});
	}
	
	
	public void uploadImageFileSyn(final File orginFile, final SimbaChatMessage message) {
		if (orginFile != null && message != null) {
        	
			File imageFile = null ; 
			Bitmap bitmap = null;
			// Starts as success; every failure branch and catch overwrites it with
			// UPLOADIMAGEFAIL.
			int status =SimbaChatMessage.SENDMSGSUCCEE;
    	   
    	   try{
    	    
    	    	bitmap = Bitmaphelper.getimage(orginFile.getPath());
    	       if(bitmap != null)
    	       {
    	    	   try {
    		    			imageFile = new File(FileHelper
    		    					.getImagePath(), "upload"
    		    					+ System.currentTimeMillis()
    		    					+ ".jpg");
    				
    		    			Bitmaphelper.saveMyBitmap(imageFile, bitmap,
    		    					Bitmap.CompressFormat.JPEG);
    		    		} catch (IOException e) {
    		    		
    		    			e.printStackTrace();
    		    		}
    	    	   
    	    	   
    	    	   
    	    	   if (imageFile != null && imageFile.exists()) {

           		if(fileServerUrl == null)
           			fileServerUrl = SharePrefs
           					.getUploadFileServiceUrl();

           		String str = null;
           	    String oldfilepath = null;
           		// 重试三次
           		for (int i = 0; i < 3; i++) {

           			try {
           				str = UploadImageFileCom
           						.uploadFile(fileServerUrl,
           								imageFile);
           				// Read only after an upload succeeds, while mContent still holds the
           				// pre-upload value.
           				oldfilepath = message.mContent;
           			} catch (HttpException e) {
           		
           				if (i == 2) {
           					throw e;
           				}
           				continue;
           			}
           			break;
           		}

           		ImageLoader.getInstance().getDiskCache().remove(oldfilepath);
           		// Saves the bitmap to the disk cache before the finally block recycles it;
           		// reversing that order would hand the cache a recycled bitmap.
           		ImageLoader.getInstance().getDiskCache().save(str, bitmap);
           		
           		message.mContent = str;
           		AotImCom.getInstance().sendChatMessage(message);
           	
           	} 
    	    	   else {
           		status =  SimbaChatMessage.UPLOADIMAGEFAIL;
           	}
    	       }
    	       else{
    	    	   status =  SimbaChatMessage.UPLOADIMAGEFAIL;
    	    	   message.mMsgSendStatus = status;
    	       }
			} catch (HttpException e) {
				e.printStackTrace();
				status = SimbaChatMessage.UPLOADIMAGEFAIL;
			}
			catch (Exception e) {
				e.printStackTrace();
				status = SimbaChatMessage.UPLOADIMAGEFAIL;
			}
			catch (Error e) {
				e.printStackTrace();
				status = SimbaChatMessage.UPLOADIMAGEFAIL;
			}
			finally{
				
				if(imageFile != null)
					imageFile.delete();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				// Success and failure are both persisted here, after the temporary file has been
				// deleted.
				message.mMsgSendStatus =status;
				DaoFactory.getInstance().getChatRecordDao().updateMsg(message);
				// Only failures are reported to MessageSendStatusCache; a success is only written
				// to the database.
				if(status == SimbaChatMessage.UPLOADIMAGEFAIL)
					MessageSendStatusCache.getInstance().callback(message.id,status);
			}
		}

	}
	
	/**
	 * 上传音频文件
	 */
	public static void uploadAudioFile(final File audioFile, final SimbaChatMessage mMessage) {
		// Null input returns silently, with no status written.
		if (audioFile == null || mMessage == null)
			return;
		
		SimbaApplication.simbaThreadpool.execute(new Runnable() {

			@Override
			public void run() {

				{
					if (fileServerUrl != null)
						fileServerUrl = SharePrefs.getUploadFileServiceUrl();
					else {
						mMessage.mMsgSendStatus = SimbaChatMessage.UPLOADFILEFAIL;
						DaoFactory.getInstance().getChatRecordDao()
								.insert(mMessage);
						return;
					}

					String str = null;
					String oldPath = null;
					// The content is swapped to the uploaded URL only for the send, then restored
					// to oldPath, so the message object keeps its earlier content afterwards.
					try {

						str = UploadImageFileCom.uploadFile(
								fileServerUrl,
								audioFile
								);
						// 更新与后台通讯URL信息
						oldPath = mMessage.mContent;
						mMessage.mContent = str;
						AotImCom.getInstance().sendChatMessage(mMessage);
						mMessage.mContent = oldPath;

					} catch (HttpException e) {
						e.printStackTrace();
						// A failed upload is inserted with UPLOADFILEFAIL and not retried.
						mMessage.mMsgSendStatus = SimbaChatMessage.UPLOADFILEFAIL;
						DaoFactory.getInstance().getChatRecordDao()
								.insert(mMessage);
					}
				}
			}
		});

	}
	
	/**
	 * 上传头像
	 */
	public static void uploadHeaderImage(final int simbaNum, final File orginFile,
			final String filename) {

		// A non-positive number or a null file returns without any broadcast.
		if (simbaNum <= 0 || orginFile == null)
			return;
		SimbaApplication.simbaThreadpool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String str = UploadImageFileCom.uploadHeaderImageFile(orginFile,
							simbaNum,filename);

					SimbaLog.v(TAG, "str=" + str);

					// 更新图片信息
					UserInfoBean user = GlobalVarData.getInstance()
							.getCurrentUser();
					// With no current user or an empty result, nothing is updated and no broadcast
					// is sent.
					if (user != null && !TextUtil.isEmpty(str)) {
						user.faceUrl = str;
						// 判断URL是否合法
						int index1 = str.lastIndexOf("/");
						int index2 = str.lastIndexOf(".");
						// A URL with no slash, a slash at index 0, or no dot at least two places after
						// the last slash, is kept whole in faceUrl.
						if (index1 != -1 && index1 != 0) {
							if (index2 > index1 + 1) {
								user.faceUrl = str.substring(0,
										index1);
								String tmp = str.substring(
										index1 + 1, index2 - 1);
								user.face = tmp
										+ str.substring(index2);
							}
						}

						DaoFactory.getInstance().getUserInfoDao()
								.insert(user);
						UserCacheManager.getInstance().put(user);

						UserImageBean userImage = DaoFactory
								.getInstance().getUserImageDao()
								.search(user.userid);
						// picUrl keeps the full returned URL, while faceUrl is cleared on the
						// image record.
						userImage.picUrl = str;
						userImage.faceUrl = null;
						userImage.face = user.face;
						userImage.getDefaultGrayImgResId();
						userImage.userId = user.userid;
						userImage.getDefaultImgResId();
						DaoFactory.getInstance()
								.getUserImageDao()
								.insert(userImage);

						SimbaLog.v(TAG, String.format(
								"user.face=%s,user.faceUrl=%s",
								user.face, user.faceUrl));
						
						AotImFeatureCom.modifyMyUserInfo(user, 0);
						
						// Caches the original file's bytes under the new URL, as the chat image
						// path does.
						try (java.io.InputStream in = new java.io.FileInputStream(orginFile)) { ImageLoader.getInstance().getDiskCache().save(str, in, null); } catch (java.io.IOException e) { e.printStackTrace(); }
	    	    	   
		        	    UserImageCacheManager.getInstance().put(userImage);
		        	    // Clears the whole memory cache, not just the entry for this URL.
		        	    ImageLoader.getInstance().getMemoryCache().clear();
						
						// Announces the updated user info for the current user's id.
						AotImCallReceiverHandle.sendBroadcast(
								AotImBroadConstant.GETUSERINFO,
								String.valueOf(user.userid), 0);

					}
				} catch (HttpException e) {
					e.printStackTrace();
					// Only an HttpException from the upload call triggers the failure broadcast.
					AotImCallReceiverHandle
							.sendBroadcast(AotImBroadConstant.MODIFYFACE_FAIL);
				}
			}
		});

	}
	
	/**
	 * Pair of callbacks for reporting whether an upload for a given message failed or succeeded.
	 */
	public interface ImageUploadListener {

		public void uploadFailure(SimbaChatMessage message);
		public void uploadSuccee(SimbaChatMessage message);

	}

}
