/*
 * Drives the app's group and discussion screens end to end under FreshAppRunner, starting each
 * test from `AppFlow.signIn` with a seeded account. Each test changes the server's state through
 * `ImServer`, taps views, and calls `Host.settle` after every step that starts asynchronous work,
 * so the next lookup sees the result. It then checks both what the screens show and what
 * `ImServer` recorded: members, inboxes and broadcasts. The static helpers below the tests find
 * views by walking the view tree or an adapter's rows, simulate taps, long presses, swipes and
 * popup choices, and query the server's inboxes. Rows are built fresh with `getView(i, null,
 * list)`, so each check reads what the adapter would render at that moment.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import cn.calnotra.activity.SysMsgActivity;
import android.os.SystemClock;
import androidx.test.platform.app.InstrumentationRegistry;
import android.view.MotionEvent;
import cn.calnotra.activity.group.AlertGroupDataValueActivity;
import cn.calnotra.activity.group.CreateGroupActivity;
import cn.calnotra.activity.group.GroupInfoActivity;
import cn.calnotra.activity.group.GroupMemberListActivity;
import org.robolectric.shadows.ShadowDialog;
import cn.calnotra.activity.group.JoinGroupActivity;
import cn.calnotra.activity.group.SearchGroupActivity;
import cn.calnotra.im.msg.MsgQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import cn.calnotra.host.ImSeed;
import org.robolectric.RuntimeEnvironment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.calnotra.view.DiscussionLayout;
import cn.calnotra.view.GroupLayout;
import cn.garvavan.activity.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Groups (browse, create, join, info, members, quit). */
@RunWith(FreshAppRunner.class)
public class GroupTest {

	@Test
	public void browseGroupsAndDiscussionsThenOpenAChat() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		main.findViewById(R.id.contact_rb_table_group).performClick();
		Host.settle(300);
		// `names` sorts its result, so the expected string is in String order, not list order.
		assertEquals("[项目组]", names(list(main, GroupLayout.class)).toString());
		// others put this user into a new group and a new discussion; a pull on the list fetches them
		ImServer.get().addTribe(0, "产品群", 10002, 10001, 10004);
		// The first argument picks the kind: 0 puts the tribe on the groups page and 1 on the
		// discussions page, as the later assertions show.
		ImServer.get().addTribe(1, "午饭", 10001, 10005);
		pull(main, GroupLayout.class);
		ListView groups = list(main, GroupLayout.class);
		assertEquals("[产品群, 项目组]", names(groups).toString());
		// The type-1 tribe added above appears on this page beside the seeded discussion, not in
		// the groups list.
		main.findViewById(R.id.contact_rb_tab_discussion).performClick();
		Host.settle(300);
		ListView discussions = list(main, DiscussionLayout.class);
		assertEquals("[午饭, 周末聚餐]", names(discussions).toString());
		click(discussions, "周末聚餐");
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		// A discussion's chat is opened with contacttype 3, while creating a group below leads to
		// a chat with contacttype 2.
		assertEquals(3, chat.getIntent().getIntExtra("contacttype", 0));
		assertEquals(3001, chat.getIntent().getIntExtra("groupid", 0));
	}

	@Test
	public void createAGroupWithMembersWhoAreInvited() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		CreateGroupActivity create = openGroupMenu(main, 1, CreateGroupActivity.class);
		// no name yet: the code asks for one
		create.findViewById(R.id.headertwo_tv_right).performClick();
		assertEquals(create.getString(R.string.please_input_the_group_name), AppFlow.lastToast());
		((EditText) create.findViewById(R.id.creategroup_edittext_groupname)).setText("新品群");
		// Opens the member chooser inside the same screen. The settle lets its contact list load
		// before rows are read.
		create.findViewById(R.id.creategroup_btn_addmember).performClick();
		Host.settle(500);
		ListView all = (ListView) create.findViewById(R.id.choosemember_lv_all);
		tapMember(all, "李娜");
		tapMember(all, "陈静");
		create.findViewById(R.id.choosemember_btn_sure).performClick();
		// The counter reflects the two rows tapped in the chooser.
		assertEquals("人员(2)", ((TextView) create.findViewById(R.id.creategroup_tv_memberNum)).getText().toString());
		create.findViewById(R.id.headertwo_tv_right).performClick();
		Host.settle(500);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals(2, chat.getIntent().getIntExtra("contacttype", 0));
		// The server assigns the id, so the group is found by its name and the chat's groupid is
		// compared with that id.
		ImSeed.Tribe made = tribeNamed("新品群");
		assertEquals(made.id, chat.getIntent().getIntExtra("groupid", 0));
		// 10001 is the signed-in account here, so the new group is recorded as made by it.
		assertEquals(10001, made.creator);
		// The chosen users get an invitation message (`UD_CAN_YOU_JOIN`) naming the new group, not
		// a direct membership.
		assertTrue(invited(10002, made.id));
		assertTrue(invited(10005, made.id));
		assertTrue(create.isFinishing());
	}

	@Test
	public void theAdministratorsPolicyForbidsCreatingAGroup() {
		MainActivity main = AppFlow.signIn("wangfang", "654321");
		contacts(main);
		main.findViewById(R.id.contact_rb_table_group).performClick();
		Host.settle(300);
		header(main).performClick();
		Host.settle(300);
		popupItem(1);
		assertEquals("对不起，由于管理员限制你不能创建群组.", AppFlow.lastToast());
		// `Host.next()` returning null shows that no new screen was started after the refusal.
		assertEquals(null, Host.next());
	}

	@Test
	public void findAGroupAndAskToJoinTheCreatorAccepts() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// The group is made by 10003 with 10006 only, so the signed-in user (10001) is not yet a
		// member.
		int sales = ImServer.get().addTribe(0, "销售群", 10003, 10006).id;
		SearchGroupActivity search = openGroupMenu(main, 0, SearchGroupActivity.class);
		// a group that doesn't exist, then one that this user is already in
		searchGroup(search, "9999");
		// An id with no group makes the no-result layout visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchgroup_layout_nosearchresult).getVisibility());
		searchGroup(search, "2001");
		assertEquals("项目组", text(search, R.id.searchgroup_text_name));
		// Joining a group the user already belongs to only shows a toast. No request is sent.
		search.findViewById(R.id.searchgroup_btn_joingroup).performClick();
		assertEquals(search.getString(R.string.you_already_are_the_members_of_the_group), AppFlow.lastToast());
		// The search key is the numeric group id that the server returned.
		searchGroup(search, String.valueOf(sales));
		assertEquals("销售群", text(search, R.id.searchgroup_text_name));
		assertEquals("王芳", text(search, R.id.searchgroup_text_createName));
		search.findViewById(R.id.searchgroup_btn_joingroup).performClick();
		Host.settle(500);
		assertEquals(search.getString(R.string.your_request_has_been_sent_to_join_group_is_waiting_for_the_other_party),
				AppFlow.lastToast());
		List<ImServer.Received> got = ImServer.get().inbox(10003);
		// The creator's newest message carries the join-request code.
		assertEquals(ImServer.UD_CAN_I_JOIN, got.get(got.size() - 1).wParam);

		// The creator accepts on the server side. The longer settle lets the answer and the group
		// list refresh reach the app.
		ImServer.get().answerApplication(10003, 10001, sales, true);
		Host.settle(1000);
		search.finish();
		// The search screen is closed and the contacts tab tapped again, so the groups page shows
		// the refreshed list.
		contacts(main);
		assertEquals("[销售群, 项目组]", names(list(main, GroupLayout.class)).toString());
		// a member now: the group's messages reach this user
		ImServer.get().sendGroupChatMessage(10006, sales, "欢迎张伟");
		Host.settle(800);
		// Exactly one message is counted, so the new membership took effect on the message path
		// too.
		assertEquals(1, MsgQueue.getInstance().getGroupMsgCount(sales));
	}

	@Test
	public void acceptOneGroupInvitationAndRefuseAnother() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// Neither tribe contains 10001. Each invitation below comes from a member of that tribe.
		int books = ImServer.get().addTribe(0, "读书会", 10002, 10003).id;
		int golf = ImServer.get().addTribe(0, "高尔夫", 10004).id;
		ImServer.get().inviteToGroup(10002, books, 10001);
		ImServer.get().inviteToGroup(10004, golf, 10001);
		// an invitation into a group this user is already in
		ImServer.get().inviteToGroup(10002, 2001, 10001);
		// The settle lets all three invitations arrive as system messages before the list is read.
		Host.settle(800);
		SysMsgActivity sys = systemMessages(main);
		ListView msgs = ((PullToRefreshListView) sys.findViewById(R.id.sysmsg_list)).getRefreshableView();

		// `clickRow` matches any text in the row, so the group name alone is enough to pick the
		// invitation.
		clickRow(msgs, "项目组");
		JoinGroupActivity join = AppFlow.next(JoinGroupActivity.class);
		join.findViewById(R.id.add_btn_agree).performClick();
		assertEquals("已经加入群项目组", AppFlow.lastToast());
		join.finish();

		clickRow(msgs, "高尔夫");
		join = AppFlow.next(JoinGroupActivity.class);
		join.findViewById(R.id.add_btn_rejuct).performClick();
		Host.settle(500);
		assertTrue(join.isFinishing());
		// Refusing sends the inviter a join result whose body holds `ret="1"`. Agreeing below
		// sends `ret="0"`.
		assertTrue(lastJoinResult(10004).contains("ret=\"1\""));

		clickRow(msgs, "读书会");
		join = AppFlow.next(JoinGroupActivity.class);
		assertEquals("\"李娜\"邀请你加入群\"读书会\".", text(join, R.id.add_text_authcontent));
		join.findViewById(R.id.add_btn_agree).performClick();
		// The chat opens only after a delayed step, so the main looper is advanced by time before
		// the next screen is taken.
		elapse(1500);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals(books, chat.getIntent().getIntExtra("groupid", 0));
		assertTrue(lastJoinResult(10002).contains("ret=\"0\""));
		// The server lists 10001 in the accepted group but not in the refused one.
		assertTrue(isMember(books, 10001));
		assertTrue(!isMember(golf, 10001));
	}

	@Test
	public void viewAndEditGroupInfoMembersAndSettings() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		GroupInfoActivity info = openInfo(main, GroupLayout.class, "项目组", GroupInfoActivity.class);
		assertEquals("项目组", text(info, R.id.groupinfo_tv_groupname));
		assertEquals("本周五发布", text(info, R.id.groupinfo_tv_post_content));
		// The button offers dissolution because the signed-in user made this group. For a plain
		// member it would differ.
		assertEquals(info.getString(R.string.dissolution_of_the_group), text(info, R.id.groupinfo_btn_exitOrDisband));

		// members: remove one, then chat with another
		info.findViewById(R.id.groupinfo_layout_member).performClick();
		GroupMemberListActivity members = AppFlow.next(GroupMemberListActivity.class);
		ListView list = (ListView) members.findViewById(R.id.group_list);
		// Four members are listed before the removal.
		assertEquals(4, list.getAdapter().getCount());
		// Index 0 of the row's swipe menu removes the member. The server then drops 10005 and the
		// list shrinks from 4 to 3.
		swipeMenu(list, rowWith(list, "陈静"), 0);
		Host.settle(500);
		assertTrue(!isMember(2001, 10005));
		assertEquals(3, list.getAdapter().getCount());
		click(list, rowWith(list, "李娜"));
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals(10002, chat.getIntent().getIntExtra("userid", 0));
		chat.finish();
		members.finish();
		// Pausing and resuming the info screen lets it reload after the screens opened above were
		// closed.
		resume(info);

		// the notice: changed, and the members are told
		info.findViewById(R.id.groupinfo_layout_post).performClick();
		AlertGroupDataValueActivity alert = AppFlow.next(AlertGroupDataValueActivity.class);
		String notice = "下周一发布，请各位在周五前提交各自模块的测试报告和发布说明，谢谢配合";
		((EditText) alert.findViewById(R.id.alert_edit)).setText(notice);
		alert.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		// The server stores the new notice as the group's broadcast text.
		assertEquals(notice, ImServer.get().tribe(2001).broadcast);
		List<ImServer.Received> got = ImServer.get().inbox(10002);
		// The newest message in member 10002's inbox carries code 22043, the one this test expects
		// for the notice change.
		assertEquals(22043, got.get(got.size() - 1).wParam);
		// a notice longer than 30 characters opens whole in the editor
		info.findViewById(R.id.groupinfo_layout_post).performClick();
		alert = AppFlow.next(AlertGroupDataValueActivity.class);
		assertEquals(notice, ((EditText) alert.findViewById(R.id.alert_edit)).getText().toString());
		alert.finish();
		// the brief left as it was: nothing is sent
		info.findViewById(R.id.groupinfo_layout_brief).performClick();
		alert = AppFlow.next(AlertGroupDataValueActivity.class);
		alert.findViewById(R.id.header_btn_right).performClick();
		Host.settle(300);
		assertTrue(alert.isFinishing());
		// An unchanged inbox size for 10002 shows that saving an unedited brief sends nothing.
		assertEquals(got.size(), ImServer.get().inbox(10002).size());

		// receive off: the group's messages wait on the server; on again: they arrive
		info.findViewById(R.id.groupinfo_layout_receive).performClick();
		ImServer.get().sendGroupChatMessage(10002, 2001, "开会了");
		Host.settle(500);
		assertEquals(0, MsgQueue.getInstance().getGroupMsgCount(2001));
		// The second tap turns receiving back on, and the held message then shows up as a count of
		// 1.
		info.findViewById(R.id.groupinfo_layout_receive).performClick();
		Host.settle(500);
		assertEquals(1, MsgQueue.getInstance().getGroupMsgCount(2001));
	}

	@Test
	public void addMembersToAGroup() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		GroupInfoActivity info = openInfo(main, GroupLayout.class, "项目组", GroupInfoActivity.class);
		// the members are looked at first
		info.findViewById(R.id.groupinfo_layout_member).performClick();
		AppFlow.next(GroupMemberListActivity.class).finish();
		resume(info);
		info.findViewById(R.id.groupinfo_layout_addmember).performClick();
		CreateGroupActivity add = AppFlow.next(CreateGroupActivity.class);
		// The chooser loads its contacts after opening, so rows are read only after the settle.
		Host.settle(500);
		ListView all = (ListView) add.findViewById(R.id.choosemember_lv_all);
		// 李娜 is in the group already: she is not invited again
		tapMember(all, "李娜");
		tapMember(all, "赵磊");
		tapMember(all, "刘洋");
		// The inbox size is taken before confirming, to show afterwards that 10002, already a
		// member, gets no new invitation.
		int before = ImServer.get().inbox(10002).size();
		add.findViewById(R.id.choosemember_btn_sure).performClick();
		Host.settle(500);
		assertTrue(add.isFinishing());
		// Only the two newly tapped users receive an invitation to group 2001.
		assertTrue(invited(10006, 2001));
		assertTrue(invited(10004, 2001));
		assertEquals(before, ImServer.get().inbox(10002).size());
	}

	@Test
	public void quitOneGroupAndDissolveAnother() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// Made by 10002, so for the signed-in 10001 it is someone else's group that can be quit.
		int badminton = ImServer.get().addTribe(0, "羽毛球", 10002, 10001, 10003).id;
		contacts(main);
		main.findViewById(R.id.contact_rb_table_group).performClick();
		pull(main, GroupLayout.class);
		ListView groups = list(main, GroupLayout.class);
		// quit from the list (long press) a group that someone else made
		int row = rowWith(groups, "羽毛球");
		// The long-click listener is called directly with a freshly built row, as a long press on
		// that row would.
		groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getAdapter().getView(row, null, groups), row, 0);
		// `button2` of the confirmation dialog confirms quitting.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		Host.settle(800);
		assertTrue(!isMember(badminton, 10001));
		// The same list object is read again: the quit group is gone and only the seeded group
		// remains.
		assertEquals("[项目组]", names(groups).toString());
		// no longer a member: the group's messages no longer reach this user
		ImServer.get().sendGroupChatMessage(10002, badminton, "周六打球");
		Host.settle(500);
		assertEquals(0, MsgQueue.getInstance().getGroupMsgCount(badminton));
		// Member 10003 still receives the message, so the group goes on existing without this
		// user.
		assertEquals("周六打球", ImServer.get().inbox(10003).get(ImServer.get().inbox(10003).size() - 1).body);

		// dissolve the group this user made, from its info
		GroupInfoActivity info = openInfo(main, GroupLayout.class, "项目组", GroupInfoActivity.class);
		info.findViewById(R.id.groupinfo_btn_exitOrDisband).performClick();
		// The dialog's clear button confirms the dissolution.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_clear).performClick();
		Host.settle(800);
		// After dissolution the server has no record under 2001.
		assertEquals(null, ImServer.get().tribe(2001));
		// The remaining member 10002 is sent a notice with code 22042 about group 2001.
		assertTrue(received(10002, 22042, 2001));
		assertTrue(info.isFinishing());
		// Both groups are now gone, so the groups page lists no names.
		assertEquals("[]", names(list(main, GroupLayout.class)).toString());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the icon of a row in the groups or discussions page: the info screen opens. */
	static <T extends Activity> T openInfo(MainActivity main, Class<? extends View> page, String name, Class<T> screen) {
		// Any page class other than `GroupLayout` selects the discussions tab.
		main.findViewById(page == GroupLayout.class ? R.id.contact_rb_table_group : R.id.contact_rb_tab_discussion)
				.performClick();
		Host.settle(300);
		ListView l = list(main, page);
		// the list is shown (its rows ask for the members they count) before the tap
		names(l);
		Host.settle(500);
		// The tap goes to the row's icon, not the row itself. Tapping the row opens a chat
		// instead, as `click(list, name)` shows.
		l.getAdapter().getView(rowWith(l, name), null, l).findViewById(R.id.adapter_group_item_img_icon).performClick();
		return AppFlow.next(screen);
	}

	/** The user leaves the screen (back). */
	static void leave(Activity a) {
		// The screen is paused on the main thread before finish, in the order a real back press
		// would produce.
		InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		});
		a.finish();
		Host.settle(300);
	}

	/** The screen shows again after another one (it was paused while the other was in front). */
	static void resume(Activity a) {
		// Pause then resume on the main thread, so any refresh the screen does in `onResume` runs.
		// The settle lets that refresh finish.
		InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		});
		Host.settle(300);
	}

	/** Position (in the list, headers included) of the first row whose texts contain this text. */
	static int rowWith(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// The search starts after the header rows so they are never matched. The returned position
		// still counts them, as `performItemClick` expects.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// Fails the test instead of returning a sentinel when no row matches.
		throw new AssertionError("no row with " + text);
	}

	static void click(ListView list, int position) {
		// The row view is built fresh from the adapter and passed as the clicked view, along with
		// the adapter's id for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Host.settle(300);
	}

	/** Swipes a row of a swipe-menu list open and taps its menu item. */
	static void swipeMenu(ListView list, int row, int index) {
		// Measuring and laying out at 480x800 gives the list real child views with positions,
		// which the touch events need.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// `getChildAt` counts from the first visible row, so the adapter position is shifted by
		// `getFirstVisiblePosition`.
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = child.getTop() + child.getHeight() / 2f;
		// The touch starts 10 pixels inside the right edge, vertically in the row's centre.
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, a short move left (60 px), a long move to 400 px left, then up: a leftward drag
		// that opens the row's menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 400, y, 0));
		((ViewGroup) ((ViewGroup) child).getChildAt(1)).getChildAt(index).performClick();
		Host.settle(300);
	}

	/** Conversations › the system messages row. */
	static SysMsgActivity systemMessages(MainActivity main) {
		main.findViewById(R.id.rbtn_dialog).performClick();
		Host.settle(300);
		ListView convs = (ListView) main.findViewById(R.id.contact_swiplist);
		// The conversations list is searched for the system messages row by its text.
		clickRow(convs, "系统消息");
		return AppFlow.next(SysMsgActivity.class);
	}

	/** Taps the (first) row whose texts contain this text. */
	static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Every scanned row's text is kept so that a failure message shows what the list
		// contained.
		List<String> seen = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String t = texts(row);
			seen.add(t);
			if (t.contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				Host.settle(300);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + seen);
	}

	static String texts(View v) {
		// Null or non-visible views give an empty string, so hidden labels never cause a match.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Any `TextView` subclass returns its own text without looking further.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0) {
					// Non-empty child texts are joined by single spaces. For example, children
					// "A", "", "B" give "A B".
					b.append(b.length() > 0 ? " " : "").append(t);
				}
			}
		}
		// A view that is neither a `TextView` nor a `ViewGroup` contributes an empty string.
		return b.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void searchGroup(SearchGroupActivity search, String key) {
		((EditText) search.findViewById(R.id.searchgroup_edit_key)).setText(key);
		search.findViewById(R.id.searchgroup_btn_search).performClick();
		// The longer settle lets the search request reach the server and its answer fill the
		// result views.
		Host.settle(800);
	}

	/** Time passes on the device (the app's delayed steps run). */
	static void elapse(int ms) {
		// Advances the paused main looper by the given time, so runnables posted with delays up to
		// that time run, then settles other work.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Host.settle(500);
	}

	static boolean isMember(int gid, int userId) {
		// The group must exist on the server. For a dissolved group `tribe(gid)` returns null, as
		// the last test shows.
		for (ImSeed.Member m : ImServer.get().tribe(gid).members) {
			if (m.user == userId) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user was sent a group notice of this code about that group. */
	static boolean received(int userId, int code, int gid) {
		for (ImServer.Received r : ImServer.get().inbox(userId)) {
			// Both the message code and the group id must match. A notice about another group does
			// not count.
			if (r.wParam == code && r.groupId == gid) {
				return true;
			}
		}
		return false;
	}

	/** The last join result (22038) that the user was sent. */
	static String lastJoinResult(int userId) {
		String last = null;
		// The loop keeps overwriting `last`, so the newest join result wins.
		for (ImServer.Received r : ImServer.get().inbox(userId)) {
			if (r.wParam == ImServer.UD_JOIN_RESULT) {
				last = r.body;
			}
		}
		// Fails with the user id named if that user was never sent a join result.
		assertNotNull("no join result for " + userId, last);
		return last;
	}

	/** Contacts › Groups › "+" › the menu's item. */
	static <T extends Activity> T openGroupMenu(MainActivity main, int item, Class<T> screen) {
		contacts(main);
		main.findViewById(R.id.contact_rb_table_group).performClick();
		Host.settle(300);
		header(main).performClick();
		Host.settle(300);
		// Item 0 opens the group search and item 1 opens group creation, as the tests use them.
		popupItem(item);
		return AppFlow.next(screen);
	}

	/** The right button of the contacts page's header. */
	static View header(MainActivity main) {
		View v = main.findViewById(R.id.contact_viewpager);
		// Walks up from the pager through its parents until one contains the header button.
		// `findViewById` also checks the view itself.
		while (v.findViewById(R.id.header_img_right2) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(R.id.header_img_right2);
	}

	/** Taps an item of the menu that popped up last. */
	static void popupItem(int position) {
		// Takes the most recently shown popup of the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no menu", popup);
		ListView list = (ListView) popup.getContentView().findViewById(R.id.orgfun_popup_list);
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.settle(300);
	}

	/** Taps the row of the member chooser that shows this name. */
	static void tapMember(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		assertNotNull("the chooser shows no list", adapter);
		List<String> seen = new ArrayList<String>();
		// Unlike `rowWith`, this scans from 0 and does not skip header rows.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView t = (TextView) row.findViewById(R.id.name);
			// Rows without a name view are recorded as null in the failure message.
			seen.add(t == null ? null : t.getText().toString());
			if (t != null && name.equals(t.getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				Host.settle(100);
				return;
			}
		}
		throw new AssertionError("no member " + name + " in " + seen);
	}

	static ImSeed.Tribe tribeNamed(String name) {
		// Returns the first server tribe with that exact name.
		for (ImSeed.Tribe t : ImServer.get().tribes()) {
			if (name.equals(t.name)) {
				return t;
			}
		}
		throw new AssertionError("the server has no group " + name);
	}

	/** Whether the user was sent an invitation (22036) to that group. */
	static boolean invited(int userId, int gid) {
		for (ImServer.Received r : ImServer.get().inbox(userId)) {
			// The group is recognised by the `tribe_id` attribute text in the body. For example,
			// gid 2001 matches `tribe_id="2001"`.
			if (r.wParam == ImServer.UD_CAN_YOU_JOIN && r.body.contains("tribe_id=\"" + gid + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** Pulls the list of that page down to refresh it. */
	static void pull(Activity a, Class<? extends View> page) {
		((com.handmark.pulltorefresh.library.PullToRefreshListView) find(a.getWindow().getDecorView(), page)
				.findViewById(R.id.group_pulltorefresh)).setRefreshing();
		// `setRefreshing` starts the same refresh a pull would, and the settle lets its fetch
		// finish.
		Host.settle(500);
	}

	static void contacts(MainActivity main) {
		// Tapping the contacts tab switches to the page that holds the groups and discussions.
		main.findViewById(R.id.rbtn_contact).performClick();
		Host.settle(500);
	}

	/** The list of the pager page of that type (groups or discussions). */
	static ListView list(Activity a, Class<? extends View> page) {
		// The page is found by type anywhere under the decor view. The first match in depth-first
		// order is used.
		View p = find(a.getWindow().getDecorView(), page);
		assertNotNull("no " + page.getSimpleName(), p);
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) p.findViewById(R.id.group_pulltorefresh))
				.getRefreshableView();
	}

	static View find(View v, Class<? extends View> type) {
		// Preorder depth-first search: a view of the type is returned before its children are
		// examined.
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Names of the rows, as the adapter shows them. */
	static List<String> names(ListView list) {
		// Rows without the group-name view are skipped.
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = row == null ? null : (TextView) row.findViewById(R.id.adapter_group_item_text_name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		// Sorting makes the result independent of the adapter's order.
		java.util.Collections.sort(out);
		return out;
	}

	/** Taps the row that shows this name. */
	static void click(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		// Needs an exact match of the whole name, unlike `clickRow`'s substring match.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView t = row == null ? null : (TextView) row.findViewById(R.id.adapter_group_item_text_name);
			if (t != null && name.equals(t.getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				Host.settle(300);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
