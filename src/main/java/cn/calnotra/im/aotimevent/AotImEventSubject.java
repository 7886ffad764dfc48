/*
 * Keeps an ordered observer list. For each event it logs the event, calls update on every observer
 * in attach order, then passes event.EventImpl to the IM service's DestroyImEvent when that
 * service exists.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;

public class AotImEventSubject implements AotImSubject {
	private ArrayList<AotImEventObserver> observers;

	public AotImEventSubject()
	{
		observers = new ArrayList<AotImEventObserver>();
	}
	@Override
	public void attach(AotImEventObserver observer)
	{
		if(observer != null)
		{
			observers.add(observer);
		}
	}

	@Override
	public void detach(AotImEventObserver observer)
	{
		if (observers.contains(observer)) {
			observers.remove(observer);
		}
	}

	@Override
	public void notifyObservers(AotImEvent event)
	{
		if(event != null)
		{
			SimbaLog.v("event:", event.toString());
		}
		for (AotImEventObserver observer : observers)
		{
			observer.update(event);
		}
		
		// Destruction follows the loop so every observer sees the event first; an observer that
		// throws ends the loop and skips it.
		if(event != null && AotImCom.getInstance().getAotImSvc() != null)
		{
			AotImCom.getInstance().getAotImSvc().DestroyImEvent(AotImCom.getInstance().getAotImSvc().imSvc, event.EventImpl);
		}
	}
}
