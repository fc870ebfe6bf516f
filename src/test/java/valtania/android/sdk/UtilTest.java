/*
 * Checks the app's static helper classes in a Robolectric host against fixed inputs and expected
 * outputs. The areas covered are date parsing and comparison, string and JSON parsing, phone and
 * money formatting, intents started from an activity, and device state read through Robolectric
 * shadows. It also covers screen-rate view scaling, file logging and stream copying. Each test
 * builds its own activity, and the date tests work from the current clock through the day helper,
 * so expected values stay relative to when the test runs.
 */
package valtania.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import valtania.android.isecard.HostRunner;
import valtania.android.isecard.R;
import valtania.android.sdk.cache.AStream;
import valtania.android.sdk.util.ADateTime;
import valtania.android.sdk.util.AJson;
import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.ASPref;
import valtania.android.sdk.util.AString;
import valtania.android.sdk.util.AUi;
import valtania.android.sdk.util.AUtil;

@RunWith(HostRunner.class)
public class UtilTest {

	/**
	 * Gives today shifted by plusDays as yyyyMMdd; Calendar.add rolls over month and year ends, so
	 * day(1) on the 31st is the 1st of the next month.
	 */
	private static String day(int plusDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plusDays);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Test
	public void dateRules() {
		// The expected results make 1 mean the first time is earlier and -1 mean it is later; the
		// two-argument form parses these seconds-precision strings without an explicit pattern.
		assertEquals(1, ADateTime.isCompare("2024-01-01 00:00:00", "2024-01-01 00:00:01"));
		assertEquals(-1, ADateTime.isCompare("yyyyMMdd", "20240102", "20240101"));
		// A string that fails to parse with the pattern makes isCompare return 0, the same value a
		// tie would give.
		assertEquals(0, ADateTime.isCompare("yyyyMMdd", "bad", "20240101"));
		// The range is inclusive, since a range that both starts and ends today still contains
		// today.
		assertTrue(ADateTime.isContainDate("yyyyMMdd", day(0), day(0)));
		assertTrue(ADateTime.isContainDate("yyyyMMdd", day(-1), day(1)));
		assertFalse(ADateTime.isContainDate("yyyyMMdd", day(1), day(2)));
		assertFalse(ADateTime.isContainDate("yyyyMMdd", day(-2), day(-1)));
		// The expectation here is that an unparseable start date still counts as containing today.
		assertTrue(ADateTime.isContainDate("yyyyMMdd", "bad", day(-1)));
		assertTrue(ADateTime.isContainDateTime("yyyyMMdd", day(0), day(1)));
		assertFalse(ADateTime.isContainDateTime("yyyyMMdd", day(1), day(2)));
		// 90061000 ms is 86400000 (one day) plus 3661000 (1 h, 1 min, 1 s), which gives "1일
		// 01:01:01".
		assertEquals("1일 01:01:01", ADateTime.convertDate(90061000));
		// Minus 25 hours puts the sign on the day part, and the remaining hour is shown unsigned:
		// "-1일 01:00:00".
		assertEquals("-1일 01:00:00", ADateTime.convertDate(-25 * 3600000L));
		// Round trip: parsing with an explicit pattern, then getStrDate with no pattern, prints
		// yyyy-MM-dd HH:mm:ss.
		assertEquals("2024-03-05 07:08:09", ADateTime.getStrDate(ADateTime.getDate("yyyyMMddHHmmss", "20240305070809")));
		assertNull(ADateTime.getDate("yyyyMMdd", "soon"));

		Calendar now = Calendar.getInstance();
		// Builds the current hour and minute in the same HH:mm shape the method is asked to
		// compare.
		String hm = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertTrue(ADateTime.isEqualsOfCurrentTime(hm, ":", true));
		assertFalse(ADateTime.isEqualsOfCurrentTime(hm, ":", false));
		// With the flag true, midnight also reports true, not only the current minute.
		assertTrue(ADateTime.isEqualsOfCurrentTime("00:00", ":", true));

		Calendar plus = Calendar.getInstance();
		plus.setTime(ADateTime.getDateByPlusYmd(1, 0, 0, 0, 0, 0));
		assertEquals(now.get(Calendar.YEAR) + 1, plus.get(Calendar.YEAR));
		Calendar jan31 = Calendar.getInstance();
		jan31.set(2023, Calendar.JANUARY, 31);
		// January 31 plus one day crosses into February, so getGapDate adds calendar days rather
		// than just changing the day field.
		assertEquals("20230201", AUtil.getDateOfFormat("yyyyMMdd", AUtil.getGapDate(jan31.getTime(), 1)));
	}

	@Test
	public void stringRules() {
		assertEquals(12, AString.parseInt("12"));
		// The leading space is not trimmed, so parsing fails and parseInt returns 0 instead of
		// throwing.
		assertEquals(0, AString.parseInt(" 5"));
		// Unlike parseInt, the double parse accepts surrounding whitespace, as Double.parseDouble
		// does.
		assertEquals(1.5, AString.parseDouble(" 1.5"), 0);
		// The String overload treats null and a blank string as equal.
		assertTrue(AString.equal((String) null, "  "));
		// Non-blank values are compared without trimming, so a trailing space makes them differ.
		assertFalse(AString.equal("a", "a "));
		// The Object overload returns false when both arguments are null.
		assertFalse(AString.equal((Object) null, (Object) null));
		// The returned name keeps the leading slash of the last path segment.
		assertEquals("/b.txt", AString.getFileNameFromPath("/a/b.txt"));
		// valueOf strips HTML tags and decodes entities such as &amp;.
		assertEquals("굵게 & 보통", AString.valueOf("<b>굵게</b> &amp; 보통"));
		assertTrue(AString.isNum("0123"));
		// Only digits count as numeric, so a minus sign fails.
		assertFalse(AString.isNum("-1"));
		assertTrue(AString.isEng("abc", AString.FLAG_ENG_CASE.LOWER));
		assertFalse(AString.isEng("aBc", AString.FLAG_ENG_CASE.LOWER));
		assertTrue(AString.isEngAndNum("Ab12", AString.FLAG_ENG_CASE.NONE));
		// convertSpecialChar in the util class wraps the text in html/body, turns a newline into
		// <br>, and escapes quotes, apostrophes and ampersands.
		assertEquals("<html><body>a<br>&quot;b&quot; &amp; &apos;c&apos;</body></html>", AString.convertSpecialChar("a\n\"b\" & 'c'"));
		// The cache package has its own AString, hence the full name; its convertSpecialChar also
		// escapes angle brackets.
		assertEquals("<html><body>&lt;b&gt;<br>c</body></html>", valtania.android.sdk.cache.AString.convertSpecialChar("<b>\nc"));
		assertTrue(AString.isLastWith("abc.txt", ".txt"));
		// Only the true end of the string counts, so ".txt" in the middle of "a.txt.bak" does not
		// match.
		assertFalse(AString.isLastWith("a.txt.bak", ".txt"));
		// For "ab12c" the expected results are the digit "2" and index 2, which is where the first
		// digit '1' sits.
		assertEquals("2", AString.findNumAtStr(true, "ab12c"));
		assertEquals(2, AString.findIdxNumAtStr("ab12c"));
		assertTrue(AString.isEquals("b", new String[] { "a", "b" }));

		assertEquals(7, valtania.android.sdk.cache.AString.parseInt("7"));
		// The cache AString treats whitespace-only text as empty.
		assertTrue(valtania.android.sdk.cache.AString.isEmpty(" "));
		assertEquals("b.txt", valtania.android.sdk.cache.AString.getFileNameFromPath("/a/b.txt").replace("/", ""));
		// The hex strings become a red background and a white foreground, both spanning the two
		// characters of the text.
		SpannableStringBuilder span = valtania.android.sdk.cache.AString.getSpannableStrOfSpan("세일", "#FF0000", "#FFFFFF");
		assertEquals(Color.RED, span.getSpans(0, 2, BackgroundColorSpan.class)[0].getBackgroundColor());
		assertEquals(Color.WHITE, span.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void jsonRules() throws Exception {
		// One object holds the edge cases: a URL-encoded value with '+', a JSON null, the literal
		// string "null", and two keys ending in "_list".
		JSONObject json = new JSONObject("{\"msg\":\"%EC%95%88%EB%85%95+hi\",\"none\":null,\"text\":\"null\",\"a_list\":[1],\"member_list\":[{\"id\":\"kim\"},{\"id\":\"lee\"}]}");
		// parseString URL-decodes the value, turning '+' into a space.
		assertEquals("안녕 hi", AJson.parseString(json, "msg"));
		// A JSON null, the text "null" and a missing key all come back as an empty string, never
		// null.
		assertEquals("", AJson.parseString(json, "none"));
		assertEquals("", AJson.parseString(json, "text"));
		assertEquals("", AJson.parseString(json, "missing"));
		// Both "a_list" and "member_list" end with the suffix; only a non-null result is checked,
		// not which key is chosen.
		assertNotNull(AJson.parseJSONArrayOfLastWith(json, "_list"));
		assertEquals("lee", AJson.parseString(AJson.parseJSONObject(AJson.parseJSONArray(json, "member_list"), 1), "id"));
		assertNull(AJson.parseJSONArrayOfLastWith(json, "_rows"));
		// A bare '%' that is not a valid escape leaves the value returned as it is.
		assertEquals("50% 할인", AJson.parseString(new JSONObject("{\"msg\":\"50% 할인\"}"), "msg"));
		// An array element that is not an object gives null rather than an exception.
		assertNull(AJson.parseJSONObject(new org.json.JSONArray("[\"kim\"]"), 0));
	}

	@Test
	public void phoneMoneyAndIntents() {
		assertEquals("010-1234-5678", AUtil.convertPhoneNumber("01012345678", "-"));
		// Spaces are removed, and digits beyond the eleventh are dropped before the 3-4-4 split.
		assertEquals("010-1234-5678", AUtil.convertPhoneNumber("010 1234 5678 99", "-"));
		// A ten-digit number is split 3-3-4 even when it starts with 02.
		assertEquals("021-234-5678", AUtil.convertPhoneNumber("0212345678", "-"));
		assertEquals("123-4567", AUtil.convertPhoneNumber("1234567", "-"));
		// An empty separator joins the groups, leaving the digits unchanged.
		assertEquals("01012345678", AUtil.convertPhoneNumber("01012345678", ""));
		// Commas are placed every three digits from the right; 100 has fewer than four digits and
		// gets none.
		assertEquals("1,234,567", AUtil.convertKrMoney("1234567"));
		assertEquals("100", AUtil.convertKrMoney("100"));
		assertEquals("image/png", AUtil.getMimeTypeFromFile("/sd/a.png"));

		// A fully set-up activity is needed so its shadow records started intents for the checks
		// below.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(AUtil.goCall(act, "0212345678"));
		assertEquals("tel:0212345678", shadowOf(act).getNextStartedActivity().getDataString());
		// An empty number makes goCall return false, and the test does not consume a started
		// intent for it.
		assertFalse(AUtil.goCall(act, ""));
		assertTrue(AUtil.goLink(act, "https://www.mobile-portal.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		AUtil.startSms(act, "010-1234-5678", "제목", "내용", null);
		// startSms removes the dashes before putting the number in the "address" extra.
		assertEquals("01012345678", shadowOf(act).getNextStartedActivity().getStringExtra("address"));
		AUtil.startEmail(act, "help@service.example", "제목", "내용", null);
		// startEmail wraps the mail intent in a chooser, so the recipients are read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertArrayEquals(new String[] { "help@service.example" }, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
		AUtil.showToastMsg(act, "안내");
		assertEquals("안내", ShadowToast.getTextOfLatestToast());
		assertEquals(R.layout.progressbar, AUtil.getResourcesId(act, "progressbar", "layout"));
		// An unknown name resolves to 0.
		assertEquals(0, AUtil.getResId(act, "1", ""));

		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(act.getPackageName(), 1, null);
		running.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// Reports this app's own process at background importance before startApp looks at running
		// processes.
		shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.List.of(running));
		AUtil.startApp(act, act.getPackageName());
		// In that state startApp launches an intent targeting ActMain.
		assertEquals(valtania.android.isecard.act.ActMain.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Makes Robolectric resolve started intents, so a scheme with no handler finds no activity
		// and goLink returns false.
		shadowOf(act.getApplication()).checkActivities(true);
		assertFalse(AUtil.goLink(act, "nothing-opens-this:1"));
	}

	@Test
	public void deviceChecks() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Version code 1 and name "1.0" come from the test build's manifest.
		assertEquals(1, AUtil.getVersion(act));
		assertEquals("1.0", AUtil.getVersionName(act));
		assertTrue(AUtil.isInstalledApp(act, act.getPackageName()));
		assertFalse(AUtil.isInstalledApp(act, "com.example.none"));
		// Robolectric's default connectivity reports an active network.
		assertTrue(AUtil.isNetworkAvailable(act));
		LocationManager locations = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(AUtil.isLocationService(act));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Location counts as off only when both the GPS and network providers are disabled.
		assertFalse(AUtil.isLocationService(act));
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Marks both Wi-Fi and mobile as disconnected, so neither type can make the network
			// count as available.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertFalse(AUtil.isNetworkAvailable(act));
		assertFalse(AUtil.isNetworkAvailableByType(act, ConnectivityManager.TYPE_WIFI));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A null info for mobile must not stop the check; connected Wi-Fi alone is enough.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(AUtil.isNetworkAvailable(act));
		assertTrue(AUtil.network_Check(cm));
		// The host runner's geocoder returns no addresses here, so getAddress falls back to its
		// "unknown address" message.
		HostRunner.DeviceGeocoder.addresses = java.util.List.of();
		assertEquals("주소을 알 수 없습니다.", AUtil.getAddress(act, 35.0, 129.5));

		// The edit text is attached to the window and focused before showKeyboard, so the input
		// manager has a focused view to show the keyboard for.
		EditText edit = new EditText(act);
		((FrameLayout) act.findViewById(android.R.id.content)).addView(edit);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		AUtil.showKeyboard(act, edit);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AUtil.dissmisKeyboard(act, edit);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		ASPref.putString(act, "mb_id", "kim");
		ASPref.putBoolean(act, "auto", true);
		assertEquals("kim", ASPref.getString(act, "mb_id", ""));
		assertTrue(ASPref.getBoolean(act, "auto", false));
		ASPref.remove(act, "mb_id");
		// After remove, the supplied default comes back.
		assertEquals("none", ASPref.getString(act, "mb_id", "none"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenRateAndViewAdjusting() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(1080, AUi.getScreenSize(act).width);
		// A rate of 1.5 is 1080 divided by 720, and resize multiplies by it: 40 becomes 60.
		assertEquals(1.5f, AUi.getScreenRate(act), 0.001);
		assertEquals(60, AUi.resize(act, 40));
		TextView text = new TextView(act);
		text.setLayoutParams(new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.WRAP_CONTENT));
		text.setPadding(10, 0, 0, 0);
		text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 30);
		AUi.onAdjustView(text);
		assertEquals(150, text.getLayoutParams().width);
		// WRAP_CONTENT is a negative constant and is left unscaled, while the fixed width 100
		// becomes 150.
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, text.getLayoutParams().height);
		assertEquals(15, text.getPaddingLeft());
		// Padding and pixel text size are scaled by the same rate: 10 becomes 15 and 30 becomes
		// 45.
		assertEquals(45, text.getTextSize(), 0.01);
		View full = new View(act);
		full.setLayoutParams(new FrameLayout.LayoutParams(720, 100));
		AUi.onAdjustView(full);
		// A width of 720 scales to exactly the full screen width of 1080.
		assertEquals(1080, full.getLayoutParams().width);
		// rView sets width and height from design sizes times the rate: 100 becomes 150 and 20
		// becomes 30.
		AUi.rView(full, 100, 20);
		assertEquals(150, full.getLayoutParams().width);
		assertEquals(30, full.getLayoutParams().height);

		FrameLayout parent = new FrameLayout(act);
		parent.setLayoutParams(new FrameLayout.LayoutParams(300, 200));
		parent.setPadding(10, 10, 10, 10);
		FrameLayout box = new FrameLayout(act);
		FrameLayout.LayoutParams matched = new FrameLayout.LayoutParams(-1, -1);
		matched.setMargins(5, 5, 5, 5);
		parent.addView(box, matched);
		box.setPadding(3, 3, 3, 3);
		// 270 is the parent's 300, less its padding of 10 on each side and the box's margins of 5
		// on each side; the box's own padding of 3 is not subtracted. Height works the same way:
		// 200 - 20 - 10 = 170.
		assertEquals(270, AUi.getWidth(box, null));
		assertEquals(170, AUi.getHeight(box, null));
		View inner = new View(act);
		FrameLayout.LayoutParams spaced = new FrameLayout.LayoutParams(-1, -1);
		spaced.setMargins(4, 4, 4, 4);
		box.addView(inner, spaced);
		// 286 matches 300 less the box's padding of 3 on each side and the inner view's margins of
		// 4 on each side; the height is 200 - 14 = 186.
		assertEquals(286, AUi.getViewSize1(box, inner).width);
		assertEquals(186, AUi.getViewSize1(box, inner).height);

		box.layout(0, 0, 300, 200);
		inner.layout(0, 100, 50, 150);
		box.scrollTo(0, 50);
		// The touch at y 60 plus the box's scroll of 50 lands at 110, inside inner's 100–150 band.
		assertTrue(AUi.isRectFin(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 60, 0), inner));
	}

	@Test
	public void fileLogAndStreams() throws Exception {
		// The log file is written under external storage, so that storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ALog.enableFile("isecard-test");
		ALog.pf("첫 줄");
		ALog.write("둘째 줄\n");
		File dir = new File(Environment.getExternalStorageDirectory(), "isecard-test/log");
		// Log files are named by the day in yyyyMMdd under the log folder of the name given to
		// enableFile.
		File today = new File(dir, ADateTime.getStrDate("yyyyMMdd") + ".txt");
		String written = new String(java.nio.file.Files.readAllBytes(today.toPath()), "UTF-8");
		// endsWith is used because the day's file may already hold earlier lines; pf adds a
		// newline itself, while write stores the text as given.
		assertTrue(written, written.endsWith("첫 줄\n둘째 줄\n"));
		ALog.removeAllFile();
		assertFalse(today.exists());
		android.os.Bundle extras = new android.os.Bundle();
		// A null extra value must be loggable both from a Bundle and from an Intent without
		// throwing.
		extras.putString("link", null);
		ALog.p("t", extras);
		ALog.p("t", new Intent().putExtras(extras));

		assertEquals("본문 text", AStream.read("t", new ByteArrayInputStream("본문 text".getBytes("UTF-8"))));
		File out = File.createTempFile("stream", ".bin");
		// toWrite returns the same File it was given after copying all three bytes.
		assertSame(out, AStream.toWrite(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), out));
		assertEquals(3, out.length());
		// A path whose folder does not exist makes toWrite return null.
		assertNull(AStream.toWrite(new ByteArrayInputStream(new byte[] { 1 }), new File("/nonexistent/dir/x.bin")));
	}
}
