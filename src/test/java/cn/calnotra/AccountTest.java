/*
 * Robolectric tests that drive the login, registration, password and settings screens through
 * their real views. Results are checked against the account DAO, the IM server, the HTTP service's
 * recorded state and the global current user id. Each test starts from AppFlow.signIn or
 * startToLogin, which start the host servers and launch the app under FreshAppRunner. The static
 * helpers at the bottom pair each click, key press or menu step with a Host.settle wait, so the
 * screen, dialog or toast that the action produced can be asserted on the next line.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.calnotra.activity.AuxiliaryFunctionActivity;
import cn.calnotra.activity.ForgetPwdActivity;
import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.ModifyPasswordActivity;
import cn.calnotra.activity.RegistActivity;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.com.AotImCom;
import cn.garvavan.activity.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Saved accounts, trial account, registration, password reset and change, auto-login, logout, exit. */
@RunWith(FreshAppRunner.class)
public class AccountTest {

	@Test
	public void savedAccountsArePickedAndDeletedFromTheLoginList() {
		// Two accounts are saved by signing in with one, logging out and logging in with the
		// other. The second login is expected to land straight on MainActivity, with no guide in
		// between.
		Activity login = logOut(AppFlow.signIn("zhangwei", "123456"));
		AppFlow.logIn(login, "lina", "123456");
		login = logOut(AppFlow.next(MainActivity.class));
		// After logout the login screen is prefilled with the most recently used account, not the
		// first one saved.
		assertEquals("lina", text(login, R.id.et_account));

		// With two saved accounts the popup lists two rows. Clicking position 1 picks the earlier
		// account and fills in both its name and its saved password.
		ListView list = openAccountList(login);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 0);
		assertEquals("zhangwei", text(login, R.id.et_account));
		assertEquals("123456", text(login, R.id.et_pwd));

		// a delete asks first: cancel keeps the account, ok removes it and picks the one left
		list = openAccountList(login);
		// row lays the popup list out first, because its rows have no views to click until it is
		// measured.
		row(list, 0).findViewById(R.id.user_item_btn_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// In this confirm dialog button1 backs out, so the DAO still holds both accounts. button2
		// on the next dialog confirms the delete.
		confirm.findViewById(R.id.button1).performClick();
		assertEquals(2, DaoFactory.getInstance().getAccountDao().search().size());
		row(list, 0).findViewById(R.id.user_item_btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		List<AccountBean> left = DaoFactory.getInstance().getAccountDao().search();
		assertEquals(1, left.size());
		assertEquals("zhangwei", left.get(0).username);
		// After the delete only the earlier account is left, and the login field switches to it.
		assertEquals("zhangwei", text(login, R.id.et_account));
	}

	@Test
	public void trialAccountIsHandedOutAndLogsIn() {
		LoginActivity login = startToLogin();
		menuButton(login, R.id.login_btn_gettest);
		String account = text(login, R.id.et_account);
		// The account is passed as the assertion message so a failure shows the name that was
		// handed out.
		assertTrue(account, account.startsWith("test"));
		assertFalse(text(login, R.id.et_pwd).isEmpty());
		// The user id is looked up on the IM server and must be in the service's pool of trial
		// accounts.
		int id = ImServer.get().userByLogin(account).user_id;
		assertTrue(HttpStandIn.running().state().testAccounts.contains(id));
		// the next request is served from the same pool
		((EditText) login.findViewById(R.id.et_account)).setText("");
		menuButton(login, R.id.login_btn_gettest);
		assertEquals(account, text(login, R.id.et_account));

		// the service can't be reached: the code's own message, the fields stay
		HttpStandIn.running().stop();
		menuButton(login, R.id.login_btn_gettest);
		assertEquals("暂时无法提供测试账号，请稍后再试", AppFlow.lastToast());
		assertEquals(account, text(login, R.id.et_account));

		// Logging in with the trial account goes through the first-run guide before the main
		// screen.
		login.findViewById(R.id.btn_login).performClick();
		Host.settle(1200);
		AppFlow.finishGuide(AppFlow.next(GuideActivity.class));
		AppFlow.next(MainActivity.class);
		assertEquals(id, GlobalVarData.getInstance().getCurrentUserId());
	}

	@Test
	public void newOrganizationIsRegisteredByPhoneAndItsAdminLogsIn() {
		LoginActivity login = startToLogin();
		login.findViewById(R.id.btn_login_regist_bg).performClick();
		RegistActivity reg = AppFlow.next(RegistActivity.class);

		// A seven-digit number is refused with a toast before any code is requested. The
		// eleven-digit number below is accepted and shows the code input view.
		type(reg, R.id.regist_edit_inputphone, "1390000");
		click(reg, R.id.regist_btn_getCheckCode);
		assertEquals("请输入正确的手机号码", AppFlow.lastToast());
		type(reg, R.id.regist_edit_inputphone, "13900000009");
		click(reg, R.id.regist_btn_getCheckCode);
		assertTrue(reg.findViewById(R.id.regist_view_inputcheckcode).isShown());
		// The code that the service recorded for this phone is read back, so the test can type
		// both a wrong code and the real one.
		String sms = HttpStandIn.running().state().sms.get("13900000009");

		type(reg, R.id.regist_edit_checkcode, wrong(sms));
		click(reg, R.id.regist_btn_sureCheckcode);
		assertEquals("请输入正确的验证码", AppFlow.lastToast());
		type(reg, R.id.regist_edit_checkcode, sms);
		click(reg, R.id.regist_btn_sureCheckcode);
		assertTrue(reg.findViewById(R.id.regist_view_inputinfo).isShown());

		type(reg, R.id.regist_edit_name, "周敏");
		type(reg, R.id.regist_edit_companyname, "新公司");
		// This domain field becomes part of the login name. The registration result yields
		// "13900000009" + "@" + "newco.cn" as the account asserted further down.
		type(reg, R.id.regist_edit_lastname, "newco.cn");
		type(reg, R.id.regist_edit_pwd, "abc123");
		// A confirmation that differs in one character is refused with a toast. The matching pair
		// then finishes the registration screen.
		type(reg, R.id.regist_edit_pwdcheck, "abc124");
		click(reg, R.id.regist_btn_finshRegist);
		assertEquals("两次输入的密码不一致", AppFlow.lastToast());
		type(reg, R.id.regist_edit_pwdcheck, "abc123");
		click(reg, R.id.regist_btn_finshRegist);
		assertTrue(reg.isFinishing());

		// the registration screen's result reaches the login screen, which fills the fields
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("13900000009@newco.cn", text(login, R.id.et_account));
		assertEquals("abc123", text(login, R.id.et_pwd));
		login.findViewById(R.id.btn_login).performClick();
		Host.settle(1200);
		AppFlow.finishGuide(AppFlow.next(GuideActivity.class));
		AppFlow.next(MainActivity.class);
		// The logged-in user is the one the IM server created for the new admin login.
		assertEquals(ImServer.get().userByLogin("13900000009@newco.cn").user_id, GlobalVarData.getInstance().getCurrentUserId());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		LoginActivity login = startToLogin();
		menuButton(login, R.id.login_btn_forget);
		ForgetPwdActivity forget = AppFlow.next(ForgetPwdActivity.class);

		type(forget, R.id.forgetpwd_edit_inputphone, "13800000003");
		click(forget, R.id.forgetpwd_btn_getCheckCode);
		String sms = HttpStandIn.running().state().sms.get("13800000003");
		// A code must have been recorded for this known phone before the wrong and right codes are
		// tried.
		assertNotNull(sms);
		type(forget, R.id.forgetpwd_edit_checkcode, wrong(sms));
		click(forget, R.id.forgetpwd_btn_sureCheckcode);
		assertEquals("验证码错误", AppFlow.lastToast());
		type(forget, R.id.forgetpwd_edit_checkcode, sms);
		click(forget, R.id.forgetpwd_btn_sureCheckcode);
		assertTrue(forget.findViewById(R.id.forgetpwd_view_inputpwd).isShown());

		type(forget, R.id.forgetpwd_edit_pwd, "newpass1");
		type(forget, R.id.forgetpwd_edit_pwdcheck, "newpass2");
		click(forget, R.id.forgetpwd_btn_resetPwd);
		assertEquals("两次输入的密码不一致", AppFlow.lastToast());
		type(forget, R.id.forgetpwd_edit_pwdcheck, "newpass1");
		click(forget, R.id.forgetpwd_btn_resetPwd);
		// After a successful reset the screen returns to its phone-input page instead of
		// finishing, so a back press is needed to leave it.
		assertEquals("密码重置成功", AppFlow.lastToast());
		// the screen steps back to its first page; back leaves it
		assertTrue(forget.findViewById(R.id.forgetpwd_view_inputphone).isShown());
		forget.onBackPressed();
		assertTrue(forget.isFinishing());

		// The server now refuses the old password and accepts the new one. This user has not
		// signed in on the fresh app yet, so the guide comes next.
		AppFlow.logIn(login, "wangfang", "654321");
		assertEquals("你输入的帐号和密码可能有误请重新输入", AppFlow.lastToast());
		AppFlow.logIn(login, "wangfang", "newpass1");
		AppFlow.next(GuideActivity.class);
		assertTrue(AotImCom.getInstance().isOnLine());
	}

	@Test
	public void passwordIsChangedFromSettings() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		openSettings(main);
		click(main, R.id.set_layout_modifypassword);
		ModifyPasswordActivity modify = AppFlow.next(ModifyPasswordActivity.class);

		// The header's right button submits the form. An empty old password is caught before any
		// length or server check.
		click(modify, R.id.header_btn_right);
		assertEquals("旧密码不能为空", AppFlow.lastToast());
		type(modify, R.id.modifypassword_edit_oldpassword, "123456");
		// "abc" is 3 characters, below the 6-character minimum, so the length toast appears even
		// though both new fields match.
		type(modify, R.id.modifypassword_edit_newpassword, "abc");
		type(modify, R.id.modifypassword_edit_checkpassword, "abc");
		click(modify, R.id.header_btn_right);
		assertEquals("新密码长度不能小于6位", AppFlow.lastToast());
		// A wrong old password with a valid new pair is refused with a toast, and the screen stays
		// open for another try.
		type(modify, R.id.modifypassword_edit_oldpassword, "111111");
		type(modify, R.id.modifypassword_edit_newpassword, "abc12345");
		type(modify, R.id.modifypassword_edit_checkpassword, "abc12345");
		click(modify, R.id.header_btn_right);
		assertEquals("原密码错误", AppFlow.lastToast());
		assertFalse(modify.isFinishing());
		type(modify, R.id.modifypassword_edit_oldpassword, "123456");
		click(modify, R.id.header_btn_right);
		assertEquals("密码修改成功", AppFlow.lastToast());
		assertTrue(modify.isFinishing());
		// The saved account in the local DAO already holds the new password.
		assertEquals("abc12345", DaoFactory.getInstance().getAccountDao().searchByAccount("zhangwei").password);

		// The server side changed too: the old password is refused, and the new one leads straight
		// to the main screen because this account has been through the guide.
		Activity login = logOut(main);
		AppFlow.logIn(login, "zhangwei", "123456");
		assertEquals("你输入的帐号和密码可能有误请重新输入", AppFlow.lastToast());
		AppFlow.logIn(login, "zhangwei", "abc12345");
		AppFlow.next(MainActivity.class);
		assertTrue(AotImCom.getInstance().isOnLine());
	}

	/** The next start is emulated in this process: exit, then the launcher opens Splash again. */
	@Test
	public void autoLoginSwitchDecidesWhatTheNextStartDoes() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// A normal sign-in leaves auto-login on. The auxiliary screen's row toggles both the
		// checkbox and the saved flag.
		assertTrue(savedAccount().isAutoLogin());
		AuxiliaryFunctionActivity aux = openAuxiliary(main);
		click(aux, R.id.auxiliary_layout_rememberpassword);
		assertFalse(((android.widget.CompoundButton) aux.findViewById(R.id.auxiliary_checkbox_rememberpassword)).isChecked());
		assertFalse(savedAccount().isAutoLogin());

		// Exiting and launching again from the same process stands for the next start of the app.
		exit(main);
		AppFlow.launch();
		LoginActivity login = AppFlow.next(LoginActivity.class);
		assertFalse(AotImCom.getInstance().isOnLine());
		assertEquals("zhangwei", text(login, R.id.et_account));
		// With auto-login off, the launch stops at the login screen offline, with the account kept
		// and the password field empty.
		assertEquals("", text(login, R.id.et_pwd));

		AppFlow.logIn(login, "zhangwei", "123456");
		main = AppFlow.next(MainActivity.class);
		aux = openAuxiliary(main);
		assertFalse(((android.widget.CompoundButton) aux.findViewById(R.id.auxiliary_checkbox_rememberpassword)).isChecked());
		click(aux, R.id.auxiliary_layout_rememberpassword);
		// Tapping the row again turns the saved flag back on. The next launch then skips login,
		// goes online and restores the same user id.
		assertTrue(savedAccount().isAutoLogin());

		exit(main);
		AppFlow.launch();
		AppFlow.next(MainActivity.class);
		assertTrue(AotImCom.getInstance().isOnLine());
		assertEquals(10001, GlobalVarData.getInstance().getCurrentUserId());
	}

	@Test
	public void menuKeyLogsOutOrExits() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		pressMenu(main);
		// Cancel in the menu-key dialog closes it and leaves the IM connection online.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_cancel);
		assertTrue(AotImCom.getInstance().isOnLine());

		pressMenu(main);
		// Logout takes the client offline and leaves no online session on the server. The login
		// fields keep both the account and the password.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_logout);
		LoginActivity login = AppFlow.next(LoginActivity.class);
		assertFalse(AotImCom.getInstance().isOnLine());
		assertFalse(ImServer.get().sessions().stream().anyMatch(s -> s.isOnline()));
		assertEquals("zhangwei", text(login, R.id.et_account));
		assertEquals("123456", text(login, R.id.et_pwd));

		login.findViewById(R.id.btn_login).performClick();
		Host.settle(1200);
		main = AppFlow.next(MainActivity.class);
		assertTrue(AotImCom.getInstance().isOnLine());
		pressMenu(main);
		// Exit kills the app's process, which ShadowProcess records, and every server session goes
		// offline as well.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_exit);
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(AotImCom.getInstance().isOnLine());
		assertFalse(ImServer.get().sessions().stream().anyMatch(s -> s.isOnline()));
	}

	// ------------------------------------------------------------------ steps

	static LoginActivity startToLogin() {
		// A fresh start with no saved account, so the launcher is expected to open the login
		// screen.
		AppFlow.startHost();
		AppFlow.launch();
		return AppFlow.next(LoginActivity.class);
	}

	/** Opens the login screen's animated menu and taps one of its buttons. */
	static void menuButton(LoginActivity login, int id) {
		// The wait lets the menu open before one of its buttons is tapped. The longer wait after
		// the tap covers the request it may start.
		login.findViewById(R.id.login_btn_showmenu).performClick();
		Host.settle(600);
		login.findViewById(id).performClick();
		Host.settle(1200);
	}

	/** Side menu › settings. */
	static void openSettings(MainActivity main) {
		main.findViewById(R.id.fragment_menu_layout_sysconfig).performClick();
		Host.settle(500);
	}

	static AuxiliaryFunctionActivity openAuxiliary(MainActivity main) {
		openSettings(main);
		click(main, R.id.set_layout_auxiliary_fuction);
		return AppFlow.next(AuxiliaryFunctionActivity.class);
	}

	/** Settings › exit › logout: the login screen. */
	static LoginActivity logOut(MainActivity main) {
		openSettings(main);
		// Logging out takes three steps: open settings, press exit, then choose logout in the
		// dialog that follows.
		click(main, R.id.set_btn_exit);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_logout);
		return AppFlow.next(LoginActivity.class);
	}

	/** Settings › exit › exit the app. */
	static void exit(MainActivity main) {
		openSettings(main);
		click(main, R.id.set_btn_exit);
		// Unlike logOut, this returns nothing, because the exit choice leaves no next screen to
		// assert.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_exit);
	}

	static void pressMenu(Activity a) {
		// The key event is handed to the activity's onKeyDown directly, as if the menu key had
		// been pressed on it.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_MENU));
		Host.settle(300);
	}

	static ListView openAccountList(Activity login) {
		login.findViewById(R.id.login_iv_arrow_up).performClick();
		Host.settle(300);
		// The popup is not in the activity's view tree, so it is taken from the application
		// shadow's latest popup window and must be showing.
		PopupWindow popup = shadowOf((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.account_popup_list);
	}

	/** A row of a list, laid out as the window would. */
	static View row(ListView list, int position) {
		// A list that has not been laid out has no child rows. If the wanted position has no child
		// yet, the list is measured at 480 wide and at most 800 tall, then laid out.
		if (list.getChildCount() <= position) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, 480, list.getMeasuredHeight());
		}
		// Children are indexed from the first visible row. Position 0 with the first visible row
		// at 0 gives child 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static AccountBean savedAccount() {
		return DaoFactory.getInstance().getAccountDao().searchByAccount("zhangwei");
	}

	static String wrong(String code) {
		// The result always differs from the given code. "000000" maps to "111111", and any other
		// code maps to "000000".
		return "000000".equals(code) ? "111111" : "000000";
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Screen clicks settle for 800 ms. Dialog clicks below wait 1200 ms, since their choices
		// lead to logout or exit.
		Host.settle(800);
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		Host.settle(1200);
	}
}
