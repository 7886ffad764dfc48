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

/** Jobs 16, 18, 26, 27, 29, 30, 33: conversations and text chat through the real screens. */
@RunWith(FreshAppRunner.class)
public class ChatTest {

	static final int ME = 10001, LINA = 10002, WANGFANG = 10003;

	@Test
	public void chatWithAUserRepliesArriveInTheChatAndTheList() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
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
	}

	// ------------------------------------------------------------------ helpers

	/** The unread count in the conversations title, "对话(3)". */
	static int unread(Activity main) {
		String t = ((TextView) main.findViewById(R.id.header_text_title)).getText().toString();
		int i = t.indexOf('(');
		return i < 0 ? 0 : Integer.parseInt(t.substring(i + 1, t.length() - 1));
	}

	static <T> T last(List<T> l) {
		assertTrue("empty", l.size() > 0);
		return l.get(l.size() - 1);
	}

	static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_edittext_content)).setText(text);
		chat.findViewById(R.id.chat_btn_send).performClick();
	}

	static ChatActivity openRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppFlow.next(ChatActivity.class);
	}

	static int rowOf(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (rowText(list, i).contains(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String rowText(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	static String chatText(Activity chat) {
		ListView l = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat
				.findViewById(R.id.chat_list)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
		}
		return b.toString();
	}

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
