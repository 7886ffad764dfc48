/*
 * Lazy singleton that fans IM events out to a fixed set of observers through one
 * AotImEventSubject. The constructor creates the observers and attaches them once, and the subject
 * then calls them in attach order for every event. Events enter either through
 * callBackEventDistribute, which dispatches at once on the calling thread, or as Messages posted
 * to handler, which dispatches on the main looper. setLogin passes the account to the system
 * observer only.
 */
package cn.calnotra.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calnotra.AotImEvent;
import cn.calnotra.im.aotimevent.AotImEventSubject;
import cn.calnotra.im.aotimevent.Device2DeviceMsgAotImEventObserver;
import cn.calnotra.im.aotimevent.FriendGroupAotImEventObserver;
import cn.calnotra.im.aotimevent.GroupAotImEventObserver;
import cn.calnotra.im.aotimevent.SysAotImEventObserver;
import cn.calnotra.im.aotimevent.UserAotImEventObserver;
import cn.calnotra.im.aotimevent.UserDefMsgAotImEventObserver;

public class AotImEventControl {
	private static final String TAG = AotImEventControl.class.getSimpleName();
	private static AotImEventControl instance = null;
	private AotImEventSubject mAotImEventSubject = new AotImEventSubject();
	/**
	 * 系统事件
	 */
	private SysAotImEventObserver mSysAotImEventObserver;
	/**
	 * 人员的状态事件
	 */
	private UserAotImEventObserver mUserAotImEventObserver;
	/**
	 * 群组的状态事件
	 */
	private GroupAotImEventObserver mGroupAotImEventObserver;
	/**
	 * 好友分组数据刷新
	 */
	private FriendGroupAotImEventObserver mFriendGroupAotImEventObserver;
	
	/**
	 * Producers post a Message whose obj is an AotImEvent; handling then happens on the main
	 * thread.
	 */
	public Handler handler = null;

	private AotImEventControl() {
		if (mSysAotImEventObserver == null) {
			mSysAotImEventObserver = new SysAotImEventObserver();
		}
		if(mUserAotImEventObserver == null){
			mUserAotImEventObserver = new UserAotImEventObserver();
		}
		if (mGroupAotImEventObserver == null) {
			mGroupAotImEventObserver = new GroupAotImEventObserver();
		}
		if(mFriendGroupAotImEventObserver == null)
		{
		    mFriendGroupAotImEventObserver = new FriendGroupAotImEventObserver();
		}
		// Attach order is notification order: group, system, user and friend group, then the
		// user-defined and device-to-device observers.
		mAotImEventSubject.attach(mGroupAotImEventObserver);
		mAotImEventSubject.attach(mSysAotImEventObserver);
		mAotImEventSubject.attach(mUserAotImEventObserver);
		mAotImEventSubject.attach(mFriendGroupAotImEventObserver);
		mAotImEventSubject.attach(new UserDefMsgAotImEventObserver());
		mAotImEventSubject.attach(new Device2DeviceMsgAotImEventObserver());
		
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages without obj are ignored; any other obj must be an AotImEvent or the
				// cast throws ClassCastException.
				if (msg.obj != null) {
					AotImEvent event = (AotImEvent) msg.obj;
					
					eventDispatch(event);
				}
			}
		};
	}

	/**
	 * 单例实例初始化
	 */
	public static AotImEventControl getInstance() {
		if (instance == null) {
			instance = new AotImEventControl();
		}
		return instance;
	}

	/**
	 * 给事件管理单元填入当前登录的账号信息
	 * 
	 * @param username
	 * @param password
	 */
	public void setLogin(String username, String password) {
		mSysAotImEventObserver.setLogin(username, password);
	}

	/**
	 * 事件处理，使用观察者的管理思想，对内部注册好的观察者，进行事件广播，用于处理服务器返回的结果
	 * 
	 * @param event
	 */
	private void eventDispatch(AotImEvent event) {
		if (event != null) {
			mAotImEventSubject.notifyObservers(event);
		}
	}

	/**
	 * Runs all observers synchronously before returning, unlike posting to handler.
	 */
	public void callBackEventDistribute(AotImEvent event) {
		eventDispatch(event);
	}
}
