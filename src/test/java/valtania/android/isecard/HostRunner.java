/*
 * Sets up the device for every test. launch starts the portal server, installs the extra package,
 * registers MediaProvider under the media store authority and routes AsyncTask work into the
 * background queue, then builds ActMain. settle repeatedly drains the main looper, that queue and
 * the push service's started intents until a whole pass finds nothing to do. fix, controller and
 * DeviceGeocoder.addresses are static and shared by the tests: launch resets fix and the queue,
 * but addresses stays as the last test set it.
 */
package valtania.android.isecard;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import portal.PortalServer;
import valtania.android.isecard.act.ActMain;
import valtania.android.isecard.fm.FmMain;

/**
 * Robolectric as the app's host: the device has a push client and a media store, and reaches the portal's
 * stand-in, whose one server (package portal) stays outside the sandboxes; so does Apache
 * HttpClient, whose classes android-all would otherwise mix with its own older few.
 */
public class HostRunner extends RobolectricTestRunner {
	/**
	 * AsyncTask executions land here instead of running, so settle alone decides when each one
	 * runs and on which thread.
	 */
	private static final BlockingQueue<Runnable> background = new LinkedBlockingQueue<Runnable>();
	/** The device's next location fix, delivered once a listener asks its provider for updates. */
	public static Location fix;
	/**
	 * Holds the controller of the last ActMain that launch built; openMain and the tests use it
	 * for new intents and lifecycle steps.
	 */
	public static ActivityController<ActMain> controller;

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps classes under these prefixes out of Robolectric's
		// instrumenting class loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("portal.")
				.doNotAcquirePackage("org.apache.http.").build();
	}

	/** Starts ActMain as the launcher does and runs it until it waits. */
	public static ActMain launch() throws Exception {
		PortalServer.start();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Only a PackageInfo with this name is registered with the shadow package manager; it
		// carries no code.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The queue and fix are static, so both are cleared here to keep one test's leftovers from
		// running in the next.
		background.clear();
		fix = null;
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume and makes the window visible. settle then lets the
		// intro's first posted steps and requests finish.
		controller = Robolectric.buildActivity(ActMain.class, intent).setup();
		settle();
		return controller.get();
	}

	/** ActMain gets a new intent, which opens FmMain; returns the portal's web view. */
	public static WebView openMain(Intent intent) {
		// newIntent delivers the intent to the running ActMain. The cast throws ClassCastException
		// when the current fragment is not FmMain after settling.
		controller.newIntent(intent);
		settle();
		return (WebView) ((FmMain) controller.get().getCurrentCtFragment()).getView().findViewById(R.id.rwebv);
	}

	/**
	 * Runs the main looper, the background tasks (requests) and the push service's started
	 * intents, as the device would, until none has work left.
	 */
	public static void settle() {
		boolean more;
		do {
			// idle runs every message that is due now, but not delayed ones; those need idleFor,
			// as afterDelay does.
			shadowOf(Looper.getMainLooper()).idle();
			more = false;
			Runnable task;
			while ((task = background.poll()) != null) {
				// Each task runs on a fresh thread, as AsyncTask work would, while this thread
				// idles the main looper and delivers any pending fix every 10 ms. That way,
				// whatever the task posts to the main thread is run while the task is still going.
				Thread worker = new Thread(task);
				worker.start();
				while (worker.isAlive()) {
					shadowOf(Looper.getMainLooper()).idle();
					deliverFix();
					try {
						worker.join(10);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				shadowOf(Looper.getMainLooper()).idle();
				// A task that ran may have posted new messages, so one more pass is made.
				more = true;
			}
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				// Only started intents for GCMIntentService are handled; polling has already
				// removed any others from the shadow's queue.
				if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
					ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create();
					// onHandleIntent is protected, so it is called by reflection through
					// IntentService. The service is created before the call and destroyed after
					// it, but its worker thread is never used.
					ReflectionHelpers.callInstanceMethod(IntentService.class, service.get(), "onHandleIntent", ClassParameter.from(Intent.class, started));
					service.destroy();
					more = true;
				}
			}
		} while (more);
	}

	private static void deliverFix() {
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// A fix waits until some listener has asked its provider for updates. It is then delivered
		// once and cleared so that it is not sent again.
		if (fix != null && !locations.getLocationUpdateListeners(fix.getProvider()).isEmpty()) {
			Location delivered = fix;
			fix = null;
			locations.simulateLocation(delivered);
		}
	}

	/** The device's geocoder: the addresses that a run sets. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		public static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// At most maxResults addresses are returned, taken from the front of the list; an
			// empty list gives an empty result.
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}

	/** Lets the splash's delay pass in real time (its timer thread), then runs what it started. */
	public static void afterDelay() throws InterruptedException {
		// Wall-clock time lets the timer thread fire. Advancing the looper's clock by 600 ms
		// afterwards runs the delayed messages it posted, and the second settle finishes what
		// those messages start.
		Thread.sleep(2200);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		settle();
	}

	/** The device's media store, as far as the app uses it: scanning a file gives its content uri, whose DATA is the path. */
	public static class MediaProvider extends ContentProvider {
		private final List<String> paths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Each call records arg as the next path and answers with a content uri whose last
			// segment is its 1-based position, so the first scan ends in /1.
			paths.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The id comes from the first selection argument when there is one, else from the
			// uri's last segment, and indexes paths from 1: id 2 returns the second scanned path.
			// A non-numeric or unknown id throws.
			String id = selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment();
			cursor.addRow(new Object[] { paths.get(Integer.parseInt(id) - 1) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
