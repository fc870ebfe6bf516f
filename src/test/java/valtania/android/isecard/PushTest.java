/*
 * Drives push handling on a freshly launched ActMain and checks what the app leaves behind. push()
 * sends the same receive broadcast a push client would and then settles, so each test can assert
 * right away. The tests look at the registration id in app state and in the GCM preferences, the
 * one shown notification and its tap intent, the newest badge broadcast, and what PortalServer
 * recorded. Registration, pushes and requests all run asynchronously, so HostRunner.settle must
 * follow each of them before any assertion.
 */
package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gcm.GCMRegistrar;

import portal.PortalServer;
import valtania.android.isecard.act.ActMain;
import valtania.android.sdk.fragment.RcgGCMIntentService;

@RunWith(HostRunner.class)
public class PushTest {
	private ActMain act;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		act = HostRunner.launch();
		notifications = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers a push as the device's push client does: a broadcast to the app's receiver. */
	private void push(String title, String content, String link) {
		// The action, the package and a category equal to the package name together address only
		// this app's receiver. The extras carry the message fields.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(act.getPackageName()).addCategory(act.getPackageName());
		// Title is added only when given, so the no-title case can be sent. Content and link are
		// always put, even when null.
		if (title != null) {
			intent.putExtra(RcgGCMIntentService.KEY_TITLE, title);
		}
		act.sendBroadcast(intent.putExtra(RcgGCMIntentService.KEY_CONTENT, content).putExtra(RcgGCMIntentService.KEY_LINK, link));
		// Lets the receiver and the service it starts finish, so callers can assert as soon as
		// push returns.
		HostRunner.settle();
	}

	private Intent lastBadge() {
		// Scans the recorded broadcasts newest first, so this returns the latest badge update, or
		// null if none was sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void splashRegistersAndReusesTheId() {
		String id = act.getApp().getPushId();
		// The registration done during splash must already have produced an id that starts with
		// the configured project id and a colon, and GCMRegistrar must hold that same id.
		assertTrue(id, id.startsWith(act.getApp().getGcmProjectId() + ":"));
		assertEquals(id, GCMRegistrar.getRegistrationId(act));

		// A second registration with the same project id and the stored registration still present
		// keeps the existing id.
		RcgGCMIntentService.registGCM(act);
		HostRunner.settle();
		assertEquals(id, act.getApp().getPushId());

		// A different stored project id makes the next registration treat the saved id as stale
		// and obtain a new one.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString(RcgGCMIntentService.KEY_GCM_REG_PROJECT_ID, "old-project").commit();
		RcgGCMIntentService.registGCM(act);
		HostRunner.settle();
		String renewed = act.getApp().getPushId();
		assertNotEquals(id, renewed);

		// Wiping the GCM registrar's own preferences drops its stored id, which also forces a new
		// id.
		act.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		RcgGCMIntentService.registGCM(act);
		HostRunner.settle();
		assertNotEquals(renewed, act.getApp().getPushId());
	}

	@Test
	public void messageShowsOneNotificationAndCountsTheBadge() {
		push("첫 소식", "내용 1", "https://www.mobile-portal.example/m/a.php");
		push("새 소식", "내용 2", "https://www.mobile-portal.example/m/b.php");
		// The second push replaces the first rather than stacking. The one notification shows the
		// second message, and its number and the badge both count 2.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_launcher, n.icon);
		assertEquals("새 소식", shadowOf(n).getContentTitle().toString());
		assertEquals("내용 2", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActMain.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://www.mobile-portal.example/m/b.php", tap.getStringExtra("link"));
		assertEquals("새 소식", tap.getStringExtra("title"));
		// Masking keeps only the two launch flags, so other flags on the intent don't fail the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals(2, n.number);
		assertEquals(2, lastBadge().getIntExtra("badge_count", -1));
		assertEquals("https://www.mobile-portal.example/m/b.php", RcgGCMIntentService.getBadgeLink(act));
	}

	@Test
	public void noTitleOrReceivingOffShowsNothing() {
		// A push with no title is dropped. After receiving is turned off, even a push with a title
		// is dropped.
		push(null, "내용", "");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		RcgGCMIntentService.setEnableReceive(act, false);
		push("제목", "내용", "");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void tapOpensTheLinkAndClearsTheBadge() {
		push("새 소식", "내용", "https://www.mobile-portal.example/m/event.php");
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		WebView web = HostRunner.openMain(tap);
		// The tapped link had no query, so the app appends "?&mb_os=android" to it before loading.
		assertEquals("https://www.mobile-portal.example/m/event.php?&mb_os=android", shadowOf(web).getLastLoadedUrl());
		// Handling the tap resets the stored badge count and broadcasts that 0.
		assertEquals(0, RcgGCMIntentService.getBadgeCnt(act));
		assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
	}

	@Test
	public void reqGcmIdPostsThePushId() {
		// Cleared first so lastParams holds only what reqGcmId posts.
		PortalServer.lastParams.clear();
		act.getApp().reqGcmId();
		HostRunner.settle();
		assertEquals("Android", PortalServer.lastParams.get("/api/a_0120_post_login_check.php").get("mb_os"));
		assertEquals(act.getApp().getPushId(), PortalServer.lastParams.get("/api/a_0120_post_login_check.php").get("push_id"));
	}
}
