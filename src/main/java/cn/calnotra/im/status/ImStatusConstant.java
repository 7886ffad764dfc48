/*
 * User presence codes; getUserStatus in ImStatusCacheManager returns OFFLINE for users with no
 * cached record.
 */
package cn.calnotra.im.status;

/**  
 * @Description:  用户状态配置
 */
public class ImStatusConstant {
	
	/**
	 * 在线
	 */
	public static final int ONLINE = 0;
	/**
	 * 忙
	 */
	public static final int BUSY = 1;
	/**
	 * 离开
	 */
	public static final int LEAVE = 2;
	/**
	 * 隐身
	 */
	public static final int HIDE = 3;
	/**
	 * 离线
	 */
	public static final int OFFLINE = 4;
	
	public static final int END = 20;
}
