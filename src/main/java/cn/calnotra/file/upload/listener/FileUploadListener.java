/*
 * Callbacks for the stages of one file upload (preparation, success, failure and cancellation),
 * each receiving that upload's info.
 */
package cn.calnotra.file.upload.listener;

import cn.calnotra.file.upload.FileUploadInfo;

public interface FileUploadListener
{
	public void onPepareFileUpload(FileUploadInfo mFileUploadInfo);
	
	public void onUploadSuccee(FileUploadInfo mFileUploadInfo);
	
	public void onUploadFail(FileUploadInfo mFileUploadInfo);
	
	public void onCancelUpload(FileUploadInfo mFileUploadInfo);
}
