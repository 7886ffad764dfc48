/*
 * Robolectric tests drive the phone-conference screens through their real views against the
 * HttpStandIn server and then check both the screen and the conferences the server recorded. Each
 * step is followed by Host.settle, so queued work and status polls run before the next assertion.
 * The conference activity's controller is always paused and stopped before AppFlow.next takes the
 * add-member screen, and backTo resumes it afterwards. Rows are found by the text they show, not
 * by position. Server state is read while holding the lock of HttpStandIn.running().state().
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.garvavan.activity.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Phone conferences, from Discover and from a chat's panel. */
@RunWith(FreshAppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConferenceTest {

	/**
	 * The first conference takes members from the organization tab, from manual entry and from
	 * phone contacts. The second starts from a chat, with members taken from the recent list and
	 * from a past meeting, and the server must then hold exactly two conferences.
	 */
	@Test
	public void startConferencesWithMembersFromEveryTabAndRestartOneFromHistory() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		HttpStandIn.State server = HttpStandIn.running().state();
		ActivityController<ConferenceMainActivity> conf = openFromDiscover(main);
		ConferenceMainActivity c = conf.get();
		// only yourself: the code asks for members first
		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		// The start button is pressed with nobody added yet, so no dialog opens; only the toast
		// appears.
		assertEquals("请选择参会人员", AppFlow.lastToast());

		// The add-member screen is reached through the last cell of the grid for a conference that
		// has not started.
		AddMemberActivity add = openAddMember(conf, R.id.conferencemain_gv_tmUnStart);
		tab(add, R.id.tmFrag_recentContact_btn_org);
		ListView org = (ListView) add.findViewById(R.id.fragLocalcontacts_lv);
		clickRow(org, "李娜");
		clickRow(org, "王芳");
		tab(add, R.id.tmFrag_recentContact_btn_input);
		((EditText) add.findViewById(R.id.manul_edit_name)).setText("客户甲");
		add.findViewById(R.id.manul_btn_add).performClick();
		// The first press has a name but no number, so nothing is added; the second press, after a
		// number is typed, adds the entry.
		assertEquals("请输入参会者号码", AppFlow.lastToast());
		((EditText) add.findViewById(R.id.manul_edit_phonenum)).setText("139 0000 1234");
		add.findViewById(R.id.manul_btn_add).performClick();
		tab(add, R.id.tmFrag_recentContact_btn_phonecontact);
		clickRow((ListView) add.findViewById(R.id.fragLocalcontacts_lv), "周敏");
		// The four picks are two from the organization tab, one typed entry and one phone contact.
		assertEquals("确定(4)", ((TextView) add.findViewById(R.id.addmember_btn_sure)).getText().toString());
		add.findViewById(R.id.addmember_btn_sure).performClick();
		backTo(conf);
		// The cache holds five entries, one more than the four picked; the server list below
		// starts with the signed-in user.
		assertEquals(5, TmCache.getLst_beanForStartTm().size());

		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		clickOk();
		Host.settle(1500);
		Host.screenshot(c, "c72_running");
		HttpStandIn.Conference first = lastConference(server);
		// The expected string is the server's member order, which is not the order of the clicks:
		// the two organization picks come out swapped.
		assertEquals("[张伟(13800000001), 王芳(13800000003), 李娜(13800000002), 客户甲(13900001234), 周敏(13700001111)]",
				members(first));
		// the server's own access number (host_seed.json) to dial in, and the running screen with everyone being called
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4008001234"));
		assertEquals(View.VISIBLE, c.findViewById(R.id.conferencemain_rl_middle_tmStart).getVisibility());
		// The six cells are the five members plus the add cell, which the grid keeps last.
		assertEquals(6, ((GridView) c.findViewById(R.id.conferencemain_gv_tmStart)).getAdapter().getCount());
		c.findViewById(R.id.conferencemain_btn_closeConference).performClick();
		clickOk();
		assertEquals("会议已经结束", AppFlow.lastToast());
		c.findViewById(R.id.conferencemain_btn_back).performClick();
		// The controller is destroyed, so the chat path below builds a new conference screen.
		conf.pause().stop().destroy();

		// from a chat with 李娜: she is in the list already; one of the recent ones and one from the history join her
		ImServer.get().sendChatMessage(10002, 10001, "开个电话会吧");
		Host.settle(800);
		main.findViewById(R.id.rbtn_dialog).performClick();
		Host.settle(300);
		clickRow((ListView) main.findViewById(R.id.contact_swiplist), "李娜");
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		clickRow((GridView) chat.findViewById(R.id.chatbottom_function_grid), "电话会议");
		conf = openNext(ConferenceMainActivity.class);
		c = conf.get();
		// Opened from the chat, the cache already holds two entries: the chat partner and the
		// signed-in user.
		assertEquals(2, TmCache.getLst_beanForStartTm().size());
		add = openAddMember(conf, R.id.conferencemain_gv_tmUnStart);
		clickRow((ListView) add.findViewById(R.id.tmFrag_recentContact_lv_allrecentcontact), "客户甲");
		tab(add, R.id.tmFrag_recentContact_btn_history);
		ListView history = ((PullToRefreshListView) add.findViewById(R.id.historyFragment_lv)).getRefreshableView();
		clickRow(history, "周敏");
		// The history row is built again as a view to reach the list nested in it, and clicking a
		// row of that nested list picks the member.
		View meeting = history.getAdapter().getView(rowOf(history, "周敏"), null, history);
		clickRow((ListView) meeting.findViewById(R.id.tm_itemHistoryMeeting2_lv), "周敏");
		add.findViewById(R.id.addmember_btn_sure).performClick();
		backTo(conf);
		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		clickOk();
		Host.settle(1500);
		// Four members are expected: the user, the chat partner, the recent pick and the pick from
		// history.
		assertEquals("[张伟(13800000001), 李娜(13800000002), 客户甲(13900001234), 周敏(13700001111)]",
				members(lastConference(server)));
		assertEquals(2, server.conferences.size());
	}

	@Test
	public void runAConferenceMemberStatesMuteHangUpInviteRecordSubjectClose() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		HttpStandIn.State server = HttpStandIn.running().state();
		ActivityController<ConferenceMainActivity> conf = openFromDiscover(main);
		ConferenceMainActivity c = conf.get();
		AddMemberActivity add = openAddMember(conf, R.id.conferencemain_gv_tmUnStart);
		tab(add, R.id.tmFrag_recentContact_btn_input);
		manual(add, "客户甲", "13900001234");
		manual(add, "客户乙", "13900005678");
		add.findViewById(R.id.addmember_btn_sure).performClick();
		backTo(conf);
		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		clickOk();
		Host.settle(1000);
		HttpStandIn.Conference tm = lastConference(server);

		// the called pick up or refuse; the screen follows the member states that the server polls give
		server.answer("13800000001");
		server.answer("13900001234");
		server.refuse("13900005678");
		// The 2600 ms wait outlasts a status poll, so the grid items show the answered state (0)
		// and the refused state (5) asserted next.
		Host.settle(2600);
		GridView grid = (GridView) c.findViewById(R.id.conferencemain_gv_tmStart);
		assertEquals(0, member(grid, "13900001234").getState());
		assertEquals(5, member(grid, "13900005678").getState());
		Host.screenshot(c, "c73_states");

		// one member: mute, unmute, hang up, call again
		menu(grid, "13900001234", "禁止发言");
		// Each menu call waits for a poll, so the server's mute flag and state can be read right
		// after it. Hang-up leaves state 3, and a new call sets it back to 1.
		assertEquals(1, serverMember(tm, "13900001234").isMute);
		menu(grid, "13900001234", "取消禁止发言");
		assertEquals(0, serverMember(tm, "13900001234").isMute);
		menu(grid, "13900001234", "挂断");
		assertEquals(3, serverMember(tm, "13900001234").state);
		menu(grid, "13900001234", "呼叫");
		assertEquals(1, serverMember(tm, "13900001234").state);
		// The member answers again before the commands for the whole conference are sent.
		server.answer("13900001234");

		// the whole conference, from the chair's own cell: mute and unmute all, record
		menu(grid, "13800000001", "全场禁止发言");
		assertEquals(1, serverMember(tm, "13900001234").isMute);
		assertEquals(1, serverMember(tm, "13900005678").isMute);
		menu(grid, "13800000001", "取消全场禁止发言");
		assertEquals(0, serverMember(tm, "13900001234").isMute);
		menu(grid, "13800000001", "会议录音");
		assertEquals(1, tm.recordStatus);
		menu(grid, "13800000001", "取消会议录音");
		assertEquals(0, tm.recordStatus);

		// a new subject, once left empty
		menu(grid, "13800000001", "修改会议主题");
		Dialog edit = ShadowDialog.getLatestDialog();
		// Confirming with an empty subject only shows a toast, and the dialog stays open for the
		// second try.
		edit.findViewById(R.id.button2).performClick();
		assertEquals("会议主题不能为空", AppFlow.lastToast());
		((EditText) find(edit.getWindow().getDecorView(), EditText.class)).setText("周例会");
		edit.findViewById(R.id.button2).performClick();
		Host.settle(800);
		assertEquals("周例会", tm.subject);

		// invite a new one through the grid's last cell
		conf.pause().stop();
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		add = AppFlow.next(AddMemberActivity.class);
		tab(add, R.id.tmFrag_recentContact_btn_input);
		manual(add, "客户丙", "13900009999");
		// While a conference is running, picking a row and confirming the dialog sends the invite,
		// and the add-member screen finishes itself.
		clickRow((ListView) add.findViewById(R.id.manul_lv), "客户丙");
		clickOk();
		Host.settle(800);
		assertTrue(add.isFinishing());
		backTo(conf);
		// Right after the invite the server shows the new member with state 1, the same state a
		// new call gives.
		assertEquals(1, serverMember(tm, "13900009999").state);
		Host.settle(2600);
		// the poll brings the new one into the grid, being called, before the add cell
		assertTrue(member(grid, "13900009999").isCalling());
		// The cell at count minus two is the newcomer, because the add cell stays at count minus
		// one.
		assertTrue(shows(grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid), "客户丙"));

		c.findViewById(R.id.conferencemain_btn_closeConference).performClick();
		clickOk();
		assertEquals("会议已经结束", AppFlow.lastToast());
		assertTrue(tm.end != 0);
		// After closing, the grid for a conference that has not started shows again.
		assertEquals(View.VISIBLE, c.findViewById(R.id.conferencemain_rl_middle_tmUnStart).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private static ActivityController<ConferenceMainActivity> openFromDiscover(MainActivity main) {
		// the organization tree that the app downloads after signing in
		for (int i = 0; i < 40 && !orgLoaded(); i++) {
			Host.settle(300);
		}
		main.findViewById(R.id.rbtn_discover).performClick();
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.discoverfrag_lv);
		clickRow(list, "电话会议");
		return openNext(ConferenceMainActivity.class);
	}

	private static boolean orgLoaded() {
		// The loop scans every user in the local database; a name found here means the tree has
		// been stored.
		for (UserInfoBean u : DaoFactory.getInstance().getUserInfoDao().searchAllByASC_alphalet()) {
			if ("李娜".equals(u.getNickName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The loop settles first so the click's startActivity is recorded, then checks that the next
	 * started intent targets the expected class. Building with that intent passes its extras to
	 * the new activity, and setup runs its create, start and resume steps.
	 */
	private static <T extends Activity> ActivityController<T> openNext(Class<T> type) {
		Host.settle(800);
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Host.settle(1000);
		return controller;
	}

	private static AddMemberActivity openAddMember(ActivityController<ConferenceMainActivity> conf, int gridId) {
		GridView grid = (GridView) conf.get().findViewById(gridId);
		// The last cell of the grid is the add cell, and the conference controller is stopped
		// before the add-member screen is taken.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		conf.pause().stop();
		return AppFlow.next(AddMemberActivity.class);
	}

	private static void backTo(ActivityController<? extends Activity> controller) {
		// A stopped activity is brought back through restart, start and resume, and the settle
		// lets the work done in resume finish.
		controller.restart().start().resume();
		Host.settle(800);
	}

	private static void manual(AddMemberActivity add, String name, String phone) {
		((EditText) add.findViewById(R.id.manul_edit_name)).setText(name);
		((EditText) add.findViewById(R.id.manul_edit_phonenum)).setText(phone);
		// The entry is added only when both fields are filled.
		add.findViewById(R.id.manul_btn_add).performClick();
		Host.settle(300);
	}

	/**
	 * The method returns the adapter's own item object, so menu can compare by identity; it throws
	 * when no item has that phone number.
	 */
	private static TmMemberStatusInfo member(GridView grid, String phone) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TmMemberStatusInfo m = (TmMemberStatusInfo) grid.getAdapter().getItem(i);
			if (phone.equals(m.getMemberPhone())) {
				return m;
			}
		}
		throw new AssertionError("no member " + phone);
	}

	/** Taps a member's cell, picks a line of its menu and waits for the next status poll. */
	private static void menu(GridView grid, String phone, String line) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Cells are matched by identity with the item member returns, and every matching cell
			// is clicked.
			if (grid.getAdapter().getItem(i) == member(grid, phone)) {
				grid.performItemClick(null, i, i);
			}
		}
		Host.settle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lines = (ListView) d.findViewById(R.id.tm_dialogChooseNum_lv_numbers);
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			View row = lines.getAdapter().getView(i, null, lines);
			TextView t = (TextView) row.findViewById(R.id.tm_itemchoosenum_tv_num);
			if (t.getText().toString().equals(line)) {
				row.performClick();
				// The 2600 ms wait covers a status poll, so the effect of the command shows on the
				// server and in the grid.
				Host.settle(2600);
				return;
			}
		}
		throw new AssertionError("no menu line " + line);
	}

	private static HttpStandIn.Member serverMember(HttpStandIn.Conference c, String phone) {
		// The lock is the same state object that lastConference and members use, so the member
		// list is not read while the server changes it.
		synchronized (HttpStandIn.running().state()) {
			for (HttpStandIn.Member m : c.members) {
				if (m.memberPhone.equals(phone)) {
					return m;
				}
			}
		}
		throw new AssertionError("no member " + phone + " on the server");
	}

	/**
	 * The search is depth-first in child order and returns the first view of the type, or null
	 * when there is none.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** From the add-member screen's first page to one of its tabs. */
	private static void tab(AddMemberActivity add, int button) {
		// When the tab button is not on screen, the title's left button is pressed first to reach
		// the page that has the tabs.
		if (add.findViewById(button) == null) {
			add.findViewById(R.id.title_btn_left).performClick();
			Host.settle(300);
		}
		add.findViewById(button).performClick();
		Host.settle(500);
	}

	/**
	 * The method returns the first row whose views contain the text, or -1 when no row does.
	 */
	private static int rowOf(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static String members(HttpStandIn.Conference c) {
		List<String> l = new ArrayList<String>();
		synchronized (HttpStandIn.running().state()) {
			for (HttpStandIn.Member m : c.members) {
				// Each member is written as name(phone), and List.toString joins the entries with
				// ", " inside brackets.
				l.add(m.memberName + "(" + m.memberPhone + ")");
			}
		}
		return l.toString();
	}

	/** Clicks the row of a list whose text shows the given words. */
	private static void clickRow(AbsListView list, String text) {
		// The loop waits up to 20 × 300 ms for the adapter to show the text, then scans once more
		// and throws if no row has it.
		for (int tries = 0; tries < 20 && !listShows(list, text); tries++) {
			Host.settle(300);
		}
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (shows(row, text)) {
				// A row that has its own click listener is clicked directly, because the row built
				// by getView is not attached to the list. Otherwise the list's item click is fired
				// with the adapter's id.
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				Host.settle(300);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean listShows(AbsListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each check builds a new row view, so the test does not depend on which rows the list
			// has laid out.
			if (shows(adapter.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean shows(View v, String text) {
		// The match is on a substring, so any TextView whose text contains the words counts, and
		// the first such row wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void clickOk() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirming button of the latest dialog has the id button2.
		d.findViewById(R.id.button2).performClick();
		Host.settle(300);
	}

	private static HttpStandIn.Conference lastConference(HttpStandIn.State s) {
		synchronized (s) {
			// The newest conference is the last one in the list; an empty list makes get throw.
			return s.conferences.get(s.conferences.size() - 1);
		}
	}
}
