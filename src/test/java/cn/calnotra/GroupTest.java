package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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

/** Jobs 46-52: groups (browse, create, join, info, members, quit). */
@RunWith(FreshAppRunner.class)
public class GroupTest {

	@Test
	public void browseGroupsAndDiscussionsThenOpenAChat() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		cn.calnotra.util.SimbaLog.isDebug = true;
		ImServer server = AppFlow.startHost();
		//server.addTribe(0, "产品群", 10002, 10001, 10004);
		//server.addTribe(1, "午饭", 10001, 10005);
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		contacts(main);
		main.findViewById(R.id.contact_rb_table_group).performClick();
		Host.settle(300);
		ListView groups = list(main, GroupLayout.class);
		assertEquals("[产品群, 项目组]", names(groups).toString());
		main.findViewById(R.id.contact_rb_tab_discussion).performClick();
		Host.settle(300);
		ListView discussions = list(main, DiscussionLayout.class);
		assertEquals("[午饭, 周末聚餐]", names(discussions).toString());
		click(discussions, "周末聚餐");
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals(3, chat.getIntent().getIntExtra("contacttype", 0));
		assertEquals(3001, chat.getIntent().getIntExtra("groupid", 0));
	}

	// ---------------------------------------------------------------- helpers

	static void contacts(MainActivity main) {
		main.findViewById(R.id.rbtn_contact).performClick();
		Host.settle(500);
	}

	/** The list of the pager page of that type (groups or discussions). */
	static ListView list(Activity a, Class<? extends View> page) {
		View p = find(a.getWindow().getDecorView(), page);
		assertNotNull("no " + page.getSimpleName(), p);
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) p.findViewById(R.id.group_pulltorefresh))
				.getRefreshableView();
	}

	static View find(View v, Class<? extends View> type) {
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
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = row == null ? null : (TextView) row.findViewById(R.id.adapter_group_item_text_name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	/** Taps the row that shows this name. */
	static void click(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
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
