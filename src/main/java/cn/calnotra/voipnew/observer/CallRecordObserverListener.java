/*
 * Callbacks that CallRecordSubject invokes: update once per call record, and clear when a clear is
 * requested.
 */
package cn.calnotra.voipnew.observer;

import cn.calnotra.bean.CallRecordBean;

public interface CallRecordObserverListener {

    public void update(CallRecordBean call);

    public void clear();
}
