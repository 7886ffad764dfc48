/*
 * Base row for chat messages the user sent. On top of MsgBaseView it adds a send-failure icon and
 * a sending spinner, shows them according to the message's send status, and resends a failed
 * message when the icon is tapped. initView has to run before initEvent and initComponentValue,
 * because both use the two views it looks up. While a message is still sending, the row registers
 * its listener with MessageSendStatusCache, so a later success or failure callback for the same
 * message id repaints the status.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.file.upload.SendUploaderFile;
import cn.calnotra.file.upload.listener.SimpleFileUploadListener;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.image.UploadFileManager;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**   
 *      抽象的To消息基类View
 */
public abstract class ToMsgBaseView extends MsgBaseView{

	/** 消息发送失败图片 */
	protected ImageView mSendFailImg;
	/** 消息发送中进度条 */
	protected ProgressBar mSendStatusProgressBar;
	
	
	public ToMsgBaseView(Context context, MessageOperationListener messageOperationListener) {
		super(context,messageOperationListener);
	}
	
	/**
	 * 初始化To类型消息
	 * @param convertView
	 */
	@Override
	protected void initView(View convertView) {
		// Base widgets are looked up first. Layouts without these two ids leave the fields null,
		// which displayMsgSendStatus checks for.
		super.initView(convertView);
		mSendFailImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_sendstate_failed);
		mSendStatusProgressBar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_sendstatus);
	}
	
	/**
	 * 初始化To消息的每个部分，及控件
	 * @param position
	 * @param msg
	 */
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		// Runs after the base class has filled the common parts, so the send status is drawn from
		// the message just bound.
		displayMsgSendStatus(msg);
	}	
	
	/**
	 * 初始化对应控件的事件
	 */
	@Override
	protected void initEvent() {
		// Subclasses that override initEvent call this first. They may then replace this listener
		// on the same icon.
		mSendFailImg.setOnClickListener(failImageClickListener);
	}
	
	/**
	 * 消息发送失败时单击事件，重新发送消息
	 */
	View.OnClickListener failImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0){
			// 发送中(2)或已发送(0)的消息不重发
			if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING || msg.mMsgSendStatus == SimbaChatMessage.SENDMSGSUCCEE)
				return;

			// Resending only goes ahead when this call returns false. Only then is the message
			// marked as sending, so a second tap on the failure icon returns early at the guard
			// above.
			boolean noSendRight = CurrentChatData.getInstance().validateSendChatRight(mContext, msg.getContact());
			if(!noSendRight)
			{
				msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
				// Text, location and unknown types go straight back through sendChatMessage.
				// Images and audio are uploaded again. Offline files are sent again through
				// SendUploaderFile, with the bean's url passed as both the path and the url, and
				// the current time in milliseconds as a string.
				switch (msg.mMsgType) {
				case SimbaChatMessage.TEXTTYPE:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				case SimbaChatMessage.IMAGETYPE:
					// Content starting with "storage" or "/storage" is treated as a local file
					// path. Any other content is used as a key into the image loader's disk cache
					// to find the cached file.
					if(msg.mContent.startsWith("storage") ||  msg.mContent.startsWith("/storage")) {
						UploadFileManager.getInstance().uploadImage(new File(msg.mContent),msg);
					}else {
						UploadFileManager.getInstance().uploadImage(ImageLoader.getInstance().getDiskCache().get(msg.mContent),msg);
					}
					
					break;
				case SimbaChatMessage.AUDIOTYPE:
					UploadFileManager.uploadAudioFile(new File(msg.mContent),msg);
					break;
				case SimbaChatMessage.LOCALTYPE:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				case SimbaChatMessage.OFFLINEFILETYPE:{
					OfflineFileBean fileBean = msg.getOfflineFile();
					if (fileBean != null)
					{
						SendUploaderFile.getInstance().sendFileMsg(fileBean.url, fileBean.filename, fileBean.url, System.currentTimeMillis()+"", fileBean.filesize, msg.getContact(), new SimpleFileUploadListener());
					}
					}
					break;

				default:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				}
				// The list is refreshed so the row redraws with the new sending status. The else
				// branch repeats the null check, so with no listener nothing is refreshed.
				if (mMessageOperationListener != null)
					mMessageOperationListener.refreshData();
				else
				{
					if (mMessageOperationListener != null)
						mMessageOperationListener.refreshData();
				}
			}
			
		}
	};
	
	public void displayMsgSendStatus(SimbaChatMessage msg){
		// Returns quietly for layouts that have neither widget.
		if (mSendFailImg == null || mSendStatusProgressBar == null)
			return;
		
		if(msg.isMyTalk())//我发送的消息才显示送达状态
		{
			// The message is kept on the icon so it can be read back from the view.
			mSendFailImg.setTag(msg);
			switch (msg.mMsgSendStatus) {
			case SimbaChatMessage.SENDMSGSUCCEE:
				mSendFailImg.setVisibility(View.GONE);
				mSendStatusProgressBar.setVisibility(View.GONE);
				break;
				
			case SimbaChatMessage.SENDMSGFAIL:
				mSendFailImg.setVisibility(View.VISIBLE);
				mSendStatusProgressBar.setVisibility(View.GONE);
				break;
				
			//other current error status	
			case SimbaChatMessage.UPLOADIMAGEFAIL:
			case SimbaChatMessage.UPLOADFILEFAIL:
			case SimbaChatMessage.DOWNLOADFILEFAIL:
				mSendFailImg.setVisibility(View.VISIBLE);
				mSendStatusProgressBar.setVisibility(View.GONE);
				break;
				
				
			case SimbaChatMessage.SENDMSGING:
				mSendFailImg.setVisibility(View.GONE);
				// A cache value of 0 means sending has already finished. The message is then
				// flipped to success and its cache entry removed. Any other value keeps the
				// spinner and registers the listener below for this message id.
				int sendStatus = MessageSendStatusCache.getInstance().get(msg.id);
				if(sendStatus == 0)//已发送完成，隐藏进度条
				{
					mSendStatusProgressBar.setVisibility(View.GONE);
					msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
					MessageSendStatusCache.getInstance().remove(msg.id);
				}
				else
				{
					mSendStatusProgressBar.setVisibility(View.VISIBLE);
					MessageSendStatusCache.getInstance().put(msg.id, listener);
				}
				break;
			// Only the spinner is reset here. The failure icon keeps whatever visibility the
			// recycled row last had.
			default:
				mSendStatusProgressBar.setVisibility(View.GONE);
				break;
			}
		}else
		{//别人发送的消息不显示送达状态
			mSendFailImg.setVisibility(View.GONE);
			mSendStatusProgressBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Callbacks compare the id with the row's current message. A row recycled for a different
	 * message therefore ignores results for the old one.
	 */
	public MessageSendStatusCache.MessageSendStatusListener listener = new MessageSendStatusCache.MessageSendStatusListener() {
		
		@Override
		public void onSuccee(String id) {
			if(id != null && id.equals(msg.id))
			{
				displayMsgSendStatus(msg);
			}
			
		}
		
		@Override
		public void onFail(String id) {
			if(id != null && id.equals(msg.id))
			{
				displayMsgSendStatus(msg);
			}
			
		}
	};
}
