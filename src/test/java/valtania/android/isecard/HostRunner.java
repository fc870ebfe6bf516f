package valtania.android.isecard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;
import valtania.android.isecard.act.ActMain;

/**
 * Robolectric as the app's host: the device has a push client and reaches the portal's
 * stand-in, whose one server (package portal) stays outside the sandboxes.
 */
public class HostRunner extends RobolectricTestRunner {
	private static PausedExecutorService background;

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("portal.").build();
	}

	/** Starts ActMain as the launcher does and runs it until it waits. */
	public static ActMain launch() throws Exception {
		PortalServer.start();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActMain act = Robolectric.buildActivity(ActMain.class, intent).setup().get();
		settle();
		return act;
	}

	/** Runs the main looper and the background tasks (requests) until neither has work left. */
	public static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}
}
