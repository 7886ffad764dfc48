package cn.calnotra;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(FreshAppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizationTest {

	@Test
	public void explore() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		main.findViewById(R.id.rbtn_unit).performClick();
		Host.settle(1500);
		Host.screenshot(main, "org0");
		System.out.println("DBG users=" + cn.calnotra.db.DaoFactory.getInstance().getUnitUserInfoDao().getUserTotal()
			+ " deps101=" + cn.calnotra.db.DaoFactory.getInstance().getDepartDao().searchDepart(101)
			+ " company=" + cn.calnotra.db.DaoFactory.getInstance().getCompanyDao().search()
			+ " ver=" + cn.calnotra.db.DaoFactory.getInstance().getOrgVersionDao().search()
			+ " loading=" + cn.calnotra.manager.OrganizationManager.getInstance().isLoading()
			+ " nodes=" + cn.calnotra.data.TreeNodeData.getInstance().getTreeNodes());
		try {
			String url = cn.calnotra.db.DaoFactory.getInstance().getOrgVersionDao().search().downloadurl;
			System.out.println("DBG url=" + url + " ver=" + cn.calnotra.db.DaoFactory.getInstance().getOrgVersionDao().search().version);
			org.xml.sax.InputSource is = cn.calnotra.util.DownLoadAndParseOrgXml.download(url, 1, 10001);
			System.out.println("DBG is=" + is);
			System.out.println("DBG parse=" + new cn.calnotra.util.xml.parse.OrgXmlDocumentParse().parseOrgXml(is, 10001));
			System.out.println("DBG users=" + cn.calnotra.db.DaoFactory.getInstance().getUnitUserInfoDao().getUserTotal());
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		}
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.organization_list)).getRefreshableView();
		System.out.println("TITLE " + ((TextView) main.findViewById(R.id.organization_text_title)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("ROW " + i + " " + list.getAdapter().getItem(i));
		}
	}
}
