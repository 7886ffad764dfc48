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
	 * @param myId 我的id
	 * @param targetID 对方id
	 * @param msgType 消息类型
	 * @param message_id 消息id
	 * @param timestamp 时间戳
	 */
	public SimbaChatMessage search(int myId, int targetID, int msgType, String message_id, long timestamp);

	/**
	 * Returns a single message, the latest one with targetID for this msgType.
	 */
	public SimbaChatMessage searchLastMsg(int myId, int targetID, int msgType);
	
	/**
	 * Looks up one message by its string message id, without needing the user ids.
	 */
	public SimbaChatMessage searchByMsgid(String msgID);
	
	public List<SimbaChatMessage> searchByShow(int showFlag);
	
	/**
	 * Sets the show flag on every message between myId and targetID. searchByShow reads messages
	 * back by the same flag value.
	 */
	public void updateMsgIsShow(int myId, int targetID, int showFlag);
	
	/**
	 * 根据消息类型更新消息发送状态
	 * @param msgType
	 * @param sState
	 */
	public void updateMsgSendStatus(int msgType, int sState);
	
	/**
	 * 更新指定图片的发送状态
	 * @param imageId
	 * @param sState
	 */
	public void updateImageMsgSendStatus(int imageId, int sState);
	
	/**
	 * 根据消息类型更新音频文件ishow状态
	 * @param userID
	 * @param destID
	 * @param msgType
	 */
	public void updateAudioMsgIsShow(int userID, int destID, int msgType);
	
	/**
	 * 通过对方id分页获取与其聊天记录
	 * @param myId
	 * @param targetID
	 * @param msgType 消息类型
	 * @param pageIndex 当前页
	 * @param pageSize 每页数量
	 * @return
	 */
	public List<SimbaChatMessage> search(int myId, int targetID, int msgType, int pageIndex, int pageSize);
	
	/**
	 * 查询与某人的聊天记录数
	 * @param myID
	 * @param userId
	 * @param msgType
	 * @return
	 */
	public int	searchCount(int myID, int userId, int msgType);
	
	/**
	 * 查询与某人指定类型的聊天记录数
	 * @param myID
	 * @param userId
	 * @param msgType
	 * @param viewType : VIEW_TYPE_FRIEND_CHAT = 0,
	 * 						VIEW_TYPE_GROUP_CHAT = 1,
	 * 						VIEW_TYPE_ALL_CAHT = 2;
	 * @return
	 */
	public int searchCountByMsgType(int myID, int userId, int msgType, int viewType);
	
	/**
	 * Returns image URLs as an array for messages between useID and destID that match both msgType
	 * and imageMsgType.
	 */
	public String[] searchImageUrlMsgType(int useID, int destID, int msgType, int imageMsgType);
	
	public void insert(SimbaChatMessage message);
	
	public void updateMsg(SimbaChatMessage message);
	
	/**
	 * One overload removes a single message by its string id. The other removes by msgType and
	 * userId.
	 */
	public void delete(String msg_id);
	
	public void delete(int msgType, int userId);
	
	/**
	 * 删除所有聊天记录
	 * @return
	 */
	public boolean deleteAllChatRecords();
	
}
