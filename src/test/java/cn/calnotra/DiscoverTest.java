package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.notice.NoticesListActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.garvavan.activity.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 74-80: notices, files, share space, channels and feedback, from the Discover tab. */
@RunWith(FreshAppRunner.class)
public class DiscoverTest {

	/** Opens the Discover tab and taps the row with this title. */
	static void tapDiscoverRow(MainActivity main, String title) {
		main.findViewById(R.id.rbtn_discover).performClick();
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.discoverfrag_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View t = row.findViewById(R.id.itemdiscoverAdapter_text_title);
			if (t != null && title.equals(((android.widget.TextView) t).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void noticesArePagedAndOpened() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		HttpStandIn.State s = HttpStandIn.running().state();
		for (int i = 1; i <= 11; i++) {
			s.addNotice(10004, "通知" + i, "内容" + i, Arrays.asList(10001, 10002));
		}
		tapDiscoverRow(main, "通知公告");
		NoticesListActivity list = AppFlow.next(NoticesListActivity.class);
		Host.settle(1000);
		ListView lv = (ListView) list.findViewById(R.id.notices_listview).findViewById(android.R.id.list);
		System.out.println("LIST " + ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.notices_listview)).getRefreshableView().getAdapter().getCount());
		Host.screenshot(list, "notices");
	}
}
