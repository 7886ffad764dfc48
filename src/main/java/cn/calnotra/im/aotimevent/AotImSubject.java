/*
 * Contract for attaching, detaching and notifying observers of IM events.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;

public interface AotImSubject 
{
	public void attach(AotImEventObserver observer);  
	  
	public void detach(AotImEventObserver observer);  
	  
	public void notifyObservers(AotImEvent event);  
}
