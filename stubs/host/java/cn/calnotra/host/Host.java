package cn.calnotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import cn.calnotra.application.LoginConstant;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/*
 * Host side of a run here, not part of the app: what Android and the machine around the app do. It starts the
 * stand-in servers (IM and SIP on one in-memory server, the loopback HTTP server), points the app's own login-server
 * setting at this machine, runs the services that the app starts, opens the activity of the launch intent and each
 * activity that the app starts after it, and saves what a screen shows as a PNG.
 */
public final class Host {

	public static final File SCREENS = new File("target/screens");

	private Host() {
	}

	/** Fresh servers from the seed: the IM server with its SIP lines, and the HTTP server that its config names. */
	public static ImServer startServers() {
		ImServer.reset();
		// The device's media player: any clip plays for a second (Robolectric decodes no media).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The device's contacts and call log.
		ContactsStandIn.install();
		return HttpStandIn.startWithImServer();
	}

	/** The user's own setting (LoginSetActivity, pref lgs_addr) naming this machine's login server. */
	public static void pointLoginServer() {
		LoginConstant.setImLoginAddr(ImServer.get().lgsAddress());
	}

	/** Runs each service that the app asked to start, as Android would. */
	public static void runStartedServices() {
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1);
		}
	}

	/** Opens the activity of the app's launch intent. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Opens the activity that an intent names, as Android would: created, started, resumed and shown. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
			OPENED.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> OPENED =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();

	/** Takes the screens that called finish() down as Android does (pause, stop, destroy), so their receivers go. */
	public static void destroyFinished() {
		for (java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> it = OPENED.iterator(); it.hasNext();) {
			org.robolectric.android.controller.ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** The activity that the app started last, opened; null when it started none. */
	public static Activity next() {
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/** Lets the app and the servers run until nothing has happened for a while. */
	public static void settle(long quietMs) {
		ImServer.get().settle(quietMs);
		runStartedServices();
	}

	/** Saves what the activity's window shows as target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		File file = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
