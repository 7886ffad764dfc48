package cn.calnotra.host;

import android.app.Notification;
import android.app.Service;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/*
 * Android system part that Robolectric lacks: on Android, startForeground with id 0 asks for no foreground
 * notification and takes a null one (the system treats it as leaving the foreground); Robolectric's ShadowService
 * reads the null notification and fails. Everything else is Robolectric's own behaviour.
 */
@Implements(Service.class)
public class ShadowZeroIdForegroundService extends ShadowService {

	@Override
	@Implementation
	protected void startForeground(int id, Notification notification) throws Exception {
		if (id == 0) {
			stopForeground(false);
			return;
		}
		super.startForeground(id, notification);
	}
}
