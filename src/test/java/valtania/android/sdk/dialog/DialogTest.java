/*
 * Checks the app's dialog helpers on a launched main activity through Robolectric's dialog
 * shadows. It reads messages, button labels and list items, clicks buttons and items, and counts
 * listener calls. It also checks that the progress helpers reuse a dialog while it is showing, and
 * that the exit dialog finishes the activity.
 */
package valtania.android.sdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import valtania.android.isecard.App;
import valtania.android.isecard.HostRunner;
import valtania.android.isecard.R;
import valtania.android.isecard.act.ActMain;
import valtania.android.sdk.fragment.RcgApp;

@RunWith(HostRunner.class)
public class DialogTest {

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void click(AlertDialog d, int which) {
		// Idling the main looper after the click runs the handler posted for it before the counts
		// are checked.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rcgDialogs() throws Exception {
		ActMain act = HostRunner.launch();
		final int[] clicked = { 0 };
		DialogInterface.OnClickListener count = (d, w) -> clicked[0]++;

		AlertDialog confirm = RcgDialog.showConfirm(act, "저장했습니다.", count);
		assertEquals("저장했습니다.", message(confirm));
		assertEquals(act.getString(R.string.alert_btn_y), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, clicked[0]);
		assertEquals(act.getString(R.string.alert_prepare), message(RcgDialog.showPrepare(act)));

		// The same counting listener is given for both buttons, so any click adds one.
		AlertDialog yesNo = RcgDialog.showYesNo(act, R.string.alert_dont_search, count, count);
		assertEquals(act.getString(R.string.alert_btn_n), yesNo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(yesNo, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, clicked[0]);

		AlertDialog gps = RcgDialog.showGps(act, count, count);
		assertEquals(act.getString(R.string.alert_set_location_service), message(gps));
		assertEquals(act.getString(R.string.alert_gps_btn_y), gps.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		AlertDialog list = RcgDialog.showListDialog(act, 0, R.array.alert_picker_items, count);
		// Item 1 comes from the string-array resource the list dialog is built from.
		assertEquals("앨범", shadowOf(list).getItems()[1].toString());
		shadowOf(list).clickOnItem(1);
		assertEquals(3, clicked[0]);

		RcgProgressBar bar = RcgProgressBar.start(act);
		assertTrue(bar.isShowing());
		assertNotNull(bar.findViewById(android.R.id.content));

		final Object[] given = new Object[1];
		// The factory receives the activity as its context and shows its own dialog.
		RcgProgressDialog progress = RcgProgressDialog.createInstance(act, context -> {
			given[0] = context;
			Dialog d = new Dialog(context);
			d.show();
			return d;
		});
		progress.show();
		assertSame(act, given[0]);
		Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A second show while the dialog is showing creates no new dialog.
		progress.show();
		assertSame(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		progress.dismiss();
		assertFalse(shown.isShowing());

		AlertDialog exit = RcgDialog.showFinish(act);
		assertEquals(act.getString(R.string.alert_app_exit), message(exit));
		// Confirming the exit dialog finishes the activity.
		click(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void appDialogs() throws Exception {
		ActMain act = HostRunner.launch();
		RcgApp app = act.getRcgApp();
		ProgressDialog first = app.showProgressDialog();
		assertTrue(first.isShowing());
		// While showing, the app returns the same progress dialog; after dismiss it builds a new
		// one.
		assertSame(first, app.showProgressDialog());
		app.dismissProgressDialog();
		assertFalse(first.isShowing());
		assertNotSame(first, app.showProgressDialog());
		app.dismissProgressDialog();

		// pDialog is static and may survive earlier tests, so it is cleared first.
		App.pDialog = null;
		ProgressDialog one = App.showDialog(act);
		assertSame(one, App.showDialog(act));
		// dismissDialog hides the dialog and returns null.
		assertNull(App.dismissDialog());
		assertFalse(one.isShowing());

		assertEquals(act.getString(R.string.alert_prepare), message(app.showPrepare()));
		final int[] clicked = { 0 };
		AlertDialog yesNo = app.showYesNo("계속할까요?", (d, w) -> clicked[0]++, (d, w) -> clicked[0] += 10);
		click(yesNo, AlertDialog.BUTTON_NEGATIVE);
		// The negative button runs the second listener, which adds 10.
		assertEquals(10, clicked[0]);
		AlertDialog list = RcgApp.showListDialog(act, "이미지 선택", new CharSequence[] { "카메라" }, (d, w) -> clicked[0] += w + 1);
		shadowOf(list).clickOnItem(0);
		// The item listener gets the clicked index, so item 0 adds 1.
		assertEquals(11, clicked[0]);
		AlertDialog finish = app.showFinish();
		assertEquals(act.getString(R.string.alert_app_exit), message(finish));
		click(finish, AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}
}
