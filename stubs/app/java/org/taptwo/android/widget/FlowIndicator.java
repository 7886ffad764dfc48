/* Stand-in for the ViewFlow library (not served as a jar): what a ViewFlow tells its page
 * indicator. */
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {

	void setViewFlow(ViewFlow view);

	/** The page at this position is now shown. */
	void onSwitched(View view, int position);
}
