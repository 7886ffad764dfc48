/*
 * Keeps an ordered list of listeners and passes each call record, or each clear request, to all of
 * them in attach order.
 */
package cn.calnotra.voipnew.observer;

import cn.calnotra.bean.CallRecordBean;

import java.util.ArrayList;

public class CallRecordSubject {
    /**
     * Duplicates are allowed: a listener attached twice is notified twice.
     */
    private ArrayList<CallRecordObserverListener>    observersVector = new ArrayList<CallRecordObserverListener>();

    public void attach(CallRecordObserverListener obj) {
        observersVector.add(obj);
    }

    public void detach(CallRecordObserverListener obj) {
        // remove drops only the first entry that matches by equals.
        observersVector.remove(obj);
    }

    public void notifyObservers(CallRecordBean call) {
        // Listeners run on the caller's thread; attaching or detaching inside a callback makes
        // this loop throw ConcurrentModificationException.
        for (CallRecordObserverListener statusObserver : observersVector) {
            statusObserver.update(call);
        }
    }

    public void clear() {
        notifyClear();
    }

    public void notifyClear() {
        for (CallRecordObserverListener observer : observersVector) {
            observer.clear();
        }
    }
}
