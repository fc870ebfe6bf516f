package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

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
}
