/*
 * Checks the organization administrator's edits: company info and department add, rename and
 * delete. Each change is checked on `ImServer` or the HTTP server state and in the organization
 * tree. It reuses `OrganizationTest`'s helpers to open the tab, wait, resume the main screen and
 * read the tree's names. The helpers here open the Organization header menu, type into fields,
 * press the header's right button and pick buttons in the latest dialog. Each edit is followed by
 * a settle before the screens or servers are checked.
 */
package cn.calnotra;

import static cn.calnotra.OrganizationTest.names;
import static cn.calnotra.OrganizationTest.openOrg;
import static cn.calnotra.OrganizationTest.pause;
import static cn.calnotra.OrganizationTest.resume;
import static cn.calnotra.OrganizationTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.operateorg.AddDepartmentActivity;
import cn.calnotra.activity.operateorg.CreateOrganizationAct;
import cn.calnotra.activity.operateorg.ModifyDepNameActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The administrator's changes to the organization, each kept by the server and shown in the tree. */
@RunWith(FreshAppRunner.class)
public class OrgAdminTest {

	/** Organization › header menu › item. */
	static void menu(MainActivity main, int item) {
		pause(800);
		// The header button is looked up inside the Organization fragment's view, since other
		// tabs' headers share the id.
		orgView(main).findViewById(R.id.header_img_right2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.orgfun_popup_list);
		// The item's view is built from the adapter and clicked at its position.
		items.performItemClick(items.getAdapter().getView(item, null, items), item, 0);
		Host.settle(300);
	}

	/** The Organization tab's own views (each tab has a header of its own). */
	static android.view.View orgView(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("3").getView();
	}

	static int menuSize(MainActivity main) {
		orgView(main).findViewById(R.id.header_img_right2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int n = ((ListView) popup.getContentView().findViewById(R.id.orgfun_popup_list)).getAdapter().getCount();
		// The popup is dismissed after counting, so a later `menu` call opens a fresh one.
		popup.dismiss();
		return n;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void done(Activity a) {
		a.findViewById(R.id.header_btn_right).performClick();
		// The longer settle leaves time for the save request and its answer.
		Host.settle(800);
	}

	static void dialogButton(int id) {
		// Works on whichever dialog was shown last.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		Host.settle(500);
	}

	static HttpStandIn.State http() {
		// The state kept by the running `HttpStandIn`, holding the company info that the checks
		// below read.
		return HttpStandIn.running().state();
	}

	@Test
	public void administratorEditsTheOrganizationsInfo() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		openOrg(main);
		// The administrator's menu has seven items. Item 0 opens the organization edit screen.
		assertEquals(7, menuSize(main));
		menu(main, 0);
		CreateOrganizationAct edit = AppFlow.next(CreateOrganizationAct.class);
		assertEquals("示例科技", ((EditText) edit.findViewById(R.id.createOrg_tv_simplenameOfOrg)).getText().toString());

		// A name of spaces only counts as empty, and the server keeps the old short name.
		type(edit, R.id.createOrg_tv_simplenameOfOrg, "  ");
		done(edit);
		assertEquals("简称不能为空", AppFlow.lastToast());
		assertEquals("示例科技", http().companyInfo.get("short_name"));

		type(edit, R.id.createOrg_tv_allnameOfOrg, "示例科技集团");
		type(edit, R.id.createOrg_tv_simplenameOfOrg, "示例集团");
		type(edit, R.id.createOrg_tv_contactPhone, "010-12345678");
		done(edit);
		assertEquals("修改成功", AppFlow.lastToast());
		assertTrue(edit.isFinishing());
		// The full name is kept by `ImServer`, while the short name and phone number are kept in
		// the HTTP server's company info.
		assertEquals("示例科技集团", ImServer.get().company().name);
		assertEquals("示例集团", http().companyInfo.get("short_name"));
		assertEquals("010-12345678", http().companyInfo.get("tel_no"));
		resume(main);
		// After resuming, the tab title begins with the new full name followed by "(".
		assertTrue(title(main), title(main).startsWith("示例科技集团("));
	}

	@Test
	public void addRenameAndDeleteDepartments() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		PullToRefreshListView list = openOrg(main);
		menu(main, 1);
		AddDepartmentActivity add = AppFlow.next(AddDepartmentActivity.class);
		// Submitting with no name is refused with a toast.
		done(add);
		assertEquals(add.getString(R.string.departname_not_is_empty), AppFlow.lastToast());
		type(add, R.id.adddepartment_edit_subdepartName, "财务部");
		done(add);
		dialogButton(R.id.button2); // 继续添加
		type(add, R.id.adddepartment_edit_subdepartName, "研发部");
		done(add);
		// a sibling of the same name: the server refuses, the code shows its message
		assertFalse(add.isFinishing());
		type(add, R.id.adddepartment_edit_subdepartName, "法务部");
		// An overlong order number is refused. Emptying the field lets the same department be
		// added.
		type(add, R.id.adddepartment_edit_number, "99999999999");
		done(add);
		assertEquals("排序编号格式不正确", AppFlow.lastToast());
		type(add, R.id.adddepartment_edit_number, "");
		done(add);
		dialogButton(R.id.button1); // 返回组织架构
		assertTrue(add.isFinishing());
		resume(main);
		assertTrue(names(list).toString(), names(list).containsAll(java.util.Arrays.asList("财务部", "法务部")));
		int finance = 0;
		// Looks up the new department's id on the server. The last department with that name wins.
		for (cn.calnotra.host.ImSeed.Dept d : ImServer.get().departments()) {
			finance = "财务部".equals(d.name) ? d.id : finance;
		}
		assertTrue(finance > 0);

		// long-press a department: rename it
		longPress(list, "法务部");
		dialogButton(R.id.dialog_modifyOrg_btn_modifyname);
		ModifyDepNameActivity rename = AppFlow.next(ModifyDepNameActivity.class);
		type(rename, R.id.modifydepname_edittext, "法务与合规部");
		done(rename);
		assertTrue(rename.isFinishing());
		resume(main);
		assertTrue(names(list).toString(), names(list).contains("法务与合规部"));

		// delete: 研发部 holds members and a sub-department, so "this node only" is refused; 财务部 goes
		longPress(list, "研发部");
		dialogButton(R.id.dialog_modifyOrg_btn_deleteDep);
		dialogButton(R.id.button2);
		assertTrue(names(list).contains("研发部"));
		// Department 102 is still on the server after the refused delete.
		assertTrue(ImServer.get().department(102) != null);
		longPress(list, "财务部");
		dialogButton(R.id.dialog_modifyOrg_btn_deleteDep);
		dialogButton(R.id.button2);
		assertEquals(add.getString(R.string.delete_success), AppFlow.lastToast());
		assertFalse(names(list).toString(), names(list).contains("财务部"));
		// After deletion the server has no department with the saved id.
		assertEquals(null, ImServer.get().department(finance));
	}

	static void longPress(PullToRefreshListView list, String name) {
		// Waits first, then finds the row's position through `OrganizationTest.position` and calls
		// the long-click listener directly with a freshly built row.
		pause(800);
		ListView lv = list.getRefreshableView();
		int p = OrganizationTest.position(list, name);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(p, null, lv), p, 0);
		Host.settle(300);
	}
}
