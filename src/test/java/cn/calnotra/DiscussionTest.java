/*
 * Covers starting a discussion from the contacts screen, and managing one by renaming it, adding a
 * member and quitting. GroupTest helpers reach the views. The ImServer's tribes and membership are
 * read directly to confirm what the app sent, and MsgQueue counts show which group messages
 * reached the signed-in user. newDiscussion opens the member chooser through the discussions
 * header's menu.
 */
package cn.calnotra;

import static cn.calnotra.GroupTest.contacts;
import static cn.calnotra.GroupTest.isMember;
import static cn.calnotra.GroupTest.list;
import static cn.calnotra.GroupTest.names;
import static cn.calnotra.GroupTest.openInfo;
import static cn.calnotra.GroupTest.popupItem;
import static cn.calnotra.GroupTest.tapMember;
import static cn.calnotra.GroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.group.AlertGroupDataValueActivity;
import cn.calnotra.activity.group.CreateGroupActivity;
import cn.calnotra.activity.group.DiscussionActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImSeed;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.view.DiscussionLayout;
import cn.garvavan.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Start a discussion; rename it, add members, quit it. */
@RunWith(FreshAppRunner.class)
public class DiscussionTest {

	@Test
	public void startADiscussionThenTheSameMembersReopenIt() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		main.findViewById(R.id.contact_rb_tab_discussion).performClick();
		Host.settle(300);
		CreateGroupActivity create = newDiscussion(main);
		ListView all = (ListView) create.findViewById(R.id.choosemember_lv_all);
		// no one chosen yet: nothing to confirm
		assertTrue(!create.findViewById(R.id.choosemember_btn_sure).isEnabled());
		tapMember(all, "王芳");
		tapMember(all, "陈静");
		// The confirm button's label counts the chosen members.
		assertEquals("确定(2)", text(create, R.id.choosemember_btn_sure));
		create.findViewById(R.id.choosemember_btn_sure).performClick();
		Host.settle(800);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		// The chat opens with contacttype 3 and the new group's id, which fetches the tribe from
		// the server.
		assertEquals(3, chat.getIntent().getIntExtra("contacttype", 0));
		ImSeed.Tribe made = ImServer.get().tribe(chat.getIntent().getIntExtra("groupid", 0));
		assertEquals(1, made.type);
		// Type 1, named after the creator and the two chosen members joined with '、', in an order
		// different from the tap order.
		assertEquals("张伟、陈静、王芳", made.name);
		// Members 10001, 10003 and 10005 must all be in the new discussion.
		assertTrue(isMember(made.id, 10001) && isMember(made.id, 10003) && isMember(made.id, 10005));
		GroupTest.leave(chat);
		// the chat screen goes as on a device (stopped, destroyed), so it no longer takes the discussion's messages
		Host.destroyFinished();
		GroupTest.resume(main);
		// The discussions list must now show the seeded discussion followed by the new one.
		assertEquals("[周末聚餐, 张伟、陈静、王芳]", names(list(main, DiscussionLayout.class)).toString());
		// a member's message in the new discussion reaches its creator
		ImServer.get().sendGroupChatMessage(10003, made.id, "好的");
		Host.settle(800);
		assertEquals(1, MsgQueue.getInstance().getGroupMsgCount(made.id));
		// the same people again: that discussion opens, no new one is made
		int before = ImServer.get().tribes().size();
		create = newDiscussion(main);
		all = (ListView) create.findViewById(R.id.choosemember_lv_all);
		// The same two members, tapped in the opposite order, must still match the existing
		// discussion.
		tapMember(all, "陈静");
		tapMember(all, "王芳");
		create.findViewById(R.id.choosemember_btn_sure).performClick();
		Host.settle(500);
		chat = AppFlow.next(ChatActivity.class);
		assertEquals(made.id, chat.getIntent().getIntExtra("groupid", 0));
		assertEquals(before, ImServer.get().tribes().size());
	}

	@Test
	public void renameAddAMemberAndQuitADiscussion() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		// Opens the info screen of the seeded discussion 3001.
		DiscussionActivity info = openInfo(main, DiscussionLayout.class, "周末聚餐", DiscussionActivity.class);
		Host.settle(500);
		assertEquals("周末聚餐", text(info, R.id.discussion_text_name));

		// rename: an empty name is refused, then the new one is kept and the members are told
		info.findViewById(R.id.discussion_layout_groupname).performClick();
		AlertGroupDataValueActivity alert = AppFlow.next(AlertGroupDataValueActivity.class);
		((EditText) alert.findViewById(R.id.alert_edit)).setText("");
		alert.findViewById(R.id.header_btn_right).performClick();
		// The empty name is refused locally with the name-required toast.
		assertEquals(alert.getString(R.string.discussion_name_not_null), AppFlow.lastToast());
		((EditText) alert.findViewById(R.id.alert_edit)).setText("周日聚餐");
		alert.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertEquals("周日聚餐", ImServer.get().tribe(3001).name);
		// GroupTest.received must confirm that member 10002 was notified for discussion 3001.
		assertTrue(GroupTest.received(10002, 22043, 3001));
		// Resuming the info screen reloads its name from the new data.
		GroupTest.resume(info);
		assertEquals("周日聚餐", text(info, R.id.discussion_text_name));

		// add a member through the grid's last cell
		GridView grid = (GridView) info.findViewById(R.id.discussion_gridview);
		// The grid's last cell starts adding members.
		int plus = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, 0);
		CreateGroupActivity add = AppFlow.next(CreateGroupActivity.class);
		Host.settle(500);
		tapMember((ListView) add.findViewById(R.id.choosemember_lv_all), "陈静");
		add.findViewById(R.id.choosemember_btn_sure).performClick();
		Host.settle(800);
		assertTrue(isMember(3001, 10005));
		GroupTest.resume(info);
		// After the reload the grid holds five cells.
		assertEquals(5, grid.getAdapter().getCount());

		// a member's message reaches this user
		ImServer.get().sendGroupChatMessage(10002, 3001, "几点?");
		Host.settle(500);
		assertEquals(1, MsgQueue.getInstance().getGroupMsgCount(3001));

		// quit: the discussion is gone here, and its messages no longer reach this user
		info.findViewById(R.id.discussion_btn_exit).performClick();
		// Quitting asks for confirmation, given through the latest dialog's clear button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_clear).performClick();
		Host.settle(800);
		assertTrue(!isMember(3001, 10001));
		assertTrue(info.isFinishing());
		ImServer.get().sendGroupChatMessage(10002, 3001, "吃火锅");
		Host.settle(500);
		// The count stays at 1, so the message sent after quitting did not reach this user.
		assertEquals(1, MsgQueue.getInstance().getGroupMsgCount(3001));
		assertEquals("[]", names(list(main, DiscussionLayout.class)).toString());
	}

	/** Contacts › Discussions › "+" › start a discussion. */
	static CreateGroupActivity newDiscussion(MainActivity main) {
		// The header button opens a popup whose item 0 starts a discussion.
		GroupTest.header(main).performClick();
		Host.settle(300);
		popupItem(0);
		CreateGroupActivity create = AppFlow.next(CreateGroupActivity.class);
		Host.settle(500);
		return create;
	}
}
