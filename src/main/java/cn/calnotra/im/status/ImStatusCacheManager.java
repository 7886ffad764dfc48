/*
 * Singleton cache of user presence keyed by user id, plus the current user's own device statuses
 * keyed by Guid. Storing a status notifies a StatusSubject to which the friend-group and
 * department observers are attached at construction, so both online counts follow the cache. The
 * array put clones each record before storing it and sends one USER_STATUS_REFRESH broadcast after
 * the loop. The single-record put stores the given object and sends no broadcast. clear also
 * resets ImGroupRegisterManager and the device statuses.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.TextUtil;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**  
 * @Description 里面有部门在线状态缓存
 */
public class ImStatusCacheManager {
	
	private static final String TAG = "ImStatusCacheManager";

	private static ImStatusCacheManager instance = new ImStatusCacheManager();
	
	private ConcurrentHashMap<Integer, AotImUserStatusInfo> mStatusHashMap;
	private ConcurrentHashMap<String, AotImUserStatusInfo> mMyDeviceStatusHashMap;
	private StatusSubject statusSubject;
	private FriendGroupStatusObserver friendGroupObserver;
	private DepartNodeStatusObserver departNodeStatusObserver;
	
	private ImStatusCacheManager() {
		mStatusHashMap = new ConcurrentHashMap<Integer, AotImUserStatusInfo>();
		mMyDeviceStatusHashMap = new ConcurrentHashMap<String, AotImUserStatusInfo>();
		statusSubject = new StatusSubject();
		friendGroupObserver = new FriendGroupStatusObserver();
		departNodeStatusObserver = new DepartNodeStatusObserver();
		statusSubject.attach(friendGroupObserver);
		statusSubject.attach(departNodeStatusObserver);
	}
	/**
	 * 清空自己的手机在线信息
	 * 
	 */
	public void clearMyStatus(){
		mMyDeviceStatusHashMap.clear();
	}
	
	public Collection<AotImUserStatusInfo> getMyDeviceStatus(){
		return mMyDeviceStatusHashMap.values();
	}
	
	public Collection<AotImUserStatusInfo> getAotImUserStatus(){
		return mStatusHashMap.values();
	}
	
	/**
	 * 获取自己的terminal信息
	 * 
	 */
	public int getMyDeviceLoginMode(String guid){
		// Returns PC when the guid is empty or no status is stored for it.
		int loginMode = ImLoginModeConstant.PC;
		if(!TextUtil.isEmpty(guid))
		{
			if(mMyDeviceStatusHashMap.containsKey(guid)){
				AotImUserStatusInfo status = mMyDeviceStatusHashMap.get(guid);
				if (status != null)
				{
					loginMode = status.LoginMode;
				}
			}
		}
		return loginMode;
	}
	
	/**
	 * 保存自己手机的在线信息
	 * @param myStatus
	 * 
	 */
	public void putMyDeviceStatus(AotImUserStatusInfo myStatus){
		if(mMyDeviceStatusHashMap == null){
			mMyDeviceStatusHashMap = new ConcurrentHashMap<String, AotImUserStatusInfo>();
		}
		// Records without a Guid are dropped, since ConcurrentHashMap rejects null keys.
		if(myStatus.Guid != null){
			mMyDeviceStatusHashMap.put(myStatus.Guid, myStatus);
		}
		
	}
	
	/**
	 * 手动请求各用户状态后，统计部门在线人数
	 */
	public void calculateDepartOnlineCount(){
		if(departNodeStatusObserver!=null){
			// The rebuild reads getAotImUserStatus, so it reflects whatever the cache holds at
			// this moment.
			departNodeStatusObserver.calculateDepartOnlineCount();
			 //发广播刷新界面
			 AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.USER_STATUS_REFRESH);
		}
	}
	
	/**
	 * 手动统计好友分组在线人数
	 */
	public void calculateFriendGroupCount(){
		if(friendGroupObserver!=null){
			friendGroupObserver.calculateFriendGroupCount();
			 //发广播刷新界面
			 AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.USER_STATUS_REFRESH);
		}
	}
	
	public static ImStatusCacheManager getInstance() {
		if(instance == null){
			instance = new ImStatusCacheManager();
		}
		return instance;
	}
	
	private void put(int userId, AotImUserStatusInfo userInfo){
		mStatusHashMap.put(userId, userInfo);

	}
	
	public void clear(){
		mStatusHashMap.clear();
		statusSubject.clear();
		// Registration flags are reset along with presence, so after clear every group, department
		// and friend registration is sent again.
		ImGroupRegisterManager.getInstance().clear();
		clearMyStatus();
	}
	
	/**
	 * 获取单个用户的状态
	 * @param userId
	 * @return
	 */
	public AotImUserStatusInfo getStatus(int userId){
		// Returns null for an unknown user, while getUserStatus returns OFFLINE for one.
		return mStatusHashMap.containsKey(userId) ? mStatusHashMap.get(userId) : null;
	}
	
	/**
	 * 获取用户状态
	 * @param userId
	 * @return 
	 */
	public int getUserStatus(int userId){
		return mStatusHashMap.containsKey(userId) ? mStatusHashMap.get(userId).Status : ImStatusConstant.OFFLINE;
	}
	
	public void put(AotImUserStatusInfo[] arrays){
		if(arrays != null){
			int length = arrays.length;
			for(int i=0; i<length; i++){
				try {
					// The clone, not the array element, is stored and passed to observers. A
					// record that fails to clone is skipped, the loop goes on, and the broadcast
					// still runs.
					AotImUserStatusInfo clone = (AotImUserStatusInfo)arrays[i].clone();
					put((int)clone.InnerID, clone);
					//通知观察者状态发生改变
					statusSubject.notifyObservers(clone);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			
			 //发广播刷新界面
            AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.USER_STATUS_REFRESH);
		
		}
	}
	
	public void put(AotImUserStatusInfo status){
		if(status != null){
			put((int)status.InnerID, status);
			// Observers receive the same object that was cached, and no refresh broadcast is sent
			// here.
			statusSubject.notifyObservers(status);
		}
	}
	
	/**
	 * 获取好友分组在线人数
	 * @param fgid 分组ID
	 * @return
	 */
	public int getFriendGroupOnLineCount(int fgid){
		return friendGroupObserver!=null?friendGroupObserver.getFriendGroupOnLineCount(fgid):0;
	}
	/**
	 * 获取当前节点在线人数
	 * @param departid 节点ID
	 * @return
	 */
	public int getDepartNode(int departid){
		return departNodeStatusObserver!=null?departNodeStatusObserver.getDepartOnLineCount(departid):0;
	}
}
