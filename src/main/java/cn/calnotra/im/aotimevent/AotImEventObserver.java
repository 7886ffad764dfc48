/*
 * Contract for anything the subject calls with each dispatched IM event.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;

/**
 * 观察者接口的设计， 用于系统的消息监听消息的广播
 */
public interface AotImEventObserver {
	public void update(AotImEvent event);
}
