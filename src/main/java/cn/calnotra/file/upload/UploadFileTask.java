/*
 * Performs one queued send. A forwarded file is announced to the chat peer by its existing server
 * URL. A local file is hashed with MD5, registered with the upload service, posted if the service
 * asks for it, and then announced with the URL the service returns. run() first waits out a pause,
 * then holds the per-URI lock for the whole job, and each outcome reaches the listener as success
 * or failure through a Handler post.
 */
package cn.calnotra.file.upload;

import android.os.Handler;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.Response;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImOfflineFileCom;
import cn.calnotra.util.FileMd5Digest;
import cn.calnotra.util.SharePrefs;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;

/****
 * Task for upload files
 * 
 */
public class UploadFileTask implements Runnable {

    private static final String TAG = UploadFileTask.class.getName();
    private FileUploaderEngine engine;
    private FileUploadInfo mFileUploadInfo;
    private Handler handler;
    private String retcode = null;
    private String requestid = null;
    private String retmsg = null;
    private String fileUrl;
    private SimbaChatMessage msg;
    
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    public long MAX_FILE_SIZE = 200 * 1024 * 1024;

	public UploadFileTask(FileUploadInfo fileUploadinfo, FileUploaderEngine engine, Handler handler) {
		
        this.mFileUploadInfo = fileUploadinfo;
        this.engine = engine;
        this.handler = handler;
        
    }

    @Override
    public void run() {
	
		// True only when the wait for resume was interrupted; the task then ends without any
		// event.
		if(waitIfPaused()){
			return;
		} 
		
		final ReentrantLock loadFromUriLock = mFileUploadInfo.loadFromUriLock;
		if (loadFromUriLock.isLocked()) {
		}
		// Blocks until other tasks holding the same URI's lock finish; the finally block releases
		// it even when the job throws.
		loadFromUriLock.lock();
		try {
			// A non-empty URL means forwarding; FileUploadInfo has already moved http paths here
			// and "/store" URLs to mFilePath.
			if(mFileUploadInfo.mFileUrl!=null && !"".equals(mFileUploadInfo.mFileUrl)){
	    		transpondFileUrl();
	    	}else{
	    		localUploadFile();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			// Any unchecked exception, e.g. a null contact reaching sendImOfflineMsg, ends as a
			// failure event.
			fireFailEvent();
		} finally {
			loadFromUriLock.unlock();
		}
    	
    }
    
    private void transpondFileUrl(){
    	
    	boolean isSuccee = false;
    	
    	int dotIndex = mFileUploadInfo.mFileUrl.lastIndexOf(".");
    	int slashIndex = mFileUploadInfo.mFileUrl.lastIndexOf("/");
    	
    	// 取文件名部分（去掉扩展名）作为文件标识
    	String fileid = "";
    	if(slashIndex>0){
    		if(dotIndex>slashIndex){
    			fileid = mFileUploadInfo.mFileUrl.substring(slashIndex+1, dotIndex);
    		}else{
    			fileid = mFileUploadInfo.mFileUrl.substring(slashIndex+1);
    		}
    	}
    	
    	// The current time in milliseconds serves as the request id for forwarded files.
    	isSuccee = sendImOfflineMsg(mFileUploadInfo.mFileName, mFileUploadInfo.mFileUrl, mFileUploadInfo.mFileSize, System.currentTimeMillis() + "", fileid);
    	
    	if(isSuccee){
    		fireSucceeEvent(mFileUploadInfo.mFileUrl);
    	}else{
    		fireFailEvent();
    	}
    }

	public void localUploadFile() {
		
		
		boolean isSuccee = false;
		File file = null;
		String fileid = null;
		try {
			// A missing file skips the upload and reaches the failure branch in finally.
			file = new File(mFileUploadInfo.mFilePath);
			if (file != null && file.exists()) {
				
				// The MD5 becomes the file id sent in both HTTP steps and in the IM message.
				fileid = FileMd5Digest.getFileMD5(file);
				
				isSuccee = sendFile(file, fileid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(isSuccee){
	    		fireSucceeEvent(fileUrl);
	    	}else{
	    		fireFailEvent();
	    	}
		}
		
	}
	
	/**
	 * Reads the first response header with that name, or null when it is absent.
	 */
	public String getValue(Response response, String key){
 		Header header = response.getHttpResponse().getFirstHeader(key);
 		if(header!=null){
 			return header.getValue();
 		}
 		return null;
 	}

 	public boolean sendFile(File file, String fileid) {
 		boolean isSuccee = false;
 		Response response = null;
 		if (file != null) {
             try {
            	 String fileName = file.getName();
            	 // A non-empty friendly name replaces the on-disk name in step one and in the IM
            	 // message.
            	 if(mFileUploadInfo.mFileName!=null && !"".equals(mFileUploadInfo.mFileName)){
            		 fileName = mFileUploadInfo.mFileName;
            	 }
            	 response = uploadFileSetup1(fileName, fileid);
            	 if(response!=null){
            		 // A null response from step one leaves retcode null, so nothing more happens
            		 // and false is returned.
            		 retcode = getValue(response, "ret-code");
       	 		     requestid = getValue(response, "request-id");
       	 			 retmsg = getValue(response, "ret-msg");
            	 }
            	 if(retcode!=null){
          	 		if("0".equals(retcode)){
          	 			//开始上传文件
          	 			response = uploadFileSetup2(file, retmsg, fileid, requestid);
          	 			// If step two returned null, this throws NullPointerException, which
          	 			// escapes the HttpException catch and ends as a failure in
          	 			// localUploadFile.
          	 			retcode = getValue(response, "ret-code");
    		 		    requestid = getValue(response, "request-id");
    		 			retmsg = getValue(response, "ret-msg");
          	 			if("0".equals(retcode) && retmsg!=null){
          	 				int index = retmsg.indexOf("|");
          	 				if(index > 0){
          	 					fileUrl = retmsg.substring(0, index);
          	 					boolean isSuece = this.sendImOfflineMsg(fileName, fileUrl, file.length(), requestid, fileid);
          	 					if(isSuece){
          	 						isSuccee = true;
          	 					}
          	 				}
          	 			}
          	 			
          	 		}else if("-1".equals(retcode) && retmsg!=null){
          	 			//云端已有此资源：code=-1
          	 			int index = retmsg.indexOf("|");
          	 			if(index > 0){
      	 					fileUrl = retmsg.substring(0, index);
      	 					// Same announcement as after an upload, using the URL the service
      	 					// already holds.
      	 					boolean isSuece = this.sendImOfflineMsg(fileName, fileUrl, file.length(), requestid, fileid);
      	 					if(isSuece){
      	 						isSuccee = true;
      	 					}
      	 				}
          	 		}
            	 }
             } catch (HttpException e) {
            	 e.printStackTrace();
            	 isSuccee = false;
             }
       }
 		return isSuccee;
 	}
 	
 	/**
 	 * 发送云端资源URL到服务器
 	 * @param fileName
 	 * @param fileUrl
 	 * @return
 	 */
 	private boolean sendImOfflineMsg(String fileName, String fileUrl, long filesize, String requestid, String fileid){
 		boolean isSuccee = false;
		// Counts as success whenever the IM connection is online, whatever the contact type,
		// including unmatched types that send nothing; offline returns false.
		if(AotImCom.getInstance().isOnLine()){
			isSuccee = true;
			
			switch (mFileUploadInfo.mChatContact.type) {
			case ChatContactBean.USERTYPE:
				AotImOfflineFileCom.sendOfflineFile(mFileUploadInfo.mChatContact, fileName, fileUrl, filesize, requestid, fileid);
				break;
			case ChatContactBean.GROUPTYPE:
			case ChatContactBean.DISCUSSIONTYPE:
				// Group-like sends also pass the retmsg field left by the last HTTP step; on the
				// forwarding path it is still null.
				AotImOfflineFileCom.sendGroupOfflineFile(mFileUploadInfo.mChatContact, fileName, retmsg, fileUrl, filesize, requestid, fileid);
				break;
			case ChatContactBean.DEPARTTYPE:
				AotImOfflineFileCom.sendGroupOfflineFile(mFileUploadInfo.mChatContact, fileName, retmsg, fileUrl, filesize, requestid, fileid);
				break;
			case ChatContactBean.MYDEVICETYPE:
				AotImOfflineFileCom.sendD2DOfflineFile(mFileUploadInfo.mChatContact, fileName, fileUrl, filesize, requestid, fileid);
				break;
			default:
				break;
			}
		}
		return isSuccee;
 	}
 	
 	
 	private Response uploadFileSetup1(String fileName, String fileid) throws HttpException{
 		HttpCom api = new HttpCom();
 		
 		String url = SharePrefs.getCommonFileUploadServiceUrl();
 		
 		HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("request-type", "m-file-op"); 
        headers.put("op-type", "upload");
        headers.put("file-type", "file");
        headers.put("file-name", fileName);
        headers.put("file-md5", fileid);
 		Response response = null;
 		try {
 			// HttpException is rethrown to sendFile; any other exception is printed and null is
 			// returned.
 			response = api.get(url, headers);
 		} catch (HttpException e) {
 			throw e;
 		}catch (Exception e){
 			e.printStackTrace();
 		}
 		return response;
 	}
 	
 	private Response uploadFileSetup2(File file, String url, String fileid, String requestid) throws HttpException{
 		HttpCom api = new HttpCom();
 		
 		HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("request-type", "m-file-op"); 
        headers.put("file-type", "file");
        headers.put("request-id", requestid);
        // Carries the on-disk name even when a friendly name was used in step one.
        headers.put("file-name", file.getName());
        headers.put("file-md5", fileid);
 		
        Response response = null;
 		try {
 			response = api.post(url, file, headers);
 		} catch (HttpException e) {
 			throw e;
 		}catch (Exception e){
 			e.printStackTrace();
 		}
 		return response;
 	}
	
	private boolean waitIfPaused() {
		AtomicBoolean pause = engine.getPause();
		if(pause.get()){
			// Rechecks under the monitor, which wait() requires to be held; a notify or notifyAll
			// on the same lock object resumes the task.
			synchronized (engine.getPauseLock()) {
				if(pause.get()){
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
	
	private void fireCancelEvent(){
		if (!isTaskInterrupted()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mFileUploadInfo.mFileUploadListener != null) {
						mFileUploadInfo.mFileUploadListener.onCancelUpload(mFileUploadInfo);
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	private void fireFailEvent(){
		// Thread.interrupted() also clears the interrupt flag, so an interrupted task skips this
		// one event and later checks see the flag cleared.
		if (!isTaskInterrupted()) {
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mFileUploadInfo.mFileUploadListener != null) {
						mFileUploadInfo.mFileUploadListener.onUploadFail(mFileUploadInfo);
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	private void fireSucceeEvent(final String uri){
		if (!isTaskInterrupted()) {
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mFileUploadInfo.mFileUploadListener != null) {
						mFileUploadInfo.mFileUploadListener.onUploadSuccee(mFileUploadInfo);
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	/**
	 * Check whether the current task was interrupted or not.
	 */
	private boolean isTaskInterrupted() {
		if (Thread.interrupted()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * With a null handler the runnable is dropped and the listener never hears the result.
	 */
	static void runTask(Runnable r, Handler handler) {
		if(handler!=null){
			handler.post(r);
		}
		
	}
	
}
