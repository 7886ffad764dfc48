/*
 * Turns one file upload into an outgoing offline-file chat message and keeps that message's send
 * status in step with the upload. onPepareFileUpload must run first. It builds the message from
 * the upload info and its chat contact, marks it as sending, and records it in the chat record
 * DAO, the send status cache, the last-message cache and the contact list. The success, fail and
 * cancel callbacks then set a new status on that same message, insert it again, refresh the status
 * cache and broadcast RECEIVECHATMSG. A later prepare call replaces the held message.
 */
package cn.calnotra.file.upload.listener;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.upload.FileUploadInfo;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.receiver.AotImCallReceiverHandle;

import java.io.File;

public class SimpleFileUploadListener implements FileUploadListener
{
	private final static String TAG = SimpleFileUploadListener.class.getSimpleName();
	
	/**
	 * Set only by onPepareFileUpload; the other callbacks act on it and do nothing while it is
	 * still null.
	 */
	protected SimbaChatMessage msg;
	
	@Override
	public void onUploadSuccee(FileUploadInfo mFileUploadInfo)
	{
		if(msg != null && mFileUploadInfo != null)
		{
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
			
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
			
			msg.saveOfflineFile();
			
			MessageSendStatusCache.getInstance().put(msg.id, SimbaChatMessage.SENDMSGSUCCEE);
			
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
		}
	}

	@Override
	public void onUploadFail(FileUploadInfo mFileUploadInfo)
	{
		if(msg != null && mFileUploadInfo != null)
		{
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
			
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
			
			MessageSendStatusCache.getInstance().put(msg.id, SimbaChatMessage.SENDMSGFAIL);
			
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
		}
	}

	@Override
	public void onCancelUpload(FileUploadInfo mFileUploadInfo)
	{
		if(msg != null && mFileUploadInfo != null)
		{
			// A cancelled upload is stored with the same failure status as a failed one.
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
			
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
			
			MessageSendStatusCache.getInstance().put(msg.id, SimbaChatMessage.SENDMSGFAIL);
			
			AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
		}
	}

	@Override
	public void onPepareFileUpload(FileUploadInfo mFileUploadInfo)
	{
		//生成离线文件信息到消息缓存中
		msg = new SimbaChatMessage();
		msg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
		msg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
		// mChatContact is dereferenced without a check, so the upload info must carry a contact.
		msg.mSessionid = mFileUploadInfo.mChatContact.sessionId;
		msg.mContactType = mFileUploadInfo.mChatContact.type;
		if(msg.mContactType == ChatContactBean.USERTYPE)
		{
			msg.mToUserId = mFileUploadInfo.mChatContact.sessionId;
		}
		msg.mCcUserid = mFileUploadInfo.mChatContact.ccuserid;
		
		//有URL时用URL作为下载地址，否则用本地路径
		msg.offlineFileName = mFileUploadInfo.mFileName;
		
		if(mFileUploadInfo.mFileUrl != null && !"".equals(mFileUploadInfo.mFileUrl))
		{
			msg.fileDownUrl = mFileUploadInfo.mFileUrl;
		}
		else
		{
			msg.fileDownUrl = mFileUploadInfo.mFilePath;
		}
		
		// Name and size are read from disk only when no name was given and a path exists; if the
		// file is missing, both keep their passed-in values.
		if(mFileUploadInfo.mFileName == null && mFileUploadInfo.mFilePath != null)
		{
			File file = new File(mFileUploadInfo.mFilePath);
			if(file != null && file.exists())
			{
				mFileUploadInfo.mFileName = file.getName();
				mFileUploadInfo.mFileSize = file.length();
			}
		}
		
		// The id has to exist before the status cache entry below, which is keyed by it.
		msg.generatorid();
		
		msg.mTime = System.currentTimeMillis();
		
		msg.filesize = mFileUploadInfo.mFileSize;
		msg.filename = mFileUploadInfo.mFileName;
		msg.offlineFileName = mFileUploadInfo.mFileName;
		
		msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
		
		MessageSendStatusCache.getInstance().put(msg.id, SimbaChatMessage.SENDMSGING);
		
		if(msg.filename != null)
		{
			msg.mContent =String.format("发送离线文件[%s]", msg.filename);
		}
		
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		
		msg.saveOfflineFile();
		
		LastMsgCacheManager.getInstance().put(mFileUploadInfo.mChatContact, msg);
		
		ChatContactData.getInstance().addContact(mFileUploadInfo.mChatContact);
	}

}
