/*
 * Checks the Discover tab's notices and channel, the notice detail actions, and the feedback form
 * in the settings, against the server behind HttpStandIn. Tests seed or edit that server's State
 * (notices, receivers, replies, channels, feedback) directly. They drive the screens, then read
 * the same State back to see what the app sent. tapDiscoverRow, noticeRows and openNotice walk
 * from the tab to a notice's detail screen, each settling the host after it acts.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import cn.calnotra.activity.FeedbackActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.WebActivity;
import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.activity.notice.NoticeDetailActivity;
import cn.calnotra.activity.notice.NoticeReplyActivity;
import cn.calnotra.activity.notice.NoticesListActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices, channels and feedback, from the Discover tab and the settings. */
@RunWith(FreshAppRunner.class)
public class DiscoverTest {

	/** Opens the Discover tab and taps the row with this title. */
	static void tapDiscoverRow(MainActivity main, String title) {
		// Only rows currently laid out are searched, so the row must be on screen; if no title
		// matches, an AssertionError fails the test.
		main.findViewById(R.id.rbtn_discover).performClick();
		Host.settle(800);
		ListView list = (ListView) main.findViewById(R.id.discoverfrag_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.itemdiscoverAdapter_text_title);
			if (t != null && title.equals(t.getText().toString())) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no Discover row " + title);
	}

	static ListView noticeRows(NoticesListActivity list) {
		// The pull-to-refresh widget wraps the real ListView, which holds the rows and the header.
		return ((PullToRefreshListView) list.findViewById(R.id.notices_listview)).getRefreshableView();
	}

	/** Taps the notice on this row of the list (row 0 is the list's header). */
	static NoticeDetailActivity openNotice(NoticesListActivity list, int row) {
		ListView lv = noticeRows(list);
		// The child at index row is passed as the clicked view, which matches that position only
		// while the list is at its top.
		lv.performItemClick(lv.getChildAt(row), row, row);
		NoticeDetailActivity detail = AppFlow.next(NoticeDetailActivity.class);
		Host.settle(800);
		return detail;
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void noticesArePagedAndReadWithTheirAttachment() throws Exception {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		HttpStandIn.State s = HttpStandIn.running().state();
		// Eleven notices from sender 10004 to receivers 10001 and 10002 join the one already
		// seeded.
		for (int i = 1; i <= 11; i++) {
			s.addNotice(10004, "通知" + i, "内容" + i, Arrays.asList(10001, 10002));
		}
		// The stored text file is attached to the last notice added, the newest one, which row 1
		// shows.
		s.notices.get(s.notices.size() - 1).attachments.add(s.store("纪要.txt", "会议纪要".getBytes("UTF-8")));
		tapDiscoverRow(main, "通知公告");
		NoticesListActivity list = AppFlow.next(NoticesListActivity.class);
		Host.settle(1000);
		// first page of 10 (newest first) of the 12 notices
		assertEquals(10, noticeRows(list).getAdapter().getCount() - 1);

		NoticeDetailActivity detail = openNotice(list, 1);
		assertEquals("通知11", ((TextView) detail.findViewById(R.id.noticedetail_text_title)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.noticedetail_layout_attachment).getVisibility());
		// Opening the notice sets the receiver entry 10001 to 1 on the server.
		assertEquals(Integer.valueOf(1), s.notices.get(s.notices.size() - 1).receivers.get(10001));
		// the page loads; its attachment link calls the page's bridge
		WebView web = (WebView) detail.findViewById(R.id.noticedetail_webview_context);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.contains("/notice/page/"));
		shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
		// The page is fetched over HTTP from the running server to read the argument its link
		// passes to the bridge.
		String html = new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8");
		// The link is the text after "clickOnAndroid('" (16 characters) up to the first "')".
		String link = html.substring(html.indexOf("clickOnAndroid('") + 16, html.indexOf("')"));
		// The object registered as "demo" is called through reflection, as the page's script would
		// call it.
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		java.lang.reflect.Method click = bridge.getClass().getDeclaredMethod("clickOnAndroid", String.class);
		click.setAccessible(true);
		click.invoke(bridge, link);
		// FileTest's helper checks that the attachment downloads with its content, opens, and is
		// deleted.
		FileTest.downloadOpenDelete("纪要.txt", "会议纪要");
		// a link whose size is not a number still opens the download
		click.invoke(bridge, link.substring(0, link.lastIndexOf("size=") + 5) + "2KB");
		DownloadFileActivity file = AppFlow.next(DownloadFileActivity.class);
		assertEquals("纪要.txt", ((TextView) file.findViewById(R.id.downloadfile_text_filename)).getText().toString());
	}

	@Test
	public void noticeIsRepliedToMarkedUnreadAndDeleted() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// The first notice in the server State, whose replies and receivers are checked below.
		HttpStandIn.Notice n = HttpStandIn.running().state().notices.get(0);
		tapDiscoverRow(main, "通知公告");
		NoticesListActivity list = AppFlow.next(NoticesListActivity.class);
		Host.settle(1000);
		NoticeDetailActivity detail = openNotice(list, 1);

		// reply: an empty text sends nothing, a text is kept by the server
		detail.findViewById(R.id.header_img_right2).performClick();
		latestDialog().findViewById(R.id.dialog_btn_reply).performClick();
		NoticeReplyActivity reply = AppFlow.next(NoticeReplyActivity.class);
		// Sending with the text box empty must leave the server's replies empty.
		reply.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertTrue(n.replies.isEmpty());
		((EditText) reply.findViewById(R.id.noticereply_edit_content)).setText("收到，准时参加");
		reply.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		// Each reply is an array whose index 1 holds the text.
		assertEquals("收到，准时参加", n.replies.get(0)[1]);
		assertTrue(reply.isFinishing());

		// mark unread: while the notice is withdrawn on the server it fails and says so
		Integer read = n.receivers.remove(10001);
		detail.findViewById(R.id.header_img_right2).performClick();
		latestDialog().findViewById(R.id.dialog_btn_unread).performClick();
		Host.settle(800);
		// The app's toast has its own layout, so the message is read from that layout's TextView.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message);
		assertEquals(detail.getString(R.string.modify_fail), toast.getText().toString());
		n.receivers.put(10001, read);
		detail.findViewById(R.id.header_img_right2).performClick();
		latestDialog().findViewById(R.id.dialog_btn_unread).performClick();
		Host.settle(800);
		// Marking unread sets the receiver entry to 0.
		assertEquals(Integer.valueOf(0), n.receivers.get(10001));

		// delete, after confirming
		detail.findViewById(R.id.header_img_right2).performClick();
		latestDialog().findViewById(R.id.dialog_btn_remove).performClick();
		// The remove item opens a confirm dialog, which is now the latest dialog, and its clear
		// button confirms.
		latestDialog().findViewById(R.id.dialog_btn_clear).performClick();
		Host.settle(800);
		assertFalse(n.receivers.containsKey(10001));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void channelOpensItsPageInTheBrowser() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// the notices row, showing a new notice and reused by the list for the channel's row,
		// keeps none of its text
		HttpStandIn.running().state().addNotice(10004, "年会通知", "内容", Arrays.asList(10001));
		// The same notice broadcast as in ConversationTest, sent after the notice is added.
		Map<String, String> push = new HashMap<String, String>();
		push.put("busi_type", "1");
		push.put("busi_code", "0");
		ImServer.get().broadcast(push);
		main.findViewById(R.id.rbtn_discover).performClick();
		Host.settle(800);
		ListView list = (ListView) main.findViewById(R.id.discoverfrag_lv);
		View row = null;
		int channel = -1;
		// Keeps the laid-out view of the notices row, and the channel row's adapter position: the
		// first visible position plus the child index.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.itemdiscoverAdapter_text_title);
			if (t != null && "通知公告".equals(t.getText().toString())) {
				row = list.getChildAt(i);
			} else if (t != null && "公司新闻".equals(t.getText().toString())) {
				channel = list.getFirstVisiblePosition() + i;
			}
		}
		TextView content = (TextView) row.findViewById(R.id.itemdiscoverAdapter_text_content);
		assertEquals("年会通知", content.getText().toString());
		// Binding the channel's position into the notices row's view, as recycling does, must
		// clear that view's content text.
		list.getAdapter().getView(channel, row, list);
		assertEquals("", content.getText().toString());
		tapDiscoverRow(main, "公司新闻");
		WebActivity web = AppFlow.next(WebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The first channel in the server State; its URL must be loaded and its title shown in the
		// header.
		HttpStandIn.Channel ch = HttpStandIn.running().state().channels.get(0);
		assertEquals(ch.channelUrl, shadowOf(view).getLastLoadedUrl());
		assertEquals("公司新闻", ((TextView) web.findViewById(R.id.header_text_title)).getText().toString());
	}

	@Test
	public void feedbackIsSentFromTheSettings() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// The left header button opens the side menu that holds the settings entry.
		main.findViewById(R.id.header_btn_left).performClick();
		Host.settle(300);
		main.findViewById(R.id.fragment_menu_layout_sysconfig).performClick();
		Host.settle(800);
		main.findViewById(R.id.set_layout_feedback).performClick();
		FeedbackActivity feedback = AppFlow.next(FeedbackActivity.class);
		feedback.findViewById(R.id.header_btn_right).performClick();
		// An empty text is refused at once with its own toast.
		assertEquals("反馈的内容不能为空", AppFlow.lastToast());
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("   ");
		feedback.findViewById(R.id.header_btn_right).performClick();
		Host.settle(1000);
		assertEquals("内容为空", AppFlow.lastToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.header_btn_right).performClick();
		Host.settle(1000);
		assertEquals("提交成功!", AppFlow.lastToast());
		// The server keeps the feedback it receives, and the first entry must contain the sent
		// text.
		String kept = HttpStandIn.running().state().feedback.get(0);
		assertTrue(kept, kept.contains("希望增加夜间模式"));
	}
}
