/*
 * Checks ActMain's launch under HostRunner. The intro shows and stops at the app-service alert,
 * whose button finishes the activity. A recreated activity again shows an intro with a view.
 * Finishing and destroying while the intro's next step is still pending runs to the end without
 * throwing.
 */
package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import valtania.android.isecard.act.ActMain;
import valtania.android.isecard.fm.FmIntro;

@RunWith(HostRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsIntroAndStopsAtTheAppServiceCheck() throws Exception {
		ActMain act = HostRunner.launch();
		assertTrue(act.getCurrentCtFragment() instanceof FmIntro);
		assertNotNull(act.getCurrentCtFragment().getView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("앱 서비스 중지 되었습니다.\n관리자에 문의 해주세요.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostRunner.settle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void recreatedActivityIsSetUpAgain() throws Exception {
		HostRunner.launch();
		ActMain act = HostRunner.controller.recreate().get();
		HostRunner.settle();
		assertTrue(act.getCurrentCtFragment() instanceof FmIntro);
		assertNotNull(act.getCurrentCtFragment().getView());
	}

	@Test
	public void finishingBeforeTheIntroIsClosedIsSafe() throws Exception {
		ActMain act = HostRunner.launch();
		((FmIntro) act.getCurrentCtFragment()).next();
		// 2200 ms of real time lets the intro's timer fire, after which two fragments are stacked.
		// Idling 600 ms past destroy then runs whatever was still posted.
		Thread.sleep(2200);
		HostRunner.settle();
		assertEquals(2, act.fragmentTagList.size());
		act.finish();
		HostRunner.controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}
}
