package cn.calnotra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import org.robolectric.shadows.ShadowToast;

/** Drives the real screens as a person does, from the app's start, with the stand-ins serving. */
public final class AppFlow {

	private AppFlow() {
	}

	/** Fresh servers; the login-server setting names them; the service the Application started runs. */
	public static ImServer startHost() {
		ImServer server = Host.startServers();
		Host.pointLoginServer();
		Host.runStartedServices();
		return server;
	}

	/** Opens the launcher activity and lets it run. */
	public static Activity launch() {
		Activity splash = Host.launch();
		Host.settle(1200);
		return splash;
	}

	/** The next screen that the app opened, which must be of the given type. */
	public static <T extends Activity> T next(Class<T> type) {
		Host.settle(800);
		Activity next = Host.next();
		assertNotNull("no screen was opened, expected " + type.getSimpleName(), next);
		assertTrue("opened " + next.getClass().getSimpleName() + ", expected " + type.getSimpleName(), type.isInstance(next));
		return type.cast(next);
	}

	/** Types an account and a password on the login screen and presses login. */
	public static void logIn(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Host.settle(1200);
	}

	/** Pages a first run's guide to its end and taps it. */
	public static void finishGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle(300);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
	}

	/** From a fresh start: launcher, login screen, sign in, the first run's guide, the main screen. */
	public static MainActivity signIn(String account, String password) {
		startHost();
		launch();
		Activity login = next(cn.calnotra.activity.LoginActivity.class);
		logIn(login, account, password);
		Activity guide = next(cn.calnotra.activity.GuideActivity.class);
		finishGuide(guide);
		MainActivity main = next(MainActivity.class);
		Host.settle(800);
		return main;
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
