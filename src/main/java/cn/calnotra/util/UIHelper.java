/*
 * App-level session helpers: tearing down the session and process on exit, a throttled background
 * auto-login, foreground, background and service checks through ActivityManager, and highlighting
 * a filter match inside a TextView. autoLogin and exit act on the same singletons (GlobalVarData,
 * AotImCom, ImLoginStatusManager) and on the shared auto-login preference. exit switches that
 * preference off, so later autoLogin calls do nothing.
 */
package cn.calnotra.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.AotImService;
import cn.calnotra.service.VoipService;
import cn.garvavan.activity.R;

import java.util.Calendar;
import java.util.List;

public class UIHelper
{
	private static final String TAG = "UIHelper";

	public static final int TagFrom_heart = 0;
	public static final int TagFrom_other = 1;

	// 高亮
	private static ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
			SimbaApplication.mContext.getResources().getColor(R.color.phone_filter));

	/**
	 * Every step must run before killProcess on the last line, because the process ends there.
	 * Clearing auto-login keeps autoLogin from logging back in after the next start.
	 */
	static public void exit()
	{
		// 请求注销返回之前发送，因为返回之后进程结束
		VoipService.logOut();
		TmCurrentState.getInstance().clearAll();
		GlobalVarData.getInstance().clearMoney();
		SimbaDatabase.close();
		// 自动登录为否
		SharePrefs.setAutoLogin(SimbaApplication.mContext, false);
		SimbaApplication.mContext.stopService(new Intent(SimbaApplication.mContext.getApplicationContext(),
				VoipService.class));
		SimbaApplication.mContext.stopService(new Intent(SimbaApplication.mContext.getApplicationContext(),
				AotImService.class));
		AotImCom.getInstance().logout();
		AotImCom.getInstance().initAotImSvc();
		ImLoginStatusManager.getInstance().clearInitConfigStatus();
		StackManager.clear();
		NotificationCall.canelAll(SimbaApplication.mContext.getApplicationContext());
		NotificationMsg.getInstance().cancelNotifyAll();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Time of the last throttled attempt, shared by every autoLogin call in the process; it starts
	 * at 0, so the first check always passes.
	 */
	private static long preTime = 0;

	/**
	 * Does all its work on the app thread pool and returns at once. With a loaded user, it acts
	 * only when the network is up and at least 10 s have passed since the last attempt, so calls
	 * at 0 s, 4 s and 12 s act at 0 s and 12 s. With no loaded user, it restores the most recently
	 * logged-in account from the database and logs in without the network or time checks.
	 */
	public static void autoLogin(final int tagFrom)
	{
		SimbaApplication.simbaThreadpool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (SharePrefs.getAutoLogin(SimbaApplication.mContext))
				{
					// 有用户数据
					if (!GlobalVarData.getInstance().isEmptyUser() && GlobalVarData.getInstance().mAccount != null)
					{
						// 网络是否可用？
						if (NetWorkUtils.isAvailable(SimbaApplication.mContext))
						{
							// 最短10秒检查一次
							if (System.currentTimeMillis() - preTime >= 10 * 1000)
							{
								preTime = System.currentTimeMillis();

								SimbaLog.v(TAG, "send isonline cmd:" + AotImCom.getInstance().isOnLine());
								
								// A login starts only when the IM side is offline and no login is
								// already in flight. If configuration init succeeded and user data
								// was already fetched, only the status is re-sent; otherwise a
								// full login runs with the stored credentials.
								if(!AotImCom.getInstance().isOnLine() && !ImLoginStatusManager.getInstance().isLoginIng())
								{
									if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()&&ImLoginStatusManager
											.getInstance().getLoginStatus() == ImLoginStatusManager.GETUSERDATASUCCEE)
									{
										AotImCom.getInstance().loginStatus(0);
									} else
									{
										if (GlobalVarData.getInstance().mAccount != null)
										{
											AotImCom.getInstance().login(GlobalVarData.getInstance().mAccount.username,
													GlobalVarData.getInstance().mAccount.password);
										}
									}
								}
								
								if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() )
								{
									VoipService.initOnly();// 定时初始化sdk
								}
							}
						}
					} else
					{
						AccountBean mBean = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
						if (mBean != null)
						{
							GlobalVarData.getInstance().initCurrentUser(mBean);
							GlobalVarData.getInstance().isAutoServerStart = true;
							GlobalVarData.getInstance().time = TimeUtils.getMsgTime(Calendar.getInstance().getTime());
							AotImCom.getInstance().login(mBean.username, mBean.password);
						}
					}
				}
			}
		});
	}

	/**
	 * 判断程序是否在前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context)
	{
		// Only a process named exactly like the package counts, and only at IMPORTANCE_FOREGROUND;
		// a null process list gives false.
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;
		for (RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}

	/**
	 * 判断程序是否在后台运行：进程既不在前台也不可见，或屏幕处于锁定状态时视为后台
	 */
	public static boolean isBackgroundRunning(Context context)
	{
		boolean inBackground = false;
		String processName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		if (activityManager != null)
		{
			List<RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
			if (processList == null)
				return inBackground;
			// The first process whose name begins with the package name decides, and a ':'
			// sub-process counts as a match. It is background unless foreground or visible, and
			// also whenever the keyguard restricts input. No match, a null list or no
			// ActivityManager gives false.
			for (RunningAppProcessInfo process : processList)
			{
				if (process.processName.startsWith(processName))
				{
					boolean isBackground = process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& process.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE;

					boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();

					if (isBackground || isLockedState)
						inBackground = true;
					else
						inBackground = false;

					break;
				}
			}
		}

		return inBackground;
	}

	public static void showBackgroundNotification()
	{
		// Posts the message notification only when isBackgroundRunning is false, that is while the
		// app is foreground or visible and the screen is not locked.
		if (!isBackgroundRunning(SimbaApplication.mContext))
		{
			NotificationMsg.getInstance().notification();
		}
	}

	public static boolean isServiceRunning(final Context mContext)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 services the system returns are scanned for AotImService by class
		// name, so a service beyond that cut-off is reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (serviceList.size() <= 0)
		{
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceList.get(i).service.getClassName().equals(AotImService.class.getName()))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Highlights the first occurrence of filterNum in content with the given span; with filter "5"
	 * and content "12345" the span covers offsets 4 to 5. A null or empty filter shows content
	 * unchanged, and no match shows it plain.
	 */
	public static void setFilterStr(TextView text, String filterNum, String content, ForegroundColorSpan fcs)
	{
		if (text != null)
		{
			if (filterNum == null || "".equals(filterNum))
			{
				text.setText(content);
			} else
			{
				String phone = content;
				SpannableStringBuilder style = new SpannableStringBuilder(phone);
				if (phone != null)
				{
					int start = phone.indexOf(filterNum);
					if (start != -1)
					{
						style.setSpan(fcs,
								start,
								start + filterNum.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setText(style);
					} else
					{
						text.setText(phone);
					}
				} else
				{
					text.setText("");
				}
			}
		}
	}
	
	/**
	 * Same as the four-argument form, but always uses highlightSpan, whose color is read from
	 * resources when the class loads, so SimbaApplication.mContext must be set before first use.
	 */
	public static void setFilterStr(TextView text, String filterNum, String content)
	{
		if (text != null)
		{
			if (filterNum == null || "".equals(filterNum))
			{
				text.setText(content);
			} else
			{
				String phone = content;
				SpannableStringBuilder style = new SpannableStringBuilder(phone);
				if (phone != null)
				{
					int start = phone.indexOf(filterNum);
					if (start != -1)
					{
						style.setSpan(highlightSpan,
								start,
								start + filterNum.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setText(style);
					} else
					{
						text.setText(phone);
					}
				} else
				{
					text.setText("");
				}
			}
		}
	}

	public static void setFilterStrForNameNum(TextView text, String filterNum, String content, String mapNum)
	{
		if (text != null)
		{
			if (filterNum == null || "".equals(filterNum))
			{
				text.setText(content);
			} else
			{
				// The match is searched in mapNum but the span goes at the same offsets in
				// content. Each index of mapNum must therefore line up with the same index of
				// content, and content must reach the end of the match. A null mapNum clears the
				// text.
				String phone = mapNum;
				SpannableStringBuilder style = new SpannableStringBuilder(content);
				if (phone != null)
				{
					int start = phone.indexOf(filterNum);
					if (start != -1)
					{
						style.setSpan(highlightSpan,
								start,
								start + filterNum.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setText(style);
					} else
					{
						text.setText(content);
					}
				} else
				{
					text.setText("");
				}
			}
		}
	}
}
