package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.ChatUserInfoActivity;
import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.ReceiveMsgActivity;
import cn.calnotra.activity.offlinefile.FriendOfflineFilesActitivty;
import cn.calnotra.activity.offlinefile.MineOfflineFileActivity;
import cn.calnotra.activity.sharespace.AllShareSpaceActivity;
import cn.calnotra.activity.sharespace.ShareSpaceActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.garvavan.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Offline files, share space, and a downloaded file opened, forwarded or deleted. */
@RunWith(FreshAppRunner.class)
public class FileTest {

	/** The file screen the app opened: download it, open it, delete the local copy. */
	static DownloadFileActivity downloadOpenDelete(String name, String content) {
		DownloadFileActivity file = AppFlow.next(DownloadFileActivity.class);
		assertEquals(name, ((TextView) file.findViewById(R.id.downloadfile_text_filename)).getText().toString());
		Button button = (Button) file.findViewById(R.id.downloadfile_btn_download);
		button.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.dialog_btn_clear) != null) {
			confirm.findViewById(R.id.dialog_btn_clear).performClick(); // not on Wi-Fi: confirm the download
		}
		Host.settle(1500);
		assertEquals(file.getString(R.string.open), button.getText().toString());
		button.performClick();
		Intent open = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the file was not opened", open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		try {
			assertEquals(content, new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		file.findViewById(R.id.headertwo_iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_remove).performClick();
		assertEquals("文件删除成功", AppFlow.lastToast());
		assertEquals(file.getString(R.string.download), button.getText().toString());
		return file;
	}

	/** Lets this much time pass, on the app's clock (delayed messages, first loads) and the real one (requests, tap guard). */
	static void pause(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Host.settle(ms);
	}

	static boolean controlReads(ListView lv, int position, String text) {
		return text.equals(((Button) row(lv, position).findViewById(R.id.sharespaceadapter_btn_control)).getText().toString());
	}

	/** The row a list shows at this position (0 is the pull list's header). */
	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The names on the rows of a file list. */
	static List<String> names(ListView lv, int nameId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) row(lv, i).findViewById(nameId);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	static void sendFile(int from, int to, String name, String content) throws Exception {
		HttpStandIn.State s = HttpStandIn.running().state();
		HttpStandIn.Blob b = s.store(name, content.getBytes("UTF-8"));
		ImServer.get().sendOfflineFile(from, to, name, s.fileUrl(b.id), b.data.length);
	}

	static ListView cloudRows(Activity a) {
		return ((PullToRefreshBase<ListView>) a.findViewById(R.id.layoutCloud_plv)).getRefreshableView();
	}

	/** Opens the chat with this contact from the conversation list, then the contact's profile. */
	static ChatUserInfoActivity profileFromChat(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (texts(v).contains(name)) {
				list.performItemClick(v, i, i);
				ChatActivity chat = AppFlow.next(ChatActivity.class);
				chat.findViewById(R.id.header_btn_right).performClick();
				return AppFlow.next(ChatUserInfoActivity.class);
			}
		}
		throw new AssertionError("no conversation with " + name);
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** My offline files, those with 李娜 from her profile; one downloaded, opened, deleted. */
	@Test
	public void offlineFilesMineAndWithOneFriend() throws Exception {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		sendFile(10002, 10001, "报价单.xls", "报价");
		sendFile(10002, 10001, "合同.txt", "合同");
		sendFile(10003, 10001, "照片.txt", "照片");
		Host.settle(500);
		DiscoverTest.tapDiscoverRow(main, "我的文件");
		MineOfflineFileActivity mine = AppFlow.next(MineOfflineFileActivity.class);
		pause(1500);
		List<String> all = names(cloudRows(mine), R.id.itemOfflinefileadapter_tv_filename);
		assertEquals("[照片.txt, 合同.txt, 报价单.xls]", all.toString());
		// forward and download with nothing selected: both stay off and do nothing
		assertFalse(mine.findViewById(R.id.layoutCloud_layout_transpond).isEnabled());
		mine.findViewById(R.id.layoutCloud_layout_transpond).performClick();
		mine.findViewById(R.id.layoutCloud_layout_download).performClick();
		assertNull(Host.next());
		mine.finish();

		ChatUserInfoActivity profile = profileFromChat(main, "李娜");
		profile.findViewById(R.id.chatuserinfo_layout_offlinefile).performClick();
		FriendOfflineFilesActitivty friend = AppFlow.next(FriendOfflineFilesActitivty.class);
		pause(1500);
		ListView withLina = cloudRows(friend);
		assertEquals("[合同.txt, 报价单.xls]", names(withLina, R.id.itemOfflinefileadapter_tv_filename).toString());
		// a row opens the file screen
		row(withLina, 2).findViewById(R.id.itemOfflinefileadapter_layout_content).performClick();
		downloadOpenDelete("报价单.xls", "报价");
	}

	/** Offline-file messages (busi code 40108) this user got from that one. */
	static int filesFrom(int to, int from) {
		int n = 0;
		for (ImServer.Received r : ImServer.get().inbox(to)) {
			if (r.fromUserId == from && r.wParam == 40108 && r.body.contains("offline_file_trans")) {
				n++;
			}
		}
		return n;
	}

	/** Picks the recent conversation with this name on the forward screen and confirms. */
	static ChatActivity forwardTo(String name) {
		ReceiveMsgActivity receive = AppFlow.next(ReceiveMsgActivity.class);
		ListView recent = (ListView) receive.findViewById(R.id.receive_listView_recent);
		for (int i = 0; i < recent.getAdapter().getCount(); i++) {
			View v = row(recent, i);
			if (texts(v).contains(name)) {
				recent.performItemClick(v, i, i);
				Host.settle(200);
				ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
				ChatActivity chat = AppFlow.next(ChatActivity.class);
				Host.settle(800);
				return chat;
			}
		}
		throw new AssertionError("no recent conversation " + name);
	}

	/** My offline files forwarded to a chat, at most 8 at a time; one more from its file screen. */
	@Test
	public void forwardOfflineFiles() throws Exception {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		for (int i = 1; i <= 9; i++) {
			sendFile(10003, 10001, "表" + i + ".txt", "表" + i);
		}
		Host.settle(500);
		DiscoverTest.tapDiscoverRow(main, "我的文件");
		MineOfflineFileActivity mine = AppFlow.next(MineOfflineFileActivity.class);
		pause(1500);
		ListView rows = cloudRows(mine);
		assertEquals(9, names(rows, R.id.itemOfflinefileadapter_tv_filename).size());
		TextView all = (TextView) mine.findViewById(R.id.mineofflinefile_tv_edit);
		all.performClick();
		assertEquals("取消", all.getText().toString());
		// nine selected: the first eight are forwarded, with a warning
		mine.findViewById(R.id.layoutCloud_layout_transpond).performClick();
		assertEquals("一次最多只能发送8个文件!", AppFlow.lastToast());
		forwardTo("王芳");
		assertEquals(8, filesFrom(10003, 10001));

		all.performClick();
		row(rows, 1).findViewById(R.id.itemOfflinefileadapter_layout_content).performClick();
		DownloadFileActivity file = AppFlow.next(DownloadFileActivity.class);
		file.findViewById(R.id.headertwo_iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_transpond).performClick();
		forwardTo("王芳");
		assertEquals(9, filesFrom(10003, 10001));
	}

	static ListView spaceRows(Activity a) {
		return ((PullToRefreshBase<ListView>) a.findViewById(R.id.sharespace_lv)).getRefreshableView();
	}

	/** Types into the share space's search bar and taps the search line. */
	static void search(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_text)).setText(text);
		a.findViewById(R.id.search_view_handclick).performClick();
		pause(800);
	}

	/** The company's, a group's and my department's files; searched, downloaded, one opened and deleted. */
	@Test
	public void shareSpaceOfTheCompanyAGroupAndADepartment() throws Exception {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		HttpStandIn.State s = HttpStandIn.running().state();
		s.addSpaceFile(1, 0, 10004, "员工手册.txt", "手册".getBytes("UTF-8"));
		HttpStandIn.SpaceFile folder = s.addSpaceFile(2001, 0, 10002, "设计稿", null);
		s.addSpaceFile(2001, folder.fId, 10002, "首页.txt", "首页".getBytes("UTF-8"));
		s.addSpaceFile(2001, folder.fId, 10002, "详情页.txt", "详情".getBytes("UTF-8"));
		s.addSpaceFile(102, 0, 10002, "部门周报.txt", "周报".getBytes("UTF-8"));
		s.addSpaceFile(103, 0, 10003, "别部门.txt", "无权".getBytes("UTF-8"));
		DiscoverTest.tapDiscoverRow(main, "共享空间");
		AllShareSpaceActivity all = AppFlow.next(AllShareSpaceActivity.class);
		pause(1500);
		ListView lv = spaceRows(all);
		List<String> root = names(lv, R.id.sharespaceadapter_tv_filename);
		assertEquals("[员工手册.txt, 设计稿, 部门周报.txt]", root.toString());

		// a search of blanks asks nothing and shows the empty result; a name finds the file in any space
		all.findViewById(R.id.searchbar3_front).performClick();
		search(all, "  ");
		assertEquals(View.VISIBLE, all.findViewById(R.id.search_layout_empty).getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.search_listview).getVisibility());
		search(all, "周报");
		assertEquals("[部门周报.txt]", names((ListView) all.findViewById(R.id.search_listview),
				R.id.sharespaceadapter_tv_filename).toString());
		all.findViewById(R.id.search_cancel_button).performClick();

		// the company's and the department's file, ticked and downloaded together
		row(lv, 1).findViewById(R.id.sharespaceadapter_checkbox).performClick();
		row(lv, 3).findViewById(R.id.sharespaceadapter_checkbox).performClick();
		all.findViewById(R.id.sharespace_tv_right).performClick();
		for (int wait = 0; wait < 40 && !controlReads(lv, 3, all.getString(R.string.open)); wait++) {
			pause(500); // the downloads run on the file loader's threads
		}
		for (int i : new int[] {1, 3}) {
			assertEquals(all.getString(R.string.open),
					((Button) row(lv, i).findViewById(R.id.sharespaceadapter_btn_control)).getText().toString());
		}

		// into the group's folder: its files, one downloaded, opened and deleted
		row(lv, 2).findViewById(R.id.sharespace_item_content_layout).performClick();
		ShareSpaceActivity inFolder = AppFlow.next(ShareSpaceActivity.class);
		pause(1500);
		ListView flv = spaceRows(inFolder);
		assertEquals("[首页.txt, 详情页.txt]", names(flv, R.id.sharespaceadapter_tv_filename).toString());
		row(flv, 1).findViewById(R.id.sharespace_item_content_layout).performClick();
		downloadOpenDelete("首页.txt", "首页");
	}
}
