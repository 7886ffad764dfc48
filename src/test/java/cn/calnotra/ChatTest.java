package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Conversations and text chat through the real screens. */
@RunWith(FreshAppRunner.class)
public class ChatTest {

	/**
	 * Server user numbers of the signed-in account and two contacts; WANGFANG is not signed in, so
	 * messages to her are held on the server.
	 */
	static final int ME = 10001, LINA = 10002, WANGFANG = 10003;

	/**
	 * An incoming message must raise the title's unread count by one and show as the row's
	 * preview; sent, received, bracketed and emoji messages must then appear in the chat.
	 */
	@Test
	public void chatWithAUserRepliesArriveInTheChatAndTheList() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// Read before the message arrives, so the check is relative.
		int unread = unread(main);
		server.sendChatMessage(LINA, ME, "你好，在吗");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		assertEquals(unread + 1, unread(main));
		int row = rowOf(list, "李娜");
		assertTrue(rowText(list, row).contains("你好，在吗"));

		ChatActivity chat = openRow(list, row);
		assertTrue(chatText(chat).contains("你好，在吗"));
		type(chat, "收到，马上来");
		Host.settle(500);
		assertEquals("收到，马上来", last(server.inbox(LINA)).body);
		assertTrue(chatText(chat).contains("收到，马上来"));
		server.sendChatMessage(LINA, ME, "好的");
		Host.settle(500);
		assertTrue(chatText(chat).contains("好的"));
		// a bracketed word that is no smiley shows as it was sent
		server.sendChatMessage(LINA, ME, "[会议]明天9点");
		Host.settle(500);
		assertTrue(chatText(chat), chatText(chat).contains("[会议]明天9点"));

		// an emoji from the smiley panel goes out as a message of its own
		int sent = server.inbox(LINA).size();
		chat.findViewById(R.id.chat_img_smiley).performClick();
		org.taptwo.android.widget.ViewFlow flow = (org.taptwo.android.widget.ViewFlow) chat.findViewById(R.id.chat_viewflow_normal);
		// Page one of the smiley ViewFlow holds a GridView. Clicking its item 0 only fills the
		// input, which is then sent with the send button.
		android.widget.GridView grid = (android.widget.GridView) flow.getAdapter().getView(0, null, flow).findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		assertTrue(text(chat, R.id.chat_edittext_content).length() > 0);
		chat.findViewById(R.id.chat_btn_send).performClick();
		Host.settle(500);
		assertEquals(sent + 1, server.inbox(LINA).size());

		// an empty message is not sent
		((EditText) chat.findViewById(R.id.chat_edittext_content)).setText("   ");
		// Text of spaces only must not reach the server, so the inbox keeps its size.
		chat.findViewById(R.id.chat_btn_send).performClick();
		Host.settle(300);
		assertEquals(sent + 1, server.inbox(LINA).size());
	}

	/**
	 * Each search result opens its own ChatActivity, and back returns to the main screen before
	 * the next search.
	 */
	@Test
	public void groupDiscussionAndDepartmentChatsThroughSearch() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		ChatActivity group = search(main, "项目组");
		type(group, "周五见");
		Host.settle(500);
		assertEquals("周五见", last(server.inbox(LINA)).body);
		// The group message appears in LINA's inbox tagged with group id 2001.
		assertEquals(2001, last(server.inbox(LINA)).groupId);
		server.sendGroupChatMessage(LINA, 2001, "收到");
		Host.settle(500);
		assertTrue(chatText(group).contains("收到"));
		group.onBackPressed();
		Host.settle(300);

		ChatActivity discussion = search(main, "周末聚餐");
		type(discussion, "去哪吃");
		Host.settle(500);
		// The discussion's message is checked in the inbox of user 10006.
		assertEquals("去哪吃", last(server.inbox(10006)).body);
		discussion.onBackPressed();
		Host.settle(300);

		ChatActivity dept = search(main, "研发部");
		type(dept, "部门通知");
		Host.settle(500);
		assertEquals("部门通知", last(server.inbox(LINA)).body);
		// A department message from LINA for department 102 must appear in the department chat.
		server.sendDeptChatMessage(LINA, 102, "知道了");
		Host.settle(500);
		assertTrue(chatText(dept).contains("知道了"));
	}

	@Test
	public void aMessageToAnOfflineUserWaitsOnTheServerUntilItsNextLogin() {
		// The host runs before the app is launched, so the message to ME is queued as offline
		// (count 1). After launch, login and the guide, it is delivered and the count drops to 0.
		AppFlow.startHost();
		ImServer server = ImServer.get();
		server.sendChatMessage(WANGFANG, ME, "上线后回我");
		assertEquals(1, server.offlineCount(ME));
		AppFlow.launch();
		AppFlow.logIn(AppFlow.next(cn.calnotra.activity.LoginActivity.class), "zhangwei", "123456");
		AppFlow.finishGuide(AppFlow.next(cn.calnotra.activity.GuideActivity.class));
		MainActivity main = AppFlow.next(MainActivity.class);
		Host.settle(800);
		assertEquals(0, server.offlineCount(ME));
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		// The delivered message becomes the preview of the 王芳 row.
		assertTrue(rowText(list, rowOf(list, "王芳")).contains("上线后回我"));

		// and mine to her waits too, she is not signed in
		ChatActivity chat = openRow(list, rowOf(list, "王芳"));
		type(chat, "好");
		Host.settle(500);
		// A reply to WANGFANG, who is not signed in, is queued on the server for her.
		assertEquals(1, server.offlineCount(WANGFANG));
	}

	@Test
	public void copyForwardDeleteAndResendAMessage() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// A message in discussion 3001 is pushed as well; the forward and resend steps below use
		// that discussion.
		server.sendChatMessage(WANGFANG, ME, "会议改到三点");
		server.sendGroupChatMessage(LINA, 3001, "聚餐改期");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		ChatActivity chat = openRow(list, rowOf(list, "王芳"));

		// Copy is a long-press menu item, and afterwards the clipboard must hold the exact message
		// text.
		longPress(chat, "会议改到三点");
		clickText("复制");
		assertEquals("复制成功", AppFlow.lastToast());
		android.content.ClipboardManager cb = (android.content.ClipboardManager) chat
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("会议改到三点", cb.getText().toString());

		longPress(chat, "会议改到三点");
		clickText("转发");
		Activity receive = AppFlow.next(cn.calnotra.activity.ReceiveMsgActivity.class);
		ListView recent = (ListView) receive.findViewById(R.id.receive_listView_recent);
		int row = rowOf(recent, "周末聚餐");
		// The forward target is picked from the recent list and confirmed with the dialog's
		// button2; the forwarded body is prefixed with [转发].
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		clickDialogButton2();
		ChatActivity target = AppFlow.next(ChatActivity.class);
		Host.settle(500);
		assertEquals("[转发]会议改到三点", last(server.inbox(LINA)).body);
		assertTrue(chatText(target).contains("会议改到三点"));

		// the server refuses a message to a discussion I have left elsewhere: it fails; back in, a tap resends it
		java.util.List<cn.calnotra.host.ImSeed.Member> members = server.tribe(3001).members;
		// Removing ME from the server's member list of discussion 3001 makes the server refuse the
		// next message, so LINA's inbox does not grow.
		cn.calnotra.host.ImSeed.Member me = null;
		for (cn.calnotra.host.ImSeed.Member m : members) {
			if (m.user == ME) {
				me = m;
			}
		}
		members.remove(me);
		int before = server.inbox(LINA).size();
		type(target, "还在吗");
		Host.settle(500);
		assertEquals(before, server.inbox(LINA).size());
		// the refusal is stored with the message: the chat opened again shows it failed
		target.finish();
		Host.settle(300);
		target = openRow(list, rowOf(list, "周末聚餐"));
		// The failed icon is looked up in the reopened chat, where the message's state comes from
		// what was stored.
		View failed = viewOfRow(target, "还在吗").findViewById(R.id.chatmessage_img_sendstate_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// while I block the discussion's messages a tap only says so, and the message stays failed
		cn.calnotra.bean.GroupBean discussion = cn.calnotra.cache.GroupCacheManager.getInstance().getGroup(3001);
		// With receiving switched off for the discussion, a tap on the failed icon only shows the
		// blocking toast. Once both the flag and the membership are restored, the same tap resends
		// the message.
		discussion.setReceiveMsg(false);
		failed.performClick();
		assertEquals("对不起，由于屏蔽了该讨论组消息，不能向该讨论组发送消息.", AppFlow.lastToast());
		discussion.setReceiveMsg(true);
		members.add(me);
		failed.performClick();
		Host.settle(500);
		assertEquals("还在吗", last(server.inbox(LINA)).body);

		// Delete must remove the message from the chat list.
		longPress(target, "还在吗");
		clickText("删除");
		assertEquals("删除成功", AppFlow.lastToast());
		assertTrue(!chatText(target).contains("还在吗"));
	}

	@Test
	public void aNumberInAMessageOffersCallSmsAndCopy() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer.get().sendChatMessage(LINA, ME, "我的电话 13800000002 随时打");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		ChatActivity chat = openRow(list, rowOf(list, "李娜"));
		TextView bubble = (TextView) viewOfRow(chat, "13800000002").findViewById(R.id.chatmessage_text_fromsendcontent);
		android.text.Spanned text = (android.text.Spanned) bubble.getText();
		// Exactly one ClickableSpan is expected, on the number. Calling its onClick directly opens
		// the number dialog each time.
		android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(bubble);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Copy puts the number on the clipboard and must close the dialog.
		dialog.findViewById(R.id.dialog_btn_copy).performClick();
		android.content.ClipboardManager cb = (android.content.ClipboardManager) chat
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("13800000002", cb.getText().toString());
		assertTrue(!dialog.isShowing());

		spans[0].onClick(bubble);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_send_smsmsg).performClick();
		// SMS and call each start an activity whose data holds the number, the call as a tel: URI.
		android.content.Intent sms = org.robolectric.Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();
		assertNotNull(sms);
		assertTrue(String.valueOf(sms.getData()).contains("13800000002"));

		spans[0].onClick(bubble);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_phonecall).performClick();
		android.content.Intent call = org.robolectric.Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();
		assertNotNull(call);
		assertEquals("tel:13800000002", String.valueOf(call.getData()));
	}

	@Test
	public void chatWithMyOwnOtherDevice() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		// loginOther signs ME in on a second device, 1. A message from it must create the
		// my-device conversation, which is checked to be the first row.
		server.loginOther(ME, 1);
		Host.settle(500);
		server.sendFromMyDevice(ME, 1, "电脑上的文字");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		ChatContact0(list);
		ChatActivity chat = openRow(list, 0);
		assertTrue(chatText(chat).contains("电脑上的文字"));
		type(chat, "手机发到电脑");
		Host.settle(500);
		// The reply goes to ME's own inbox with event code EV_D2D_CHAT.
		assertEquals("手机发到电脑", last(server.inbox(ME)).body);
		assertEquals(ImServer.EV_D2D_CHAT, last(server.inbox(ME)).evCode);
	}

	@Test
	public void shareTextFromAnotherAppIntoAChat() {
		AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		server.sendChatMessage(LINA, ME, "在");
		Host.settle(500);
		// An ACTION_SEND text/plain intent is addressed explicitly to ReceiveMsgActivity in this
		// package and opened through Host.open. Picking the contact and confirming sends the text.
		android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, "http://example.com/a");
		share.setClassName(RuntimeEnvironmentName(), cn.calnotra.activity.ReceiveMsgActivity.class.getName());
		Activity receive = Host.open(share);
		Host.settle(500);
		ListView recent = (ListView) receive.findViewById(R.id.receive_listView_recent);
		int row = rowOf(recent, "李娜");
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		clickDialogButton2();
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		Host.settle(500);
		assertTrue(last(server.inbox(LINA)).body.contains("http://example.com/a"));
		assertTrue(chatText(chat).contains("http://example.com/a"));

		// sharing empty text is refused by the confirm step
		share.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// The same intent with empty text is refused at confirmation with a toast, and Host.next()
		// is null because no chat opens.
		receive = Host.open(share);
		Host.settle(300);
		recent = (ListView) receive.findViewById(R.id.receive_listView_recent);
		row = rowOf(recent, "李娜");
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		clickDialogButton2();
		assertEquals(receive.getString(R.string.transpond_is_not_null), AppFlow.lastToast());
		assertEquals(null, Host.next());
	}

	/** Two pictures shared at once reach the contact, each the picture shared. */
	@Test
	public void shareTwoPicturesFromAnotherAppIntoAChat() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The two images are 120 and 375 px wide (see ChatMediaTest.png), so the sent pictures can
		// be matched without relying on their order.
		cn.calnotra.host.MediaStandIn media = org.robolectric.Robolectric.setupContentProvider(cn.calnotra.host.MediaStandIn.class, "media");
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		media.addImage("Camera", ChatMediaTest.png(new java.io.File(dir, "red.png"), android.graphics.Color.RED));   // 120 wide
		media.addImage("Camera", ChatMediaTest.png(new java.io.File(dir, "blue.png"), android.graphics.Color.BLUE)); // 375 wide
		AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		server.sendChatMessage(LINA, ME, "在");
		Host.settle(500);
		int sent = server.inbox(LINA).size();
		android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		share.setType("image/*");
		share.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, new java.util.ArrayList<android.net.Uri>(java.util.Arrays.asList(
				android.net.Uri.parse("content://media/external/images/media/1"), android.net.Uri.parse("content://media/external/images/media/2"))));
		share.setClassName(RuntimeEnvironmentName(), cn.calnotra.activity.ReceiveMsgActivity.class.getName());
		Activity receive = Host.open(share);
		Host.settle(500);
		ListView recent = (ListView) receive.findViewById(R.id.receive_listView_recent);
		int row = rowOf(recent, "李娜");
		// In this flow, tapping the contact for pictures leads straight to the chat, with no
		// confirm dialog.
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		AppFlow.next(ChatActivity.class);
		Host.settle(1500);
		assertEquals(sent + 2, server.inbox(LINA).size());
		java.util.List<Integer> widths = new java.util.ArrayList<Integer>();
		for (int i = 0; i < 2; i++) {
			String body = server.inbox(LINA).get(sent + i).body;
			assertTrue(body, body.startsWith("imcc-http-http"));
			byte[] pic = ChatMediaTest.fetch(body.substring("imcc-http-".length()));
			widths.add(android.graphics.BitmapFactory.decodeByteArray(pic, 0, pic.length).getWidth());
		}
		// The widths are sorted because the test does not fix the order in which the two uploads
		// arrive.
		java.util.Collections.sort(widths);
		assertEquals(java.util.Arrays.asList(120, 375), widths);
	}

	@Test
	public void clearOneConversationsRecordsAndAllRecords() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		server.sendChatMessage(LINA, ME, "第一条");
		server.sendChatMessage(WANGFANG, ME, "第二条");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		ChatActivity chat = openRow(list, rowOf(list, "李娜"));
		// The header button opens the user info screen, where clearing the record asks for
		// confirmation.
		chat.findViewById(R.id.header_btn_right).performClick();
		Activity info = AppFlow.next(cn.calnotra.activity.ChatUserInfoActivity.class);
		info.findViewById(R.id.chatuserinfo_layout_clearrecord).performClick();
		clickText(info.getString(R.string.clear_msg_record));
		Host.settle(300);
		info.finish();
		chat.finish();
		Host.settle(300);
		// The chat reopened from the list must no longer show the cleared message.
		ChatActivity again = openRow(list, rowOf(list, "李娜"));
		assertTrue(!chatText(again).contains("第一条"));
		again.finish();

		// Clearing all records goes through the settings menu and the auxiliary functions screen;
		// afterwards the chat contact table must be empty.
		main.findViewById(R.id.fragment_menu_layout_sysconfig).performClick();
		Host.settle(300);
		main.findViewById(R.id.set_layout_auxiliary_fuction).performClick();
		Activity aux = AppFlow.next(cn.calnotra.activity.AuxiliaryFunctionActivity.class);
		aux.findViewById(R.id.auxiliary_layout_clear_allchatrecord).performClick();
		clickText(aux.getString(R.string.clear_all_chat_record));
		Host.settle(300);
		assertEquals(0, cn.calnotra.db.DaoFactory.getInstance().getChatContactDao().searchContact().size());
	}

	// ------------------------------------------------------------------ helpers

	/** The unread count in the conversations title, "对话(3)". */
	static int unread(Activity main) {
		// Reads what lies between '(' and the final character, which must be ')'. For "对话(3)",
		// indexOf gives 2, so substring(3, 4) = "3". A title without '(' counts as 0.
		String t = ((TextView) main.findViewById(R.id.header_text_title)).getText().toString();
		int i = t.indexOf('(');
		return i < 0 ? 0 : Integer.parseInt(t.substring(i + 1, t.length() - 1));
	}

	static String RuntimeEnvironmentName() {
		// The application's package name, used to address this app's activities explicitly in
		// share intents.
		return org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
	}

	/** The my-device row is the list's first. */
	static void ChatContact0(ListView list) {
		// Asserts rather than searches: the adapter's item 0 must be a ChatContactBean of
		// MYDEVICETYPE.
		cn.calnotra.bean.ChatContactBean c = (cn.calnotra.bean.ChatContactBean) list.getAdapter().getItem(0);
		assertEquals(cn.calnotra.bean.ChatContactBean.MYDEVICETYPE, c.type);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the conversations search, types the name and taps the first result. */
	static ChatActivity search(MainActivity main, String name) {
		// The result row is found by a substring of the name, so the first row containing it is
		// opened.
		searchFor(main, name);
		ListView results = (ListView) main.findViewById(R.id.search_listview);
		int row = rowOf(results, name);
		results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
		return AppFlow.next(ChatActivity.class);
	}

	/** Opens the conversations search bar (once), types the text and taps "search" for it. */
	static void searchFor(MainActivity main, String text) {
		// The bar is opened only when hidden, and its front overlay tapped only when visible, so
		// calls work whether the bar is already open or not.
		View bar = main.findViewById(R.id.search_bar);
		if (bar.getVisibility() != View.VISIBLE) {
			main.findViewById(R.id.header_img_right1).performClick();
		}
		View front = bar.findViewById(R.id.searchbar3_front);
		if (front.getVisibility() == View.VISIBLE) {
			front.performClick();
		}
		((EditText) bar.findViewById(R.id.search_text)).setText(text);
		bar.findViewById(R.id.search_view_handclick).performClick();
		Host.settle(500);
	}

	/**
	 * The chat's list is a PullToRefreshListView, and its refreshable inner ListView holds the
	 * message rows.
	 */
	static ListView chatList(Activity chat) {
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat
				.findViewById(R.id.chat_list)).getRefreshableView();
	}

	/**
	 * Builds each row fresh and returns the first whose flattened texts contain the content as a
	 * substring; throws an AssertionError when none does.
	 */
	static View viewOfRow(Activity chat, String content) {
		ListView l = chatList(chat);
		ListAdapter a = l.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, l);
			if (texts(v).contains(content)) {
				return v;
			}
		}
		throw new AssertionError("no message " + content);
	}

	static void longPress(Activity chat, String content) {
		View row = viewOfRow(chat, content);
		// The bubble is the first long-clickable view in depth-first order, which may be the row
		// itself.
		View bubble = find(row, v -> v.isLongClickable());
		assertNotNull("no long-clickable bubble", bubble);
		bubble.performLongClick();
	}

	/**
	 * Pre-order depth-first search: the view is tested before its children, and children in index
	 * order, so the first match found is the outermost, leftmost one. Returns null when nothing
	 * matches.
	 */
	static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the item of the showing dialog whose text is given (or its clickable parent). */
	static void clickText(String label) {
		// Looks first in the latest dialog for a ListView item whose texts include label + "|".
		// Otherwise it finds a shown TextView whose text equals the label and climbs to the
		// nearest view, itself included, that has a click listener.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View root = d.getWindow().getDecorView();
		View lv = find(root, v -> v instanceof ListView);
		if (lv != null) {
			ListView l = (ListView) lv;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View item = l.getAdapter().getView(i, null, l);
				if (texts(item).contains(label + "|")) {
					l.performItemClick(item, i, i);
					Host.settle(300);
					return;
				}
			}
		}
		View t = find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown());
		assertNotNull("no " + label + " in the dialog", t);
		View c = t;
		while (c != null && !c.hasOnClickListeners()) {
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		assertNotNull("nothing clickable at " + label, c);
		c.performClick();
		Host.settle(300);
	}

	static void clickDialogButton2() {
		// Settles first, so a dialog posted by the previous tap exists before getLatestDialog is
		// called; button2 confirms in the flows above.
		Host.settle(200);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button2).performClick();
		Host.settle(300);
	}

	static <T> T last(List<T> l) {
		// Fails with "empty" rather than an index error when the list has no entries.
		assertTrue("empty", l.size() > 0);
		return l.get(l.size() - 1);
	}

	/**
	 * Only sets the text and taps send; callers settle afterwards before checking the server.
	 */
	static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_edittext_content)).setText(text);
		chat.findViewById(R.id.chat_btn_send).performClick();
	}

	static ChatActivity openRow(ListView list, int row) {
		// Builds the row's view and clicks it, passing the row as both position and id, then takes
		// the next started ChatActivity.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppFlow.next(ChatActivity.class);
	}

	/**
	 * Returns the first row whose texts contain the name as a substring, so a name that also
	 * appears in an earlier row's text matches that row.
	 */
	static int rowOf(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (rowText(list, i).contains(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Uses a freshly built view for the row, not the one on screen.
	 */
	static String rowText(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Joins the flattened texts of every row, one row per line, so a test can look for a message
	 * anywhere in the chat.
	 */
	static String chatText(Activity chat) {
		ListView l = chatList(chat);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
		}
		return b.toString();
	}

	/**
	 * Each visible TextView adds its text plus '|', parents before children, and only the
	 * TextView's own visibility is checked. A row with "李娜" and "你好" gives "李娜|你好|", which is why
	 * callers append "|" to match a whole trailing text.
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				b.append(texts(g.getChildAt(i)));
			}
		}
		return b.toString();
	}
}
