/*
 * Drives the signed-in main screen under Robolectric to check the conversation list, search,
 * notifications and vibration against messages pushed from the in-process ImServer. Each test
 * signs in through AppFlow and has the server deliver chat, friend-request or broadcast messages.
 * It then calls Host.settle so the queued work runs before views or shadow services are read. Rows
 * are found by their text through ChatTest.rowOf. Swipe menus are opened by feeding made-up touch
 * events to the list, which is first measured and laid out so its children have positions.
 */
package cn.calnotra;

import static cn.calnotra.ChatTest.ME;
import static cn.calnotra.ChatTest.LINA;
import static cn.calnotra.ChatTest.WANGFANG;
import static cn.calnotra.ChatTest.rowOf;
import static cn.calnotra.ChatTest.rowText;
import static cn.calnotra.ChatTest.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The conversation list, search, notifications and alert settings. */
@RunWith(FreshAppRunner.class)
public class ConversationTest {

	@Test
	public void unreadCountsPinAndRemoveBySwipe() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// The unread total is read before anything is sent, so later checks compare against this
		// starting value rather than the seeded count.
		int unread = unread(main);
		server.sendChatMessage(LINA, ME, "一");
		server.sendChatMessage(WANGFANG, ME, "二");
		server.sendChatMessage(WANGFANG, ME, "三");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		// Three messages were sent, so the total rises by exactly three; the WANGFANG row got two
		// of them, and its collected text must contain "2|".
		assertEquals(unread + 3, unread(main));
		assertTrue(rowText(list, rowOf(list, "王芳")).contains("2|"));

		// Menu item 1 pins the LINA row; a pinned row moves to position 0 and its bean reports
		// isSetTop.
		swipeMenu(main, list, rowOf(list, "李娜"), 1);
		assertEquals(0, rowOf(list, "李娜"));
		assertTrue(((ChatContactBean) list.getAdapter().getItem(0)).isSetTop());

		// Menu item 0 removes the WANGFANG row, and its two unread messages leave the total: start
		// + 3 - 2 = start + 1.
		swipeMenu(main, list, rowOf(list, "王芳"), 0);
		assertEquals(unread + 1, unread(main));
		// rowOf fails with an AssertionError when no row matches, so reaching the throw means the
		// row is still listed; only AssertionError is caught, so that IllegalStateException
		// escapes and fails the test.
		try {
			rowOf(list, "王芳");
			throw new IllegalStateException("row still shown");
		} catch (AssertionError expected) {
		}

		// unpin: the pinned row offers cancel in the same place
		swipeMenu(main, list, rowOf(list, "李娜"), 1);
		assertTrue(!((ChatContactBean) list.getAdapter().getItem(rowOf(list, "李娜"))).isSetTop());
	}

	@Test
	public void searchColleaguesGroupsAndDepartments() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ListView results = (ListView) main.findViewById(R.id.search_listview);
		// Each search must yield a row holding the searched text; rowOf is called only for the
		// AssertionError it raises when no row matches.
		ChatTest.searchFor(main, "李娜");
		rowOf(results, "李娜");
		ChatTest.searchFor(main, "项目");
		rowOf(results, "项目组");
		ChatTest.searchFor(main, "测试组");
		rowOf(results, "测试组");
		// nothing matches: the empty result text shows instead of the list
		ChatTest.searchFor(main, "不存在的人");
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_text_emptyresult).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		ChatTest.searchFor(main, "李娜");
		int row = rowOf(results, "李娜");
		// A real row view is built from the adapter and passed in, so the item-click listener
		// receives a view as it would after a tap.
		results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals("李娜", ((android.widget.TextView) chat.findViewById(R.id.header_text_title)).getText().toString());
	}

	@Test
	public void notificationsForMessagesNoticesAndSystemMessages() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// notificationTexts reads every notification posted through this manager's shadow.
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		server.sendChatMessage(LINA, ME, "开会了");
		Host.settle(500);
		assertTrue(notificationTexts(nm).contains("开会了"));

		// a friend request replaces the chat notification with the system-message one
		server.sendFriendRequest(10006, ME, 0, "加个好友");
		Host.settle(500);
		// Exactly one notification is left, and it no longer carries the chat text, so the request
		// replaced the chat notification instead of adding a second one.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		String sys = notificationTexts(nm);
		assertTrue(sys, !sys.contains("开会了"));

		// A broadcast with busi_type 1 and busi_code 0, the same payload the Discover tests send
		// after adding a notice.
		Map<String, String> notice = new HashMap<String, String>();
		notice.put("busi_type", "1");
		notice.put("busi_code", "0");
		server.broadcast(notice);
		Host.settle(800);
		assertTrue(shadowOf(nm).getAllNotifications().size() >= 1);
		// Passes if the broadcast either changed the single notification's text or added another
		// one; the test accepts both outcomes.
		assertTrue(!notificationTexts(nm).equals(sys) || shadowOf(nm).getAllNotifications().size() > 1);

		// a message of the chat that is open raises none
		nm.cancelAll();
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		ChatTest.openRow(list, rowOf(list, "李娜"));
		server.sendChatMessage(LINA, ME, "看到了吗");
		Host.settle(500);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void vibrationFollowsTheSettingsAndQuietHoursSilenceIt() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// The shadow vibrator is taken from the application context.
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		server.sendChatMessage(LINA, ME, "一");
		Host.settle(500);
		// With default settings the first message vibrates, and it does so for 100 ms.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		// The settings menu, then the sound screen, then the quiet-hours screen, each reached by a
		// click.
		main.findViewById(R.id.fragment_menu_layout_sysconfig).performClick();
		Host.settle(300);
		main.findViewById(R.id.set_layout_sound).performClick();
		Activity sound = AppFlow.next(cn.calnotra.activity.SoundActivity.class);
		sound.findViewById(R.id.sound_layout_no_disturbing).performClick();
		Activity quiet = AppFlow.next(cn.calnotra.activity.NoDisturbingActivity.class);
		((android.widget.CompoundButton) quiet.findViewById(R.id.nodisturbing_checkbox_no_disturbing)).setChecked(true);
		assertEquals(View.VISIBLE, quiet.findViewById(R.id.nodisturbing_layout_time).getVisibility());
		// quiet from now to an hour later
		Calendar now = Calendar.getInstance();
		// The window runs from minute 0 of the current hour to minute 59 of the next hour, so the
		// present time falls inside it; at 23:xx the end hour wraps to 0 through % 24.
		pickTime(quiet, R.id.nodisturbing_layout_begintime, now.get(Calendar.HOUR_OF_DAY), 0);
		pickTime(quiet, R.id.nodisturbing_layout_endtime, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, 59);
		// The earlier vibration is cancelled, so isVibrating reflects only the message sent next.
		vibrator.cancel();
		// Moves the clock forward 2100 ms before the next message, and again before the last one.
		SystemClock.sleep(2100);
		server.sendChatMessage(WANGFANG, ME, "二");
		Host.settle(500);
		assertTrue(!shadowOf(vibrator).isVibrating());

		// quiet hours off, vibration off: still no vibration
		((android.widget.CompoundButton) quiet.findViewById(R.id.nodisturbing_checkbox_no_disturbing)).setChecked(false);
		// Quiet hours are unchecked and their screen closed, so the next check tests only the
		// vibrate switch.
		quiet.finish();
		sound.findViewById(R.id.sound_layout_vibrate).performClick();
		// Vibration started on, since the first message vibrated, so one tap on its row leaves the
		// checkbox off.
		assertTrue(!((android.widget.CompoundButton) sound.findViewById(R.id.sound_checkbox_vibrate)).isChecked());
		SystemClock.sleep(2100);
		server.sendChatMessage(WANGFANG, ME, "三");
		Host.settle(500);
		assertTrue(!shadowOf(vibrator).isVibrating());
	}

	// ------------------------------------------------------------------ helpers

	static void pickTime(Activity quiet, int row, int hour, int minute) {
		// Tapping a begin or end row opens the time dialog, which is taken as Robolectric's latest
		// dialog and cast to the app's dialog class so its scroll callback can be called.
		quiet.findViewById(row).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		cn.calnotra.dialog.SelectNoDisturbingTimeDialog t = (cn.calnotra.dialog.SelectNoDisturbingTimeDialog) d;
		cn.calnotra.view.wheel.WheelView h = (cn.calnotra.view.wheel.WheelView) d.findViewById(R.id.wheel_hour);
		cn.calnotra.view.wheel.WheelView m = (cn.calnotra.view.wheel.WheelView) d.findViewById(R.id.wheel_minute);
		// the wheels come to rest on the values, as after a scroll
		h.setCurrentItem(hour, false);
		t.onScrollingFinished(h);
		m.setCurrentItem(minute, false);
		t.onScrollingFinished(m);
		// button_set confirms the chosen time, and the settle lets the setting take effect before
		// the caller goes on.
		d.findViewById(R.id.button_set).performClick();
		Host.settle(200);
	}

	/**
	 * Appends each notification's EXTRA_TEXT and tickerText, each followed by '|', so one contains
	 * check covers both fields. A null field appends "null", and no notifications give "".
	 */
	static String notificationTexts(NotificationManager nm) {
		StringBuilder b = new StringBuilder();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			b.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|')
					.append(n.tickerText).append('|');
		}
		return b.toString();
	}

	/** Swipes a row of the conversation list open and taps its menu item. */
	static void swipeMenu(MainActivity main, ListView list, int row, int index) {
		// The list is measured and laid out at 480×800 so its children have real bounds; without
		// this, child positions and the touch coordinates below mean nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Subtracting the first visible position turns the adapter position into a child index, so
		// the row must already be on screen.
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = child.getTop() + child.getHeight() / 2f;
		// The finger lands 10 px from the right edge, halfway down the row.
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, a 60 px move, a move to 400 px left of the start, then up; every event shares down
		// time t, and their event times are 10 ms apart.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 400, y, 0));
		// The row's second child is taken as the menu the swipe uncovers; in the test above, index
		// 0 removes the row and index 1 pins or unpins it.
		ViewGroup menu = (ViewGroup) ((ViewGroup) child).getChildAt(1);
		menu.getChildAt(index).performClick();
		Host.settle(300);
	}
}
