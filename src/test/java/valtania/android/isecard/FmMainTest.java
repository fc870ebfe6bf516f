/*
 * Drives FmMain's page from the test side. open launches ActMain once per test and then delivers
 * each intent, refreshing the WebView, its shadow and its WebViewClient in the fields the helpers
 * read. js calls methods on the object registered as the "App" JavaScript interface by reflection,
 * jsFromBridge does the same from a separate thread, and navigate feeds URLs to
 * shouldOverrideUrlLoading. Each helper settles the host afterwards, so posted work, requests and
 * dialogs are finished before the assertions read the shadows.
 */
package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.view.WindowManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import valtania.android.isecard.act.ActMain;
import valtania.android.isecard.fm.FmIntro;
import valtania.android.isecard.fm.FmMain;
import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.view.RcgWebView;

/** FmMain in ActMain, opened by a new intent; the test plays the page through what RcgWebView registered. */
@RunWith(HostRunner.class)
public class FmMainTest {
	/**
	 * HOME is the page loaded for an intent without a usable link. Every portal URL the tests
	 * expect carries the mb_os marker.
	 */
	static final String HOME = "https://www.mobile-portal.example/m/?&mb_os=android";
	private ActMain act;
	private WebView web;
	private ShadowWebView page;
	private WebViewClient client;

	/**
	 * act is kept across calls, so later opens reach the same activity as new intents rather than
	 * relaunching it. web, page and client are reassigned on every call because openMain looks the
	 * web view up afresh in the current fragment.
	 */
	private void open(Intent intent) throws Exception {
		if (act == null) {
			act = HostRunner.launch();
		}
		web = HostRunner.openMain(intent);
		page = shadowOf(web);
		client = page.getWebViewClient();
	}

	/** The page calls App.name(args) through the JavaScript interface. */
	private Object js(String name, Object... args) throws Exception {
		// Methods are matched by name and argument count only, so the first public method with
		// that arity wins. The args must already fit the parameter types, since invoke only
		// unboxes and widens them.
		Object app = page.getJavascriptInterface("App");
		for (Method m : app.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(app, args);
				// Settling drives the main looper, so it runs only when the call is made on the
				// main thread; calls made from jsFromBridge's thread leave the settling to
				// jsFromBridge.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					HostRunner.settle();
				}
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The page calls App.name() as the WebView does, on its bridge thread. */
	private void jsFromBridge(final String name, final Object... args) throws Exception {
		// The failure is carried out of the lambda in a one-element array, because captured locals
		// must be effectively final.
		final Exception[] failed = new Exception[1];
		Thread bridge = new Thread(() -> {
			try {
				js(name, args);
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		bridge.start();
		// join waits until the interface method has returned, so everything it posted to the main
		// looper is queued before settle runs it. The failure is rethrown only after settling.
		bridge.join();
		HostRunner.settle();
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	private boolean navigate(String url) {
		// true means the client took the URL over; false means the WebView is left to load it
		// itself.
		boolean overridden = client.shouldOverrideUrlLoading(web, url);
		HostRunner.settle();
		return overridden;
	}

	/**
	 * An empty intent loads HOME. A link extra, or the link query of an isecard VIEW uri, is
	 * loaded with the marker appended and clears the history.
	 */
	@Test
	public void opensHomeOrTheIntentsLink() throws Exception {
		open(new Intent());
		assertEquals(HOME, page.getLastLoadedUrl());
		open(new Intent().putExtra("link", "https://www.mobile-portal.example/m/notice.php"));
		// This link has no query, so "?&mb_os=android" is added; the event link at the next open
		// already has a query and gets only "&mb_os=android".
		assertEquals("https://www.mobile-portal.example/m/notice.php?&mb_os=android", page.getLastLoadedUrl());
		assertTrue(page.wasClearHistoryCalled());
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("isecard://open?link=https%3A%2F%2Fwww.mobile-portal.example%2Fm%2Fevent.php%3Fid%3D3")));
		assertEquals("https://www.mobile-portal.example/m/event.php?id=3&mb_os=android", page.getLastLoadedUrl());
		// An empty link extra loads nothing new, so the event page is still the last URL loaded.
		open(new Intent().putExtra("link", ""));
		assertEquals("https://www.mobile-portal.example/m/event.php?id=3&mb_os=android", page.getLastLoadedUrl());
	}

	@Test
	public void loginUrlGetsOsAndPushIdOnce() throws Exception {
		open(new Intent());
		// The login URL gets mb_os with a capital A plus the push id. Navigating to the already
		// decorated URL is still overridden, but it loads that same URL again rather than
		// appending the parameters a second time.
		String expected = "https://www.mobile-portal.example/m/login.php?&mb_os=Android&push_id=" + act.getApp().getPushId();
		assertTrue(navigate("https://www.mobile-portal.example/m/login.php"));
		assertEquals(expected, page.getLastLoadedUrl());
		assertTrue(navigate(expected));
		assertEquals(expected, page.getLastLoadedUrl());
	}

	@Test
	public void loginStateFromThePage() throws Exception {
		open(new Intent());
		// onPageStarted reads login_check's status and auto_login: Yes with on sets both flags, a
		// logout page clears the login flag, and status fail leaves it cleared.
		client.onPageStarted(web, "https://www.mobile-portal.example/m/index.php?rcg_app_act=login_check&status=Yes&auto_login=on", null);
		assertTrue(act.getApp().isLogin());
		assertTrue(act.getApp().isLoginAuto());
		client.onPageStarted(web, "https://www.mobile-portal.example/m/logout.php", null);
		assertFalse(act.getApp().isLogin());
		client.onPageStarted(web, "https://www.mobile-portal.example/m/index.php?rcg_app_act=login_check&status=fail&auto_login=y", null);
		assertFalse(act.getApp().isLogin());

		// App.login changes nothing until SplashTest.loginOnPage has run for the login page; after
		// that the same call sets the flag.
		js("login");
		assertFalse(act.getApp().isLogin());
		SplashTest.loginOnPage("https://www.mobile-portal.example/m/login.php", "1234");
		js("login");
		assertTrue(act.getApp().isLogin());

		// changeLoginAuto treats "no" as off and "checked" as on.
		js("changeLoginAuto", "no");
		assertFalse(act.getApp().isLoginAuto());
		js("changeLoginAuto", "checked");
		assertTrue(act.getApp().isLoginAuto());
	}

	@Test
	public void navigationRules() throws Exception {
		open(new Intent());
		// tel and mailto links are overridden and handed to the system as VIEW intents instead of
		// being loaded.
		assertTrue(navigate("tel:01012345678"));
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
		assertTrue(navigate("mailto:help@service.example"));
		assertEquals("mailto:help@service.example", shadowOf(act).getNextStartedActivity().getDataString());

		// A portal URL without the marker is reloaded with it and overridden. The same URL with
		// the marker is left to the WebView (false), so the reload is not caught a second time.
		assertTrue(navigate("https://www.mobile-portal.example/m/board.php?id=1"));
		assertEquals("https://www.mobile-portal.example/m/board.php?id=1&mb_os=android", page.getLastLoadedUrl());
		assertFalse(navigate("https://www.mobile-portal.example/m/board.php?id=1&mb_os=android"));

		// Blank-window and video pages are taken over by the app, while app_link and SNS-login
		// pages load in the WebView.
		assertTrue(navigate("https://www.mobile-portal.example/m/app_blank.php?url=https://blog.example/&type=new&mb_os=android"));
		assertTrue(navigate("https://www.mobile-portal.example/m/youtube_play.php?v=1&mb_os=android"));
		assertFalse(navigate("https://www.mobile-portal.example/m/app_link.php?type=sms&mb_os=android"));
		assertFalse(navigate("https://www.mobile-portal.example/m/app_sns_login.php?mb_os=android"));

		// A foreign host opens in an outside activity while the WebView stays on the board page.
		// File URLs may not reach other files or origins.
		assertTrue(navigate("https://blog.example/post/1"));
		assertEquals("https://blog.example/post/1", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals("https://www.mobile-portal.example/m/board.php?id=1&mb_os=android", page.getLastLoadedUrl());
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

		assertTrue(navigate("https://www.mobile-portal.example/m/login_auto.php?auto_login=yes"));
		assertTrue(act.getApp().isLoginAuto());

		// The rcgcall picker scheme shows a two-item image choice dialog. The picker_image page
		// URL opens another one, which is why the dismissed dialog must no longer be the latest.
		assertTrue(navigate("rcgcall://picker_image?picker_id=photo1&picker_folder=board&picker_01=a&picker_02=b"));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이미지 선택", shadowOf(picker).getTitle().toString());
		assertEquals(2, shadowOf(picker).getItems().length);
		picker.dismiss();
		assertTrue(navigate("https://www.mobile-portal.example/m/picker_image.php?image_id=photo2"));
		assertNotSame(picker, ShadowAlertDialog.getLatestAlertDialog());

		// app_popup with a close parameter loads in the WebView. Back then loads the decoded close
		// value, with %23reply becoming "#reply".
		assertTrue(navigate("https://www.mobile-portal.example/m/app_popup.php?close=%23reply&mb_os=android") == false);
		assertTrue(act.getCurrentCtFragment() instanceof FmMain);
		HostRunner.controller.get().onBackPressed();
		assertEquals("#reply", page.getLastLoadedUrl());
	}

	@Test
	public void pageCallsOnApp() throws Exception {
		open(new Intent());
		// alert and toastShort are called from a bridge thread, as a real page calls them; the
		// dialog and the toast appear only once settle has run what these calls posted.
		jsFromBridge("alert", "저장되었습니다.");
		assertEquals("저장되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		jsFromBridge("toastShort", "환영합니다");
		assertEquals("환영합니다", ShadowToast.getTextOfLatestToast());

		// A +82 line number comes back in the domestic 0-prefixed form, split by the given
		// separator: +821012345678 gives 010-1234-5678.
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		assertEquals("010-1234-5678", js("getKrPhoneNumber", "-"));
		AccountManager accounts = AccountManager.get(act);
		shadowOf(accounts).addAccount(new Account("kim@naver.com", "com.naver"));
		shadowOf(accounts).addAccount(new Account("kim@hanmail.net", "com.daum"));
		// Of the two accounts added, getEmail returns the second one.
		assertEquals("kim@hanmail.net", js("getEmail"));

		// setVersion answers by loading a javascript: URL with the version code and name. After
		// the page is blanked, finishing the setting page sends the same call again.
		jsFromBridge("setVersion");
		assertEquals("javascript:app_receiver_version('1', '1.0');", page.getLastLoadedUrl());
		web.loadUrl("about:blank");
		client.onPageFinished(web, "https://www.mobile-portal.example/m/setting.php?&mb_os=android");
		HostRunner.settle();
		assertEquals("javascript:app_receiver_version('1', '1.0');", page.getLastLoadedUrl());

		// onSoftInputAdjustResize switches the window between adjust-resize ("yes") and adjust-pan
		// ("no"). Only the adjust bits are compared, through the mask.
		js("onSoftInputAdjustResize", "yes");
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, act.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		js("onSoftInputAdjustResize", "no");
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, act.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		// These handlers report true when given HOME as their target.
		assertEquals(true, js("onCreateIconLink", "이세카드", HOME, ""));
		assertEquals(true, js("onAppLink", "sms", "이름", "", "", "", HOME));
		assertEquals(true, js("onBlank", HOME));

		// A board entry is pushed onto the history and the current page is blanked; back requested
		// by the page then loads HOME.
		page.pushEntryToHistory("https://www.mobile-portal.example/m/board.php?&mb_os=android");
		web.loadUrl("about:blank");
		jsFromBridge("onBackPressed");
		assertEquals(HOME, page.getLastLoadedUrl());
		js("finish");
		assertTrue(act.isFinishing());
	}

	@Test
	public void fileInputGetsThePickedUriOrTheCameraFile() throws Exception {
		open(new Intent());
		// picked is an array so the anonymous callback can store into it.
		final Uri[] picked = new Uri[1];
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				picked[0] = value;
			}
		};
		WebChromeClient chrome = page.getWebChromeClient();
		// The older openFileChooser starts a chooser for a result. A gallery result delivers its
		// data uri, and an OK result without data delivers null.
		chrome.openFileChooser(callback, "image/*", "");
		Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri gallery = Uri.parse("content://media/external/images/media/7");
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gallery));
		HostRunner.settle();
		assertEquals(gallery, picked[0]);

		chrome.openFileChooser(callback, "image/*", "");
		chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);
		HostRunner.settle();
		assertNull(picked[0]);

		final Uri[][] files = new Uri[1][];
		// onShowFileChooser also prepares a camera file in the FileCache directory and keeps its
		// uri in the web view's mCapturedImageURI. The test writes three bytes to that file before
		// sending an OK result without data, and the camera uri then comes back as the only
		// result.
		assertTrue(chrome.onShowFileChooser(web, value -> files[0] = value, null));
		chooser = shadowOf(act).getNextStartedActivityForResult().intent;
		Uri camera = ReflectionHelpers.getField(web, "mCapturedImageURI");
		assertTrue(camera.getPath().startsWith(FileCache.getInstance(act).getCacheDir().getPath()));
		java.nio.file.Files.write(new java.io.File(camera.getPath()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);
		HostRunner.settle();
		assertArrayEquals(new Uri[] { camera }, files[0]);
	}

	@Test
	public void backWalksHistoryThenAsksToExit() throws Exception {
		// This test skips openMain: calling the intro's next and waiting out the real-time delay
		// brings FmMain up as the only fragment.
		act = HostRunner.launch();
		((FmIntro) act.getCurrentCtFragment()).next();
		HostRunner.afterDelay();
		assertEquals(1, act.fragmentTagList.size());
		web = (WebView) act.getCurrentCtFragment().getView().findViewById(R.id.rwebv);
		page = shadowOf(web);
		// With home, board, logout and view in the history, one back press calls goBack twice,
		// passing over the logout entry.
		for (String path : new String[] { "", "board.php", "logout.php", "view.php" }) {
			page.pushEntryToHistory("https://www.mobile-portal.example/m/" + path + "?&mb_os=android");
		}
		act.onBackPressed();
		assertEquals(2, page.getGoBackInvocations());

		web.clearHistory();
		for (String path : new String[] { "", "board.php", "view.php", "notice.php" }) {
			page.pushEntryToHistory("https://www.mobile-portal.example/m/" + path + "?&mb_os=android");
		}
		// Going back once to view leaves notice ahead in the forward history; back then ends on
		// board, and onBackPressListener1, called from view, also ends on board.
		web.goBack();
		act.onBackPressed();
		assertEquals("https://www.mobile-portal.example/m/board.php?&mb_os=android", web.copyBackForwardList().getCurrentItem().getUrl());
		web.goForward();
		((RcgWebView) web).onBackPressListener1();
		assertEquals("https://www.mobile-portal.example/m/board.php?&mb_os=android", web.copyBackForwardList().getCurrentItem().getUrl());

		web.clearHistory();
		// When the entry behind the current page is logout, back does not go there but loads HOME.
		web.loadUrl("https://www.mobile-portal.example/m/view.php?&mb_os=android");
		page.pushEntryToHistory("https://www.mobile-portal.example/m/logout.php?&mb_os=android");
		page.pushEntryToHistory("https://www.mobile-portal.example/m/view.php?&mb_os=android");
		act.onBackPressed();
		assertEquals(HOME, page.getLastLoadedUrl());

		web.clearHistory();
		// With HOME as the only entry, back asks whether to exit, and the positive button finishes
		// the activity.
		page.pushEntryToHistory(HOME);
		act.onBackPressed();
		HostRunner.settle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.alert_app_exit), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostRunner.settle();
		assertTrue(act.isFinishing());
	}
}
