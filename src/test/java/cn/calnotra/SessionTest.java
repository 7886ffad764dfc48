package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.SipServer;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;
import cn.garvavan.activity.R;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/** Signed out by the server, staying online in the background, app update. */
@RunWith(FreshAppRunner.class)
public class SessionTest {

	@Test
	public void signedOutByAnotherLoginOrByAPasswordChangedElsewhere() {
		AppFlow.signIn("zhangwei", "123456");
		// a login from a PC leaves the phone online; one from another Android phone pushes it out
		ImServer.get().loginOther(10001, 1);
		Host.settle(800);
		assertTrue(AotImCom.getInstance().isOnLine());
		ImServer.get().loginOther(10001, 4);
		Host.settle(800);
		LoginActivity login = AppFlow.next(LoginActivity.class);
		Host.destroyFinished();
		assertEquals("被踢下线", dialogTitle());
		assertFalse(AotImCom.getInstance().isOnLine());
		assertFalse(SharePrefs.getAutoLogin(RuntimeEnvironment.getApplication()));

		AppFlow.logIn(login, "zhangwei", "123456");
		AppFlow.next(MainActivity.class);
		assertTrue(AotImCom.getInstance().isOnLine());
		ImServer.get().changePassword("zhangwei", "changed1");
		ImServer.get().disconnect(10001);
		Host.settle(500);
		heartbeat();
		// the session's reconnection is refused; the next heartbeat signs in anew with the old password
		assertFalse(AotImCom.getInstance().isOnLine());
		heartbeat();
		AppFlow.next(LoginActivity.class);
		assertEquals("密码验证失败", dialogTitle());
		assertFalse(AotImCom.getInstance().isOnLine());
		assertFalse(SharePrefs.getAutoLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void staysOnlineThroughHeartbeatAndReconnection() {
		// the VoIP server does not answer while the user signs in
		AppFlow.startHost();
		SipServer.get().setOnline(false);
		AppFlow.launch();
		AppFlow.logIn(AppFlow.next(LoginActivity.class), "zhangwei", "123456");
		AppFlow.finishGuide(AppFlow.next(GuideActivity.class));
		MainActivity main = AppFlow.next(MainActivity.class);
		Host.settle(800);
		assertFalse(SipServer.get().isRegistered());
		// on the main screen the REGISTER times out; the user leaves the screen and comes back; the server
		// answers again and the line's next try registers
		passes(Duration.ofSeconds(32));
		assertEquals("语音注册失败", AppFlow.lastToast());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		SipServer.get().setOnline(true);
		passes(Duration.ofMinutes(5));
		assertTrue(SipServer.get().isRegistered());
		assertEquals("语音注册成功", AppFlow.lastToast());

		ImServer.get().disconnect(10001);
		Host.settle(500);
		assertFalse(AotImCom.getInstance().isOnLine());
		heartbeat();
		assertTrue(AotImCom.getInstance().isOnLine());

		// without a network the heartbeat does not try; the network coming back does
		ImServer.get().disconnect(10001);
		Host.settle(500);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		heartbeat();
		assertFalse(AotImCom.getInstance().isOnLine());
		shadowOf(cm).setActiveNetworkInfo(up);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(1500);
		assertTrue(AotImCom.getInstance().isOnLine());
	}

	@Test
	public void updateIsOfferedOnlyForANewerPublishedVersion() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// the server publishes 1.0, older than this 2.6.7: neither the automatic nor the manual check offers it
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.fragment_menu_layout_aboutsimba).performClick();
		Host.settle(500);
		assertEquals("版本号:V2.6.7", ((TextView) main.findViewById(R.id.about_text_version)).getText().toString());
		main.findViewById(R.id.about_btn_update).performClick();
		Host.settle(800);
		assertEquals("当前已是最新版本", AppFlow.lastToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		ImServer.get().setConfig("android_new_version", "2.7.0");
		main.findViewById(R.id.about_btn_update).performClick();
		Host.settle(800);
		assertUpdateOffered("2.7.0");

		// the server announces a version: the automatic check runs again at once
		ImServer.get().setConfig("android_new_version", "2.8.1");
		Map<String, String> push = new HashMap<String, String>();
		push.put("busi_type", "0");
		push.put("busi_code", "4");
		ImServer.get().broadcast(push);
		Host.settle(1000);
		assertUpdateOffered("2.8.1");
	}

	// ------------------------------------------------------------------ steps

	/** The heartbeat alarm as Android fires it, 40 s on. The app checks at most every 10 s by the wall clock,
	 * which the device clock of the sandbox does not move: that part of the wait is real. */
	static void heartbeat() {
		try {
			Thread.sleep(10500);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull("no heartbeat alarm", alarm);
		shadowOf(am).fireAlarm(alarm);
		Host.settle(1500);
	}

	/** Time passes on the device's clock. */
	static void passes(Duration d) {
		ShadowSystemClock.advanceBy(d);
		Host.settle(500);
	}

	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return ((TextView) d.findViewById(R.id.alert_edit)).getText().toString();
	}

	static void assertUpdateOffered(String version) {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		String message = shadowOf(d).getMessage().toString();
		assertTrue(message, message.contains(version));
		d.dismiss();
	}
}
