/* Stand-in for the Umeng update SDK's download service (not served), declared in the manifest in its
 * own process: the stand-in server publishes a version but no package to download, so the service
 * has nothing to do. */
package com.umeng.update.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
