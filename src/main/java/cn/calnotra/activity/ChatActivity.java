/*
 * Runs one chat conversation screen. It loads stored history in pages on a background task, merges
 * queued incoming messages, and sends text, voice, image, location, scrawl and file messages to
 * the current contact. Opening a contact runs initContact, then initData, then getChatRecord,
 * whose MsgTask reads the chat record DAO; msgTaskListener then fills mList and the adapter on the
 * main thread. Every outgoing message is built by obtainMessage, appended to mList, stored through
 * the DAO and the last-message cache, and then sent or uploaded. The paging window (start,
 * length), mList and the initChatMsg flag are shared, and receiveChatMsg merges nothing until the
 * first load has finished and cleared initChatMsg.
 */
package cn.calnotra.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.calnotra.activity.base.ChatBaseActivity;
import cn.calnotra.adapter.ChatBottomFunctionAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.TalkPopWindow;
import cn.calnotra.file.upload.FileUploadInfo;
import cn.calnotra.file.upload.SendUploaderFile;
import cn.calnotra.file.upload.listener.SimpleFileUploadListener;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.multimediaimage.ImageCatalogActivity;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.AudioPlayer;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaIdTransverterUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatActivity extends ChatBaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private final static String TAG = "ChatActivity";
	
	//启动图像捕获
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	//选择本地图片
	private static final int REQUEST_PHOTO_LIBRARY = 2;
	//选择地图
	private static final int REQUEST_LOCALMAP = 3;
	
	//多图片发送
	private static final int REQUEST_PHOTO_LIBRARY_MULITE = 4;
	
	/**
	 * Request code for the scrawl screen. Its result carries the drawn image's path under
	 * SEND_SCRAWL_FILEPATH, and sendScrawlImage handles it.
	 */
	private static final int REQUEST_SCRAWL = 5;
	/**
	 * Request code for the file picker. The result holds the parallel arrays SEND_FILEPATHS and
	 * SEND_FILENAMES, which sendFiles reads.
	 */
	public static final int REQUEST_FILE = 6;
	/** 用于finish当前Activity */
	public static final int REQUEST_CLOSE = 0xff;
	
	/**
	 * Static, so it is visible outside any one instance. initComponent sets it to the default
	 * display's width in pixels.
	 */
	public static int displayWidth = 0;
	
	//消息列表查询的起始位置
	protected int start = 0;
	
	/**
	 * Number of records read for the current page. initChatRecordByDB can raise it to the queued
	 * unread count, and each older page resets it to DEFAULTLENGTH. Using DEFAULTLENGTH before its
	 * declaration is legal because a static constant is initialised before any instance field.
	 */
	protected int length = DEFAULTLENGTH;
	//默认获取条数
	private static final int DEFAULTLENGTH = 10;
	
	/**
	 * True when the last ACTION_DOWN opened the recording popup. It stays false when no SD card
	 * was found, so ACTION_UP then leaves the popup and the button alone.
	 */
	private boolean isStart = true;
    /**
     * Backing list for the adapter, which is pointed at it through setMsgList. Older pages are
     * inserted at index 0, while new and sent messages are appended at the end.
     */
    private List<SimbaChatMessage> mList = new ArrayList<SimbaChatMessage>();
	/**
	 * 从客户端拍照获取的图片路径
	 */
	private File mImageFile;
	
	/**
	 * 从本地相册获取图片路径
	 */
	private Uri mImageUri;
	/**
	 * 录音界面
	 */
    protected TalkPopWindow mTalkPop;
    /**
     * Holds the result of audioStart. It is reset on every press, so a stale true from an earlier
     * recording cannot finish a recording that never started.
     */
    private boolean audioStarted;

	/**
	 * 按住说话按钮的触摸处理
	 */
	private View.OnTouchListener TalkOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Always returns false, so the button still receives its normal touch handling. On
			// ACTION_DOWN, handler message 2 is posted with a 200 ms delay, and ACTION_UP removes
			// it. A release within 200 ms therefore cancels it before it runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!SdCardUtils.isSdCardExist()) {
					ToastUtils.display(ChatActivity.this, getString(R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use));
					isStart = false;
					break;
				}
				setTalkBtn(getString(R.string.loosen_the_end));
				mTalkBtn.setBackgroundResource(R.drawable.btn_audio_pressed);
				mTalkPop = new TalkPopWindow(ChatActivity.this);
				mTalkPop.setRecorderFinishListener(mRecorderFinishListener);
				mTalkPop.showMenuWindow(mBottomLayout);
				mTalkPop.initViewValue();
				handler.sendEmptyMessage(0);
				// Any playing voice message is stopped before a new recording starts.
				AudioPlayer.getInstance().stopPlay();
				audioStarted = false;
				handler.sendEmptyMessageDelayed(2, 200);
				isStart = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isStart) {
					handler.removeMessages(2);
					if (mTalkPop != null) {
						mTalkPop.hideWindow();
						// audioStarted holds the result of mTalkPop.audioStart() from
						// onStartRecordAudio. The recording is finished only if it actually started.
						if (audioStarted) {
							mTalkPop.audioFinish();
						}
					}
					mTalkBtn.setBackgroundResource(R.drawable.btn_audio_normal);
					setTalkBtn(getString(R.string.lold_down_the_speech));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				//手指移出按钮上方时取消发送
				if (event.getY() < 0) {
					if (mTalkPop != null) {
						mTalkPop.setSendStatus(false);
					}
					break;
				}
				// Moving back within the button's top edge (y of 0 or more) turns sending on
				// again, so a cancel made by sliding up can be undone before release.
				if (mTalkPop != null) {
					mTalkPop.setSendStatus(true);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * 录音完成后发送语音消息
	 */
	private TalkPopWindow.RecorderFinishListener mRecorderFinishListener = new TalkPopWindow.RecorderFinishListener() {

		@Override
		public void recorderFinish(String fileName) {
			// When offline, the recording is dropped with a toast and loginStatus(0) is called.
			// Otherwise the message is shown and scrolled into view, stored in the DAO and the
			// last-message cache, and only then is the audio file uploaded for that same message
			// object.
			if (!AotImCom.getInstance().isOnLine()) {
				ToastUtils.display(ChatActivity.this, R.string.im_connection_has_been_disconnected);
				AotImCom.getInstance().loginStatus(0);
			} else {
				SimbaChatMessage message = ChatActivity.this.obtainMessage(fileName, SimbaChatMessage.AUDIOTYPE);
				mList.add(message);
				mAdapter.setMsgList(mList);
				mAdapter.notifyDataSetChanged();
				ChatContactData.getInstance().addContact(currentContact);
				DaoFactory.getInstance().getChatRecordDao().insert(message);
				LastMsgCacheManager.getInstance().put(currentContact, message);
				// Selecting index mList.size(), one past the last row, scrolls the list to its
				// bottom.
				mPullToRefreshListView.getRefreshableView().setSelection(mList.size());
				UploadFileManager.uploadAudioFile(new File(fileName), message);
			}
		}

		@Override
		public void recorderFinishError() {
			ToastUtils.display(ChatActivity.this, R.string.audiorecord_failure);
		}
	};
	
	/**
	 * super.onCreate runs first, then the bottom function grid is built. The saved contact, stored
	 * under the same "chatcontact" key that onSaveInstanceState writes, is put back into
	 * CurrentChatData.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBottomFunctionItem();
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chatcontact")) {
					CurrentChatData.getInstance().setCurrentChatContact((ChatContactBean)savedInstanceState.getSerializable("chatcontact"));
			}

		}

	};

	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	/*
	 * 初始化组件
	 */
	protected void initComponent() {
		super.initComponent();
		// Stores the display width in pixels in the static displayWidth.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();

	}
	
	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Resets paging to the start and sets initChatMsg, so that the next MsgTask takes the
		// initial-load branch. Clearing the adapter's list removes rows left from a previous
		// contact when the screen is reused.
		start = 0;
		initChatMsg = true;
		if (mAdapter != null) {
			mAdapter.setMsgList(null);
			mAdapter.notifyDataSetChanged();
		}
		mPullToRefreshListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setSelector(R.drawable.selector);
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.the_drop_down_for_chats));
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.is_access_to_chat_record));
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.let_go_for_chats));
		showRightBtn();
	}
	

	/*
	 * 初始化聊天界面对方通讯Id
	 */
	protected void initContact(Intent intent) {
		// super.initContact resolves currentContact from the intent, and the screen finishes when
		// none is found. initData must run before getChatRecord because it sets initChatMsg.
		// initComponentValue then calls receiveChatMsg(false), which returns at once because the
		// task's onPostExecute cannot run on the main thread until this method returns.
		super.initContact(intent);
		if(null == currentContact)
		{
			finish();
		}
		else
		{
			initData();
			getChatRecord();		
			initComponentValue();
			// For a one-to-one contact whose cached user has a nonzero simbaId, fresh user info is
			// requested from the server.
			if (currentContact != null && currentContact.type == ChatContactBean.USERTYPE) {
				UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
				if (userInfo != null && userInfo.simbaId != 0)
				{
					AotImFeatureCom.getUserInfo(userInfo.simbaId); 
				}
			}
		}
	}
	
	/**
	 * 初始化底部功能布局
	 */
	public void initBottomFunctionItem() {
		// The adapter is created only once. Items are added only when currentContact is already
		// known, and which items are added depends on the contact type.
		if (mChatFuntionAdatper == null) {
			mChatFuntionAdatper = new ChatBottomFunctionAdapter(this);
			mFunctionGrid.setAdapter(mChatFuntionAdatper);
		}
		
		if (currentContact != null) {
			mChatFuntionAdatper.addItem(R.drawable.icon_photo_bg,
					getString(R.string.chat_bottom_item_send_images),
					new ChatBottomFunctionAdapter.OnItemOnClickListener() {

						@Override
						public void onClick() {
							// Every item acts only when validateSendChatRight returns false; a
							// true result blocks the action. Above Honeycomb, pictures come from
							// ImageCatalogActivity under REQUEST_PHOTO_LIBRARY_MULITE; otherwise
							// openPhotoLibrary is used.
							if (!validateSendChatRight()) {
								if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
								{
									Intent intent = new Intent(ChatActivity.this,ImageCatalogActivity.class);
									startActivityForResult(intent, REQUEST_PHOTO_LIBRARY_MULITE);
								}
								else
								{
									openPhotoLibrary();
								}

							}
						}
					});
			
			// The voice call item is added only for one-to-one contacts.
			if (currentContact.type == ChatContactBean.USERTYPE)
				mChatFuntionAdatper.addItem(R.drawable.icon_voipcall_bg,
						getString(R.string.chat_bottom_item_voipcall),
						new ChatBottomFunctionAdapter.OnItemOnClickListener() {

							@Override
							public void onClick() {
								if (!validateSendChatRight()) {
									onVoipCall();
								}
							}
						});
			
			mChatFuntionAdatper.addItem(R.drawable.icon_camera_bg,
					getString(R.string.chat_bottom_item_send_camera_images),
					new ChatBottomFunctionAdapter.OnItemOnClickListener() {

						@Override
						public void onClick() {
							if (!validateSendChatRight()) {
								openImageCapture();
								
							}
						}
					});
			
			mChatFuntionAdatper.addItem(R.drawable.icon_local_bg,
					getString(R.string.chat_bottom_item_send_my_location),
					new ChatBottomFunctionAdapter.OnItemOnClickListener() {

						@Override
						public void onClick() {
							if (!validateSendChatRight()) {
								openLocation();
							}
						}
					});
			mChatFuntionAdatper.addItem(R.drawable.icon_scrawll_bg,
					getString(R.string.chat_bottom_item_send_scrawl),
					new ChatBottomFunctionAdapter.OnItemOnClickListener() {

						@Override
						public void onClick() {
							if (!validateSendChatRight()) {
								ActivityUtil.toScrawlActivity(ChatActivity.this, REQUEST_SCRAWL);
							}
						}
					});
			mChatFuntionAdatper.addItem(R.drawable.icon_sendfile_bg,
					getString(R.string.chat_bottom_item_send_file),
					new ChatBottomFunctionAdapter.OnItemOnClickListener() {

						@Override
						public void onClick() {
							if (!validateSendChatRight()) {
								ActivityUtil.toFileCatalogActivity(ChatActivity.this, REQUEST_FILE);
							}
						}
					});	
			
			// Roaming messages are offered only when ccuserid is 0 and the contact is not the
			// user's own device.
			if (currentContact.ccuserid == 0 && currentContact.type != ChatContactBean.MYDEVICETYPE) {
				mChatFuntionAdatper.addItem(R.drawable.icon_roamingmsg_bg,
						getString(R.string.chat_bottom_item_roamingmsg),
						new ChatBottomFunctionAdapter.OnItemOnClickListener() {

							@Override
							public void onClick() {
								if (!validateSendChatRight()) {
									// A one-to-one contact needs a cached user with a nonzero
									// simbaId, and otherwise nothing opens. Every other type opens
									// group roaming by sessionId.
									if (currentContact.type == ChatContactBean.USERTYPE) {
										UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
										if (user != null && user.simbaId != 0){
											ActivityUtil.toUserRoamingMessageActivity(ChatActivity.this,user.simbaId);
										}
									} else {
										ActivityUtil.toGroupRoamingMessageActivity(ChatActivity.this,currentContact.sessionId);
									}
								}
							}
						});
			}
			
			// The share space item is added for department and group chats only.
			if (currentContact.type == ChatContactBean.DEPARTTYPE || currentContact.type == ChatContactBean.GROUPTYPE) {
				mChatFuntionAdatper.addItem(R.drawable.icon_sharespace_bg,
						getString(R.string.chat_bottom_item_sharespace),
						new ChatBottomFunctionAdapter.OnItemOnClickListener() {

							@Override
							public void onClick() {
								if (!validateSendChatRight()) {
									ActivityUtil.toShareSpaceActitivty(ChatActivity.this,currentContact.sessionId);
								}
							}
						});
			}
			// Teleconference is offered for one-to-one, group and discussion chats. A one-to-one
			// contact starts it with that single user, and a group or discussion starts it with
			// its members.
			if (currentContact.type == ChatContactBean.USERTYPE || currentContact.type == ChatContactBean.GROUPTYPE
					|| currentContact.type == ChatContactBean.DISCUSSIONTYPE) {
				mChatFuntionAdatper.addItem(R.drawable.icon_voipcall_bg,
						getString(R.string.chat_bottom_item_teleconference),
						new ChatBottomFunctionAdapter.OnItemOnClickListener() {

							@Override
							public void onClick() {
								if (!validateSendChatRight()) {
									if (currentContact == null) {
										ActivityUtil.toConferenceMainActivity(ChatActivity.this, 0, "");	
									} else {
										switch (currentContact.type) {
										case ChatContactBean.USERTYPE:
											// With a cached user, the conference opens with
											// one-element arrays holding that user. Without one,
											// it opens with no preset participant.
											UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
											if (user != null) {
												int[] simbaids = {user.simbaId};
												String[] usernames = {user.getNickName()};
												ActivityUtil.toConferenceMainActivity(ChatActivity.this, simbaids, usernames);
											} else {
												ActivityUtil.toConferenceMainActivity(ChatActivity.this, 0, "");	
											}
											break;
										case ChatContactBean.GROUPTYPE:
										case ChatContactBean.DISCUSSIONTYPE:
											GroupBean group = GroupCacheManager.getInstance().getGroup(currentContact.sessionId);
											if (group != null && group.gid != 0)
											{
												List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);
												if (list != null && list.size() != 0)
												{
													//去掉自己
													for (int i = 0; i < list.size(); i++) {
														GroupRelationBean gr = list.get(i);
														if (gr != null && gr.userId == GlobalVarData.getInstance().getCurrentUserId())
														{
															list.remove(i);
															i --;
														}
													}
													if (list.size() > 0)
													{
														//最多取300人
														int[] simbaids = new int[list.size() > 300 ? 300 : list.size()];
														String[] usernames = new String[list.size() > 300 ? 300 : list.size()];
														int j = 0;
														for (GroupRelationBean gr : list) {
															simbaids[j] = gr.nbr;
															usernames[j] = gr.username;
															j++;
															
															if (j >= 300)
																break;
														}
														ActivityUtil.toConferenceMainActivity(ChatActivity.this, simbaids, usernames);	
														// This break leaves the switch, so the
														// empty-conference fallback below is skipped.
														break;
													}
												}
											}
											// This fallback is reached when the group is missing,
											// its gid is 0, it has no relations, or it contains
											// only the current user.
											ActivityUtil.toConferenceMainActivity(ChatActivity.this, 0, "");
											break;
										default:
											break;
										}
									}
								}
							}
						});
			}
		}
	}
	
	/**
	 * 聊天记录界面的初始化，先从DB查询聊天记录，
	 * 然后在消息队列中取未查看的消息，并将该会话的消息标记为已显示
	 */
	public void initChatRecordByDB() {
		// Called from MsgTask's background method. It first calls the guide-message generator for
		// the contact type, then reads the newest page from the DAO, then calls the queue for this
		// session and marks the session's records as shown.
		if (currentContact != null) {
			int userid = GlobalVarData.getInstance().getCurrentUserId();
			ChatContactBean contact = currentContact;
			switch (contact.type) {
			case ChatContactBean.USERTYPE:
				SimbaMessageGenerator.generatorUserGuidMsg(contact.sessionId,contact.getContactName());
				break;
				
			case ChatContactBean.GROUPTYPE:
				SimbaMessageGenerator.generatorGroupGuidMsg(userid, userid, contact.sessionId,contact.getContactName());
				break;
				
			case ChatContactBean.DISCUSSIONTYPE:
				SimbaMessageGenerator.generatorDiscussionGuidMsg(userid, userid, contact.sessionId,contact.getContactName());
				break;
				
			case ChatContactBean.DEPARTTYPE:
				SimbaMessageGenerator.generatorDepartGroupGuidMsg(userid, contact.sessionId, contact.ccuserid);
				break;
			}
			int dbMsgCount = DaoFactory.getInstance().getChatRecordDao()
					.searchCount(contact.getSessionId(),
							contact.ccuserid,
							contact.type);
			// The window covers the last length records. With 25 stored and 3 queued: length 10,
			// start 15, so rows 15 to 24 are read. With 14 queued: length 14, start 11. With 6
			// stored: start is -4, clamped to 0, and length becomes 6.
			int queuedMsgCount = MsgQueue.getInstance().getMsgCount(
					contact.getSessionId(), contact.ccuserid, contact.type);
			if (queuedMsgCount > DEFAULTLENGTH)
				length = queuedMsgCount;
			start = dbMsgCount - length;
			if (start < 0) {
				start = 0;
				length = dbMsgCount;
			}
			mList = DaoFactory
					.getInstance()
					.getChatRecordDao()
					.search(contact.getSessionId(),
							contact.ccuserid,
							contact.type,
							start,
							length);


			// The returned lists are not used here. receiveChatMsg makes the same per-type calls
			// when it merges incoming messages.
			switch (contact.type) {
			case ChatContactBean.USERTYPE:
				MsgQueue.getInstance().getUserMsgs(contact.getSessionId());
				break;

			case ChatContactBean.DISCUSSIONTYPE:
			case ChatContactBean.GROUPTYPE:
				MsgQueue.getInstance().getGroupMsgs(contact.getSessionId());
				break;
				
			case ChatContactBean.DEPARTTYPE:
				MsgQueue.getInstance().getDepartMsgs(contact.getSessionId(), contact.ccuserid);
				break;
				
			case ChatContactBean.MYDEVICETYPE:
				MsgQueue.getInstance().getMyDeviceMsgs();
				break;

			}
			DaoFactory.getInstance().getChatRecordDao()
					.updateMsgIsShow(contact.getSessionId(),
									 contact.ccuserid,
									 contact.type);
		}
	}

	public void onResame() {
		super.onResume();
		if (mTalkPop != null) {
			mTalkPop.setSendStatus(false);
			mTalkPop.hideWindow();
		}
	}

	/**
	 * The load currently in progress or last started. getChatRecord checks its status so that only
	 * one load runs at a time.
	 */
	protected GenericTask msgTask;
    /**
     * In the initial-load branch it fills mList through initChatRecordByDB. Otherwise it moves the
     * window back one page into the list field. From start 15 it reads start 5, length 10; from
     * start 5 it reads length 5, start 0; from start 10 it reads length 10, start 0, since 10-10
     * is not above 0.
     */
    public class MsgTask extends GenericTask {
        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            // A FAILED result makes the listener skip the list update; it still ends the refresh.
            if (currentContact == null) {
                return TaskResult.FAILED;
            }
            if (!initChatMsg) {
               length = DEFAULTLENGTH;
               if (start - length > 0) {
            	   start -= length;
               } else {
            	   length = start;
            	   start = 0;
               }
                list = DaoFactory
                    .getInstance()
                    .getChatRecordDao()
                    .search(currentContact.getSessionId(),
                            currentContact.ccuserid,
                            currentContact.type,
                            start,
                            length);
            }else { //查询数据库记录
				//更新对方列表到消息显示列表
				initChatRecordByDB();
            }
            return TaskResult.OK;
        }
    }
    
    /**
     * Runs on the main thread after MsgTask. The first load clears initChatMsg, which lets
     * receiveChatMsg start merging, then binds and scrolls to the newest message before
     * transpondMsg sends anything forwarded. A later page is prepended instead.
     */
    public TaskListener msgTaskListener = new TaskAdapter(){
        @Override
        public void onPostExecute(GenericTask task, TaskResult result){
            if (TaskResult.OK == result) {
                if (initChatMsg) { //第一次进来
                    initChatMsg = false;
                    NotificationMsg.getInstance().cancelChatNotify();
                    //初始化Adapter
					initAdapter();
					mAdapter.setMsgList(mList);
					mAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
                  //判断是否需要发送特殊消息
                    transpondMsg();
                }else {//下拉刷新进来
                	// index is the number of rows inserted at the top. Selecting it keeps the
                	// previously first message in view, so the list does not jump.
                	int index = 0;
                	if (list != null && list.size() > 0){
                		index = list.size();
	                    mList.addAll(0, list);
	                    initAdapter();
	                    mAdapter.setMsgList(mList);
	                    mAdapter.notifyDataSetChanged();
                	}
                    mPullToRefreshListView.getRefreshableView().setSelection(index);
                }
            }
            if (msgTask !=null && msgTask.getStatus() == AsyncTask.Status.RUNNING){
            	msgTask.cancel(true);
            }
            // Once start reaches 0 there is nothing older left, so pull-to-refresh is turned off.
            setGetMessageEnd();
            mPullToRefreshListView.onRefreshComplete(); //拉伸恢复
        }
        
    };
    
	protected List<SimbaChatMessage> list;
	@Override
	public void getChatRecord(){
		
		// While a load is running, a new pull only stops the refresh spinner. Otherwise a fresh
		// task object is created and executed for each load.
		if (msgTask != null && msgTask.getStatus() == AsyncTask.Status.RUNNING)
			mPullToRefreshListView.onRefreshComplete(); 
		else {
	        msgTask = new MsgTask();
	        msgTask.setListener(msgTaskListener);
	        TaskParams params = new TaskParams();
	        msgTask.execute(params);
		}
	}
	
	/**
	 * 判断是否需要转发消息
	 */
	public void transpondMsg() {
		Intent intent = getIntent();
		if (intent != null) {
			// sendMsg 1 sends sendText as text. sendMsg 2 treats sendText as an image file path.
			// sendMsg 3 sends the image files named in the "path" array.
			// Any other value, or an empty sendText for 1 and 2, sends nothing.
			int send = intent.getIntExtra("sendMsg", 0);
			// It is called from the first-load branch of msgTaskListener, so forwarded content
			// appears below the loaded history. It also respects the same send-right check as the
			// other actions.
			if (send != 0 && !validateSendChatRight()) {
				String text = intent.getStringExtra("sendText");
				if(TextUtil.isEmpty(text) && send != 3)
					return;
				switch (send) {
				case 1:
					if(!TextUtil.isEmpty(text))
					  sendTextMsg(text);
					break;
				case 2:
					sendImageMessage(text);
					break;
				case 3:
					sendMuliteImages(intent);
					break;
				}
			}
		}
	}
	
	/**
	 * 判断消息获取是否到头
	 */
	public void setGetMessageEnd() {
		// start is 0 after the first page reaches the oldest record or after the last older page
		// is read.
		if (start == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is re-pointed at mList only when its count differs from the list size.
		if (mList != null && mList.size() != mAdapter.getCount())
		  mAdapter.setMsgList(mList);
	}

	/**
	 * Fetches queued messages for the contact type and appends them, marks them shown in the DAO,
	 * scrolls to the bottom and cancels the chat notification. It does nothing while the initial
	 * load is pending, because initChatRecordByDB handles that case. A true redrawWithoutNewMsgs
	 * refreshes the rows even when nothing arrived.
	 */
	public void receiveChatMsg(boolean redrawWithoutNewMsgs) {
		super.receiveChatMsg();
		if (initChatMsg || currentContact == null) { 
			return; 
		}
		ArrayList<SimbaChatMessage> list = null;
		switch (currentContact.type) {

		case ChatContactBean.USERTYPE:
			list = MsgQueue.getInstance().getUserMsgs(currentContact.getSessionId());
			break;

		case ChatContactBean.GROUPTYPE:
		case ChatContactBean.DISCUSSIONTYPE:
			list = MsgQueue.getInstance().getGroupMsgs(currentContact.getSessionId());
			break;
			
		case ChatContactBean.DEPARTTYPE:
			list = MsgQueue.getInstance().getDepartMsgs(currentContact.getSessionId(), currentContact.ccuserid);
			break;
			
		case ChatContactBean.MYDEVICETYPE:
			list = MsgQueue.getInstance().getMyDeviceMsgs();
			break;
		}
		if (mList == null) 
			mList = new ArrayList<SimbaChatMessage>();
		if (list != null && list.size() > 0) {
			DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(currentContact.getSessionId(),currentContact.ccuserid, currentContact.type);
			mList.addAll(list);
			mAdapter.setMsgList(mList);
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
			NotificationMsg.getInstance().cancelChatNotify();
		} else if (redrawWithoutNewMsgs){
			mAdapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void receiveChatMsg() {
		// The no-argument form always redraws, so a call with no new messages still refreshes the
		// visible rows.
		receiveChatMsg(true);
	}
	
	
	protected void initComponentValue() {
		super.initComponentValue();
		// Passing false means nothing is redrawn when the queue is empty.
		receiveChatMsg(false);
	}
	

	
	/*
	 * 添加事件监听
	 */
	protected void initEvent() {
		super.initEvent();
		mSendBtn.setOnClickListener(this);
		mSelectImg.setOnClickListener(this);
		mSmileyImg.setOnClickListener(this);
		mAudioImg.setOnClickListener(this);
		
		findViewById(R.id.chat_layout_tab_smiley_normal)
		.setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_cat)
			.setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_radish)
			.setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_lion)
			.setOnClickListener(rbOnClickListener);
		
		// Touching the list hides the keyboard. Returning false leaves scrolling and item clicks
		// working.
		mPullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {//点击聊天列表时关闭键盘
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBoard();
				return false;
			}
		});
		mPullToRefreshListView.setOnRefreshListener(this);
		mTalkBtn.setOnTouchListener(TalkOnTouchListener);
	}

	protected  void onStartRecordAudio(){
		if(mTalkPop != null){
			// The stored result decides, on ACTION_UP, whether audioFinish is called.
			audioStarted = mTalkPop.audioStart();
		}
	}

	public void onBackPressed() {
		// Back first closes an open smiley panel. After a notification jump it opens MainActivity
		// instead, and after a forward jump it finishes and clears StackManager. In the default
		// case the text being typed is saved as a draft, keyed by currentContact.toString(),
		// before leaving.
		if (mSmileyLayout.getVisibility() == View.VISIBLE) {
			hideSmileyLayout();
		} else if (mJumpType == NOTIFICATION_JUMP_TYPE) {
			ActivityUtil.toActivity(this, MainActivity.class);
			finish();
			mJumpType = NONE_JUMP_TYPE;
		} else if (mJumpType == SPOND_JUMP_TYPE) {
			super.finish();
			StackManager.clear();
		} else {
			if (currentContact != null) {
				SharePrefs.set(this, currentContact.toString(), mContentEdit.getText().toString());
			}
			CurrentChatData.getInstance().clearCurrentChatContact();
			super.onBackPressed();
		}
	}
	
	/**
	 * 打开相机
	 */
	public void openImageCapture() {
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, R.string.no_SD_card_camera_temporarily_cannot_use);
			return;
		}else
		try {
			// The photo goes to a new file named "upload" plus the current milliseconds and
			// ".jpg". mImageUri keeps its file URI, so getImageFilePath later resolves it through
			// the non-content branch.
			mImageFile = new File(FileHelper.getImagePath(),
					"upload" + System.currentTimeMillis() + ".jpg");
			mImageUri = Uri.fromFile(mImageFile);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开相册
	 */
	public void openPhotoLibrary() {
		// On API 18 and above, selectPhotos offers multiple selection. Older versions need an SD
		// card and use GET_CONTENT on the external image store. Both return under
		// REQUEST_PHOTO_LIBRARY, and sendImage reads a single URI from the result.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			selectPhotos();
		else{
			if (!SdCardUtils.isSdCardExist()) {
				ToastUtils.display(this, R.string.no_SD_card_sendimage_cannot_use);
				return;
			} else {
				Intent intent = new Intent("android.intent.action.GET_CONTENT",
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
			}
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public void selectPhotos(){
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// EXTRA_ALLOW_MULTIPLE needs API 18, which is why the method is annotated with
		// JELLY_BEAN_MR2. The intent is wrapped in a chooser.
		startActivityForResult(Intent
				.createChooser(intent, "select Multiple Images"),
				REQUEST_PHOTO_LIBRARY);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, including one for REQUEST_CLOSE. Results
		// that arrive with no current contact are also dropped, after the bottom layout is hidden.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		hideBottomLayout();
		
		if (currentContact == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			String filePath = getImageFilePath();
			sendImageMessage(filePath);
			
			break;

		case REQUEST_PHOTO_LIBRARY:
			sendImage(data);
			break;
			
		case REQUEST_PHOTO_LIBRARY_MULITE:
			sendMuliteImages(data);
			break;

		case REQUEST_LOCALMAP:
			getLocation(data);
			break;
			
		case REQUEST_SCRAWL:
			sendScrawlImage(data);
			break;
		case REQUEST_FILE:
			sendFiles(data);
			break;
		case REQUEST_CLOSE:
			finish();
			break;
		}

	}

	
	/**
	 * File names are used only when the names array has the same length as the paths array. For 3
	 * paths and 2 names, every message is sent with a null name. Each file goes to
	 * SendUploaderFile with the current contact.
	 */
	protected void sendFiles(Intent data) {
		if(data == null)
			return;
		String[] filepaths = data.getStringArrayExtra(SEND_FILEPATHS);
		String[] fileNames = data.getStringArrayExtra(SEND_FILENAMES);
		if(filepaths == null )
			return;
		String fileName = null;
		boolean hasFileName = false;
		if(fileNames != null && filepaths.length == fileNames.length)
			hasFileName = true;
		int index = 0;
		for(String filepath : filepaths){
			if(hasFileName) {
				fileName = fileNames[index++];
			}
			SendUploaderFile.getInstance().sendLocalFileMsg(filepath,
					fileName, currentContact,
					new SimpleFileUploadListener(){
						@Override
						public void onUploadSuccee(FileUploadInfo fileUploadInfo) {
							super.onUploadSuccee(fileUploadInfo);
						}
						
						@Override
						public void onUploadFail(FileUploadInfo fileUploadInfo) {
							super.onUploadFail(fileUploadInfo);
						}
						
						@Override
						public void onPepareFileUpload(
								FileUploadInfo fileUploadInfo) {
							super.onPepareFileUpload(fileUploadInfo);
							// The prepared message is appended in this callback. The adapter
							// refresh after the loop shows whatever has been appended by then.
							if(msg !=null){
								mList.add(msg);
							}
						}
					});
		}
		mAdapter.setMsgList(mList);
		mAdapter.notifyDataSetChanged();
		mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
	}
	
	/**
	 * 发送从本地相册获取的图片
	 * 
	 * @param data
	 */
	protected void sendImage(Intent data) {
		if (data == null) {
			return;
		} else {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, R.string.SD_card_is_not_available,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// mImageUri is overwritten with the picked URI so that getImageFilePath resolves
				// this picture, not an earlier camera file.
				mImageUri = data.getData();
				// 获取真实路径
				String filePath = getImageFilePath();
				sendImageMessage(filePath);
			}
		}
	}
	
	/**
	 * 发送多张图片
	 * 
	 * @param data
	 */
	public void sendMuliteImages(Intent data) {
		// Reads the "path" string array. Each path becomes its own image message through
		// sendImageMessage, and an empty or missing array sends nothing.
		String[] paths = data.getStringArrayExtra("path");
		if (paths == null || paths.length <= 0) {
			return;
		}
		
		if(paths.length == 1)
			sendImageMessage(paths[0]);
		else
			for(String path : paths){
				sendImageMessage(path);
			}
	}

	
	/**
	 * 发送涂抹图片
	 * @param data
	 */
	protected void sendScrawlImage(Intent data){
		if (data == null) {
			return;
		} else {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, R.string.SD_card_is_not_available,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// An empty or missing path sends nothing.
				String filePath = data.getStringExtra(SEND_SCRAWL_FILEPATH);
				if (!TextUtils.isEmpty(filePath)) {
					sendImageMessage(filePath);
				}
			}
		}
	}
	
	
	/**
	 * 获取发送位置
	 * 
	 * @param intenet
	 */
	protected void getLocation(Intent intenet) {
		if (intenet == null) {
			return;
		} else {
			
			// Latitude and longitude arrive as int extras and default to 0 when absent.
			int mLatitude = intenet.getIntExtra("latitude", 0);
			int mLongitude = intenet.getIntExtra("longitude", 0);
			String mAddressName = intenet.getStringExtra("addressname");
			
			SimbaChatMessage message = obtainMessage(mAddressName, SimbaChatMessage.LOCALTYPE);
			message.mLatitude = mLatitude;
			message.mLongitude = mLongitude;
			//添加到聊天记录中
			mList.add(message);
			
			mAdapter.setMsgList(mList);
			ChatContactData.getInstance().addContact(currentContact);
			message.saveLocation();
			// When offline the message is marked SENDMSGFAIL but is still saved and inserted, so
			// it appears in the record with a failed status.
			if (AotImCom.getInstance().isOnLine())
				AotImCom.getInstance().sendChatMessage(message);
			else
				message.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
			DaoFactory.getInstance().getChatRecordDao().insert(message);
			LastMsgCacheManager.getInstance().put(currentContact,message);
			mAdapter.notifyDataSetChanged();
			// This posts the same handler message 10 that sendImageMessage posts, here after 150
			// ms.
			handler.sendEmptyMessageDelayed(10, 150);
		}
	}
	
	/**
	 * 单聊情况下的语音通话
	 */
	protected void onVoipCall() {
		if ( currentContact != null && currentContact.type == ChatContactBean.USERTYPE) {
			// The session id is converted to a simba number and then passed as a decimal string.
			SimbaVoipUtils.startCall(currentContact.getContactName(),
					 new StringBuilder(String.valueOf(SimbaIdTransverterUtil.getInstance().getSimbaNumByUserId(currentContact.getSessionId()))).toString(),this);
		}
	}
	
	/**
	 * 打开地图
	 */
	public void openLocation() {
		Intent intent = new Intent(this,LocationOverlayActivity.class);
		startActivityForResult(intent, REQUEST_LOCALMAP);
	}
	
	
	/**
	 * 获取图片的路径
	 * 
	 * @return
	 */
	protected String getImageFilePath() {
		// Returns an empty string when no URI is set or when resolving throws. A content URI is
		// resolved through Bitmaphelper; any other scheme uses the URI path. sendImageMessage
		// rejects the empty result.
		String imagePath = "";
		try {
			if (mImageUri == null) {
				return imagePath;
			}
			if (mImageUri.getScheme().equals("content")) {
				imagePath = Bitmaphelper.getImageRealPathFromURI(this, mImageUri);
			} else {
				imagePath = mImageUri.getPath();
			}
		} catch (Exception e) {
		}catch(Error e){
			
		}
		return imagePath;
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_img_select:
			// Toggles the function grid. Opening it first hides the keyboard, the speak layout and
			// the smiley panel so only one bottom panel shows.
			if (mBottomFuntionLayout.getVisibility() == View.GONE ) {
				hideKeyBoard();
				hideSpeakLayout();
				hideSmileyLayout();
				mBottomFuntionLayout.setVisibility(View.VISIBLE);
			}else{
				mBottomFuntionLayout.setVisibility(View.GONE);
			}
			
			break;
        case R.id.chat_img_smiley: //点击表情按钮
        	
        	if (mSmileyLayout.getVisibility() == View.GONE) {
        		showSmileyLayout();
        		hideSpeakLayout();
        		hideKeyBoard();
        		mBottomFuntionLayout.setVisibility(View.GONE);
        		// Handler message 1 is posted 100 ms after the smiley panel opens.
        		handler.sendEmptyMessageDelayed(1, 100);
			} else {
				hideSmileyLayout();
			}
			break;
        case R.id.chat_btn_send: //点击发送按钮
        	mBottomFuntionLayout.setVisibility(View.GONE);
			sendContectText();
			
			break;
			
        case R.id.chat_btn_switch_audio: //点击语音按钮
        	mBottomFuntionLayout.setVisibility(View.GONE);
			hideSmileyLayout();
			// Switches between voice and text input. The text field and talk button are shown in
			// turn, and the icon shows the mode that the next tap switches to.
			if (mTalkBtn.getVisibility() == View.VISIBLE) {
				mTalkBtn.setVisibility(View.GONE);
				mContentEdit.setVisibility(View.VISIBLE);
				mAudioImg.setImageResource(R.drawable.icon_audio_bg);
				showKeyBoard();
			}else{
				hideKeyBoard();
				mAudioImg.setImageResource(R.drawable.icon_keyboard_bg);
				mTalkBtn.setVisibility(View.VISIBLE);
				mContentEdit.setVisibility(View.GONE);
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * 判断聊天权限操作
	 * 
	 * @return
	 */
	public boolean validateSendChatRight() {
		// Delegates to CurrentChatData. Throughout this class a true result blocks sending and a
		// false result allows it.
		return CurrentChatData.getInstance().validateSendChatRight(this,currentContact);
	}
	
	/**
	 * 发送文本消息
	 * 
	 * @param msgText
	 * @return
	 */
	protected boolean sendTextMsg(String msgText) {
		// Returns true only when the message was built and handed to sendChatMessage. It is stored
		// in the DAO before sending. When offline, nothing is added and loginStatus(0) is called.
		boolean sent =  false;
		if (!validateSendChatRight()) 
		{
			if (AotImCom.getInstance().isOnLine() == false)
			{
				ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
				AotImCom.getInstance().loginStatus(0);
			}
			else
			{
				SimbaChatMessage message = obtainMessage(msgText, SimbaChatMessage.TEXTTYPE);
				mList.add(message);
				
				mAdapter.setMsgList(mList);
				mAdapter.notifyDataSetChanged();
				ChatContactData.getInstance().addContact(currentContact);
		
				DaoFactory.getInstance().getChatRecordDao().insert(message);
				//发送消息
				AotImCom.getInstance().sendChatMessage(message);
				
				LastMsgCacheManager.getInstance().put(currentContact,message);
				mPullToRefreshListView.getRefreshableView().setSelection(mList.size());
				sent = true;
			}
		}
		return sent;
	}

	/**
	 * 发送文本框的消息
	 */
	protected void sendContectText() {
		String content = mContentEdit.getText().toString();
		// Empty or whitespace-only input is ignored. The text field is cleared only after a
		// successful send, so a failed send keeps the typed text.
		if (content != null && !"".equals(content.trim())) {
			boolean isSendSuccess = sendTextMsg(content);
			//删除原有内容
			if (isSendSuccess)
			  mContentEdit.setText("");
		}
	}
	
	
	/**
	 * 发送图片消息
	 * 
	 * @param filePath
	 */
	protected void sendImageMessage(String filePath) {
		if (!validateSendChatRight() && !TextUtil.isEmpty(filePath)) {
			File file = new File(filePath);
			if(file.exists()){
				//存入缓存
				try (java.io.InputStream in = new java.io.FileInputStream(file)) { ImageLoader.getInstance().getDiskCache().save("file://"+filePath, in, null); } catch (java.io.IOException e) { e.printStackTrace(); }//添加本地强制缓存
				boolean online = AotImCom.getInstance().isOnLine();
				SimbaChatMessage message = obtainMessage(filePath, SimbaChatMessage.IMAGETYPE);
				// When offline the status is set before the insert, so the stored record already
				// carries UPLOADIMAGEFAIL. The upload runs only when online.
				if (!online)
					message.mMsgSendStatus = SimbaChatMessage.UPLOADIMAGEFAIL;
				mList.add(message);
				
				mAdapter.setMsgList(mList);
				mAdapter.notifyDataSetChanged();
				ChatContactData.getInstance().addContact(currentContact);
				
				LastMsgCacheManager.getInstance().put(currentContact,message);
						
				DaoFactory.getInstance().getChatRecordDao().insert(message);
				
				if (online == false)
				{
					message.mMsgSendStatus = SimbaChatMessage.UPLOADIMAGEFAIL;
					ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
				}
				else
				{
					UploadFileManager.getInstance().uploadImage(file,message);
				}
				
				handler.sendEmptyMessageDelayed(10, 200);
			}
		}
	}
	
	
	
	/**
	 * 获取更新到列表的消息
	 * 
	 * @param content
	 * @param type
	 * @return
	 */
	public SimbaChatMessage obtainMessage(String content, int type) {
		// Fills a new outgoing message from currentContact. Only one-to-one chats get mSimbaid,
		// and other types copy the contact type. The id is a random UUID, mShow 1 marks the
		// message as already displayed, and the status starts as SENDMSGING. The method returns
		// null when there is no contact.
		SimbaChatMessage message = new SimbaChatMessage();
		message.mTime = System.currentTimeMillis();
		message.mContent = content;
		if (currentContact == null) {
			return null;
		}

		switch (currentContact.type) {
		case ChatContactBean.USERTYPE:
			message.mContactType = ChatContactBean.USERTYPE;
			message.mSimbaid =  SimbaIdTransverterUtil.getInstance().getSimbaNumByUserId(currentContact.getSessionId());
			break;

		case ChatContactBean.GROUPTYPE:
			message.mContactType = ChatContactBean.GROUPTYPE;
			break;
			
		case ChatContactBean.DISCUSSIONTYPE:
			message.mContactType = ChatContactBean.DISCUSSIONTYPE;
			break;
			
		case ChatContactBean.DEPARTTYPE:
			message.mContactType = ChatContactBean.DEPARTTYPE;
			break;
			
		default:
			message.mContactType = currentContact.type;
			break;
		}
		message.mMsgType = type;
		message.mFromId = GlobalVarData.getInstance().getCurrentUserId();
		message.id = UUID.randomUUID().toString();
		message.mSessionid = currentContact.getSessionId();
		message.mShow = 1;
		message.mCcUserid = currentContact.ccuserid;
		message.mMsgSendStatus = SimbaChatMessage.SENDMSGING; 
		
		return message;
	}
	
	@Override
	public void onPause() {
		// Stops voice playback, saves the draft text under the contact's key, flags the current
		// chat as paused and registers this activity with StackManager.
		super.onPause();
		AudioPlayer.getInstance().stopPlay();
		if (currentContact != null) {
			SharePrefs.set(this, currentContact.toString(), mContentEdit.getText().toString());
		}
		CurrentChatData.getInstance().setCurrentChatContactPause(true);
		StackManager.putChatActivity(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (currentContact != null) {
			// Restores the saved draft as a spannable, with smileys drawn at 16 dp square.
			mContentEdit.setText(Smileyhelper.getInstance().getSpannable(SharePrefs.get(this, currentContact.toString(), ""), UIUtils.dp2px(this, 16),UIUtils.dp2px(this, 16)));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//下拉刷新监听
		getChatRecord();
	}
	

	/**
	 * Intent extra keys for the scrawl and file-picker results.
	 */
	public final static String SEND_SCRAWL_FILEPATH = "canvas_filepath";
	public final static String SEND_FILEPATHS = "filepaths";
	public final static String SEND_FILENAMES = "filenames";
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under "chatcontact", the key that onCreate reads back.
		if(currentContact != null){
			outState.putSerializable("chatcontact", currentContact);
		}
	}
}
