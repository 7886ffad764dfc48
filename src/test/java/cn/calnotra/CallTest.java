/*
 * Robolectric tests that place, control and receive VoIP calls through the app's real screens.
 * SipServer records each call's state, DTMF, audio flags and who ended it, and ImServer records
 * chat messages sent to users. Most tests sign in through signIn(), which also waits for the
 * organization data so numbers resolve to names on the calling screen. Helpers find only views
 * that are actually shown. tap waits out the screen's 700 ms tap guard with real sleeping plus
 * idling the main looper, because the call timer and that guard read the wall clock.
 */
package cn.calnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.CallingActivity;
import cn.calnotra.activity.ChatActivity;
import cn.calnotra.activity.IncomingActivity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.ReceiveTelActivity;
import cn.calnotra.host.Host;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.SipServer;
import cn.garvavan.activity.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Place a VoIP call, control it, the screen after it fails, incoming calls, tel: links. */
@RunWith(FreshAppRunner.class)
public class CallTest {

	/**
	 * IM user ids, used below as chat senders, incoming callers and inbox owners.
	 */
	static final int ME = 10001, LINA = 10002, WANGFANG = 10003;

	/** From the dial pad: the callee answers; mute, speaker and keypad reach the line; hang up. */
	@Test
	public void dialPadCallIsAnsweredControlledAndHungUp() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();
		assertTrue(sip.isRegistered());
		click(main, R.id.rbtn_dial);
		Host.settle(300);
		dial(main, "80002");
		click(main, R.id.includeBohaopan_btn_simbacall);
		CallingActivity call = AppFlow.next(CallingActivity.class);
		// The server already sees the call ringing when the calling screen opens, and the screen
		// shows the callee's name rather than the number.
		assertEquals(SipServer.State.RINGING, sip.call("80002").state());
		assertEquals("李娜", text(call, R.id.calling_text_name));

		sip.answer("80002");
		Host.settle(300);
		// After the answer, 1.1 s of real time must pass for the call timer to read 00:01.
		pause(1100);
		assertEquals("00:01", text(call, R.id.calling_text_call_state));

		tap(call, R.id.calling_ll_mute);
		assertTrue(sip.current().micMuted());
		tap(call, R.id.calling_ll_speaker);
		// After the speaker tap the audio manager is expected in MODE_NORMAL.
		assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
		tap(call, R.id.calling_ll_dial_pad);
		tap(call, R.id.dialNum1);
		tap(call, R.id.dialNum2);
		tap(call, R.id.dialj);
		// The keys 1, 2 and # reach the line as DTMF "12#", and the screen echoes the same string.
		assertEquals("12#", sip.current().dtmf());
		assertEquals("12#", text(call, R.id.calling_dial_tv_pressnumber));
		// While the call lasts, the main screen's dial tab shows its calling bar. The bar goes
		// back to GONE after hang-up.
		assertEquals(View.VISIBLE, main.findViewById(R.id.dial_layout_calling).getVisibility());

		tap(call, R.id.calling_ll_hang_up_small);
		Host.settle(300);
		assertTrue(call.isFinishing());
		// endedBy "app" means the client ended the call, and no call is current afterwards.
		assertEquals("app", sip.call("80002").endedBy());
		assertNull(sip.current());
		assertEquals(View.GONE, main.findViewById(R.id.dial_layout_calling).getVisibility());
	}

	/** From a chat: refused and busy calls show the failed screen; call back, chat, more. */
	@Test
	public void refusedAndBusyCallsFromAChatShowTheFailedScreen() {
		MainActivity main = signIn();
		ImServer server = ImServer.get();
		SipServer sip = SipServer.get();
		// The incoming chat message puts that conversation first in the contact list, so position
		// 0 opens it.
		server.sendChatMessage(LINA, ME, "方便通话吗");
		Host.settle(500);
		ListView list = (ListView) main.findViewById(R.id.contact_swiplist);
		list.performItemClick(null, 0, 0);
		ChatActivity chat = AppFlow.next(ChatActivity.class);
		chat.findViewById(R.id.header_btn_call).performClick();
		CallingActivity call = AppFlow.next(CallingActivity.class);

		// A rejected call keeps the screen open on its failed view. Its state text is saved to
		// compare with the busy case.
		sip.reject("80002");
		Host.settle(300);
		assertFalse(call.isFinishing());
		assertEquals(View.VISIBLE, call.findViewById(R.id.calling_view_false).getVisibility());
		String refused = text(call, R.id.calling_text_call_state);

		// Call back places a new ringing call and brings back the control view on the same screen.
		tap(call, R.id.callfalse_btn_recall);
		Host.settle(300);
		assertEquals(SipServer.State.RINGING, sip.call("80002").state());
		assertEquals(View.VISIBLE, call.findViewById(R.id.calling_view_control).getVisibility());
		sip.busy("80002");
		Host.settle(300);
		String busy = text(call, R.id.calling_text_call_state);
		// The busy state text must differ from the refused one.
		assertFalse(busy, busy.equals(refused));
		assertEquals(View.VISIBLE, call.findViewById(R.id.calling_view_false).getVisibility());

		// The message button closes the calling screen and opens a chat. Two calls are recorded:
		// the first one and the call back.
		tap(call, R.id.callfalse_btn_sendSimbaMsg);
		assertTrue(call.isFinishing());
		AppFlow.next(ChatActivity.class);
		assertEquals(2, sip.calls().size());
	}

	/** Another user calls; answer, then reject, then a quick reply. */
	@Test
	public void incomingCallsAreAnsweredRejectedOrRepliedTo() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();

		sip.placeIncomingCall(WANGFANG);
		IncomingActivity ring = AppFlow.next(IncomingActivity.class);
		assertEquals("王芳", text(ring, R.id.calling_text_name));
		ring.findViewById(R.id.btn_telephone_accept).performClick();
		CallingActivity call = AppFlow.next(CallingActivity.class);
		Host.settle(300);
		// Accepting moves the call to TALKING. A hang-up from the other side finishes the calling
		// screen.
		assertEquals(SipServer.State.TALKING, sip.call("80003").state());
		sip.hangup("80003");
		Host.settle(300);
		assertTrue(call.isFinishing());

		// Waiting past the tap guard first keeps the next screen's tap from being dropped.
		waitClick();
		sip.placeIncomingCall(WANGFANG);
		ring = AppFlow.next(IncomingActivity.class);
		ring.findViewById(R.id.btn_reject).performClick();
		Host.settle(300);
		assertTrue(ring.isFinishing());
		// Rejecting on the incoming screen ends the call with endedBy "app".
		assertEquals("app", sip.call("80003").endedBy());

		sip.placeIncomingCall(LINA);
		ring = AppFlow.next(IncomingActivity.class);
		// The message button stops the ringtone and opens a dialog of preset replies. Tapping one
		// sends its text to the caller's inbox and ends the call.
		ring.findViewById(R.id.incoming_btn_msg).performClick();
		assertTrue(sip.current().ringToneStopped());
		Dialog replies = ShadowDialog.getLatestDialog();
		TextView reply = (TextView) replies.findViewById(R.id.dialog_incoming_btn_1);
		reply.performClick();
		Host.settle(500);
		assertTrue(ring.isFinishing());
		assertEquals(reply.getText().toString(), lastBody(ImServer.get().inbox(LINA)));
		assertNull(sip.current());

		// a call out on the same line that fails before it rings is no missed call
		waitClick();
		click(main, R.id.rbtn_dial);
		Host.settle(300);
		dial(main, "13800009999");
		click(main, R.id.includeBohaopan_btn_simbacall);
		// The calling screen is closed at once, before the far end ever rings.
		AppFlow.next(CallingActivity.class).finish();
		Host.settle(500);
		shown(main, R.id.delete).performLongClick();
		click(main, R.id.dial_iv_miss);
		ListView miss = (ListView) shown(main, R.id.call_log_listmiss);
		// -1 means the number is absent from the missed-call list.
		assertEquals(-1, DialTest.indexOf(miss, "13800009999"));
	}

	/** A tel: link from another app places the call; a call from the organization tree. */
	@Test
	public void telLinkAndOrganizationTreeCallThroughTheApp() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();
		// The link is delivered to the activity Android resolves for it, as telLink sets up.
		Host.open(telLink("80003"));
		AppFlow.next(CallingActivity.class);
		assertEquals(SipServer.State.RINGING, sip.call("80003").state());
		// The first call is ended as busy before the call from the organization tree.
		sip.busy("80003");
		Host.settle(300);

		main.findViewById(R.id.rbtn_unit).performClick();
		Host.settle(800);
		// The tree is a pull-to-refresh wrapper, so the inner ListView is taken from
		// getRefreshableView.
		ListView tree = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.organization_list))
				.getRefreshableView();
		int dept = DialTest.indexOf(tree, "研发部");
		// Clicking the department row expands it, which makes its members' rows appear in the same
		// list.
		tree.performItemClick(tree.getAdapter().getView(dept, null, tree), dept, 0);
		Host.settle(300);
		int row = DialTest.indexOf(tree, "李娜");
		waitClick();
		// The row is built from the adapter directly and its call button is clicked, without a
		// laid-out list.
		tree.getAdapter().getView(row, null, tree).findViewById(R.id.user_item_image_call).performClick();
		CallingActivity call = AppFlow.next(CallingActivity.class);
		assertEquals("李娜", text(call, R.id.calling_text_name));
		assertEquals(SipServer.State.RINGING, sip.call("80002").state());
	}

	/** No registration (the server's VoIP address is not this machine's): no call; a tel: link signed out goes to login. */
	@Test
	public void withoutRegistrationNoCallIsPlaced() {
		ImServer server = AppFlow.startHost();
		// Signed out, the tel: link opens the login screen instead of a call, with the int extra
		// "param" set to 4.
		Host.open(telLink("80002"));
		Activity login = AppFlow.next(LoginActivity.class);
		assertEquals(4, login.getIntent().getIntExtra("param", 0));
		login.finish();

		// The VoIP address is set to a loopback port before launch, so the login that follows
		// should leave the line unregistered.
		server.setConfig("voip_addr", "127.0.0.1:5999");
		AppFlow.launch();
		AppFlow.logIn(AppFlow.next(LoginActivity.class), "zhangwei", "123456");
		// Either the guide or the main screen may follow login, so any activity is accepted and
		// the guide is finished if it appears.
		Activity next = AppFlow.next(Activity.class);
		if (next instanceof cn.calnotra.activity.GuideActivity) {
			AppFlow.finishGuide(next);
			next = AppFlow.next(MainActivity.class);
		}
		MainActivity main = (MainActivity) next;
		Host.settle(800);
		assertFalse(SipServer.get().isRegistered());
		click(main, R.id.rbtn_dial);
		Host.settle(300);
		dial(main, "80002");
		click(main, R.id.includeBohaopan_btn_simbacall);
		assertEquals("语音电话注册失败", AppFlow.lastToast());
		// The refused dial shows the registration toast and reaches the server as no call at all.
		assertTrue(SipServer.get().calls().isEmpty());
	}

	/** The checks before a call: no registration, a call already in progress, a busy line. */
	@Test
	public void callsAreRefusedWithoutRegistrationOrWhileTheLineIsBusy() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();
		click(main, R.id.rbtn_dial);
		Host.settle(300);

		// While an incoming call rings, dialing out is refused with the busy-line toast.
		sip.placeIncomingCall(WANGFANG);
		IncomingActivity ring = AppFlow.next(IncomingActivity.class);
		dial(main, "80002");
		click(main, R.id.includeBohaopan_btn_simbacall);
		assertEquals("线路忙请稍后再试", AppFlow.lastToast());
		ring.findViewById(R.id.btn_telephone_accept).performClick();
		AppFlow.next(CallingActivity.class);
		Host.settle(300);
		waitClick();
		// Once that call is accepted, a second dial is refused as already in a call, and the
		// server still has exactly one call.
		click(main, R.id.includeBohaopan_btn_simbacall);
		assertEquals("正在通话中", AppFlow.lastToast());
		assertEquals(1, sip.calls().size());
		sip.hangup("80003");
		Host.settle(300);
	}

	// ------------------------------------------------------------------ helpers

	static String lastBody(java.util.List<ImServer.Received> inbox) {
		// The inbox must not be empty; the body of its last entry, the most recent message, is
		// returned.
		assertFalse(inbox.isEmpty());
		return inbox.get(inbox.size() - 1).body;
	}

	/** A tel: link that another app opens, delivered as Android does to the activity that handles it. */
	static Intent telLink(String number) {
		// The component is set to whatever the package manager resolves for ACTION_CALL on a tel:
		// URI, so opening the intent hits that activity.
		Intent link = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		link.setComponent(resolve(link));
		return link;
	}

	/** The activity that Android picks for an intent from another app. */
	static android.content.ComponentName resolve(Intent intent) {
		// If no activity handles the intent, the assertion fails with the intent in its message.
		android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("nothing handles " + intent, r);
		return new android.content.ComponentName(r.activityInfo.packageName, r.activityInfo.name);
	}

	static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
	}

	/** Types a number on the Dial tab's keypad. */
	static void dial(Activity main, String number) {
		// '*' maps to dialx, '#' to dialj, and each digit to the id named dialNum plus that digit,
		// so '8' becomes dialNum8. getIdentifier gives 0 for a character with no such id.
		for (char c : number.toCharArray()) {
			int id = c == '*' ? R.id.dialx : c == '#' ? R.id.dialj
					: main.getResources().getIdentifier("dialNum" + c, "id", main.getPackageName());
			click(main, id);
			Host.settle(100);
		}
		Host.settle(200);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap on a screen that drops taps within 700 ms of the last one. */
	static void tap(Activity a, int id) {
		// 750 ms is longer than the 700 ms guard. performClick must return true, which means a
		// click listener handled the tap.
		waitClick();
		assertTrue(shown(a, id).performClick());
		Host.settle(100);
	}

	static void waitClick() {
		pause(750);
	}

	/** Lets real time pass (the app's call timer and its double-tap guard read the wall clock). */
	static void pause(long ms) {
		try {
			// Real time is slept first, then the main looper is idled by the same span, so both
			// the wall clock and scheduled work advance.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked, so the test fails instead of going on with less
			// time passed.
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Signs in and waits until the organization (names of colleagues by number) has loaded. */
	static MainActivity signIn() {
		MainActivity main = AppFlow.signIn("zhangwei", "123456");
		// Up to 100 polls of 100 ms each, about 10 s, run while the organization is loading or the
		// DAO has no users. The loop does not fail if loading never finishes.
		for (int i = 0; i < 100 && (cn.calnotra.manager.OrganizationManager.getInstance().isLoading()
				|| cn.calnotra.db.DaoFactory.getInstance().getUnitUserInfoDao().getUserTotal() == 0); i++) {
			pause(100);
		}
		Host.settle(300);
		return main;
	}

	static View shown(Activity a, int id) {
		// The search starts at the decor view, so only views in the activity's window are found.
		View v = find(a.getWindow().getDecorView(), id);
		assertNotNull("no shown view " + a.getResources().getResourceEntryName(id), v);
		return v;
	}

	private static View find(View v, int id) {
		// A view that is not VISIBLE ends the search of its whole subtree, so a visible child of a
		// hidden parent is never returned.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The search is depth first and returns the first match in child order.
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		// Unlike AccountTest's click, this does not settle afterwards and requires a shown view
		// with a click listener.
		assertTrue(shown(a, id).performClick());
	}
}
