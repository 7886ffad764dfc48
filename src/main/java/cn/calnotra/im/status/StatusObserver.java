package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;

/**
 * 用户在线状态观察者
 */
public interface StatusObserver {

	/**
	 * 用户状态改变
	 */
	void update(AotImUserStatusInfo status);

	/**
	 * 清空缓存的状态
	 */
	void clear();
}
