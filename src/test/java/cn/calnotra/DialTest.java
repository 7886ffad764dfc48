/*
 * Exercises the dial tab: T9 search, calling through SipServer, the call-record lists and the
 * phone-contacts screen, all on a signed-in MainActivity. Clicks, dialling, sign-in and view
 * lookups come from CallTest helpers. SipServer records each call and can answer or hang it up.
 * ContactsStandIn holds the phone's contacts and call log, so tests both seed it and check that
 * deletions reached it. Rows are matched by the text gathered from every TextView of a freshly
 * built adapter view.
 */
package cn.calnotra;

import static cn.calnotra.CallTest.click;
import static cn.calnotra.CallTest.dial;
import static cn.calnotra.CallTest.pause;
import static cn.calnotra.CallTest.shown;
import static cn.calnotra.CallTest.signIn;
import static cn.calnotra.CallTest.tap;
import static cn.calnotra.CallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.calnotra.activity.CallingActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.NewContactDeatailActivity;
import cn.calnotra.activity.PhoneContactActivity;
import cn.calnotra.host.ContactsStandIn;
import cn.calnotra.host.Host;
import cn.calnotra.host.SipServer;
import cn.garvavan.activity.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** T9 dialling, call records, phone contacts and a contact's details. */
@RunWith(FreshAppRunner.class)
public class DialTest {

	/** T9 finds 王建国 by "954"; his number is no user (404); the failed screen's "more". */
	@Test
	public void t9SearchDialsAContactAndTheFailedScreenOffersMore() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();
		click(main, R.id.rbtn_dial);
		Host.settle(500);
		// "954" typed on the keypad matches one contact with two numbers, giving one row per
		// number.
		dial(main, "954");
		ListView found = (ListView) shown(main, R.id.contact_swiplist);
		assertEquals(2, found.getAdapter().getCount());
		assertTrue(rowText(found, 0).contains("王建国 13911112222"));
		assertTrue(rowText(found, 1).contains("王建国 01066668888"));
		// Clicking row 0 dials that row's number, 13911112222, and opens the calling screen.
		found.performItemClick(null, 0, found.getAdapter().getItemId(0));
		CallingActivity call = AppFlow.next(CallingActivity.class);
		Host.settle(300);
		// The server's record for that number has SIP_NOT_FOUND, and the calling screen shows its
		// failed layout with the contact's name.
		assertEquals(SipServer.SIP_NOT_FOUND, sip.call("13911112222").code());
		assertEquals(View.VISIBLE, call.findViewById(R.id.callfalse_ll_phonenum).getVisibility());
		assertEquals("王建国", text(call, R.id.callfalse_tv_name));

		// The failed screen's "more" menu leads to the contact's detail, which lists both of the
		// contact's numbers.
		tap(call, R.id.callfalse_btn_moreMenu);
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.dialog_btn_toContact).performClick();
		NewContactDeatailActivity detail = AppFlow.next(NewContactDeatailActivity.class);
		assertEquals(2, ((ListView) detail.findViewById(R.id.newContactDetail_lv_numbers)).getAdapter().getCount());
		detail.finish();
		call.finish();
		Host.settle(300);

		// empty input recalls the last number; '#' is refused
		EditText input = (EditText) shown(main, R.id.et_input);
		// With the input empty, the call button only fills in the last dialled number.
		input.setText("");
		click(main, R.id.includeBohaopan_btn_simbacall);
		assertEquals("13911112222", input.getText().toString());
		input.setText("");
		dial(main, "80#");
		click(main, R.id.includeBohaopan_btn_simbacall);
		assertEquals("请输入号码", AppFlow.lastToast());
		// The count is still the single call made earlier, so neither of the two presses above
		// dialled.
		assertEquals(1, sip.calls().size());
	}

	/** The app's calls and the phone's call log in one list; a tap redials; swipe deletes. */
	@Test
	public void callRecordsListRedialAndDelete() {
		MainActivity main = signIn();
		SipServer sip = SipServer.get();
		click(main, R.id.rbtn_dial);
		Host.settle(500);
		// Calls 80002, then has the server answer and hang up; the hang-up must finish the calling
		// screen.
		dial(main, "80002");
		click(main, R.id.includeBohaopan_btn_simbacall);
		CallingActivity call = AppFlow.next(CallingActivity.class);
		sip.answer("80002");
		Host.settle(300);
		sip.hangup("80002");
		Host.settle(500);
		assertTrue(call.isFinishing());

		// After a long press on the delete key, the full record list is shown.
		shown(main, R.id.delete).performLongClick();
		ListView all = (ListView) shown(main, R.id.call_log_listall);
		// Three rows mix the app's call with the seeded phone call-log entries, with the LINA
		// record first; the missed tab holds only the one record of the contact found by T9.
		assertEquals(3, all.getAdapter().getCount());
		assertTrue(rowText(all, 0).contains("李娜"));
		click(main, R.id.dial_iv_miss);
		ListView miss = (ListView) shown(main, R.id.call_log_listmiss);
		assertEquals(1, miss.getAdapter().getCount());
		assertTrue(rowText(miss, 0).contains("王建国"));
		click(main, R.id.dial_tv_all);

		pause(800);
		// Tapping a record redials it; that calling screen is closed and the call hung up before
		// deleting.
		all.performItemClick(null, 0, 0);
		AppFlow.next(CallingActivity.class).finish();
		sip.hangup("80002");
		Host.settle(500);

		int before = all.getAdapter().getCount();
		// The phone-log record is found by name, so its deletion can be checked in the contacts
		// store, whose call log must shrink to one number.
		int system = indexOf(all, "王建国");
		swipeDelete(all, system);
		assertEquals(before - 1, all.getAdapter().getCount());
		assertEquals(Arrays.asList("13700001111"), ContactsStandIn.get().callLogNumbers());
		// The app's own record is deleted the same way, leaving two fewer rows than before.
		swipeDelete(all, indexOf(all, "李娜"));
		assertEquals(before - 2, all.getAdapter().getCount());
	}

	/** The phone's contacts, searched; a contact's numbers and history; adding one. */
	@Test
	public void phoneContactsBrowseDetailAndAdd() {
		MainActivity main = signIn();
		click(main, R.id.rbtn_dial);
		Host.settle(500);
		click(main, R.id.header_img_right2);
		PhoneContactActivity book = AppFlow.next(PhoneContactActivity.class);
		Host.settle(500);
		ListView list = (ListView) book.findViewById(R.id.lv_adderss_book);
		// Four seeded phone contacts; a letter query then narrows the list to one.
		assertEquals(4, list.getAdapter().getCount());
		((EditText) book.findViewById(R.id.search_text)).setText("wjg");
		Host.settle(500);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		NewContactDeatailActivity detail = AppFlow.next(NewContactDeatailActivity.class);
		assertEquals("王建国", text(detail, R.id.newContactDetail_tv_name));
		ListView numbers = (ListView) detail.findViewById(R.id.newContactDetail_lv_numbers);
		assertEquals(2, numbers.getAdapter().getCount());
		detail.findViewById(R.id.newContactDetail_btn_callrecords).performClick();
		ListView history = (ListView) shown(detail, R.id.newContactDetail_lv_callrecords);
		assertEquals(1, history.getAdapter().getCount());
		// The second number's call icon opens a choice dialog; choosing the app call dials
		// 01066668888, which the server marks not found.
		View row = numbers.getAdapter().getView(1, null, numbers);
		row.findViewById(R.id.item_oneuserNumbers_iv_call).performClick();
		Dialog how = ShadowDialog.getLatestDialog();
		how.findViewById(R.id.dialog_btn_simbacall).performClick();
		AppFlow.next(CallingActivity.class);
		assertEquals(SipServer.SIP_NOT_FOUND, SipServer.get().call("01066668888").code());
		detail.finish();

		((EditText) book.findViewById(R.id.search_text)).setText("");
		Host.settle(300);
		// The right header button starts the system insert-contact screen for a result, with
		// ACTION_INSERT on the contacts URI.
		book.findViewById(R.id.header_btn_right).performClick();
		Intent insert = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		ContactsStandIn.SeedNumber n = new ContactsStandIn.SeedNumber();
		n.number = "13655556666";
		// The new contact is written to the contacts store before RESULT_OK is delivered, and the
		// result makes the screen reload, so the list grows to five.
		ContactsStandIn.get().addContact("赵", "六", Arrays.asList(n));
		shadowOf(book).receiveResult(insert, Activity.RESULT_OK, null);
		Host.settle(800);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(indexOf(list, "赵六") >= 0);
	}

	// ------------------------------------------------------------------ helpers

	static String rowText(ListView list, int row) {
		// A new row view is built from the adapter instead of reading on-screen children, so rows
		// out of view can be read too.
		StringBuilder b = new StringBuilder();
		collect(list.getAdapter().getView(row, null, list), b);
		return b.toString();
	}

	/**
	 * Walks the view tree depth-first, appending each TextView's text and a space; subclasses such
	 * as EditText and Button are included.
	 */
	private static void collect(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	static int indexOf(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (rowText(list, i).contains(text)) {
				return i;
			}
		}
		// -1 when no row contains the text; swipeDelete rejects that through its first assertion.
		return -1;
	}

	/** Swipes the row to the left with a finger and taps the delete item that it uncovers. */
	static void swipeDelete(ListView list, int position) {
		assertTrue(position >= 0);
		// setSelection brings the row on screen, so the child index below is valid after the
		// settle.
		list.setSelection(position);
		Host.settle(200);
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px each, 10 ms apart, carry the finger 400 px left in small steps before
		// the up.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		// A row that opened is scrolled right by its menu's width, so a zero scrollX means the
		// swipe did not register.
		assertTrue("the row did not open", row.getScrollX() > 0);
		// The row's last child is the uncovered menu, and its first item deletes the record.
		ViewGroup menu = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
		menu.getChildAt(0).performClick();
		Host.settle(500);
	}
}
