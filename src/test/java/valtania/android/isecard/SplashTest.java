/*
 * Runs the splash sequence of ActMain's FmIntro against PortalServer. The static fields
 * versionMsg, isFinish and versionCode shape the version answer, and lastParams records each
 * posted API path and its parameters. Every launch stops at the app-service refusal dialog. Tests
 * then call next() to run the version, location and auto-login steps, and check the outcome:
 * finish dialogs, the store offer, whether the login check was sent, login state, and the fragment
 * shown after HostRunner.afterDelay. setUp is also called by hand inside tests because each launch
 * reads the server fields again. The static helpers change network state and log in over HTTP,
 * copying cookies into CookieManager.
 */
package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import portal.PortalServer;
import valtania.android.isecard.act.ActMain;
import valtania.android.isecard.fm.FmIntro;
import valtania.android.isecard.fm.FmMain;
import valtania.android.sdk.fragment.RcgGCMIntentService;
import valtania.android.sdk.http.RcgHttp;

/** The splash steps after the app-service check, which refuses here and stays in force. */
@RunWith(HostRunner.class)
public class SplashTest {
	/**
	 * Path of the auto-login request. Its presence in lastParams shows whether the splash reached
	 * that step.
	 */
	private static final String LOGIN_CHECK = "/api/a_0120_post_login_check.php";
	private ActMain act;
	private FmIntro intro;

	@Before
	public void setUp() {
		// An empty message with code 1 means no update prompt, so the steps run through by
		// default.
		PortalServer.versionMsg = "";
		PortalServer.isFinish = "no";
		PortalServer.versionCode = "1";
		PortalServer.lastParams.clear();
	}

	private void launchToTheRefusedCheck() throws Exception {
		act = HostRunner.launch();
		// The current fragment is kept so next() can resume the steps past the refusal.
		intro = (FmIntro) act.getCurrentCtFragment();
		assertEquals("앱 서비스 중지 되었습니다.\n관리자에 문의 해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The steps behind the check: version, location, auto-login. */
	private void nextSteps() {
		intro.next();
		HostRunner.settle();
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set so that, when disconnected, no connection type is left up.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Plays the page: logs in through the stand-in's login page and keeps its cookies as the WebView would. */
	static void loginOnPage(String loginUrl, String password) throws Exception {
		// Posts the login form, then copies every Set-Cookie value into CookieManager under the
		// login URL, so the app's later requests carry that session.
		HttpURLConnection c = (HttpURLConnection) new URL(loginUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(("mb_id=isecard&mb_password=" + password).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		for (Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet()) {
			// The status line appears in getHeaderFields under a null key; equalsIgnoreCase
			// returns false for it, so it is skipped.
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String cookie : h.getValue()) {
					CookieManager.getInstance().setCookie(loginUrl, cookie);
				}
			}
		}
	}

	@Test
	public void noNetworkShowsTheFinishDialog() throws Exception {
		setNetwork(false);
		act = HostRunner.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.alert_network_able_error), shadowOf(dialog).getMessage().toString());
		// The network dialog's positive button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostRunner.settle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void forcedUpdateStopsTheSteps() throws Exception {
		launchToTheRefusedCheck();
		// Auto-login is on, so a missing login check proves the forced update halted the steps
		// rather than login being disabled.
		act.getApp().setLoginAuto(true);
		PortalServer.versionMsg = "필수 업데이트가 있습니다.";
		PortalServer.isFinish = "yes";
		nextSteps();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("필수 업데이트가 있습니다.", shadowOf(dialog).getMessage().toString());
		assertFalse(PortalServer.lastParams.containsKey(LOGIN_CHECK));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostRunner.settle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void newerVersionOffersTheStoreOrFinishes() throws Exception {
		launchToTheRefusedCheck();
		PortalServer.versionMsg = "새 버전이 있습니다.";
		// Code 2 is newer than the app, while code 1 (used in the next test) is not. The positive
		// button starts the store page for this package and leaves the activity running.
		PortalServer.versionCode = "2";
		nextSteps();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("새 버전이 있습니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostRunner.settle();
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals("market://details?id=valtania.android.isecard", market.getDataString());
		assertFalse(act.isFinishing());

		// Server state is reset before the second launch. The message with a percent sign must be
		// shown exactly as sent.
		setUp();
		launchToTheRefusedCheck();
		PortalServer.versionMsg = "새 버전이 있습니다. (50% 빨라짐)";
		PortalServer.versionCode = "2";
		nextSteps();
		assertEquals("새 버전이 있습니다. (50% 빨라짐)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the update with the negative button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		HostRunner.settle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void stepsGoOnForSameCodeEmptyMessageOrBadCode() throws Exception {
		// Each row is message and code: a same code 1 with a message, a higher code 9 with an
		// empty message, and an unparsable code "v2". All three must go on to the login check.
		String[][] answers = { { "새 버전이 있습니다.", "1" }, { "", "9" }, { "새 버전이 있습니다.", "v2" } };
		for (String[] answer : answers) {
			setUp();
			launchToTheRefusedCheck();
			act.getApp().setLoginAuto(true);
			PortalServer.versionMsg = answer[0];
			PortalServer.versionCode = answer[1];
			nextSteps();
			assertTrue(answer[1], PortalServer.lastParams.containsKey(LOGIN_CHECK));
		}
	}

	@Test
	public void autoLoginOkLogsInAndOpensMain() throws Exception {
		// Logging in on the page first leaves a session cookie, which the auto-login check relies
		// on.
		loginOnPage(Consts.URL_LOGIN, "1234");
		launchToTheRefusedCheck();
		act.getApp().setLoginAuto(true);
		nextSteps();
		assertTrue(act.getApp().isLogin());
		Map<String, String> sent = PortalServer.lastParams.get(LOGIN_CHECK);
		assertEquals("Android", sent.get(Consts.KEY_MB_OS));
		// The push id sent is the GCM registration id, and it must not be empty.
		assertEquals(RcgGCMIntentService.getRegId(act), sent.get(Consts.KEY_MB_PUSH_ID));
		assertFalse(sent.get(Consts.KEY_MB_PUSH_ID).isEmpty());
		assertEquals("json", sent.get("return_type"));
		// Main opens only after the delay, and the fragment list then holds FmMain alone.
		HostRunner.afterDelay();
		assertEquals(1, act.fragmentTagList.size());
		assertTrue(act.getCurrentCtFragment() instanceof FmMain);
	}

	@Test
	public void autoLoginCarriesTheWebViewSessionAloneOrAfterAnEmptyCookie() throws Exception {
		loginOnPage(Consts.URL_LOGIN, "1234");
		CookieManager cookies = CookieManager.getInstance();
		String session = "";
		// Picks the PHPSESSID pair out of the cookie header string.
		for (String cookie : cookies.getCookie(Consts.URL_LOGIN).split(";")) {
			if (cookie.trim().startsWith("PHPSESSID=")) {
				session = cookie.trim();
			}
		}
		// Two jars are tried: the session cookie alone, and the session after a cookie with an
		// empty value. Auto-login must succeed with both.
		for (String[] jar : new String[][] { { session }, { "pref=", session } }) {
			cookies.removeAllCookie();
			for (String cookie : jar) {
				cookies.setCookie(Consts.URL_LOGIN, cookie);
			}
			launchToTheRefusedCheck();
			act.getApp().setLoginAuto(true);
			nextSteps();
			assertTrue(jar.length + " cookies", act.getApp().isLogin());
		}
	}

	@Test
	public void autoLoginErrorLogsOut() throws Exception {
		// With no cookies the server refuses the saved credentials. The app must then clear login,
		// auto-login and the id, and still open main.
		CookieManager.getInstance().removeAllCookie();
		launchToTheRefusedCheck();
		act.getApp().onLogined(true, "isecard", "1234");
		nextSteps();
		assertFalse(act.getApp().isLogin());
		assertFalse(act.getApp().isLoginAuto());
		assertEquals("", act.getApp().getId());
		HostRunner.afterDelay();
		assertTrue(act.getCurrentCtFragment() instanceof FmMain);
	}

	@Test
	public void failedVersionRequestGoesOn() throws Exception {
		launchToTheRefusedCheck();
		act.getApp().onLogined(true, "isecard", "1234");
		// Offline, the version request fails before reaching the server, so nothing is recorded,
		// and auto-login ends up off.
		setNetwork(false);
		nextSteps();
		assertTrue(PortalServer.lastParams.isEmpty());
		assertFalse(act.getApp().isLoginAuto());

		final List<String> heard = new ArrayList<String>();
		// Records "success" or the error message, in call order.
		RcgHttp.CallBack listen = new RcgHttp.CallBack() {
			public void onSuccess(Context context, String rawResult, JSONObject objData, JSONArray arrData, int cnt, String msg) {
				heard.add("success");
			}

			public void onError(Context context, String msg) {
				heard.add(msg);
			}
		};
		// Offline post: the error reported is the same text as the service refusal.
		RcgHttp.post("t", Consts.API_VERSION_VIEW, listen).start();
		HostRunner.settle();
		setNetwork(true);
		// Back online with a null parameter value, the call must still end in onError rather than
		// success.
		RcgHttp.post("t", Consts.API_VERSION_VIEW, listen).addParamString("a", null).start();
		HostRunner.settle();
		assertEquals(2, heard.size());
		assertEquals("앱 서비스 중지 되었습니다.\n관리자에 문의 해주세요.", heard.get(0));
		assertNotEquals("success", heard.get(1));
	}
}
