package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;

import java.util.ArrayList;

/**
 * 用户在线状态通知
 */
public class StatusSubject {

	/**
	 * Observers are notified in attach order.
	 */
	private ArrayList<StatusObserver> observers = new ArrayList<StatusObserver>();

	public void attach(StatusObserver observer) {
		observers.add(observer);
	}

	public void notifyObservers(AotImUserStatusInfo status) {
		for (StatusObserver observer : observers) {
			observer.update(status);
		}
	}

	/**
	 * Only tells every observer to clear; observers stay attached.
	 */
	public void clear() {
		for (StatusObserver observer : observers) {
			observer.clear();
		}
	}
}
