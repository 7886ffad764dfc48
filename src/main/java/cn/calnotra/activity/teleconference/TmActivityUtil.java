/*
 * Starts the conference screens with their intent extras, reads extras back, and tracks open
 * activities by weak reference. put adds an activity, poll removes the first live entry equal to
 * it, and clear calls finish on every activity still alive. Weak references let the list hold
 * activities without keeping them from being collected.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.content.Intent;

import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.activity.teleconference.history.HistoryActivity;
import cn.calnotra.activity.teleconference.search.SearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TmActivityUtil
{

	private static List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

	public static void toHistoryActivity(Activity act)
	{

		if (act != null)
		{
			Intent intent = new Intent();
			intent.setClass(act, HistoryActivity.class);
			act.startActivity(intent);
		}
	}

	public static void toAddMemberActivity(Activity act)
	{

		if (act != null)
		{
			Intent intent = new Intent();
			intent.setClass(act, AddMemberActivity.class);
			act.startActivity(intent);
		}
	}

	public static void toAddMemberActivityForInviteNew(Activity act)
	{

		if (act != null)
		{
			Intent intent = new Intent();
			// The "isforresult" extra set to true is what separates this launch from
			// toAddMemberActivity.
			intent.putExtra("isforresult", true);
			intent.setClass(act, AddMemberActivity.class);
			act.startActivity(intent);
		}
	}

	public static String getReserveActivityDataKey()
	{

		return "key_data";

	}


	/**
	 * Intent.getStringExtra returns null when the extra is absent.
	 */
	public static String getManagerActivityIntentTmCid(Intent intent)
	{

		return intent.getStringExtra("tmCid");
	}


	public static String getManagerActivityIntentCid(Intent intent)
	{

		return intent.getStringExtra("cid");
	}

	public static void toSearchActivity(Activity act, int searchRegin)
	{

		if (act != null)
		{
			Intent intent = new Intent();
			// SearchActivity receives the region under the key "region".
			intent.putExtra("region", searchRegin);
			intent.setClass(act, SearchActivity.class);
			act.startActivity(intent);
		}
	}

	public static void put(Activity activity)
	{

		WeakReference<Activity> ref = new WeakReference<Activity>(activity);
		stack.add(ref);
	}

	public static void poll(Activity activity)
	{

		if (stack != null)
		{

			for (WeakReference<Activity> ref : stack)
			{
				if (ref == null || ref.get() == null)
				{
					continue;
				}

				if (ref.get().equals(activity))
				{
					// Breaking right after the removal stops the for-each before it touches the
					// changed list, which would throw ConcurrentModificationException.
					stack.remove(ref);
					break;
				}
			}
		}
	}

	/**
	 * Finishes live activities but leaves every entry in the list; entries are removed only
	 * through poll.
	 */
	public static void clear()
	{

		if (stack != null)
		{
			for (WeakReference<Activity> ref : stack)
			{
				if (ref == null || ref.get() == null)
				{
					continue;
				}

				ref.get().finish();
			}
		}
	}
}
