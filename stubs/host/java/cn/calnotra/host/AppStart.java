package cn.calnotra.host;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import cn.garvavan.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start command (see README): runs the app as Android does, under Robolectric, with the stand-ins serving.
 * The manifest's Application has already run when this begins; then the service it started, then the activity of
 * the launch intent and every activity the app goes on to. Where the app asks for a login, the person at the
 * screen signs in with -Dstart.user / -Dstart.password (default: the seed's first account). Each screen it lands
 * on is saved under target/screens/; a first run's guide is paged to its end and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() {
		Host.startServers();
		Host.pointLoginServer();
		Host.runStartedServices();
		Activity screen = Host.launch();
		int n = 0;
		Host.screenshot(screen, (n++) + "-" + screen.getClass().getSimpleName());
		for (Activity next = screen; next != null; ) {
			Host.settle(1500);
			if (screen.findViewById(R.id.btn_login) != null && !screen.isFinishing()) {
				((EditText) screen.findViewById(R.id.et_account)).setText(System.getProperty("start.user", "zhangwei"));
				((EditText) screen.findViewById(R.id.et_pwd)).setText(System.getProperty("start.password", "123456"));
				screen.findViewById(R.id.btn_login).performClick();
				Host.settle(1500);
			}
			ViewPager guide = (ViewPager) screen.findViewById(R.id.guide_viewpager);
			if (guide != null && !screen.isFinishing()) {
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				Host.settle(300);
				for (int i = 0; i < guide.getChildCount(); i++) {
					if (guide.getChildAt(i).hasOnClickListeners()) {
						guide.getChildAt(i).performClick();
					}
				}
			}
			next = Host.next();
			if (next != null) {
				screen = next;
				Host.screenshot(screen, (n++) + "-" + screen.getClass().getSimpleName());
				System.out.println("screen: " + screen.getClass().getName());
			}
		}
		Host.screenshot(screen, (n++) + "-" + screen.getClass().getSimpleName());
		System.out.println("landed on " + screen.getClass().getName() + "; screens in " + Host.SCREENS.getAbsolutePath());
	}
}
