package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.DepartInfoActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The organization tree with online counts and refresh, department chat and its gate, department info. */
@RunWith(FreshAppRunner.class)
public class OrganizationTest {

	/** Main › Organization tab. */
	static PullToRefreshListView openOrg(MainActivity main) {
		main.findViewById(R.id.rbtn_unit).performClick();
		Host.settle(800);
		return (PullToRefreshListView) main.findViewById(R.id.organization_list);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.organization_text_title)).getText().toString();
	}

	static List<String> names(PullToRefreshListView list) {
		List<String> out = new ArrayList<String>();
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof TreeNodeBean && ((TreeNodeBean) o).type != TreeNodeBean.GROUPTYPE) {
				out.add(((TreeNodeBean) o).nodeName);
			}
		}
		return out;
	}

	static int position(PullToRefreshListView list, String name) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof TreeNodeBean && name.equals(((TreeNodeBean) o).nodeName)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + names(list));
	}

	/** Time passes (the app drops taps that follow the last one within 700 ms). */
	static void pause(long ms) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a view of a row (its chat or info icon) as a person does, a moment after the last tap. */
	static void tap(View rowView, int id) {
		pause(800);
		rowView.findViewById(id).performClick();
	}

	/** The row of the tree that shows this node, as the list's adapter draws it. */
	static View row(PullToRefreshListView list, String name) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter().getView(position(list, name), null, lv);
	}

	static String count(PullToRefreshListView list, String dept) {
		return ((TextView) row(list, dept).findViewById(R.id.treenode_group_item_text_count)).getText().toString();
	}

	static void tapRow(PullToRefreshListView list, String name) {
		ListView lv = list.getRefreshableView();
		int p = position(list, name);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
		Host.settle(300);
	}

	/** The list pulled down to refresh (the widget's refreshing state, which calls the app's listener). */
	static void pull(PullToRefreshListView list) {
		list.setRefreshing();
		Host.settle(1000);
		pause(300);
	}

	@Test
	public void treeShowsOnlineCountsAndRefreshesAfterTheServersOrgChanged() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		PullToRefreshListView list = openOrg(main);
		assertEquals("示例科技有限公司(1/6)", title(main));
		assertEquals("[总经办, 研发部, 市场部]", names(list).toString());
		assertEquals("(1/3)", count(list, "研发部"));
		assertEquals("(0/2)", count(list, "市场部"));

		server.loginOther(10003);
		Host.settle(800);
		assertEquals("(1/2)", count(list, "市场部"));
		assertEquals("示例科技有限公司(2/6)", title(main));

		tapRow(list, "研发部");
		assertTrue(names(list).toString(), names(list).containsAll(java.util.Arrays.asList("测试组", "张伟", "李娜")));

		// another administrator adds a department on the server: the banner offers the new tree
		server.addDepartment(0, "财务部");
		HttpStandIn.running().orgChanged(HttpStandIn.running().state());
		Host.settle(800);
		View banner = main.findViewById(R.id.organization_layout_update_prompt);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Host.settle(2000);
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(names(list).toString(), names(list).contains("财务部"));

		// a pull with nothing new downloads nothing; a second one within the minute is refused
		pull(list);
		assertTrue(names(list).contains("财务部"));
		assertFalse(list.isRefreshing());
		pull(list);
		assertEquals(main.getString(R.string.please_refresh_wait), AppFlow.lastToast());
		assertFalse(list.isRefreshing());
	}

	@Test
	public void chatWithADepartmentFromTheTree() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ImServer server = ImServer.get();
		PullToRefreshListView list = openOrg(main);
		tap(row(list, "市场部"), R.id.treenode_group_item_img_chat);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		// not a member: the chat is "<me>+<dept>"
		assertEquals("张伟+市场部", ((TextView) chat.findViewById(R.id.header_text_title)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_edittext_content)).setText("市场部请看");
		chat.findViewById(R.id.chat_btn_send).performClick();
		Host.settle(800);
		assertEquals("市场部请看", last(server.inbox(10003)).body);
		assertEquals("市场部请看", last(server.inbox(10006)).body);
	}

	@Test
	public void departmentChatIsGatedByTheSendPermission() {
		// lina may send only to her own department (policy UaceSendDepartmentMessage 102)
		MainActivity main = AppFlow.signIn("lina", "123456");
		PullToRefreshListView list = openOrg(main);
		// not an administrator: the header menu has only the three views, no administration
		assertEquals(3, OrgAdminTest.menuSize(main));
		tap(row(list, "市场部"), R.id.treenode_group_item_img_chat);
		Host.settle(500);
		assertNull(Host.next());
		tap(row(list, "研发部"), R.id.treenode_group_item_img_chat);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		assertEquals("研发部", ((TextView) chat.findViewById(R.id.header_text_title)).getText().toString());
	}

	@Test
	public void departmentInfoAndSettings() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		PullToRefreshListView list = openOrg(main);
		tap(row(list, "研发部"), R.id.treenode_group_item_img_chat);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		chat.findViewById(R.id.header_btn_right).performClick();
		DepartInfoActivity info = AppFlow.next(DepartInfoActivity.class);
		assertEquals("研发部", ((TextView) info.findViewById(R.id.departinfo_text_departname)).getText().toString());

		SwitchButton prompt = (SwitchButton) info.findViewById(R.id.departinfo_checkbox_msgprompt);
		assertTrue(prompt.isChecked());
		prompt.performClick();
		assertFalse(cn.calnotra.bean.DepartBean.isPromtMsg(102));

		SwitchButton common = (SwitchButton) info.findViewById(R.id.departinfo_checkbox_common);
		common.performClick();
		assertTrue(common.isChecked());
		Host.settle(2500);
		assertFalse(cn.calnotra.bean.DepartBean.isPromtMsg(102));
		info.finish();
		chat.finish();
		resume(main);
		// the tree now starts with the common departments
		ListView lv = list.getRefreshableView();
		TreeNodeBean first = (TreeNodeBean) lv.getAdapter().getItem(1);
		assertEquals(TreeNodeBean.COMMONGID, first.gid);
		assertEquals("研发部", ((TreeNodeBean) lv.getAdapter().getItem(2)).nodeName);

		// the company itself cannot be made common
		main.findViewById(R.id.organization_img_headerbar_chat).performClick();
		chat = AppFlow.next(ChatActivity.class);
		chat.findViewById(R.id.header_btn_right).performClick();
		info = AppFlow.next(DepartInfoActivity.class);
		assertFalse(info.findViewById(R.id.departinfo_checkbox_common).isEnabled());
	}

	/** Back on this screen: it pauses and resumes as Android does when the screens above it have finished. */
	static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		});
		Host.settle(300);
	}

	static ImServer.Received last(List<ImServer.Received> l) {
		assertFalse(l.isEmpty());
		return l.get(l.size() - 1);
	}
}
