/*
 * Runs two start-up scenarios through the helpers in AppFlow and Host. The first signs in, then
 * checks the IM session, the current user id and the saved account with auto-login on. It then
 * relaunches and expects the main screen with nothing opened after it. The second logs in with a
 * wrong password and expects the error toast, no session and no further activity.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.Host;
import cn.calnotra.im.com.AotImCom;
import org.junit.Test;
import org.junit.runner.RunWith;


/** Start, log in, the first run's guide, the main screen. */
@RunWith(FreshAppRunner.class)
public class StartTest {

	@Test
	public void firstStartLogsInThroughTheGuideAndTheNextStartSignsInByItself() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		assertTrue(AotImCom.getInstance().isOnLine());
		assertEquals(10001, GlobalVarData.getInstance().getCurrentUserId());
		AccountBean saved = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
		assertEquals("zhangwei", saved.username);
		assertTrue(saved.isAutoLogin());

		main.moveTaskToBack(true);
		// The account is now saved with auto-login, so a relaunch goes straight to the main screen
		// without the login screen or the guide.
		AppFlow.launch();
		AppFlow.next(MainActivity.class);
		assertEquals(null, Host.next());
		assertTrue(AotImCom.getInstance().isOnLine());
	}

	@Test
	public void wrongPasswordShowsTheCodesOwnMessageAndStaysOnLogin() {
		// The host is started on its own here, instead of through signIn, because this login has
		// to fail.
		AppFlow.startHost();
		AppFlow.launch();
		Activity login = AppFlow.next(LoginActivity.class);
		AppFlow.logIn(login, "zhangwei", "wrong");
		assertEquals("你输入的帐号和密码可能有误请重新输入", AppFlow.lastToast());
		assertTrue(!AotImCom.getInstance().isOnLine());
		assertEquals(null, Host.next());
	}
}
