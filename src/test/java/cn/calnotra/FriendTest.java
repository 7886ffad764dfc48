/*
 * Drives the contacts screens through real view taps and checks both what the lists draw and what
 * the ImServer test server recorded. Each test signs in as one user, acts, then waits with
 * Host.settle before asserting. Row contents are compared as strings built by having the list's
 * adapter draw each row and joining its visible texts, e.g. "(1/2) 同事". The click helpers offset
 * by the list's header count, matching rows(), so every index in these tests counts data rows
 * only. backTo and resume do by hand the result hand-back and pause/resume that let a screen
 * reload.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.ChatUserInfoActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.SysMsgActivity;
import cn.calnotra.activity.friendgroup.AddFriendActivity;
import cn.calnotra.activity.friendgroup.AlertFriendDataActivity;
import cn.calnotra.activity.friendgroup.CreateFriendGroupActivity;
import cn.calnotra.activity.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.activity.friendgroup.SearchFriendActivity;
import cn.calnotra.activity.friendgroup.SelectFriendGroupActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImSeed;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Friends by group, requests, friend groups, moving a friend, SMS invitation, system messages. */
@RunWith(FreshAppRunner.class)
public class FriendTest {

	/** The friends tab lists the friend groups with "(online/total)"; logins and logouts change it. */
	@Test
	public void friendsByGroupShowWhoIsOnline() {
		MainActivity main = contacts();
		ListView list = friendList(main);
		// Group rows read "(online/total) name"; the device group shows only one count.
		assertEquals("[(0) 我的设备, (0/2) 我的好友, (0/2) 同事]", rows(list).toString());
		// 10002 belongs to 我的好友 and 10004 to 同事, so each group's online count goes from 0 to 1.
		ImServer.get().loginOther(10002);
		ImServer.get().loginOther(10004, 2);
		Host.settle(800);
		assertEquals("[(0) 我的设备, (1/2) 我的好友, (1/2) 同事]", rows(list).toString());
		// Order matters: expanding 我的好友 inserts its two friends at 2 and 3, which pushes 同事 from 2
		// to 4 before it is tapped; 3 groups plus 2 plus 2 friends give 7 rows.
		click(list, 1);
		click(list, 4);
		Host.settle(300);
		List<String> rows = rows(list);
		assertEquals(rows.toString(), 7, rows.size());
		assertTrue(rows.toString(), rows.get(2).contains("李娜") && rows.get(3).contains("王芳") && rows.get(6).contains("陈静"));
		ImServer.get().logoutOther(10002);
		Host.settle(800);
		// startsWith, because the row may carry more text after the group name.
		assertTrue(rows(list).get(1).startsWith("(0/2) 我的好友"));
		assertTrue(rows(list).get(4).startsWith("(1/2) 同事"));
	}

	static MainActivity contacts() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		main.findViewById(R.id.rbtn_contact).performClick();
		// Lets the friend list load before callers read it.
		Host.settle(800);
		return main;
	}

	/** The contacts tab's "+" menu, item i (0 find, 1 new group, 2 manage, 3 invite by SMS). */
	static void plusMenu(MainActivity main, int i) {
		// The fragment's tag is its id constant turned into a string.
		Fragment contacts = main.getSupportFragmentManager().findFragmentByTag(MainActivity.CONTACT_FRAGMENT_ID + "");
		contacts.getView().findViewById(R.id.header_img_right2).performClick();
		// The popup the "+" tap just showed; its items are picked by adapter position.
		PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.orgfun_popup_list);
		items.performItemClick(items.getAdapter().getView(i, null, items), i, 0);
		Host.settle(300);
	}

	static ListView friendList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.friendgroup_pulltorefresh)).getRefreshableView();
	}

	static ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The texts of each row of a list, as its adapter draws them. */
	static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// Starts after the header rows, so index 0 is the first data row, as click, longClick and
		// find expect.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// A row the adapter won't draw still takes a slot, so sizes and indexes stay aligned.
			out.add(v == null ? "null" : texts(v));
		}
		return out;
	}

	static String texts(View v) {
		// Hidden views add nothing, so a gone badge or label never shows up in a row string.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String t = texts(g.getChildAt(i));
				if (t.length() > 0) {
					// Non-empty child texts are joined by one space: "(0/2)" and "我的好友" become
					// "(0/2) 我的好友".
					sb.append(sb.length() > 0 ? " " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	/** Taps the row at index i (after the header rows); returns the row view. */
	static View click(ListView list, int i) {
		// With one header row, i = 1 taps adapter position 2.
		int pos = i + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
		return row;
	}

	/** Long-presses the row at index i (after the header rows). */
	static void longClick(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(pos, null, list);
		// Calls the list's long-click listener directly with the header-adjusted position and an
		// id of 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, 0);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Confirms the dialog shown last (SimbaAlertDialog). */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Expects the latest dialog to carry the dialog_btn_clear button.
		d.findViewById(R.id.dialog_btn_clear).performClick();
		Host.settle(500);
	}

	/** The screen for which callee was started with a result gets it back, and shows again. */
	static void backTo(Activity caller, Activity callee) {
		// A result code of 0 is Activity.RESULT_CANCELED; with no code and no data there is
		// nothing to hand back.
		if (shadowOf(callee).getResultIntent() != null || shadowOf(callee).getResultCode() != 0) {
			// The callee's own intent is what was started for a result, so it identifies the
			// request to answer.
			shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
					shadowOf(callee).getResultIntent());
		}
		resume(caller);
	}

	static void resume(Activity a) {
		// Pause then resume on the main thread, so whatever the screen reloads in onResume runs,
		// as after accepting a request.
		InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		});
		Host.settle(300);
	}

	/** Create a friend group, rename it, delete it; a duplicate name and the default group are refused. */
	@Test
	public void createRenameAndDeleteAFriendGroup() {
		MainActivity main = contacts();
		plusMenu(main, 1);
		CreateFriendGroupActivity create = AppFlow.next(CreateFriendGroupActivity.class);
		// 同事 already exists, so the screen must stay open.
		type(create, R.id.createfriendgroup_edit_groupname, "同事");
		create.findViewById(R.id.header_btn_right).performClick();
		Host.settle(300);
		assertFalse("a name that exists is not sent", create.isFinishing());
		// The blanks are trimmed: the group is saved as 客户, third in the server's list (index 2).
		type(create, R.id.createfriendgroup_edit_groupname, " 客户 ");
		create.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertTrue(create.isFinishing());
		ListView list = friendList(main);
		assertEquals("[(0) 我的设备, (0/2) 我的好友, (0/2) 同事, (0/0) 客户]", rows(list).toString());
		// The server's list has no device group, so its index 2 is row 3 on screen.
		assertEquals("客户", ImServer.get().friendGroups(10001).get(2).name);

		longClick(list, 1);
		// Row 1 is the default 我的好友; a long press there starts no screen.
		assertNull("the default group cannot be edited", Host.next());
		longClick(list, 3);
		ModifyFriendGroupActivity modify = AppFlow.next(ModifyFriendGroupActivity.class);
		type(modify, R.id.friendgroup_edit_groupname, "客户们");
		modify.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertEquals("客户们", ImServer.get().friendGroups(10001).get(2).name);
		assertEquals("[(0) 我的设备, (0/2) 我的好友, (0/2) 同事, (0/0) 客户们]", rows(list).toString());
		longClick(list, 3);
		modify = AppFlow.next(ModifyFriendGroupActivity.class);
		type(modify, R.id.friendgroup_edit_groupname, "  ");
		modify.findViewById(R.id.header_btn_right).performClick();
		Host.settle(300);
		assertFalse("a blank name is not sent", modify.isFinishing());
		assertEquals("客户们", ImServer.get().friendGroups(10001).get(2).name);
		modify.finish();

		longClick(list, 3);
		modify = AppFlow.next(ModifyFriendGroupActivity.class);
		modify.findViewById(R.id.friendgroup_btn_delete).performClick();
		Host.settle(800);
		assertTrue(modify.isFinishing());
		// Only 我的好友 and 同事 remain on the server.
		assertEquals(2, ImServer.get().friendGroups(10001).size());
		assertEquals("[(0) 我的设备, (0/2) 我的好友, (0/2) 同事]", rows(list).toString());
	}

	/** In manage mode, move a friend to another group; invite someone by SMS. */
	@Test
	public void moveAFriendAndInviteBySms() {
		MainActivity main = contacts();
		// Item 2 turns on manage mode, where a row's info icon edits the friend.
		plusMenu(main, 2);
		ListView list = friendList(main);
		// Expands 我的好友, putting 李娜 at data index 2.
		click(list, 1);
		View lina = list.getAdapter().getView(2 + list.getHeaderViewsCount(), null, list);
		assertTrue(texts(lina).contains("李娜"));
		lina.findViewById(R.id.user_item_image_info).performClick();
		AlertFriendDataActivity alert = AppFlow.next(AlertFriendDataActivity.class);
		assertEquals("我的好友", ((TextView) alert.findViewById(R.id.alertfriend_text_groupname)).getText().toString());
		alert.findViewById(R.id.alertfriend_layout_group).performClick();
		SelectFriendGroupActivity select = AppFlow.next(SelectFriendGroupActivity.class);
		ListView groups = (ListView) select.findViewById(R.id.selectfriendgroup_list);
		// Only real friend groups are offered; the device group is not.
		assertEquals("[我的好友, 同事]", rows(groups).toString());
		// Picks 同事; backTo hands the choice back to the edit screen.
		click(groups, 1);
		backTo(alert, select);
		assertEquals("同事", ((TextView) alert.findViewById(R.id.alertfriend_text_groupname)).getText().toString());
		alert.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		// Server index 1 is 同事, and 我的好友 drops from (0/2) to (0/1).
		assertTrue(ImServer.get().friendGroups(10001).get(1).members.contains(10002));
		assertTrue(rows(list).toString(), rows(list).get(1).startsWith("(0/1) 我的好友"));

		plusMenu(main, 3);
		// Item 3 starts an SMS with no recipient and the app's invitation text as body.
		Intent sms = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(main.getString(R.string.sms_content), sms.getStringExtra("sms_body"));
	}

	/** Find a user by number and ask to be friends; self, a friend and an unknown number are refused. */
	@Test
	public void findAUserAndSendAFriendRequest() {
		MainActivity main = contacts();
		plusMenu(main, 0);
		SearchFriendActivity search = AppFlow.next(SearchFriendActivity.class);
		// 80001 is the signed-in user's own number and 80002 is 李娜's; each gets its refusal toast
		// on "add".
		for (String[] c : new String[][] { { "80001", "不能添加自己为好友" }, { "80002", "\"李娜\"已经是你的好友了!" } }) {
			type(search, R.id.searchfriend_edit_key, c[0]);
			search.findViewById(R.id.searchfriend_btn_search).performClick();
			Host.settle(800);
			search.findViewById(R.id.searchfriend_btn_add).performClick();
			assertEquals(c[1], AppFlow.lastToast());
		}
		// A number with no user shows the empty-result layout.
		type(search, R.id.searchfriend_edit_key, "89999");
		search.findViewById(R.id.searchfriend_btn_search).performClick();
		Host.settle(800);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchfriend_layout_nosearchresult).getVisibility());

		type(search, R.id.searchfriend_edit_key, "80006");
		search.findViewById(R.id.searchfriend_btn_search).performClick();
		Host.settle(800);
		assertEquals("赵磊", ((TextView) search.findViewById(R.id.searchfriend_text_name)).getText().toString());
		search.findViewById(R.id.searchfriend_layout_friendgroup).performClick();
		SelectFriendGroupActivity select = AppFlow.next(SelectFriendGroupActivity.class);
		// Group 1 is 同事, the group the new friend will join.
		click((ListView) select.findViewById(R.id.selectfriendgroup_list), 1);
		backTo(search, select);
		search.findViewById(R.id.searchfriend_btn_add).performClick();
		Host.settle(800);
		assertEquals("您的添加好友请求已经发送,正在等待对方验证!", AppFlow.lastToast());
		List<ImServer.Received> got = ImServer.get().inbox(10006);
		// The request is the last message in 赵磊's (10006) inbox.
		assertEquals(ImServer.UD_ADD_BUDDY_REQ, got.get(got.size() - 1).wParam);

		// Once 赵磊 accepts, 同事 grows from 2 to 3; row 2 because no group is expanded.
		ImServer.get().answerFriendRequest(10006, 10001, true);
		Host.settle(1000);
		assertTrue(rows(friendList(main)).toString(), rows(friendList(main)).get(2).startsWith("(0/3) 同事"));
	}

	/** Requests arrive as system messages; accept one, refuse one, an old one has expired; clear all. */
	@Test
	public void acceptRefuseAndClearSystemMessages() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImSeed.User u = new ImSeed.User();
		u.nick = "孙悦";
		u.dept = 103;
		ImServer.get().addUser(u);
		// Dated 73 hours back (73 × 3600 × 1000 ms), past three days, so the app treats it as
		// expired.
		ImServer.get().sendFriendRequest(10006, 10001, 0, "三天前的请求", System.currentTimeMillis() - 73 * 3600 * 1000L);
		ImServer.get().sendFriendRequest(u.user_id, 10001, 0, "我是孙悦");
		ImServer.get().sendFriendRequest(10006, 10001, 1, "我是赵磊");
		Host.settle(800);

		ListView convs = (ListView) main.findViewById(R.id.contact_swiplist);
		// The system messages conversation is row 0, its count before the name.
		assertTrue(rows(convs).toString(), rows(convs).get(0).startsWith("4 系统消息"));
		click(convs, 0);
		SysMsgActivity sys = AppFlow.next(SysMsgActivity.class);
		ListView msgs = pullList(sys, R.id.sysmsg_list);
		List<String> rows = rows(msgs);
		assertEquals(rows.toString(), 4, rows.size());

		// The expired request only toasts and opens no screen.
		click(msgs, find(rows, "三天前的请求"));
		Host.settle(300);
		assertEquals("消息无效", AppFlow.lastToast());
		assertNull(Host.next());

		// Rejecting 孙悦 returns straight to the message list.
		click(msgs, find(rows, "我是孙悦"));
		AddFriendActivity add = AppFlow.next(AddFriendActivity.class);
		add.findViewById(R.id.add_btn_rejuct).performClick();
		Host.settle(800);

		click(msgs, find(rows, "我是赵磊"));
		add = AppFlow.next(AddFriendActivity.class);
		assertEquals("赵磊", ((TextView) add.findViewById(R.id.add_text_name)).getText().toString());
		add.findViewById(R.id.add_btn_agree).performClick();
		AppFlow.next(ChatActivity.class);
		// Accepting puts 赵磊 (10006) in the server's group 0, 我的好友.
		assertTrue(ImServer.get().friendGroups(10001).get(0).members.contains(10006));
		// Without a resume the message list would keep showing the old states.
		resume(sys);
		rows = rows(msgs);
		assertTrue(rows.get(find(rows, "三天前的请求")).endsWith("消息无效"));
		assertTrue(rows.get(find(rows, "我是孙悦")).endsWith("已拒绝"));
		assertTrue(rows.get(find(rows, "我是赵磊")).endsWith("已同意"));

		// The header's right button clears all messages after the confirm dialog.
		sys.findViewById(R.id.header_btn_right).performClick();
		confirm();
		assertTrue(sys.isFinishing());
		// Resuming the main screen reloads the conversation list, which then has no system-message
		// row.
		resume(main);
		assertFalse(rows(convs).toString(), rows(convs).toString().contains("系统消息"));
	}

	/**
	 * Returns the first row containing the text; since rows() skips headers, the index works with
	 * click.
	 */
	static int find(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}

	/** Delete a friend from the profile; both sides lose the relation. */
	@Test
	public void deleteAFriend() {
		MainActivity main = contacts();
		ListView list = friendList(main);
		click(list, 1);
		// After expanding 我的好友, data index 3 is its second friend, user 10003.
		list.getAdapter().getView(3 + list.getHeaderViewsCount(), null, list).findViewById(R.id.user_item_image_info).performClick();
		ChatUserInfoActivity profile = AppFlow.next(ChatUserInfoActivity.class);
		// One button toggles between delete and add, depending on whether the user is a friend.
		Button delete = (Button) profile.findViewById(R.id.chatuserinfo_btn_addfriend);
		assertEquals(profile.getString(R.string.delete_friend), delete.getText().toString());
		delete.performClick();
		confirm();
		Host.settle(800);
		assertEquals(profile.getString(R.string.add_as_friend), delete.getText().toString());
		// Both sides' first group drop each other, on the server as well as on screen.
		assertFalse(ImServer.get().friendGroups(10001).get(0).members.contains(10003));
		assertFalse(ImServer.get().friendGroups(10003).get(0).members.contains(10001));
		assertTrue(rows(list).toString(), rows(list).get(1).startsWith("(0/1) 我的好友"));
	}
}
