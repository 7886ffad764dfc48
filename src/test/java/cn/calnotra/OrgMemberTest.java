/*
 * Drives the administrator's member screens through real clicks and typed text, then checks the
 * resulting toasts and screens against the user records held by `ImServer.get()`. Each test signs
 * in, opens the organization tab and picks a header-menu entry. The static helpers from
 * `OrgAdminTest` and `OrganizationTest` handle taps, typing and resuming. The helpers here find
 * users, accept the tree-update banner, reach the by-hand form, pick contacts and fill the
 * password dialog. Several tests resume `main` after a child screen closes, so that the tree
 * reloads before names are read.
 */
package cn.calnotra;

import static cn.calnotra.OrgAdminTest.dialogButton;
import static cn.calnotra.OrgAdminTest.done;
import static cn.calnotra.OrgAdminTest.longPress;
import static cn.calnotra.OrgAdminTest.menu;
import static cn.calnotra.OrgAdminTest.type;
import static cn.calnotra.OrganizationTest.names;
import static cn.calnotra.OrganizationTest.openOrg;
import static cn.calnotra.OrganizationTest.pause;
import static cn.calnotra.OrganizationTest.resume;
import static cn.calnotra.OrganizationTest.row;
import static cn.calnotra.OrganizationTest.tap;
import static cn.calnotra.OrganizationTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.operateorg.AddMemberActivity;
import cn.calnotra.activity.operateorg.AddMemberByContactActivity;
import cn.calnotra.activity.operateorg.AddMemberByManulAct;
import cn.calnotra.activity.operateorg.AddMemberSomeFalseAct;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImSeed;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.com.AotImCom;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The administrator adds members by hand and from the phone's contacts, edits, deletes and resets them. */
@RunWith(FreshAppRunner.class)
public class OrgMemberTest {

	/**
	 * Scans the server's users in order and returns the first whose mobile equals the argument, or
	 * null if none does. Callers dereference the result at once, so a missing user fails the test
	 * with a NullPointerException.
	 */
	static ImSeed.User userByMobile(String mobile) {
		for (ImSeed.User u : ImServer.get().users()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The server's new tree, offered by the banner, downloaded. */
	static void takeNewTree(MainActivity main) {
		View banner = main.findViewById(R.id.organization_layout_update_prompt);
		// Fails early if the server's change was never announced; clicking a hidden banner would
		// prove nothing.
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Lets 800 ms pass on the main looper and the clock, so the app does not take this click
		// as one that came too soon after the last.
		pause(800);
		banner.performClick();
		Host.settle(2000);
	}

	/** Add member › by hand, from the screen that opened the add-member choice. */
	static AddMemberByManulAct byHand() {
		// Only valid right after an action that opened the add-member choice, either the header
		// menu entry or a department's long-press dialog.
		AddMemberActivity add = AppFlow.next(AddMemberActivity.class);
		add.findViewById(R.id.addmember_ll_toManual).performClick();
		return AppFlow.next(AddMemberByManulAct.class);
	}

	@Test
	public void addOneMemberByHand() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		PullToRefreshListView list = openOrg(main);
		// Index 2 of the header menu opens the add-member choice here.
		menu(main, 2);
		AddMemberByManulAct add = byHand();
		type(add, R.id.addmemberbymanul_edit_phoneOrLoginName, "13900001111");
		done(add);
		// The name is checked before the mobile, so the toast names the empty name even though a
		// mobile was typed.
		assertEquals("姓名不能为空", AppFlow.lastToast());
		// the mobile of a member already in the organization: the server refuses, the code names the reason
		type(add, R.id.addmemberbymanul_edit_nameOfMember, "孙悦");
		type(add, R.id.addmemberbymanul_edit_phoneOrLoginName, "13800000002");
		done(add);
		// The mobile belongs to an existing member. The form stays open so the entry can be
		// corrected.
		assertEquals("手机号已存在", AppFlow.lastToast());
		assertFalse(add.isFinishing());
		type(add, R.id.addmemberbymanul_edit_phoneOrLoginName, "13900001111");
		type(add, R.id.addmemberbymanul_edit_email, "sunyue@example");
		done(add);
		// An address with no dot after the @ is refused.
		assertEquals("邮箱格式不正确", AppFlow.lastToast());
		type(add, R.id.addmemberbymanul_edit_email, "sunyue@example.com");
		done(add);
		assertEquals("已经成功邀请[孙悦]进入本组织", AppFlow.lastToast());
		assertTrue(add.isFinishing());
		ImSeed.User sun = userByMobile("13900001111");
		assertEquals("孙悦", sun.nick);
		assertEquals("sunyue@example.com", sun.email);
		// Added from the top menu, the member's department is 0. Added from a department's menu
		// below, it is that department's id (103).
		assertEquals(0, sun.dept);
		// Pausing and resuming the main screen makes it reload the tree, so the new member's name
		// can appear.
		resume(main);
		assertTrue(names(list).toString(), names(list).contains("孙悦"));

		// a department's long-press menu › add member: the member joins that department
		longPress(list, "市场部");
		dialogButton(R.id.dialog_modifyOrg_btn_addman);
		add = byHand();
		// Coming from the department's dialog, the form starts with that department filled in.
		assertEquals("市场部", ((TextView) add.findViewById(R.id.addmemberbymanul_tv_nameOfDepart)).getText().toString());
		type(add, R.id.addmemberbymanul_edit_nameOfMember, "钱多");
		type(add, R.id.addmemberbymanul_edit_phoneOrLoginName, "13900002222");
		done(add);
		assertTrue(add.isFinishing());
		assertEquals(103, userByMobile("13900002222").dept);

		// the server's tree, downloaded again, holds both
		takeNewTree(main);
		assertTrue(names(list).toString(), names(list).contains("孙悦"));
		tapRow(list, "市场部");
		assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("王芳", "赵磊", "钱多")));
	}

	@Test
	public void addMembersFromThePhonesContacts() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		PullToRefreshListView list = openOrg(main);
		menu(main, 2);
		AddMemberActivity choice = AppFlow.next(AddMemberActivity.class);
		choice.findViewById(R.id.addmember_ll_toContact).performClick();
		AddMemberByContactActivity add = AppFlow.next(AddMemberByContactActivity.class);
		// Gives the contact list time to load before its adapter is read.
		Host.settle(800);
		ListView contacts = (ListView) add.findViewById(R.id.chooseContact_lv);
		TextView ok = (TextView) add.findViewById(R.id.addmemeberbycontact_tv_right);
		ok.performClick();
		// Confirming with nothing chosen only warns.
		assertEquals(add.getString(R.string.please_select_a_staff), AppFlow.lastToast());

		// 李娜 is a member already (her mobile is in the organization); 周敏 and Tom are new
		pick(contacts, "周敏");
		pick(contacts, "Tom");
		pick(contacts, "李娜");
		// The first confirm shows the chosen contacts (3 here). The second, below, sends them.
		ok.performClick();
		assertEquals(3, ((ListView) add.findViewById(R.id.fragResultContact_lv_chooseList)).getAdapter().getCount());
		ok.performClick();
		Host.settle(800);
		assertTrue(add.isFinishing());
		// A partial failure opens a screen that lists only the failed contacts: 1 of the 3, with
		// the server's reason.
		AddMemberSomeFalseAct failed = AppFlow.next(AddMemberSomeFalseAct.class);
		assertEquals("以下1名成员添加失败，可能的原因:手机号已存在;",
				((TextView) failed.findViewById(R.id.addmembersomefalse_tv_reason)).getText().toString());
		ListView failList = (ListView) failed.findViewById(R.id.addmembersomefalse_lv_chooseList);
		assertEquals(1, failList.getAdapter().getCount());
		assertEquals("李娜", ((cn.calnotra.bean.ContactBean) failList.getAdapter().getItem(0)).displayName);
		// Contacts are added with department 0, and the contact's display name becomes the
		// nickname.
		assertEquals(0, userByMobile("13700001111").dept);
		assertEquals("Tom", userByMobile("13612345678").nick);
		// The header's right button closes the failure screen.
		failed.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertTrue(failed.isFinishing());
		resume(main);
		assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("周敏", "Tom")));

		takeNewTree(main);
		assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("周敏", "Tom")));

		// all chosen are new: the success dialog; the server has texted the invitation with the password
		menu(main, 2);
		AppFlow.next(AddMemberActivity.class).findViewById(R.id.addmember_ll_toContact).performClick();
		add = AppFlow.next(AddMemberByContactActivity.class);
		Host.settle(800);
		pick((ListView) add.findViewById(R.id.chooseContact_lv), "王建国");
		ok = (TextView) add.findViewById(R.id.addmemeberbycontact_tv_right);
		ok.performClick();
		// Two confirms again: the first shows the choice, the second sends it.
		ok.performClick();
		Host.settle(800);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您已经成功添加了1名成员到[示例科技有限公司]，系统已经为您发送了邀请短信给对方。",
				((TextView) d.findViewById(R.id.dialog_text_message)).getText().toString());
		// The server texts the new member their password; the text is stored by mobile.
		assertEquals(userByMobile("13911112222").password, OrgAdminTest.http().sms.get("13911112222"));
		dialogButton(R.id.button1); // 返回组织架构
		assertTrue(add.isFinishing());
		resume(main);
		assertTrue(names(list).toString(), names(list).contains("王建国"));
	}

	/**
	 * Clicks the first contact whose display name matches, passing the position as the id too. The
	 * row view is built fresh from the adapter rather than taken from the screen. Fails if no
	 * contact matches.
	 */
	static void pick(ListView contacts, String name) {
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			cn.calnotra.bean.ContactBean cb = (cn.calnotra.bean.ContactBean) contacts.getAdapter().getItem(i);
			if (name.equals(cb.displayName)) {
				contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not among the contacts");
	}

	@Test
	public void editDeleteAndResetPasswordOfMembers() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		PullToRefreshListView list = openOrg(main);
		// Index 3 of the header menu leads to the mode in which a row's info icon opens the member
		// editor.
		menu(main, 3);
		tapRow(list, "研发部");

		// the administrator himself cannot be deleted
		tap(row(list, "张伟"), R.id.user_item_image_info);
		AddMemberByManulAct me = AppFlow.next(AddMemberByManulAct.class);
		me.findViewById(R.id.addmemberbymanul_btn_delete).performClick();
		assertEquals("系统默认管理员不能被删除", AppFlow.lastToast());
		// The refusal leaves the editor open, so the test closes it itself before going back.
		me.finish();
		resume(main);

		// lina: a new name, then a new password
		tap(row(list, "李娜"), R.id.user_item_image_info);
		AddMemberByManulAct edit = AppFlow.next(AddMemberByManulAct.class);
		assertEquals("lina", ((TextView) edit.findViewById(R.id.addmemberbymanul_edit_phoneOrLoginName)).getText().toString());
		edit.findViewById(R.id.addmemberbymanul_btn_resetpwd).performClick();
		// An empty new password is refused and the dialog stays open, so the same button is
		// pressed again after typing.
		dialogButton(R.id.button2);
		assertEquals("请输入新密码", AppFlow.lastToast());
		newPassword("lina2024");
		dialogButton(R.id.button2);
		assertEquals("重置成功", AppFlow.lastToast());
		type(edit, R.id.addmemberbymanul_edit_nameOfMember, "");
		done(edit);
		assertEquals("姓名不能为空", AppFlow.lastToast());
		type(edit, R.id.addmemberbymanul_edit_nameOfMember, "李娜娜");
		type(edit, R.id.addmemberbymanul_edit_officetel, "010-88886666");
		done(edit);
		assertEquals("修改成功", AppFlow.lastToast());
		assertTrue(edit.isFinishing());
		assertEquals("李娜娜", ImServer.get().user(10002).nick);
		assertEquals("010-88886666", ImServer.get().user(10002).office_phone);
		// Fields left untouched keep their server values: sex is still 2.
		assertEquals(2, ImServer.get().user(10002).sex);
		resume(main);
		// the tree was rebuilt: 研发部 opens again
		tapRow(list, "研发部");
		assertTrue(names(list).toString(), names(list).contains("李娜娜"));

		// 测试组's 陈静 is deleted
		tapRow(list, "测试组");
		tap(row(list, "陈静"), R.id.user_item_image_info);
		AddMemberByManulAct del = AppFlow.next(AddMemberByManulAct.class);
		del.findViewById(R.id.addmemberbymanul_btn_delete).performClick();
		// The delete asks for confirmation; button2 confirms it.
		dialogButton(R.id.button2);
		assertEquals("删除成功", AppFlow.lastToast());
		assertNull(ImServer.get().user(10005));
		resume(main);
		assertFalse(names(list).toString(), names(list).contains("陈静"));

		takeNewTree(main);
		// After the download the department may or may not be open, so it is opened only when the
		// renamed member is not listed.
		if (!names(list).contains("李娜娜")) {
			tapRow(list, "研发部");
		}
		assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("李娜娜", "测试组")));
		assertFalse(names(list).toString(), names(list).contains("陈静"));

		// the reset password signs lina in
		Activity login = AccountTest.logOut(main);
		AppFlow.logIn(login, "lina", "123456");
		// The old password is refused, showing that the reset took effect on the server.
		assertEquals("你输入的帐号和密码可能有误请重新输入", AppFlow.lastToast());
		AppFlow.logIn(login, "lina", "lina2024");
		Activity next = Host.next();
		// Either the guide or the main screen may follow a successful login.
		assertTrue(String.valueOf(next), next instanceof GuideActivity || next instanceof MainActivity);
		assertTrue(AotImCom.getInstance().isOnLine());
		assertEquals(10002, cn.calnotra.data.GlobalVarData.getInstance().getCurrentUserId());
	}

	/**
	 * Fills the password field of the latest dialog, so the reset dialog must be the one most
	 * recently shown.
	 */
	static void newPassword(String text) {
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogResetpwd_edit_newpwd)).setText(text);
	}
}
