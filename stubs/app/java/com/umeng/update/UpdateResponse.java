/* Stand-in for the Umeng update SDK (not served): the result of one update check, the latest version
 * that the server publishes. */
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	// the dialog that offered this version, once shown
	android.app.Dialog dialog;

	UpdateResponse(String version) {
		this.version = version;
	}
}
