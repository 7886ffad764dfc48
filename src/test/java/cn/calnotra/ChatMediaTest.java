package cn.calnotra;

import static cn.calnotra.ChatTest.chatList;
import static cn.calnotra.ChatTest.chatText;
import static cn.calnotra.ChatTest.last;
import static cn.calnotra.ChatTest.openRow;
import static cn.calnotra.ChatTest.rowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImServer;
import cn.calnotra.util.AudioPlayer;
import cn.garvavan.activity.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Voice, pictures, doodles, location, files and cloud history in a chat. */
@RunWith(FreshAppRunner.class)
public class ChatMediaTest {

	/**
	 * Server-side user numbers: ME is the signed-in account, and LINA is the peer whose inbox
	 * collects everything this class sends.
	 */
	static final int ME = 10001, LINA = 10002;

	/** Hold to talk sends the recording; a too-short one is dropped; a received one plays. */
	@Test
	public void voiceMessages() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		chat.findViewById(R.id.chat_btn_switch_audio).performClick();
		View talk = chat.findViewById(R.id.chat_btn_talk);
		assertEquals(View.VISIBLE, talk.getVisibility());

		// The inbox size is counted before each attempt, so the checks look only at how much the
		// inbox grows.
		int sent = server.inbox(LINA).size();
		// A 200 ms hold is too short: it must show the "too short" toast and leave the inbox size
		// unchanged.
		holdToTalk(talk, 200);
		assertEquals("录音时间太短，无效", AppFlow.lastToast());
		assertEquals(sent, server.inbox(LINA).size());

		// holdToTalk returns the path of the file being recorded, so the uploaded audio can be
		// compared with the local recording byte for byte.
		String said = holdToTalk(talk, 2500);
		Host.settle(800);
		ImServer.Received voice = last(server.inbox(LINA));
		assertTrue(voice.body, voice.body.startsWith("SoundFile=http"));
		// The body is "SoundFile=" followed by the file server URL; stripping the prefix and
		// downloading must yield exactly the recorded bytes.
		assertArrayEquals(Files.readAllBytes(new File(said).toPath()), fetch(voice.body.substring("SoundFile=".length())));

		// Lina's voice comes down from the file server and plays on a tap
		byte[] audio = "#!AMR\nlina".getBytes("US-ASCII");
		ImServer.ChatPacket pkt = packet(LINA);
		pkt.cmd = 40607;
		pkt.params.put("SoundFile", url(store("lina.amr", audio)));
		server.sendChatPacket(LINA, ME, pkt);
		Host.settle(800);
		View row = lastRow(chat);
		View bubble = row.findViewById(R.id.chatmessage_layout_fromtalk);
		// The bubble's tag holds the message bean, and its mContent is the local path the download
		// was written to, checked against the bytes served.
		cn.calnotra.bean.SimbaChatMessage msg = (cn.calnotra.bean.SimbaChatMessage) bubble.getTag();
		assertArrayEquals(audio, Files.readAllBytes(new File(msg.mContent).toPath()));
		// The first tap starts playback of that file through the AudioPlayer singleton, and the
		// second tap stops it.
		bubble.performClick();
		assertTrue(AudioPlayer.getInstance().isPlaying(msg.mContent));
		bubble.performClick();
		assertTrue(!AudioPlayer.getInstance().isPlaying(msg.mContent));
	}

	/** Two pictures from the gallery and one from the camera are uploaded and sent. */
	@Test
	public void picturesFromTheGalleryAndTheCamera() throws Exception {
		cn.calnotra.host.MediaStandIn media = org.robolectric.Robolectric.setupContentProvider(cn.calnotra.host.MediaStandIn.class, "media");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File red = png(new File(dir, "red.png"), Color.RED), blue = png(new File(dir, "blue.png"), Color.BLUE);
		media.addImage("Camera", red);
		media.addImage("Camera", blue);
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		int sent = server.inbox(LINA).size();

		// The gallery flow is three screens deep: the bucket catalog, the grid of the chosen
		// bucket, and back to the chat.
		function(chat, R.string.chat_bottom_item_send_images);
		Activity catalog = AppFlow.next(cn.calnotra.multimediaimage.ImageCatalogActivity.class);
		ListView buckets = (ListView) catalog.findViewById(R.id.imagecatalog_list);
		// Bucket 0 is tapped; both images were added to the Camera bucket.
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		Activity select = AppFlow.next(cn.calnotra.multimediaimage.SelectImageActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.selectimage_grid);
		// The select_img control of the first two grid cells is clicked to mark both pictures.
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.select_img).performClick();
		}
		select.findViewById(R.id.selectimage_btn_sure).performClick();
		// Results travel back innermost first, as they would on a device: the grid's result to the
		// catalog, then the catalog's result to the chat.
		returnResult(catalog, select);
		returnResult(chat, catalog);
		Host.settle(1500);
		// Each picture goes out as its own message, so two pictures add two inbox entries.
		assertEquals(sent + 2, server.inbox(LINA).size());
		for (int i = 0; i < 2; i++) {
			String body = server.inbox(LINA).get(sent + i).body;
			// Picture bodies are "imcc-http-" plus the uploaded URL, hence the "imcc-http-http"
			// prefix check and the substring taken before downloading.
			assertTrue(body, body.startsWith("imcc-http-http"));
			assertTrue(fetch(body.substring("imcc-http-".length())).length > 0);
		}

		// the camera: the host writes a picture where the app asked for it
		function(chat, R.string.chat_bottom_item_send_camera_images);
		// The camera is an external activity, so the shadow's recorded start-for-result request
		// stands in for it.
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		android.net.Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app chooses the output path through EXTRA_OUTPUT; the test writes a green PNG there
		// (120 px wide, since green has 0 in its low byte) before reporting RESULT_OK.
		png(new File(out.getPath()), Color.GREEN);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Host.settle(1500);
		assertEquals(sent + 3, server.inbox(LINA).size());

		// the camera cancelled: nothing is sent
		function(chat, R.string.chat_bottom_item_send_camera_images);
		camera = shadowOf(chat).getNextStartedActivityForResult();
		// A cancelled capture delivers RESULT_CANCELED with no data, and the count must stay at
		// sent + 3.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		Host.settle(500);
		assertEquals(sent + 3, server.inbox(LINA).size());
	}

	/** A doodle on the whiteboard goes out as a picture; an empty board is not sent. */
	@Test
	public void drawAndSendADoodle() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		int sent = server.inbox(LINA).size();
		function(chat, R.string.chat_bottom_item_send_scrawl);
		Activity board = AppFlow.next(cn.calnotra.activity.WhiteBoardActivity.class);
		SystemClock.sleep(100); // a frame: the board is laid out and shown
		Host.settle(100);
		Host.screenshot(board, "whiteboard");
		// Sending an untouched board must show the no-drawing toast and leave the board open.
		board.findViewById(R.id.whiteboard_tv_send).performClick();
		assertEquals(board.getString(R.string.note_for_noDraw), AppFlow.lastToast());
		assertTrue(!board.isFinishing());

		View canvas = board.findViewById(R.id.whiteboard_griffitiView);
		// Two strokes, each a down/move/up gesture placed 40 px lower than the one before, make
		// the board no longer empty.
		for (int stroke = 0; stroke < 2; stroke++) {
			long t = SystemClock.uptimeMillis();
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20 + 40 * stroke, 0));
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60 + 40 * stroke, 0));
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 90 + 40 * stroke, 0));
		}
		// After send, returnResult passes the board's result to the chat, which must post exactly
		// one picture message.
		board.findViewById(R.id.whiteboard_tv_send).performClick();
		Host.settle(1000);
		returnResult(chat, board);
		Host.settle(1500);
		assertEquals(sent + 1, server.inbox(LINA).size());
		String body = last(server.inbox(LINA)).body;
		assertTrue(body, body.startsWith("imcc-http-http"));
		assertTrue(fetch(body.substring("imcc-http-".length())).length > 0);
	}

	/** My position from the device goes out as a location; a received one opens as text. */
	@Test
	public void sendMyLocationAndViewOne() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		android.location.LocationManager lm = (android.location.LocationManager) chat
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The GPS provider is enabled on the shadow LocationManager; the fix itself arrives later
		// through simulateLocation.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		function(chat, R.string.chat_bottom_item_send_my_location);
		Activity where = AppFlow.next(cn.calnotra.activity.LocationOverlayActivity.class);
		// no fix yet: nothing to send
		assertEquals(View.GONE, where.findViewById(R.id.header_btn_right).getVisibility());
		// Without a fix the send button (header_btn_right) stays GONE, as asserted above; the
		// simulated fix lets it be tapped.
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		Host.settle(300);
		where.findViewById(R.id.header_btn_right).performClick();
		returnResult(chat, where);
		Host.settle(500);
		String body = last(server.inbox(LINA)).body;
		// The outgoing body carries the coordinates as latitude= and longitude= pairs.
		assertTrue(body, body.contains("latitude=39.9042") && body.contains("longitude=116.4074"));

		// The incoming packet carries description, latitude and longitude params; the chat row
		// shows the description text.
		ImServer.ChatPacket pkt = packet(LINA);
		pkt.cmd = 40608;
		pkt.params.put("description", "天安门");
		pkt.params.put("latitude", "39.9087");
		pkt.params.put("longitude", "116.3975");
		server.sendChatPacket(LINA, ME, pkt);
		Host.settle(800);
		assertTrue(chatText(chat).contains("天安门"));
		// The bubble is the first view of that row, in depth-first order, that has a click
		// listener and whose visible texts include the description.
		View bubble = ChatTest.find(ChatTest.viewOfRow(chat, "天安门"), v -> v.hasOnClickListeners() && ChatTest.texts(v).contains("天安门"));
		bubble.performClick();
		// Tapping it opens the location screen again, and that screen's visible texts are searched
		// for the name and the coordinates.
		Activity shown = AppFlow.next(cn.calnotra.activity.LocationOverlayActivity.class);
		String text = ChatTest.texts(shown.getWindow().getDecorView());
		assertTrue(text, text.contains("天安门") && text.contains("39.9086") && text.contains("116.397"));
	}

	/** Two files from the phone are uploaded and sent; a received one downloads and opens. */
	@Test
	public void sendFilesAndReceiveOne() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		// Two small UTF-8 text files are placed in a Documents folder on external storage for the
		// phone browser to list.
		File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "第一份".getBytes("UTF-8"));
		Files.write(new File(docs, "b.txt").toPath(), "第二份".getBytes("UTF-8"));
		int sent = server.inbox(LINA).size();
		function(chat, R.string.chat_bottom_item_send_file);
		Activity mine = AppFlow.next(cn.calnotra.activity.offlinefile.MineOfflineFileActivity.class);
		// The file screen is switched to its phone page, and phoneList then locates that page's
		// list.
		mine.findViewById(R.id.mineofflinefile_btn_phone).performClick();
		Host.settle(300);
		ListView phone = phoneList(mine);
		// The storage root's folder name is tapped first, then Documents, to reach the two files.
		tapRow(phone, Environment.getExternalStorageDirectory().getName());
		tapRow(phone, "Documents");
		// The send control must be shown, and it is disabled while nothing is checked.
		View send = ChatTest.find(mine.getWindow().getDecorView(), v -> v.getId() == R.id.layoutLocal_tv_sendFiles && v.isShown());
		assertTrue("nothing chosen yet: send is off", !send.isEnabled());
		checkRow(phone, "a.txt");
		checkRow(phone, "b.txt");
		send.performClick();
		returnResult(chat, mine);
		Host.settle(2000);
		assertEquals(sent + 2, server.inbox(LINA).size());
		java.util.Set<String> got = new java.util.HashSet<String>();
		// Each sent body contains offline_file_trans and a base64 down_url attribute. Each URL
		// must download to one of the two contents; they are compared as a set because the send
		// order is not asserted.
		for (int i = sent; i < sent + 2; i++) {
			ImServer.Received r = server.inbox(LINA).get(i);
			assertTrue(r.body, r.body.contains("offline_file_trans"));
			got.add(new String(fetch(b64Attr(r.body, "down_url")), "UTF-8"));
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("第一份", "第二份")), got);

		// Lina sends one back: it downloads on a tap and opens in another app
		byte[] content = "报价 100".getBytes("UTF-8");
		HttpStandIn.Blob b = store("报价单.txt", content);
		server.sendOfflineFile(LINA, ME, "报价单.txt", url(b), content.length);
		Host.settle(800);
		View row = ChatTest.viewOfRow(chat, "报价单.txt");
		// The first tap on the file bubble downloads the file.
		row.findViewById(R.id.chatmessage_layout_form_file).performClick();
		Host.settle(1500);
		// The row is looked up again because viewOfRow builds a fresh view from the adapter's
		// current data.
		row = ChatTest.viewOfRow(chat, "报价单.txt");
		assertEquals(chat.getString(R.string.open),
				((android.widget.TextView) row.findViewById(R.id.chatmessage_text_form_filestatus)).getText().toString());
		// Once the status reads the "open" string, a second tap starts an ACTION_VIEW intent whose
		// data path is the downloaded file, compared byte for byte with what was served.
		row.findViewById(R.id.chatmessage_layout_form_file).performClick();
		Intent open = shadowOf(chat.getApplication()).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals(content, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	/** Received pictures open full screen, swipe, and one is saved. */
	@Test
	public void viewSwipeAndSaveChatPictures() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		File dir = new File(Environment.getExternalStorageDirectory(), "tmp");
		String[] urls = new String[2];
		int[] colors = {Color.RED, Color.BLUE};
		for (int i = 0; i < 2; i++) {
			urls[i] = url(store("p" + i + ".png", Files.readAllBytes(png(new File(dir, "p" + i + ".png"), colors[i]).toPath())));
			server.sendChatPacket(LINA, ME, packet(LINA).addItem("imcc-http-" + urls[i], 2));
		}
		Host.settle(1500);
		// The last row holds the second picture, so opening it starts the pager at position 2 of
		// 2.
		View row = lastRow(chat);
		row.findViewById(R.id.chatmessage_img_hesendimage).performClick();
		Activity pager = AppFlow.next(cn.calnotra.activity.ImageViewPagerActivity.class);
		android.widget.TextView count = (android.widget.TextView) pager.findViewById(R.id.imageViewPager_text_count);
		assertEquals("(2/2)", count.getText().toString());
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.imageViewPager_hackyViewpager)).setCurrentItem(0);
		// Moving the pager to item 0 must update the counter to "(1/2)".
		Host.settle(300);
		assertEquals("(1/2)", count.getText().toString());

		// A long press on the picture offers 保存. After saving, the toast carries the saved file's
		// path after the "图片保存成功:" prefix, and that file must not be empty.
		lastRow(chat).findViewById(R.id.chatmessage_img_hesendimage).performLongClick();
		ChatTest.clickText("保存");
		String toast = AppFlow.lastToast();
		assertTrue(toast, toast.startsWith("图片保存成功:"));
		assertTrue(new File(toast.substring("图片保存成功:".length())).length() > 0);
	}

	/** The cloud history of a chat, ten messages a page, from the web service. */
	@Test
	public void cloudHistoryPaged() throws Exception {
		ChatActivity chat = chatWithLina();
		ImServer server = ImServer.get();
		// These twelve plus the 在吗 sent by chatWithLina make 13 messages. At ten per page, page 1
		// holds 在吗 and 历史1 to 历史9, and page 2 holds 历史10 to 历史12.
		for (int i = 1; i <= 12; i++) {
			server.sendChatMessage(LINA, ME, "历史" + i);
		}
		Host.settle(800);
		function(chat, R.string.chat_bottom_item_roamingmsg);
		Activity roaming = AppFlow.next(cn.calnotra.activity.RoamingMessageActivity.class);
		Host.settle(1500);
		ListView list = (ListView) roaming.findViewById(R.id.roamingmessage_list);
		// it opens on the newest page
		String title = ChatTest.text(roaming, R.id.header_text_title);
		assertTrue(title, title.endsWith("(2/2)"));
		assertEquals(3, list.getAdapter().getCount()); // 在吗 and 历史1..12: 13 in all
		// Row 2 of the three-row newest page is the last message, 历史12, and its texts also carry
		// the sender's name.
		assertTrue(ChatTest.rowText(list, 2).contains("历史12"));
		assertTrue("the sender is named", ChatTest.rowText(list, 2).contains("李娜"));
		// nothing newer: "next" and "last" are off
		assertTrue(!roaming.findViewById(R.id.roamingmessage_img_nextpage).isEnabled());
		assertTrue(!roaming.findViewById(R.id.roamingmessage_img_lastpage).isEnabled());
		// prepage moves to page 1: a full ten rows that start with the oldest message.
		roaming.findViewById(R.id.roamingmessage_img_prepage).performClick();
		Host.settle(1500);
		assertTrue(ChatTest.text(roaming, R.id.header_text_title).endsWith("(1/2)"));
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(ChatTest.rowText(list, 0).contains("在吗"));
		// lastpage jumps back to the newest page, whose first row is 历史10.
		roaming.findViewById(R.id.roamingmessage_img_lastpage).performClick();
		Host.settle(1500);
		assertTrue(ChatTest.rowText(list, 0).contains("历史10"));
	}

	// ------------------------------------------------------------------ helpers

	static String b64Attr(String xml, String name) throws IOException {
		// Finds name=" in the body and skips name.length() + 2 characters: for down_url that is 8
		// + 2 = 10 past the match. It reads up to the next double quote, Base64-decodes that and
		// reads the bytes as GB2312. The attribute must be present and double-quoted.
		int i = xml.indexOf(name + "=\"") + name.length() + 2;
		return new String(java.util.Base64.getDecoder().decode(xml.substring(i, xml.indexOf('"', i))), "GB2312");
	}

	/** The phone-storage page of the file screen. */
	static ListView phoneList(Activity mine) {
		// The phone page is recognised by its VISIBLE current-path label. The loop then climbs
		// from that label through its parents until one contains a layoutLocal_lv list, and
		// returns that list.
		View page = ChatTest.find(mine.getWindow().getDecorView(),
				v -> v.getId() == R.id.layoutLocal_tv_currentpath && v.getVisibility() == View.VISIBLE);
		assertNotNull(page);
		View p = page;
		while (p.findViewById(R.id.layoutLocal_lv) == null) {
			p = (View) p.getParent();
		}
		return (ListView) p.findViewById(R.id.layoutLocal_lv);
	}

	/**
	 * Matches name + "|" against texts(), so a visible TextView's text must end with the name:
	 * "a.txt" does not match a row reading "a.txt.bak". On failure, the message lists every text
	 * in the list.
	 */
	static View rowNamed(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (ChatTest.texts(v).contains(name + "|")) {
				return v;
			}
		}
		throw new AssertionError("no row " + name + " in " + ChatTest.texts(l));
	}

	static void tapRow(ListView l, String name) {
		rowNamed(l, name).performClick();
		// Settles so the list shows the opened folder before the next lookup.
		Host.settle(200);
	}

	static void checkRow(ListView l, String name) {
		// The selection is made through the row's itemLocalfileadapter_iv_fileIsSelected icon, not
		// by tapping the row.
		rowNamed(l, name).findViewById(R.id.itemLocalfileadapter_iv_fileIsSelected).performClick();
	}

	static ChatActivity chatWithLina() {
		// External storage is mounted first because the media tests write pictures, recordings and
		// downloads there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// An incoming message from LINA creates the conversation row that is opened below; it is
		// also the first entry the cloud history counts.
		ImServer.get().sendChatMessage(LINA, ME, "在吗");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		return openRow(list, rowOf(list, "李娜"));
	}

	/** Presses the talk button, holds it for ms (on the device's clock) and lets go; the file being recorded. */
	static String holdToTalk(View talk, long ms) {
		// The down event starts recording. The 300 ms pause and settle let the file appear, so
		// newestAmr can find it before the hold.
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		SystemClock.sleep(300);
		Host.settle(100);
		String file = newestAmr();
		// The hold is spent on both clocks: SystemClock.sleep advances the device uptime and
		// Thread.sleep the wall clock. 200 ms stays too short and 2500 ms long enough by either
		// measure.
		SystemClock.sleep(ms);
		try {
			Thread.sleep(ms); // the app times the recording by the wall clock
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		t = SystemClock.uptimeMillis();
		// The up event takes a fresh uptime so it lands after the hold.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.settle(300);
		return file;
	}

	/**
	 * Treats the file with the greatest name in the audio folder, by String comparison, as the
	 * current recording; returns null when the folder is empty.
	 */
	static String newestAmr() {
		try {
			File dir = new File(cn.calnotra.util.FileHelper.getBasePath("audio"));
			File newest = null;
			for (File f : dir.listFiles()) {
				if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
					newest = f;
				}
			}
			return newest == null ? null : newest.getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the "+" panel and taps the function with this label. */
	static void function(ChatActivity chat, int label) {
		// The "+" button opens the function grid. Each cell's visible texts are matched against
		// the label plus a trailing "|", and the first match is clicked and settled.
		chat.findViewById(R.id.chat_img_select).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.chatbottom_function_grid);
		String name = chat.getString(label);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (ChatTest.texts(item).contains(name + "|")) {
				item.performClick();
				Host.settle(300);
				return;
			}
		}
		throw new AssertionError("no function " + name);
	}

	/** Hands the result of a finished screen to the screen that started it, as Android does. */
	static void returnResult(Activity parent, Activity child) {
		// The child must be finishing. Pops the parent's recorded start-for-result requests until
		// one names the child's class, then delivers the child's result code and intent for it;
		// any other requests popped on the way are consumed.
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		ShadowActivity.IntentForResult req;
		while ((req = shadowOf(parent).getNextStartedActivityForResult()) != null) {
			if (req.intent.getComponent() != null && req.intent.getComponent().getClassName().equals(child.getClass().getName())) {
				shadowOf(parent).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
				Host.settle(300);
				return;
			}
		}
		// Reached when the queue runs dry with no request for the child's class.
		throw new AssertionError(parent.getClass().getSimpleName() + " did not start " + child.getClass().getSimpleName());
	}

	static View lastRow(Activity chat) {
		// Builds a fresh view for the adapter's last position, which is the newest message.
		ListView l = chatList(chat);
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	static ImServer.ChatPacket packet(int from) {
		ImServer.ChatPacket p = new ImServer.ChatPacket();
		// Fills only the sender number and nickname from the server's user record; callers add the
		// command, params or items.
		p.senderNbr = String.valueOf(ImServer.get().user(from).nbr);
		p.senderNickname = ImServer.get().user(from).nick;
		return p;
	}

	static HttpStandIn.Blob store(String name, byte[] data) {
		return HttpStandIn.running().state().store(name, data);
	}

	static String url(HttpStandIn.Blob b) {
		return HttpStandIn.running().state().fileUrl(b.id);
	}

	static byte[] fetch(String url) throws IOException {
		// Reads the whole body through an 8 KB buffer until read reports end of stream;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	static File png(File f, int color) throws IOException {
		f.getParentFile().mkdirs();
		// The width is 120 plus the colour's low byte. RED (0xFFFF0000) and GREEN give 120 px, and
		// BLUE (0xFF0000FF) gives 120 + 255 = 375 px, which lets ChatTest tell two shared pictures
		// apart by width. The height is always 80.
		Bitmap b = Bitmap.createBitmap(120 + (color & 0xff), 80, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}
}
