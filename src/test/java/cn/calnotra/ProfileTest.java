/*
 * Tests the profile screens: a colleague's profile and a remark name, my own fields edited through
 * the shared editor and the wheel dialogs, and a new avatar from the camera. For the avatar, the
 * app starts the camera and crop activities for a result; `started` finds each intent, `writePng`
 * puts an image at the URI the app asked for, and `receiveResult` returns RESULT_OK. `drag` turns
 * a `WheelView` with synthetic touch events until a given number of items have passed. The `media`
 * provider is set up by the avatar test and read by `takePhoto`.
 */
package cn.calnotra;

import static cn.calnotra.FriendTest.click;
import static cn.calnotra.FriendTest.friendList;
import static cn.calnotra.FriendTest.resume;
import static cn.calnotra.FriendTest.rows;
import static cn.calnotra.FriendTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.AlertDataValueActivity;
import cn.calnotra.activity.ChatUserInfoActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.MyUserInfoActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImSeed;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.MediaStandIn;
import cn.calnotra.view.wheel.WheelView;
import cn.garvavan.activity.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A colleague's profile, my profile, my avatar, a remark name. */
@RunWith(FreshAppRunner.class)
public class ProfileTest {

	/**
	 * The cast also fits `EditText`, which is how the editor's text is read at the end of
	 * `editMyProfile`.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Two friends' profiles from the friends list; a remark name for one (unchanged text is not saved). */
	@Test
	public void colleaguesProfileAndRemarkName() {
		MainActivity main = FriendTest.contacts();
		ListView list = friendList(main);
		click(list, 1);
		// The adapter's positions include header rows, so the header count is added to the row
		// index.
		list.getAdapter().getView(3 + list.getHeaderViewsCount(), null, list).findViewById(R.id.user_item_image_info).performClick();
		ChatUserInfoActivity profile = AppFlow.next(ChatUserInfoActivity.class);
		assertEquals("王芳", text(profile, R.id.chatuserinfo_text_username));
		assertEquals("80003", text(profile, R.id.chatuserinfo_text_simba));
		assertEquals("市场部", text(profile, R.id.chatuserinfo_text_departname));
		assertEquals("经理", text(profile, R.id.chatuserinfo_text_duty));

		list.getAdapter().getView(2 + list.getHeaderViewsCount(), null, list).findViewById(R.id.user_item_image_info).performClick();
		profile = AppFlow.next(ChatUserInfoActivity.class);
		assertEquals("李娜", text(profile, R.id.chatuserinfo_text_username));
		assertEquals("80002", text(profile, R.id.chatuserinfo_text_simba));
		assertEquals("研发部", text(profile, R.id.chatuserinfo_text_departname));

		profile.findViewById(R.id.chatuserinfo_layout_usermemo).performClick();
		AlertDataValueActivity memo = AppFlow.next(AlertDataValueActivity.class);
		// The editor opens with the current remark, and saving stays disabled until the text
		// differs from it.
		assertFalse("nothing changed, nothing to save", memo.findViewById(R.id.header_btn_right).isEnabled());
		type(memo, R.id.alert_edit, "小李");
		memo.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertEquals("好友备注修改成功", AppFlow.lastToast());
		// The profile shows the new remark only after it pauses and resumes.
		resume(profile);
		assertEquals("小李", text(profile, R.id.chatuserinfo_text_usermemo));
		assertTrue(rows(list).toString(), rows(list).get(2).contains("小李"));
	}

	/** Edit my nickname, signature, sex and birthday; the server and the side menu keep them; an empty nickname and a bad email are refused. */
	@Test
	public void editMyProfile() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		main.findViewById(R.id.fragment_menu_layout_mydetail).performClick();
		MyUserInfoActivity me = AppFlow.next(MyUserInfoActivity.class);
		assertEquals("张伟", text(me, R.id.userinfo_text_nickname));

		me.findViewById(R.id.userinfo_layout_nickname).performClick();
		AlertDataValueActivity edit = AppFlow.next(AlertDataValueActivity.class);
		// A nickname of spaces only counts as empty.
		type(edit, R.id.alert_edit, "  ");
		edit.findViewById(R.id.header_btn_right).performClick();
		assertEquals(me.getString(R.string.nickname_not_is_null), AppFlow.lastToast());
		type(edit, R.id.alert_edit, "张大伟");
		edit.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);

		me.findViewById(R.id.userinfo_layout_email).performClick();
		edit = AppFlow.next(AlertDataValueActivity.class);
		type(edit, R.id.alert_edit, "zhangwei.example.com");
		edit.findViewById(R.id.header_btn_right).performClick();
		assertEquals(me.getString(R.string.please_enter_the_correct_email_format), AppFlow.lastToast());
		Host.settle(300);
		// The 300 ms wait confirms the refused editor does not close a moment later.
		assertFalse(edit.isFinishing());

		me.findViewById(R.id.userinfo_layout_sign).performClick();
		edit = AppFlow.next(AlertDataValueActivity.class);
		type(edit, R.id.alert_edit, "今天也要加油");
		edit.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		assertEquals("个人资料修改成功", AppFlow.lastToast());
		// The side menu picked up the nickname saved earlier.
		assertEquals("张大伟", text(main, R.id.fragment_menu_text_name));

		me.findViewById(R.id.userinfo_layout_sex).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Turning the sex wheel by one item gives the value shown later as 女, stored on the server
		// as 2.
		drag((WheelView) d.findViewById(R.id.wheel_sex), 1);
		d.findViewById(R.id.button_set).performClick();
		Host.settle(800);
		me.findViewById(R.id.userinfo_layout_birthday).performClick();
		d = ShadowDialog.getLatestDialog();
		WheelView year = d.findViewById(R.id.wheel_year);
		drag(year, 2);
		drag((WheelView) d.findViewById(R.id.wheel_month), 1);
		// Computes the expected text from the wheel indexes: year index plus 1900, month and day
		// indexes plus 1, with no zero padding. A year index of 90, month index 1 and day index 0
		// give "1990-2-1".
		String birthday = (year.getCurrentItem() + 1900) + "-" + (((WheelView) d.findViewById(R.id.wheel_month)).getCurrentItem() + 1)
				+ "-" + (((WheelView) d.findViewById(R.id.wheel_day)).getCurrentItem() + 1);
		d.findViewById(R.id.button_set).performClick();
		Host.settle(800);
		resume(me);
		assertEquals("张大伟", text(me, R.id.userinfo_text_nickname));
		assertEquals("今天也要加油", text(me, R.id.userinfo_text_sign));
		assertEquals("女", text(me, R.id.userinfo_text_sex));
		assertEquals(birthday, text(me, R.id.userinfo_text_birthday));
		ImSeed.User mine = ImServer.get().user(10001);
		assertEquals("张大伟", mine.nick);
		assertEquals("今天也要加油", mine.sign);
		// The refused email left the stored address unchanged.
		assertEquals("zhangwei@example.com", mine.email);
		assertEquals(2, mine.sex);
		// set again without turning the wheel: the sex shown is kept
		me.findViewById(R.id.userinfo_layout_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
		Host.settle(800);
		assertEquals("女", text(me, R.id.userinfo_text_sex));
		assertEquals(birthday, mine.birthday);

		// a signature longer than 30 characters opens whole in the editor
		String longSign = "今天也要加油，明天也要加油，后天也要加油，每一天都要认真加油！";
		me.findViewById(R.id.userinfo_layout_sign).performClick();
		edit = AppFlow.next(AlertDataValueActivity.class);
		type(edit, R.id.alert_edit, longSign);
		edit.findViewById(R.id.header_btn_right).performClick();
		Host.settle(800);
		me.findViewById(R.id.userinfo_layout_sign).performClick();
		edit = AppFlow.next(AlertDataValueActivity.class);
		assertEquals(longSign, text(edit, R.id.alert_edit));
	}

	/** Drags the wheel down, a pixel at a time, until the given number of items has passed, and lets it stop. */
	static void drag(WheelView wheel, int items) {
		// Lets pending animations and dialog layout finish first, so the wheel has its size and
		// rests on an item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		int y = 0;
		// Every event shares the same down time. Each 1 px move is stamped 100 ms later, so the
		// drag is slow and registers as a drag, not a fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int passed = 0; passed < items; ) {
			// Stops a wheel that never changes item from looping forever: 500 px of travel is the
			// limit.
			assertTrue("wheel " + wheel.getHeight() + "px does not turn", y < 500);
			int before = wheel.getCurrentItem();
			y++;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * y, MotionEvent.ACTION_MOVE, 10, y, 0));
			// Counts item changes, not pixels. With `items` = 2 the loop ends at the second change
			// of the current item.
			passed += wheel.getCurrentItem() != before ? 1 : 0;
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * y, MotionEvent.ACTION_UP, 10, y, 0));
		// After the release, the wheel is given a second to snap to its final item before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A new avatar from the camera, cropped, uploaded and shown; an unreadable crop is refused. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeMyAvatar() throws IOException {
		// Reports external storage as mounted to the app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media provider under the "media" authority and keeps it in the field that
		// `takePhoto` reads.
		media = Robolectric.setupContentProvider(MediaStandIn.class, "media");
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		main.findViewById(R.id.fragment_menu_layout_mydetail).performClick();
		MyUserInfoActivity me = AppFlow.next(MyUserInfoActivity.class);

		takePhoto(me);
		ShadowActivity.IntentForResult crop = started(me, "com.android.camera.action.CROP");
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An empty crop result cannot be read as an image and is refused with a toast.
		new File(out.getPath()).createNewFile();
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("获取裁剪照片错误", AppFlow.lastToast());

		takePhoto(me);
		crop = started(me, "com.android.camera.action.CROP");
		out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new File(out.getPath()), 100);
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Polls until the server records a picture URL, at most 30 × 300 ms = 9 s.
		for (int i = 0; i < 30 && isEmpty(ImServer.get().user(10001).pic_url); i++) {
			Host.settle(300);
		}
		ImSeed.User mine = ImServer.get().user(10001);
		assertTrue(mine.face, mine.face.endsWith(".png"));
		try (InputStream in = new URL(mine.pic_url + "/" + mine.face).openStream()) {
			// 0x89 is the first byte of the PNG file signature, so the uploaded file is a PNG.
			assertEquals(0x89, in.read());
		}
		assertNotNull(((android.widget.ImageView) me.findViewById(R.id.userinfo_img_face)).getDrawable());
	}

	/**
	 * Set by `changeMyAvatar` before `takePhoto` runs; it maps content URIs to files.
	 */
	static MediaStandIn media;

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The camera app: the photo dialog's capture button, a picture written where the app asked. */
	static void takePhoto(MyUserInfoActivity me) throws IOException {
		// Tapping the avatar opens the photo dialog, and its capture button starts the camera for
		// a result.
		me.findViewById(R.id.userinfo_img_face).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.selectphoto_btn_capture).performClick();
		ShadowActivity.IntentForResult camera = started(me, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 400 px image at the file behind the output URI. The result carries no data, so
		// the app has to read the photo from that URI.
		writePng(media.file(photo), 400);
		shadowOf(me).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The activity the screen started for a result last with this action. */
	static ShadowActivity.IntentForResult started(Activity a, String action) {
		// Drains every started-for-result intent and keeps the last one with this action. The rest
		// are consumed, so the next call sees only later starts.
		ShadowActivity.IntentForResult found = null;
		for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
			if (action.equals(i.intent.getAction())) {
				found = i;
			}
		}
		// The failure message includes the last toast, which usually explains why nothing was
		// started.
		assertNotNull(action + " not started; toast " + AppFlow.lastToast(), found);
		return found;
	}

	static void writePng(File f, int size) throws IOException {
		// A square, single-colour bitmap of `size` pixels per side. PNG is lossless, so the
		// quality argument of 100 has no effect.
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.rgb(30, 140, 220));
		// Creates missing parent directories so the stream can open in folders that do not exist
		// yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
