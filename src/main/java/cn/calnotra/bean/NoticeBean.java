/*
 * Represents a notice read from a JSON object, either through the JSON constructor or through
 * initParam on a no-argument instance. Both read the same keys and then split the recipient string
 * into ReceiveUser entries via analyzReceiveUser; getRecipient joins those names back for display.
 * Flags are kept as ints and exposed as booleans. Equality and hashing use only noticeId, so two
 * beans with the same id count as one in sets and maps.
 */
package cn.calnotra.bean;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeBean implements Serializable{

	public boolean isLoad = false;

	public String accNbr;
	public int noticeId;
	public String sendUserName;
	public String title;
	public long publishTime;
	public int isRead;//0 未读取 1 已读取
	public int isReply;
	public int noticeType;//1系统通知，2部门通知，3部门群通知
	public String content;
	public int canReply;//0 不用回复 1 用回复
	public int canDelete;//0 不能删除 1 可以删除
	public String recipient;
	public List<ReceiveUser> mReceiveList;
	public String recipientStr;
    
	/**
	 * The JSON constructor reads this, but initParam does not, so a bean filled through initParam
	 * keeps its current value.
	 */
	public int isAttachment = 0; // 是否有附件 ,1=有，0=没有
	
	public NoticeBean(JSONObject obj){
		if(obj!=null){
			accNbr = JsonObjecthelper.getString( obj, "accNbr");
			noticeId = JsonObjecthelper.getInt(obj, "noticeId");
			sendUserName = JsonObjecthelper.getString(obj, "userName");
			title = JsonObjecthelper.getString(obj, "title");
			publishTime = JsonObjecthelper.getLong(obj, "publishTime");
			isRead = JsonObjecthelper.getInt(obj, "isRead");
			// When the isReply or canReply key is absent, the field stays 0, so isReply() or
			// isCanReply() returns false.
			if(obj.has("isReply"))
				isReply = JsonObjecthelper.getInt(obj, "isReply");
			noticeType = JsonObjecthelper.getInt(obj, "noticeType");
			// content holds the htmlUrl value, which getAddTokenContent extends with query
			// parameters.
			content = JsonObjecthelper.getString(obj, "htmlUrl");
			if(obj.has("canReply"))
				canReply = JsonObjecthelper.getInt(obj, "canReply");
			canDelete = JsonObjecthelper.getInt(obj, "canDelete");
			recipient = JsonObjecthelper.getString(obj, "recipient");
			isAttachment = JsonObjecthelper.getInt(obj, "isAttachment");
			// Must come after recipient is read, since parsing works on that field.
			analyzReceiveUser();
		}
	}
	
	public boolean isHasAttachment(){
		return isAttachment == 1;
	}
	
	/**
	 * Null or empty content is returned unchanged. Example: content "page", token "t", noticeId 5
	 * gives "page?token=t&noticeId=5&isOld=0".
	 */
	public String getAddTokenContent(){
		String addTokenContent = content;
		if(null != content && !"".equals(content)){
			StringBuilder builder = new StringBuilder(content);
			// The token is fetched from AotImCom at each call rather than stored in the bean.
			builder.append(String.format("?token=%s&noticeId=%s&isOld=0",AotImCom.getInstance().getToken(),noticeId));
			addTokenContent = builder.toString();
		}
		return addTokenContent;
	}
	
	public boolean isCanReply(){
		return canReply != 0;
	}
	
	public boolean isReply(){
		return isReply != 0;
	}
	
	public boolean isCanDelete(){
		return canDelete != 0;
	}
	
	/**
	 * Only department notices (type 2) can count as unread; any other type reports read whatever
	 * isRead holds. For example, noticeType 1 with isRead 0 gives true.
	 */
	public boolean isRead(){
		return isRead != 0 || noticeType != 2;
	}
	
	public String getRecipient()
	{
		StringBuffer strBuf = new StringBuffer();
		if (mReceiveList != null && mReceiveList.size() > 0) 
		{
			for (ReceiveUser receiveUser : mReceiveList) 
			{

				strBuf.append(receiveUser.name);
				strBuf.append("\u3000");

			}
		}
		return strBuf.toString();
	}
	
	/**
	 * One recipient parsed from an "id|name|type" segment; in this class only name is read back,
	 * by getRecipient.
	 */
	class ReceiveUser implements Serializable {
		private String name;
		private int id;
		private int type;
		
		public ReceiveUser() {

		}

		public void init(int id, String name, int type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}

		public ReceiveUser(int id, String name, int type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}

	}
	
	/**
	 * Compares only noticeId; hashCode returns the same id, which keeps the two consistent.
	 */
	public boolean equals( final Object obj )
	{
		if( obj instanceof NoticeBean)
		{
			NoticeBean notice = ((NoticeBean)obj);
			if( notice.noticeId == noticeId )
				return true;
		}
		return false;
	}
	
	public int hashCode() {
		return noticeId;
	}
	
	/**
	 * Only the value 1 gives the replied text, while isReply() accepts any nonzero value, so 2
	 * reads as true there but gives "未回执" here.
	 */
	public String getReplyStatus(){
		return isReply==1 ? "已回执":"未回执";
	}
	
	public NoticeBean(){
		
	}

	public void initParam( JSONObject obj ){
		if(obj != null){
			accNbr = JsonObjecthelper.getString( obj, "accNbr");
			noticeId = JsonObjecthelper.getInt(obj, "noticeId");
			sendUserName = JsonObjecthelper.getString(obj, "userName");
			title = JsonObjecthelper.getString(obj, "title");
			publishTime = JsonObjecthelper.getLong(obj, "publishTime");
			isRead = JsonObjecthelper.getInt(obj, "isRead");
			if(obj.has("isReply"))
				isReply = JsonObjecthelper.getInt(obj, "isReply",2);
			noticeType = JsonObjecthelper.getInt(obj, "noticeType");
			content = JsonObjecthelper.getString(obj, "htmlUrl");
			if(obj.has("canReply"))
				canReply = JsonObjecthelper.getInt(obj, "canReply");
			canDelete = JsonObjecthelper.getInt(obj, "canDelete");
			recipient = JsonObjecthelper.getString(obj, "recipient");
			analyzReceiveUser();
		}
    }
	
	/**
	 * Splits recipient on ';' and each segment on '|'. Only segments with exactly three parts
	 * become entries; empty segments and segments with any other part count are skipped. For
	 * example, "7|A|1;;x" yields one entry with id 7, name A and type 1. A recipient that
	 * TextUtil.isEmpty rejects leaves mReceiveList untouched; any other value clears the list and
	 * refills it.
	 */
	public void analyzReceiveUser(){
		
		if (!TextUtil.isEmpty(recipient)) {
			
			String [] result = recipient.split(";");
			if(result != null && result.length > 0){
				int length = result.length;
				if (mReceiveList == null) {
					mReceiveList = new ArrayList<ReceiveUser>();
				} else {
					mReceiveList.clear();
				}
				for(int index = 0; index < length; ++index){
					if(TextUtil.isEmpty(result[index]))
						continue;
					String [] receiveValue = result[index].split("\\|");
					if(receiveValue != null && receiveValue.length == 3){
					    ReceiveUser receiveUser = new ReceiveUser(RegexUtils.getInt(receiveValue[0]), receiveValue[1],RegexUtils.getInt(receiveValue[2]));
					    mReceiveList.add(receiveUser);
					}
				}
			}
		}
	}
	
	public String getContent(){
		return content;
	}
}
