/*
 * Posts and removes the app's call-related status-bar notifications: an ongoing in-call entry that
 * reopens CallingActivity, an incoming-call entry that reopens IncomingActivity, and a missed-call
 * entry that opens MainActivity. One eagerly created instance holds the application context. Each
 * show method builds a fresh Notification and posts it under the tag "NotificationCall" with a
 * fixed id, so reposting replaces the earlier entry and the matching cancel method removes it.
 * toggleNotification picks show or cancel from the current line state, and canelAll is a static
 * shortcut that needs no instance.
 */
package cn.calnotra.notification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.calnotra.activity.CallingActivity;
import cn.calnotra.activity.IncomingActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.application.SimbaApplication;
import cn.garvavan.activity.R;

import com.lanvavel.LanvaVel;

import java.util.List;

/**
 * 
 * 通话中notification
 */
public class NotificationCall {
	public final static String ContentTitle = "Simba";
	/**
	 * The ids evaluate to 2 (call), 1 (missed) and 3 (incoming). Every post and cancel here pairs
	 * them with TAG, so they do not clash with untagged notifications that use the same numbers.
	 */
	private final static int id_call = 3 - 1;
	private final static int id_missPhone = 2 - 1;
	private final static int id_incoming = 4 - 1;
	private static final String TAG = "NotificationCall";
	/**
	 * Created when the class loads, so the constructor reads SimbaApplication.mContext at that
	 * moment.
	 */
	private static NotificationCall instance = new NotificationCall();
	private Context context;

	public static NotificationCall getInstance() {
		if (instance == null)
			instance = new NotificationCall();
		return instance;
	}

	/**
	 * The context is read only here, so SimbaApplication.mContext must already be set when this
	 * class is first used.
	 */
	private NotificationCall() {
		context = SimbaApplication.mContext;
	}

	/**
	 * Meant to be called on each line-state change. Dialing out or talking shows the in-call
	 * entry, and reposting just replaces it. Any other state removes it.
	 */
	public void toggleNotification() {
		if (LanvaVel.getInstanceOpt().getCurrentLineState().isCallouting()) {
			showNotification_rl();
		} else if (LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()) {
			showNotification_rl();
		} else {
			cancelNotificationCall();
		}
	}

	/**
	 * 远离前台显示通话中notification
	 */
	public void showNotification_rl() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1.创建一个通知
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		// 常驻通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 设置图标
		notification.icon = R.drawable.ic_small;
		// 点击过后自动删除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 闪灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		CharSequence info = "点击返回通话界面";

		// 调转界面
		Intent notificationIntent = new Intent(context, CallingActivity.class);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
		// CallingActivity intent across posts. The incoming entry also uses request code 0, but it
		// targets another activity, so the two stay distinct.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, ContentTitle, info,
				contentIntent);

		// Uses the same tag and id as earlier posts, so this replaces any in-call entry already
		// shown.
		notificationManager.notify(TAG, id_call, notification);
	}

	/**
	 * 来电提示
	 */
	public void showNotification_incoming() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1.创建一个通知
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		// 常驻通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 设置图标
		notification.icon = R.drawable.ic_small;
		// 点击过后自动删除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 闪灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		CharSequence info = "点击返回通话界面";

		// 调转界面
		Intent notificationIntent = new Intent(context, IncomingActivity.class);

		// BROUGHT_TO_FRONT together with SINGLE_TOP keeps a tap from stacking a second
		// IncomingActivity when one is already on top.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, ContentTitle, info,
				contentIntent);

		notificationManager.notify(TAG, id_incoming, notification);
	}

	/**
	 * 未接电话提示
	 */
	public void showNotification_missPhone(CharSequence contentTitle,
			CharSequence contentText) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1.创建一个通知
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		// 常驻通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 设置图标
		notification.icon = R.drawable.ic_small;
		// 点击过后自动删除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 闪灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 调转界面
		Intent notificationIntent = new Intent(context, MainActivity.class);

		// 传入要显示的子页面
		notificationIntent.putExtra("chldid", MainActivity.DIAL_FRAGMENT_ID);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so the
		// latest child-page id is the one delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Unlike the two call entries, title and text come from the caller.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notificationManager.notify(TAG, id_missPhone, notification);
	}

	public void cancelNotificationCall() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(TAG, id_call);
	}

	public void cancelNotificationIncoming() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(TAG, id_incoming);
	}

	public void cancelNotificationMiss() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(TAG, id_missPhone);
	}

	/**
	 * Static, so it can run without the singleton; a null context falls back to
	 * SimbaApplication.mContext. It clears the in-call and missed-call entries and leaves the
	 * incoming entry in place.
	 */
	public static void canelAll(Context context) {
		if (context == null)
			context = SimbaApplication.mContext;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(TAG, id_call);
		notificationManager.cancel(TAG, id_missPhone);
	}

	/**
	 * Returns true only if a running process whose name equals this package has
	 * IMPORTANCE_FOREGROUND. A null process list, a null package name, or no match gives false.
	 */
	public boolean isAppOnBackground() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		String packageName = context.getPackageName();
		if (appProcesses == null || packageName == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
