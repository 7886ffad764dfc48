package cn.calnotra.db.dao;

import cn.calnotra.bean.SimbaChatMessage;

import java.util.List;

/**
 * 聊天记录Dao
 * @ClassName: ChatRecordDao
 */
public interface ChatRecordDao {
	/**
	 * 查询本地聊天记录
	 * @param sessionid 会话id
	 * @param ccUserId 圈子用户id，0表示不过滤
	 * @param contactType 会话类型
	 * @param msgContent 消息内容
	 * @param msgTime 消息时间
	 */
	public SimbaChatMessage search(int sessionid, int ccUserId, int contactType, String msgContent, long msgTime);

	/**
	 * Returns a single message, the latest one in this session for this contactType.
	 */
	public SimbaChatMessage searchLastMsg(int sessionid, int ccUserId, int contactType);
	
	/**
	 * Looks up one message by its string message id, without needing the user ids.
	 */
	public SimbaChatMessage searchByMsgid(String msgID);
	
	public List<SimbaChatMessage> searchByShow(int showFlag);
	
	/**
	 * Sets the show flag on every message of this session and contactType. searchByShow reads
	 * messages back by the flag value.
	 */
	public void updateMsgIsShow(int sessionid, int ccuserid, int contactType);
	
	/**
	 * 把发送状态为oldStatus的消息更新为newStatus
	 * @param oldStatus
	 * @param newStatus
	 */
	public void updateMsgSendStatus(int oldStatus, int newStatus);
	
	/**
	 * 把发送状态为oldStatus的图片消息更新为newStatus
	 * @param oldStatus
	 * @param newStatus
	 */
	public void updateImageMsgSendStatus(int oldStatus, int newStatus);
	
	/**
	 * 更新会话中音频消息的ishow状态
	 * @param sessionid
	 * @param ccUserid
	 * @param contactType
	 */
	public void updateAudioMsgIsShow(int sessionid, int ccUserid, int contactType);
	
	/**
	 * 通过会话id分段获取聊天记录
	 * @param sessionid
	 * @param ccUserId
	 * @param contactType 会话类型
	 * @param offset 跳过的条数
	 * @param length 返回的条数
	 * @return
	 */
	public List<SimbaChatMessage> search(int sessionid, int ccUserId, int contactType, int offset, int length);
	
	/**
	 * 查询会话的聊天记录数
	 * @param sessionid
	 * @param ccUserId
	 * @param contactType
	 * @return
	 */
	public int	searchCount(int sessionid, int ccUserId, int contactType);
	
	/**
	 * 查询会话中指定消息类型的聊天记录数
	 * @param sessionid
	 * @param ccUserId
	 * @param contactType
	 * @param msgType
	 * @return
	 */
	public int searchCountByMsgType(int sessionid, int ccUserId, int contactType, int msgType);
	
	/**
	 * Returns image URLs as an array for messages of this session that match both contactType
	 * and msgType.
	 */
	public String[] searchImageUrlMsgType(int sessionid, int ccUserId, int contactType, int msgType);
	
	public void insert(SimbaChatMessage message);
	
	public void updateMsg(SimbaChatMessage message);
	
	/**
	 * One overload removes a single message by its string id. The other removes by sessionid and
	 * chatType.
	 */
	public void delete(String msg_id);
	
	public void delete(int sessionid, int chatType);
	
	/**
	 * 删除所有聊天记录
	 * @return
	 */
	public boolean deleteAllChatRecords();
	
}
