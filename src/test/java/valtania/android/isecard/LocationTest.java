/*
 * Tests the page's location search and the background location services. setUp launches ActMain,
 * opens FmMain, clears App.pDialog, gives the geocoder one address and turns GPS and network on.
 * search sends the search URL through the WebViewClient, checks that the progress dialog is up,
 * then settles; during that settle, HostRunner hands HostRunner.fix to the first listener on its
 * provider. The result reaches the page as a javascript: call with the latitude, the longitude and
 * the joined address.
 */
package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import valtania.android.isecard.act.ActMain;
import valtania.android.isecard.dialog.DialogLocation;
import valtania.android.isecard.fm.FmMain;
import valtania.android.sdk.service.LocationServiceExample;
import valtania.android.sdk.service.RcgLocationClientService;
import valtania.android.sdk.service.RcgLocationManagerService;

/** Location: the device's providers and geocoder take the fixes and addresses that a run sets. */
@RunWith(HostRunner.class)
public class LocationTest {
	private static final String SEARCH = "https://www.mobile-portal.example/m/getLocationFromApp";
	private ActMain act;
	private FmMain main;
	private WebView web;
	private ShadowWebView page;
	private ShadowLocationManager device;

	@Before
	public void setUp() throws Exception {
		act = HostRunner.launch();
		web = HostRunner.openMain(new Intent());
		main = (FmMain) act.getCurrentCtFragment();
		page = shadowOf(web);
		device = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
		// pDialog is static in App, so a dialog left over from an earlier test is dropped before
		// search asserts that one is showing.
		App.pDialog = null;
		Address address = new Address(Locale.KOREA);
		address.setAdminArea("서울특별시");
		address.setLocality("중구");
		address.setThoroughfare("명동");
		// List.of gives an immutable list; DeviceGeocoder only reads it through subList.
		HostRunner.DeviceGeocoder.addresses = List.of(address);
		setLocationOn(true);
	}

	static Location fix(String provider, double lat, double lng, long time, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	private void search() {
		page.getWebViewClient().shouldOverrideUrlLoading(web, SEARCH);
		assertTrue(App.pDialog.isShowing());
		HostRunner.settle();
	}

	private void setLocationOn(boolean on) {
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	@Test
	public void searchFromThePageSendsTheFixAndAddress() {
		// A fresh GPS fix with no last known locations yields its coordinates and the geocoded
		// parts, each followed by a space. The progress dialog is cleared to null.
		HostRunner.fix = fix(LocationManager.GPS_PROVIDER, 37.5636, 126.9826, System.currentTimeMillis(), 5);
		search();
		assertNull(App.pDialog);
		assertEquals("javascript:onLocationSucceesed(\"37.5636\", \"126.9826\", \"서울특별시 중구 명동 \");", page.getLastLoadedUrl());
	}

	@Test
	public void networkFixReplacesWhenNotLessAccurateOrMuchNewer() {
		// Three contests between a last known fix and a new network fix. A 30 s old GPS fix with
		// accuracy 10 loses to a network fix at 5. The same GPS fix beats a new network fix at 50,
		// which is far less accurate and only 30 s newer. A ten-minute-old network fix at 5 loses
		// to a new one at 50, because it is much older.
		long now = System.currentTimeMillis();
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 37.1, 127.1, now - 30000, 10));
		HostRunner.fix = fix(LocationManager.NETWORK_PROVIDER, 37.2, 127.2, now, 5);
		search();
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:onLocationSucceesed(\"37.2\", \"127.2\""));
		// Clearing network and passive leaves only the GPS fix as a last known location for the
		// second contest.
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		device.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		HostRunner.fix = fix(LocationManager.NETWORK_PROVIDER, 37.3, 127.3, now, 50);
		search();
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:onLocationSucceesed(\"37.1\", \"127.1\""));

		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		device.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.5, now - 600000, 5));
		HostRunner.fix = fix(LocationManager.NETWORK_PROVIDER, 37.4, 127.4, now, 50);
		search();
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:onLocationSucceesed(\"37.4\", \"127.4\""));
	}

	@Test
	public void noFixSaysSo() {
		// With no fix set and none last known, the progress dialog is closed and the
		// alert_dont_search text is shown.
		search();
		assertNull(App.pDialog);
		assertEquals(act.getString(R.string.alert_dont_search), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void locationOffAsksForTheSettingsThenSearchesAgain() {
		// With both providers off, search shows DialogLocation, whose text is the resource with
		// each newline replaced by a space.
		setLocationOn(false);
		search();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		assertEquals(act.getString(R.string.alert_location_content).replace('\n', ' '), ((TextView) settings.findViewById(R.id.txtv_msg)).getText().toString());
		// Searching again while it is open adds no second settings dialog.
		search();
		long open = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogLocation && d.isShowing()).count();
		assertEquals(1, open);

		// Tapping the root leaves the dialog showing; the yes button starts the location settings
		// screen.
		settings.findViewById(R.id.root).performClick();
		assertTrue(settings.isShowing());
		settings.findViewById(R.id.btn_yes).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

		setLocationOn(true);
		HostRunner.fix = fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.0, System.currentTimeMillis(), 20);
		// Pausing and resuming models the return from settings. With the providers now on, the
		// dialog closes and the search runs again with the new network fix.
		HostRunner.controller.pause().resume();
		HostRunner.settle();
		assertFalse(settings.isShowing());
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:onLocationSucceesed(\"37.5\", \"127.0\""));

		// A later search with location off shows a new dialog, and if the providers are still off
		// on return, yet another dialog is shown.
		setLocationOn(false);
		search();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(settings, again);
		assertTrue(again.isShowing());
		again.findViewById(R.id.btn_yes).performClick();
		HostRunner.controller.pause().resume();
		HostRunner.settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void declinedSettingsStopTheSearch() {
		setLocationOn(false);
		search();
		Dialog settings = ShadowDialog.getLatestDialog();
		// No closes the dialog and ends the search, so returning with location on loads nothing
		// new.
		settings.findViewById(R.id.btn_no).performClick();
		assertFalse(settings.isShowing());
		String before = page.getLastLoadedUrl();
		setLocationOn(true);
		HostRunner.controller.pause().resume();
		HostRunner.settle();
		assertEquals(before, page.getLastLoadedUrl());
	}

	@Test
	public void setAddressNeedsTypeSidoAndGugun() {
		// setAddress posts to the page only when type, sido and gugun are all non-empty; the empty
		// fourth value is allowed. The second call has no gugun, so the last URL stays unchanged.
		main.setAddress("home", "서울특별시", "중구", "");
		assertEquals("javascript:setAddress(\"home\", \"서울특별시\", \"중구\", \"\");", page.getLastLoadedUrl());
		main.setAddress("work", "부산광역시", "", "중앙동");
		assertEquals("javascript:setAddress(\"home\", \"서울특별시\", \"중구\", \"\");", page.getLastLoadedUrl());
	}

	@Test
	public void backgroundServiceFallsBackToPlatformProviders() {
		// Both service singletons are reset so that the service builds them afresh against this
		// test's device.
		ReflectionHelpers.setStaticField(RcgLocationClientService.class, "rcgLocationService", null);
		ReflectionHelpers.setStaticField(RcgLocationManagerService.class, "rcgLocationService", null);
		final List<Location> received = new ArrayList<Location>();
		// Without the gms package, the service listens through the platform LocationManager.
		ServiceController<LocationServiceExample> service = Robolectric.buildService(LocationServiceExample.class).create().startCommand(0, 1);
		RcgLocationManagerService.getInstance().setOnRcgLocationUpdateListener(received::add);
		assertFalse(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		long now = System.currentTimeMillis();
		// The network fix is 5 s older than the GPS last known fix and less accurate, so the
		// listener receives the GPS fix (latitude 37.1) instead, exactly once.
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 37.1, 127.1, now, 10));
		device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 37.2, 127.2, now - 5000, 40));
		HostRunner.settle();
		assertEquals(1, received.size());
		assertEquals(37.1, received.get(0).getLatitude(), 0);
		service.destroy();
		// Destroying the service removes every location listener it registered.
		assertTrue(device.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void backgroundServiceUsesPlayServicesWhenInstalled() {
		ReflectionHelpers.setStaticField(RcgLocationClientService.class, "rcgLocationService", null);
		ReflectionHelpers.setStaticField(RcgLocationManagerService.class, "rcgLocationService", null);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// With this package present, updates reach the listener through RcgLocationClientService,
		// and a simulated GPS fix is received once.
		shadowOf(act.getPackageManager()).installPackage(gms);
		final List<Location> received = new ArrayList<Location>();
		ServiceController<LocationServiceExample> service = Robolectric.buildService(LocationServiceExample.class).create().startCommand(0, 1);
		HostRunner.settle();
		RcgLocationClientService.getInstance().setOnRcgLocationUpdateListener(received::add);
		device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.4, 127.4, System.currentTimeMillis(), 8));
		HostRunner.settle();
		assertEquals(1, received.size());
		assertEquals(37.4, received.get(0).getLatitude(), 0);
		service.destroy();
		assertTrue(device.getLocationUpdateListeners().isEmpty());
	}
}
