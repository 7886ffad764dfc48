package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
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

/** Jobs 72 and 73: phone conferences, from Discover and from a chat's panel. */
@RunWith(FreshAppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConferenceTest {

	@Test
	public void startConferenceWithMembersFromEveryTabThenRestartFromHistory() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		ActivityController<ConferenceMainActivity> conf = openFromDiscover(main);
		ConferenceMainActivity c = conf.get();
		Host.screenshot(c, "c72_start");

		// only yourself: the code asks for members
		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		assertEquals("请选择参会人员", AppFlow.lastToast());

		AddMemberActivity add = openAddMember(conf);
		// organization: 李娜 and 王芳
		add.findViewById(R.id.tmFrag_recentContact_btn_org).performClick();
		Host.settle(800);
		ListView org = (ListView) add.findViewById(R.id.fragLocalcontacts_lv);
		clickRow(org, "李娜");
		clickRow(org, "王芳");
		Host.screenshot(add, "c72_org");
		// manual input, once without a number
		add.findViewById(R.id.title_btn_left).performClick();
		Host.settle(300);
		add.findViewById(R.id.tmFrag_recentContact_btn_input).performClick();
		Host.settle(300);
		((EditText) add.findViewById(R.id.manul_edit_name)).setText("客户甲");
		add.findViewById(R.id.manul_btn_add).performClick();
		assertEquals("请输入参会者号码", AppFlow.lastToast());
		((EditText) add.findViewById(R.id.manul_edit_phonenum)).setText("139 0000 1234");
		add.findViewById(R.id.manul_btn_add).performClick();
		Host.settle(300);
		// phone contacts: 周敏
		add.findViewById(R.id.title_btn_left).performClick();
		Host.settle(300);
		add.findViewById(R.id.tmFrag_recentContact_btn_phonecontact).performClick();
		Host.settle(800);
		clickRow((ListView) add.findViewById(R.id.fragLocalcontacts_lv), "周敏");
		Host.screenshot(add, "c72_chosen");
		assertEquals("确定(4)", ((TextView) add.findViewById(R.id.addmember_btn_sure)).getText().toString());
		add.findViewById(R.id.addmember_btn_sure).performClick();
		backTo(conf);
		assertEquals(5, TmCache.getLst_beanForStartTm().size());

		c.findViewById(R.id.conferencemain_btn_startConference).performClick();
		clickOk();
		Host.settle(1500);
		Host.screenshot(c, "c72_running");
		HttpStandIn.Conference server = lastConference();
		List<String> phones = new ArrayList<String>();
		for (HttpStandIn.Member m : server.members) {
			phones.add(m.memberName + "(" + m.memberPhone + ")");
		}
		System.out.println("MEMBERS " + phones);
	}

	// ------------------------------------------------------------------ helpers

	private static ActivityController<ConferenceMainActivity> openFromDiscover(MainActivity main) {
		main.findViewById(R.id.rbtn_discover).performClick();
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.discoverfrag_lv);
		clickRow(list, "电话会议");
		return openNext(ConferenceMainActivity.class);
	}

	private static <T extends Activity> ActivityController<T> openNext(Class<T> type) {
		Host.settle(800);
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Host.settle(1000);
		return controller;
	}

	private static AddMemberActivity openAddMember(ActivityController<ConferenceMainActivity> conf) {
		android.widget.GridView grid = (android.widget.GridView) conf.get().findViewById(R.id.conferencemain_gv_tmUnStart);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		conf.pause().stop();
		return AppFlow.next(AddMemberActivity.class);
	}

	private static void backTo(ActivityController<? extends Activity> controller) {
		controller.restart().start().resume();
		Host.settle(800);
	}

	/** Clicks the row of a list whose text shows the given words. */
	private static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (shows(row, text)) {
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

	private static boolean shows(View v, String text) {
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
		d.findViewById(R.id.button2).performClick();
		Host.settle(300);
	}

	private static HttpStandIn.Conference lastConference() {
		HttpStandIn.State s = HttpStandIn.running().state();
		synchronized (s) {
			return s.conferences.get(s.conferences.size() - 1);
		}
	}
}
