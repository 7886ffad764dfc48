/*
 * Drives the login-server setting screen and the main screen under FreshAppRunner. The first test
 * starts the servers while the saved setting points elsewhere, then checks which addresses the
 * setting screen rejects or stores. The second test taps each tab, opens the side menu and presses
 * back repeatedly. The private helpers search the view tree for the side menu and for the
 * currently shown view with a given id.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.LoginSetActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.application.LoginConstant;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.com.AotImCom;
import cn.garvavan.activity.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The login-server setting, and the main screen's tabs, side menu and back key. */
@RunWith(FreshAppRunner.class)
public class MainScreenTest {

	@Test
	public void theLoginServerSettingKeepsAnAddressOfThisMachineForTheNextStart() {
		ImServer server = Host.startServers(); // the setting still names the built-in server list
		Host.runStartedServices();
		AppFlow.launch();
		LoginActivity login = AppFlow.next(LoginActivity.class);
		AppFlow.logIn(login, "zhangwei", "123456");
		// With the setting not pointing at the started servers, fetching the configuration fails
		// and the user stays offline.
		assertEquals("获取配置信息出错", AppFlow.lastToast());
		assertFalse(AotImCom.getInstance().isOnLine());

		login.findViewById(R.id.login_btn_set).performClick();
		LoginSetActivity set = AppFlow.next(LoginSetActivity.class);
		EditText address = (EditText) set.findViewById(R.id.loginset_edit_inputIP);
		address.setText("localhost");
		set.findViewById(R.id.loginset_btn_save).performClick();
		// "localhost" is refused and `set_failed` is shown.
		assertEquals(set.getString(R.string.set_failed), AppFlow.lastToast());
		address.setText(server.lgsAddress());
		set.findViewById(R.id.loginset_btn_save).performClick();
		// The started server's own address is accepted, with a toast saying a restart is needed.
		assertEquals(set.getString(R.string.you_need_to_exit_the_restart_the_program_to_take_effect), AppFlow.lastToast());
		// The next start's service connects to what the setting names (as every other test's start does).
		assertEquals(server.lgsAddress(), LoginConstant.getImLoginAddr());
	}

	@Test
	public void tabsSwitchTheSideMenuOpensAndClosesAndBackTwiceLeaves() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// The main screen opens on the dialog tab, whose title starts with that string.
		assertTrue(title(main).startsWith(main.getString(R.string.dialog)));
		int[] tabs = { R.id.rbtn_unit, R.id.rbtn_contact, R.id.rbtn_dial, R.id.rbtn_discover, R.id.rbtn_dialog };
		String[] titles = new String[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			// Several tabs may hold views with the same id, so `shown` picks the one currently on
			// screen.
			shown(main.getWindow().getDecorView(), tabs[i]).performClick();
			Host.settle(300);
			titles[i] = title(main);
		}
		// Five distinct titles show that each tab sets a title of its own.
		assertEquals(5, new java.util.HashSet<String>(java.util.Arrays.asList(titles)).size());
		assertTrue(titles[4].startsWith(main.getString(R.string.dialog)));

		shown(main.getWindow().getDecorView(), R.id.header_btn_left).performClick();
		assertTrue(menu(main.getWindow().getDecorView()).isMenuShowing());
		// A back press while the side menu is showing only closes the menu.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu(main.getWindow().getDecorView()).isMenuShowing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press on the plain screen only shows a toast and leaves the task in
		// front.
		assertEquals(main.getString(R.string.press_it_again_will_exit_interface), AppFlow.lastToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press moves the task to the back.
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	private static SlidingMenu menu(View root) {
		// Depth-first search that returns the first `SlidingMenu` it finds, starting with the root
		// itself.
		if (root instanceof SlidingMenu) {
			return (SlidingMenu) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			SlidingMenu found = menu(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String title(Activity main) {
		return ((TextView) shown(main.getWindow().getDecorView(), R.id.header_text_title)).getText().toString();
	}

	/** The view with that id that is on screen now. */
	private static View shown(View root, int id) {
		// `isShown` also requires every ancestor to be visible, so views of hidden tabs are
		// skipped.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
