/*
 * Holds one chat message and derives the text and data the chat screens show from it. Its stored
 * fields (content, type, sender, contact type, time) feed getters that compute their result once
 * and keep it: the date, a time label refreshed after a minute, the audio length in seconds, and a
 * preview built from the message type. analyMsg splits the content into text and smiley items,
 * using isSmileyMsg and transitionSmiley. getContact and getContactName build a contact from the
 * session fields. The location and offline-file methods store and load related rows keyed by id,
 * so generatorid or an assigned id must come first.
 */
package cn.calnotra.bean;

import android.text.SpannableString;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.MediaPlayerUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.UIUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimbaChatMessage extends MessageBean implements Serializable {
	public String mContent;
	public int mMsgType;
	public int mMsgSendStatus;
	public int mToUserId; //目标用户的id
	public String mSenderName = "";
	public int mFromId;
	public int mShow;
	public Date mDate;
	public long mTime;
	public long mPretime;
	public String mGuid;

	//消息类型//
	public static final int TEXTTYPE = 1;
	public static final int AUDIOTYPE = 3;
	public static final int IMAGETYPE = 2;

	public static final int INPUTTYPE = 0;
	public static final int LOCALTYPE = 4;
	public static final int VOIPRECORDTYPE = 5;
	public static final int PROMPTTYPE = 6;
	public static final int OFFLINEFILETYPE = 7;
	public static final int GUID_SYSMSG_TYPE = 8; //引导消息。作为产品使用流程中的提示消息

	//消息发送状态//
	public static final int SENDMSGSUCCEE = 0; //消息发送成功
	public static final int SENDMSGFAIL = 1; //消息发送失败 
	public static final int SENDMSGING = 2; //消息发送中
	public static final int UPLOADIMAGEFAIL = 11; //图片上传服务器失败，发送失败
	public static final int UPLOADFILEFAIL = 12; //文件上传服务器失败，发送失败
	public static final int DOWNLOADFILEFAIL = 13; //下载文件失败

	public int mSessionid;
	public int mSimbaid; //单聊对方的simba号
	public int mContactType; //对方数据类型
	public int mCcUserid; //圈子用户ID
	private SpannableString span;
	private long mDuration = -1;

	public int mLatitude;//纬度
	public int mLongitude;//经度

	public ChatContactBean mContact = null;//消息列表上层，显示的对象
	
	public int displaydetail=0;//是否显示头像和显示名，1表示显示

	//offlineFileLayout 相关字段
	public long filesize;
	public String fileDownUrl;
	public String filename;
	public String id;
	public boolean isVoipCallRecordMsgReady = false;
	public String offlineFileName = null;
	
	public boolean isUpdateContact = true;
	
	private long getTime = 0;
	public String lastTimeStr = null; 

	/**
	 * Builds the Date from mTime on first call and caches it, so a later change to mTime is not
	 * seen once mDate is set.
	 */
	public Date getDate(){
		if(this.mDate != null){
			return this.mDate;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mTime);
		this.mDate = cal.getTime();
		return this.mDate;
	}
	
	/**
	 * Gives the message a random UUID; equals, saveLocation, getLocation and the offline-file
	 * methods all key on this id.
	 */
	public void generatorid(){
		this.id = UUID.randomUUID().toString();
	}
	
	/**
	 * Two messages are equal only when the other's id is non-null and matches this id; other
	 * fields are ignored, and a non-message argument gives false.
	 */
	public boolean equals(Object o){
		if(o instanceof SimbaChatMessage){
			SimbaChatMessage chatmsg = (SimbaChatMessage)o;
			if(chatmsg.id == null || !chatmsg.id.equals(this.id))
				return false;
			return true;
		}else
			return false;
	}

	private boolean reStart = true;
	public String getLastTime(){
		
		// Reformats when there is no label yet or when more than 60 000 ms have passed since the
		// last format, so a relative label such as "just now" can roll over while a list keeps
		// calling this.
		if(lastTimeStr == null || ((System.currentTimeMillis()-getTime) > 60*1000)){
			this.lastTimeStr = TimeUtils.parseDate(getDate(), TimeUtils.TYPE_ONE);
			//重置getTime
			getTime = System.currentTimeMillis();
		}
		
		return lastTimeStr;
	}
	
	public boolean isMyTalk() {
		return this.mFromId == GlobalVarData.getInstance().getCurrentUserId();
	}

	/**
	 * Returns whole seconds rounded from milliseconds: 1499 ms gives (1499+501)/1000 = 2, and 499
	 * ms gives 1. A stored -1 means not yet known.
	 */
	public int getDuration() {
		if (mDuration != -1) {
			return (int) ((mDuration + 501) / 1000.0);
		}
		// The shared-preferences cache is keyed by mContent, the audio path, so the media file is
		// only measured once across instances.
		mDuration = SharePrefs.getDuration(SimbaApplication.mContext,mContent);
		if (mDuration == -1) {
			try {
				mDuration = MediaPlayerUtils.getAudioDuration(mContent);
				SharePrefs.setDuration(SimbaApplication.mContext, mContent, mDuration);
				return (int) ((mDuration + 501) / 1000.0);
			} catch (IOException e) {
				e.printStackTrace();
				// On a read failure the length becomes 0 for this instance only; nothing is
				// written to preferences, so a new instance will try again.
				mDuration = 0;
			}
		}
		return (int) ((mDuration + 501) / 1000.0);
	}

	public SpannableString getLastMsgContent() {
		// The preview is built once and cached; changing mContent or mMsgType later does not
		// refresh it.
		if (this.span != null) {
			return span;
		} else {
			String content = null;
			switch (mMsgType) {
			case SimbaChatMessage.IMAGETYPE:
				content = "[图片]";
				// When the contact is neither your own device nor a one-to-one user, the preview
				// gets the sender's cached nickname as a prefix, e.g. "name:[图片]".
				if(mContactType!= ChatContactBean.MYDEVICETYPE&&mContactType!= ChatContactBean.USERTYPE)
					content =UserCacheManager.getInstance().getNickName(mFromId)+":"+ content;
				this.span = new SpannableString(content);
				break;
			case SimbaChatMessage.AUDIOTYPE:
				this.span = new SpannableString("[语音消息]");
				break;
			case SimbaChatMessage.LOCALTYPE:
				this.span = new SpannableString("[地理位置]");
				break;
			case SimbaChatMessage.VOIPRECORDTYPE:
				content = "[语音通话]" + mContent;
				this.span = new SpannableString(content);
				break;
			case TEXTTYPE:
			case SimbaChatMessage.PROMPTTYPE:
				String tempmsg = mContent;
				if(mContactType== ChatContactBean.MYDEVICETYPE){
					tempmsg = mContent;
				}else if(mContactType!= ChatContactBean.USERTYPE){
					if(!TextUtil.isEmpty(UserCacheManager.getInstance().getNickName(mFromId)))
						tempmsg = UserCacheManager.getInstance().getNickName(mFromId)+":"+mContent;
				}
				// Turns smiley codes in the text into 12 dp images for the preview.
				this.span = Smileyhelper.getInstance().getSpannable(tempmsg,
						UIUtils.dp2px(SimbaApplication.mContext, 12),UIUtils.dp2px(SimbaApplication.mContext, 12));
				break;
			case SimbaChatMessage.OFFLINEFILETYPE:
				if (mContent != null){
					this.span = new SpannableString(mContent);
				}else{
					this.span = new SpannableString("[离线文件]");
				}
				break;
			case SimbaChatMessage.GUID_SYSMSG_TYPE:
				this.span = new SpannableString(mContent);
				break;
			default:
				this.span = new SpannableString(mContent);
				break;
			}
			return this.span;
		}
	}
	
	/**
	 * One piece of a split message: itemType 1 is plain text, and 2 is a smiley whose itemData
	 * holds the image path from transitionSmiley.
	 */
	public class MsgItem{
		public int itemType;
		public String itemData;
		public MsgItem(){}
		
		public MsgItem(String data,int type){
			this.itemData = data;
			this.itemType = type;
		}
	}
	
	/**
	 * Splits the content on "&" after turning \r into \n, skips empty pieces, and walks backwards
	 * while inserting at index 0, which keeps the original order. For example "hi&<img>5<img>"
	 * gives [("hi",1), ("~/经典/5.gif",2)]. Returns null when mContent is null or every piece is
	 * empty, and any exception or error is swallowed, returning the items gathered so far.
	 */
	public List<MsgItem> analyMsg(){
		List<MsgItem> mList = null;
		if(mContent != null){
			try{
				String content = mContent.replace('\r', '\n');
				String[] data = content.split("&");
				if(data != null){
					for(int i = data.length - 1;i >= 0;i--){ 
						String str = data[i];
						if(!TextUtil.isEmpty(str)){
							if(mList == null)
								mList = new ArrayList<MsgItem>();
							if(isSmileyMsg(str)){
								mList.add(0, new MsgItem(transitionSmiley(str),2));
							}else{
								mList.add(0, new MsgItem(str,1));
							}
						}
					}
				}
			}catch(Exception e){
				
			}catch(Error err){
				
			}
		}
		return mList;
	}
	
	public boolean isSmileyMsg(String str){
		// The anchors require the whole string to be <img>, one or more digits, then <img>; any
		// extra text makes it plain text.
		Pattern pattern = Pattern.compile("^\\<img>\\d+\\<img>$");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	
	/**
	 * 将 &lt;img&gt;编号&lt;img&gt; 形式的短表情转换成表情路径
	 * @param smiley
	 * @return 表情路径. eg: ~/经典/1.gif
	 */
	public String transitionSmiley(String smiley) {
		//去掉前后的<img>标记，按编号区分表情系列
		int  idx = 5;
		// 5 is the length of "<img>", so this strips the tag at each end; callers must pass a
		// string that already matched isSmileyMsg.
		String text = smiley.substring(idx, smiley.length() - idx);
		int code = RegexUtils.getInt(text);
		// Chooses a series by code range, each with its own offset: 42 gives "~/经典/42.gif", 405
		// gives "~/猫咪/104.png", 250 gives "~/狮子/249.png". Codes from 100 to 200 and exactly 200 or
		// 300 fall to the last branch, e.g. 150 gives "~/系列一/150.gif".
		if (code < 100){
			return String.format("~/经典/%s.gif", code);
		}else if(code <= 500 && code >= 400){
			return String.format("~/猫咪/%s.png", code - 301);
		}else if(code < 300 && code > 200){
			return String.format("~/狮子/%s.png", code - 1);
		}else if(code < 400 && code > 300){
			return String.format("~/萝卜头/%s.png", code - 1);
		}else{
			return String.format("~/系列一/%s.gif", code%10000);
		}
	}

	/**
	 * Builds the contact lazily. If the contact type matches no known case, the contact stays null
	 * and the session id is shown as the name.
	 */
	public String getContactName() {
		if (mContact == null) {
			getContact();
		}
		if (mContact != null) {
			return mContact.getContactName(this.mSessionid, this.mContactType,this.mCcUserid);
		} else {
			return mSessionid + "";
		}
	}

	public ChatContactBean getContact() {
		if (this.mContact != null) {
			return this.mContact;
		}

		// Each known type gets a fresh contact holding the session id. The department type also
		// carries the circle user id, and the own-device type gets no session id. Any other type
		// leaves mContact null.
		switch (mContactType) {
		case ChatContactBean.USERTYPE:
			this.mContact = new ChatContactBean();
			this.mContact.sessionId = mSessionid;
			break;
		case ChatContactBean.GROUPTYPE:
		case ChatContactBean.DISCUSSIONTYPE:
			this.mContact = new ChatContactBean();
			this.mContact.sessionId = mSessionid;
			break;
		case ChatContactBean.DEPARTTYPE:
			this.mContact = new ChatContactBean();
			this.mContact.sessionId = mSessionid;
			this.mContact.ccuserid = mCcUserid;
			break;
		case ChatContactBean.MYDEVICETYPE:
			this.mContact = new ChatContactBean();
			break;
		default:
			break;
		}
		if (this.mContact != null)
			this.mContact.type = mContactType;
		return this.mContact;
	}
	
	/**
	 * 储存地理位置信息
	 */
	public void saveLocation(){
		// The id links the location row to this message; getLocation searches with the same id.
		LocationBean bean = new LocationBean();
		bean.id = this.id;
		bean.mLatitude = this.mLatitude;
		bean.mLongitude = this.mLongitude;
		//插入数据库
		DaoFactory.getInstance().getLocationDao().insert(bean);
	}
	
	public LocationBean getLocation(){
		return DaoFactory.getInstance().getLocationDao().search(id);
	}

	private OfflineFileBean mOfflineFileBean;
	
	/**
	 * 保存离线文件
	 */
	public void saveOfflineFile() {
		// The file bean is built from the current fields only once. Later calls insert that same
		// cached bean again, so fields changed after the first save are not written.
		if (mOfflineFileBean == null) {
			mOfflineFileBean = new OfflineFileBean();
			mOfflineFileBean.msgid = this.id;
			mOfflineFileBean.filename = this.filename;
			mOfflineFileBean.url = this.fileDownUrl;
			mOfflineFileBean.filesize = this.filesize;
		}
		DaoFactory.getInstance().getOfflineFileDao().insert(mOfflineFileBean);
	}
	
	public OfflineFileBean getOfflineFile(){
		// Loads from the database only when nothing is cached, so a bean built by saveOfflineFile
		// is returned without a query.
		if(mOfflineFileBean==null){
			mOfflineFileBean = DaoFactory.getInstance().getOfflineFileDao().search(id);
		}
		return mOfflineFileBean;
	}
}
