/*
 * Tracks live activities in a static list of weak references so they can all be finished together
 * without being held in memory, plus a separate weak reference to the chat screen. Activities are
 * expected to register with put and unregister with poll; clear and pollChatActivity finish what
 * is still alive.
 */
package cn.calnotra.util;

import android.app.Activity;

import cn.calnotra.activity.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈，弱引用
 * 
 */
public class StackManager {

	private static WeakReference<ChatActivity> chatActivityRef = null;
	private static List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

	public static void put(Activity act) {
		WeakReference<Activity> ref = new WeakReference<Activity>(act);
		stack.add(ref);
	}

	/**
	 * 从栈中移除指定Activity的引用
	 */
	public static void poll(Activity act) {

		// Any ChatActivity being removed clears the chat reference, even if a different instance
		// was registered.
		if (act instanceof ChatActivity) {
			chatActivityRef = null;
		}

		if (stack == null) {
			return;
		}

		// Breaking right after removal matters: continuing the for-each after removing from the
		// ArrayList would throw ConcurrentModificationException.
		for (WeakReference<Activity> ref : stack) {
			if (ref != null && ref.get() != null
					&& ref.get().equals(act)) {
				stack.remove(ref);
				break;
			}
		}
	}

	/**
	 * 清除Activity栈
	 */
	public static void clear() {
		if (stack != null) {
			for (WeakReference<Activity> ref : stack) {
				if (ref != null && ref.get() != null) {
					// Finishing does not remove entries from the list.
					ref.get().finish();
				}
			}
		}

		chatActivityRef = null;

	}

	public static void putChatActivity(ChatActivity act) {
		chatActivityRef = new WeakReference<ChatActivity>(act);
	}

	/**
	 * 关闭聊天界面
	 */
	public static void pollChatActivity() {

		if (chatActivityRef != null) {
			Activity act = chatActivityRef.get();
			if (act != null) {
				act.finish();
				// Only cleared when the activity was still alive; a collected one leaves the empty
				// reference in place.
				chatActivityRef = null;
			}
		}
	}
}
