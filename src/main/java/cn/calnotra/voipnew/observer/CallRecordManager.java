/*
 * Lazily creates one shared manager whose subject gets a single CallRecordObserver at
 * construction; update forwards each non-null call record to that subject, which hands it to every
 * attached observer in turn.
 */
package cn.calnotra.voipnew.observer;

import cn.calnotra.bean.CallRecordBean;

public class CallRecordManager {
    private static CallRecordManager instance = null;
    
    private CallRecordSubject mCallRecordSubject = new CallRecordSubject();
    
    private CallRecordManager(){
        mCallRecordSubject.attach(new CallRecordObserver());
    }
    
    public static CallRecordManager getInstance(){
        if(instance==null)
            instance=new CallRecordManager();
        return instance;
    }
    
    public void update(CallRecordBean call){
        if(call!=null)
            mCallRecordSubject.notifyObservers(call);
    }
}
