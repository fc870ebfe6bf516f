/*
 * Exercises the image toolkit: WebImgLoader fetching through the file and memory caches, the plain
 * HTTP helper, FileCache, MemoryCache, UtilLruCache, and the bitmap helpers in RcgBitmap and AImg.
 * A local HttpServer on a system-chosen port serves bytes from the served map, counts requests in
 * hits and delays each reply by 200 ms. Loaders work on their own threads and post results to the
 * main looper, so tests call waitUntil, which idles that looper until a condition holds. setUp
 * clears both caches and tearDown stops the server, so hit counts and cache checks start from
 * nothing.
 */
package valtania.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import valtania.android.isecard.HostRunner;
import valtania.android.isecard.R;
import valtania.android.sdk.Image.HttpServiceToUsingHttpUrlConnection;
import valtania.android.sdk.Image.RcgBitmap;
import valtania.android.sdk.Image.WebImgLoader;
import valtania.android.sdk.Image.WebImgLoader.LoadCacheAniType;
import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.cache.MemoryCache;
import valtania.android.sdk.cache.UtilLruCache;
import valtania.android.sdk.util.AImg;

/** Web images from the test's own server on 127.0.0.1, decoded for real (native graphics). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	private HttpServer server;
	/**
	 * Maps a request path to its body. Paths not in the map get 404.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Counts every request, 404s included, so a test can prove an image came from a cache.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Activity act;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			byte[] body = served.get(ex.getRequestURI().getPath());
			try {
				// The delay keeps a download in flight long enough for a second load of the same
				// URL to start during it.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// A length of -1 tells HttpServer the response has no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared so no entry from an earlier test can satisfy a load without a request.
		MemoryCache.getInstance().clear();
		FileCache.getInstance(act).clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private ImageView view(int w, int h) {
		ImageView v = new ImageView(act);
		((FrameLayout) act.findViewById(android.R.id.content)).addView(v, new FrameLayout.LayoutParams(w, h));
		return v;
	}

	private void load(ImageView v, String url, String prefix, LoadCacheAniType cache, WebImgLoader.CallBack callBack) {
		// ic_launcher is passed as the image resource. After a failed download it is what the
		// view's background shows.
		WebImgLoader.start(act, v, url, 0, R.drawable.ic_launcher, 0, 0, 0, false, prefix, cache, LoadCacheAniType.DOWN, callBack);
	}

	/** Runs the main looper until the loaders' threads have posted what the test waits for. */
	private void waitUntil(BooleanSupplier done) throws Exception {
		// Gives up after 15 s instead of hanging, and callers' assertions then fail. The last idle
		// runs anything posted at the final moment.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap shown(ImageView v) {
		// Null while the view has no bitmap drawable, for example when only the background
		// resource is set.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void loaderDownloadsOnceThenServesFromTheCaches() throws Exception {
		served.put("/red.png", png(solid(40, 20, Color.RED)));
		ImageView first = view(40, 20);
		load(first, base + "/red.png", "p_", LoadCacheAniType.ALL, new WebImgLoader.CallBack() {});
		waitUntil(() -> shown(first) != null);
		Bitmap b = shown(first);
		assertEquals(40, b.getWidth());
		assertEquals(20, b.getHeight());
		assertEquals(Color.RED, b.getPixel(10, 10));
		assertEquals(1, hits.get());
		// The cache key is the String hash of "0_" plus prefix plus URL, so for prefix "p_" it is
		// ("0_p_" + url).hashCode(). With ALL, the bitmap is stored in both the file cache and the
		// memory cache.
		String key = String.valueOf(("0_p_" + base + "/red.png").hashCode());
		assertTrue(FileCache.getInstance(act).getFile(key).exists());
		assertNotNull(MemoryCache.getInstance().get(key));

		ImageView second = view(40, 20);
		load(second, base + "/red.png", "p_", LoadCacheAniType.ALL, new WebImgLoader.CallBack() {});
		waitUntil(() -> shown(second) != null);
		assertEquals(Color.RED, shown(second).getPixel(0, 0));
		// The second view is filled from the caches, so the server count stays at 1.
		assertEquals(1, hits.get());
	}

	@Test
	public void downCacheTypeKeepsNoFileAndSameTagWaitsForTheFirstDownload() throws Exception {
		served.put("/blue.png", png(solid(40, 20, Color.BLUE)));
		ImageView a = view(40, 20), b = view(40, 20);
		load(a, base + "/blue.png", "", LoadCacheAniType.DOWN, new WebImgLoader.CallBack() {});
		// Both loads start inside the 200 ms reply delay and share one download: one hit, and both
		// views are filled.
		load(b, base + "/blue.png", "", LoadCacheAniType.DOWN, new WebImgLoader.CallBack() {});
		waitUntil(() -> shown(a) != null && shown(b) != null);
		assertEquals(1, hits.get());
		assertEquals(Color.BLUE, shown(a).getPixel(5, 5));
		assertEquals(Color.BLUE, shown(b).getPixel(5, 5));
		// With DOWN caching, no file is kept under the key.
		assertFalse(FileCache.getInstance(act).getFile(String.valueOf(("0_" + base + "/blue.png").hashCode())).exists());
	}

	@Test
	public void retaggedViewAndFailedDownload() throws Exception {
		served.put("/green.png", png(solid(40, 20, Color.GREEN)));
		final List<String> loaded = new ArrayList<String>();
		WebImgLoader.CallBack callBack = new WebImgLoader.CallBack() {
			@Override
			public void onLoad(WebImgLoader.ImgLoadDto imgDto) {
				loaded.add(imgDto.getUrl());
				super.onLoad(imgDto);
			}
		};
		ImageView v = view(40, 20);
		load(v, base + "/missing.png", "", LoadCacheAniType.ALL, callBack);
		// A failed download still calls onLoad with its URL. No bitmap is shown and the background
		// stays ic_launcher.
		waitUntil(() -> !loaded.isEmpty());
		assertEquals(List.of(base + "/missing.png"), loaded);
		assertNull(shown(v));
		assertEquals(R.drawable.ic_launcher, shadowOf(v.getBackground()).getCreatedFromResId());

		loaded.clear();
		load(v, base + "/green.png", "", LoadCacheAniType.ALL, callBack);
		// The view is retagged before the green load finishes. Only the last request is reported,
		// and the green bitmap, though it reaches the memory cache, must never show in the view.
		load(v, base + "/missing.png", "x_", LoadCacheAniType.ALL, callBack);
		String green = String.valueOf(("0_" + base + "/green.png").hashCode());
		waitUntil(() -> !loaded.isEmpty() && MemoryCache.getInstance().get(green) != null);
		// The extra sleep and idle give a late green delivery time to appear if it were going to.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(base + "/missing.png"), loaded);
		assertNull(shown(v));
	}

	@Test
	public void requestReturnsTheBodyAndBuildsTheQuery() throws Exception {
		served.put("/hello.txt", "안녕 portal".getBytes("UTF-8"));
		// request returns the body decoded as UTF-8 text, and an empty string for a 404.
		assertEquals("안녕 portal", new HttpServiceToUsingHttpUrlConnection(act, base + "/hello.txt").request(null));
		assertEquals("", new HttpServiceToUsingHttpUrlConnection(act, base + "/none.txt").request(null));
		Map<String, String> params = new java.util.LinkedHashMap<String, String>();
		params.put("q", "a b");
		params.put("n", null);
		// With a charset, values are URL-encoded (a space becomes +). With an empty charset they
		// are left raw. A null value becomes empty in both cases.
		assertEquals("u?q=a+b&n=", HttpServiceToUsingHttpUrlConnection.getUrlWidthParam("t", "UTF-8", "u", params));
		assertEquals("u?q=a b&n=", HttpServiceToUsingHttpUrlConnection.getUrlWidthParam("t", "", "u", params));
	}

	@Test
	public void caches() throws Exception {
		FileCache files = FileCache.getInstance(act);
		// getFile only names a path in the cache directory. Writing to it is what creates the
		// file.
		File one = files.getFile("one.txt");
		try (FileOutputStream out = new FileOutputStream(one)) {
			out.write("abc".getBytes());
		}
		File tmp = files.createTmpFile("img_", ".jpg");
		assertEquals(files.getCacheDir(), tmp.getParentFile());
		// The written file and the temp file both count.
		assertEquals(2, files.getCacheFiles().size());
		assertEquals("YWJj", FileCache.fileToStringAtBase64(one));
		files.clear("one.txt");
		assertFalse(one.exists());
		files.clear();
		assertTrue(files.getCacheFiles().isEmpty());

		Bitmap red = solid(2, 2, Color.RED);
		MemoryCache.getInstance().put("k", red);
		// A second put under an existing key keeps the first bitmap.
		MemoryCache.getInstance().put("k", solid(2, 2, Color.BLUE));
		assertSame(red, MemoryCache.getInstance().get("k"));
		assertNull(MemoryCache.getInstance().get("other"));

		// Entries are keyed by file name alone, so the same name under another directory finds the
		// bitmap.
		UtilLruCache.saveBitmapToMemoryCache(act, "/a/b/photo.png", red);
		assertSame(red, UtilLruCache.getBitmapFromMemoryCache("/c/photo.png"));
		android.app.ActivityManager am = (android.app.ActivityManager) act.getSystemService(Activity.ACTIVITY_SERVICE);
		// The LRU limit is one eighth of the memory class in bytes: a class of 64 gives
		// 1024*1024*64/8 = 8,388,608.
		assertEquals(1024 * 1024 * am.getMemoryClass() / 8, UtilLruCache.memoryCache.maxSize());
	}

	/**
	 * Writes the pixels as JPEG, then stamps only the EXIF orientation tag, so pixel layout and
	 * tag can disagree.
	 */
	private File jpeg(Bitmap b, int orientation) throws Exception {
		File f = File.createTempFile("exif", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f;
	}

	@Test
	public void rcgBitmapHelpers() throws Exception {
		ImageView v = view(40, 20);
		assertEquals(40, RcgBitmap.getViewSize(v).width());
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, RcgBitmap.getScreenSize(act).width());

		ImageView square = view(20, 20);
		square.layout(0, 0, 20, 20);
		// The 40x40 source is cut to the 20x20 view with a circular mask, leaving a clear corner
		// and a red center.
		Bitmap circle = RcgBitmap.getCircledBitmap(solid(40, 40, Color.RED), square);
		assertEquals(20, circle.getWidth());
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertEquals(Color.RED, circle.getPixel(10, 10));
		ImageView wide = view(40, 10);
		wide.layout(0, 0, 40, 10);
		// For a wide view, the result keeps the view's width of 40.
		assertEquals(40, RcgBitmap.getCircledBitmap(solid(40, 20, Color.RED), wide).getWidth());
		File junk = File.createTempFile("junk", ".jpg");
		java.nio.file.Files.write(junk.toPath(), "no image".getBytes());
		// Bytes that are not an image give null rather than an exception.
		assertNull(RcgBitmap.decodeFile(junk, v));

		File big = jpeg(solid(400, 200, Color.BLUE), ExifInterface.ORIENTATION_NORMAL);
		Bitmap sampled = RcgBitmap.decodeFile(big, v);
		// A 400x200 file for a 40x20 view decodes at 50x25. A sample of 8 keeps it no smaller than
		// the view, while 16 would give 25x12.
		assertEquals(50, sampled.getWidth());
		assertEquals(25, sampled.getHeight());

		File turned = jpeg(solid(40, 20, Color.BLUE), ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, RcgBitmap.getExifOrientation(turned));
		// A rotate-90 tag counts as vertical, a normal tag does not.
		assertTrue(RcgBitmap.exifOrientationVertical(turned));
		assertFalse(RcgBitmap.exifOrientationVertical(big));
		float[] p = { 40, 20 };
		RcgBitmap.getExifMatrix("t", ExifInterface.ORIENTATION_ROTATE_90, 20, 10).mapPoints(p);
		assertEquals(10, p[0], 0.01);
		assertEquals(30, p[1], 0.01);
		p = new float[] { 40, 20 };
		// A horizontal flip negates x, so 40 maps to -40.
		RcgBitmap.getExifMatrix("t", ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 20, 10).mapPoints(p);
		assertEquals(-40, p[0], 0.01);
		// Writes an upright copy: the 40x20 pixels tagged ROTATE_90 come back as 20x40.
		File upright = RcgBitmap.getExifOrientationImageFile(turned, File.createTempFile("upright", ".jpg"));
		Bitmap copy = android.graphics.BitmapFactory.decodeFile(upright.getAbsolutePath());
		assertEquals(20, copy.getWidth());
		assertEquals(40, copy.getHeight());
		// An already upright file is returned as is, and the target file is left unused.
		assertSame(big, RcgBitmap.getExifOrientationImageFile(big, new File("unused.jpg")));

		File written = RcgBitmap.createAtBitmap(File.createTempFile("written", ".jpg"), solid(8, 6, Color.RED));
		assertEquals(8, android.graphics.BitmapFactory.decodeFile(written.getAbsolutePath()).getWidth());
	}

	@Test
	public void aImgTransforms() throws Exception {
		assertEquals(30, AImg.resize(solid(60, 40, Color.RED), 30, 20).getWidth());
		// 61x40 at 0.5 gives 30x20, so odd sizes round down.
		Bitmap half = AImg.rsBitmap(solid(61, 40, Color.RED), 0.5f);
		assertEquals(30, half.getWidth());
		assertEquals(20, half.getHeight());
		Bitmap rotated = AImg.rotateToBitmap(solid(60, 40, Color.RED), 90);
		assertEquals(40, rotated.getWidth());
		assertEquals(60, rotated.getHeight());

		Bitmap bordered = AImg.getAddedBorderBitmap(solid(10, 10, Color.RED));
		// The border adds one pixel on each side, so 10 becomes 12, and inner pixels keep the
		// source color.
		assertEquals(12, bordered.getWidth());
		assertEquals(0x44, Color.red(bordered.getPixel(0, 0)), 4);
		assertEquals(Color.RED, bordered.getPixel(5, 5));
		Bitmap faded = AImg.getAddedAlphaBitmap(solid(10, 10, Color.BLACK), 0);
		// A fully faded black pixel comes out white, so faded areas show white rather than clear.
		assertEquals(Color.WHITE, faded.getPixel(5, 5));

		ImageView wide = view(40, 20);
		Bitmap fitted = AImg.rsFitXY1(wide, solid(20, 20, Color.RED));
		// A 20x20 image fitted to a 40x20 view keeps its shape and is centered, with a white
		// margin at x 2 and red at x 20.
		assertEquals(40, fitted.getWidth());
		assertEquals(Color.WHITE, fitted.getPixel(2, 10));
		assertEquals(Color.RED, fitted.getPixel(20, 10));
		Bitmap rounded = AImg.getRoundedCornerBitmap1(act, solid(40, 40, Color.RED), 10, 0);
		// A corner radius of 10 leaves the corner pixel clear and the center red.
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(Color.RED, rounded.getPixel(20, 20));
		Bitmap ring = AImg.roundBoarder(wide, solid(40, 20, Color.RED), 4, 2, android.R.color.black);
		assertEquals(0, Color.alpha(ring.getPixel(0, 0)));
		assertEquals(Color.RED, ring.getPixel(20, 10));

		File turned = jpeg(solid(40, 20, Color.BLUE), ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(90, AImg.getExifOrientationDegreesAtFile(turned.getAbsolutePath()));
		Bitmap forView = AImg.decodeFile(turned, wide, 40, 20, 0);
		assertNotNull(forView);
		Bitmap forUpload = AImg.decodeFileForUploadFile(act, turned);
		// The upload decode applies the EXIF rotation, so 40x20 pixels become 20x40.
		assertEquals(20, forUpload.getWidth());
		assertEquals(40, forUpload.getHeight());
		File upright = AImg.getImgFileWithExifOrientation(act, turned);
		// A new file is written; the tagged source is not returned.
		assertNotEquals(turned, upright);
		assertEquals(20, android.graphics.BitmapFactory.decodeFile(upright.getAbsolutePath()).getWidth());
		File encoded = AImg.encodeFile(act, solid(8, 6, Color.RED), "/x/y/enc.jpg");
		// Only the file name of the given path is kept, and the file is placed in the file cache.
		assertEquals(FileCache.getInstance(act).getFile("enc.jpg"), encoded);
		assertEquals(6, android.graphics.BitmapFactory.decodeFile(encoded.getAbsolutePath()).getHeight());
		File temp = AImg.getTempFileAtBitmap(act, solid(8, 6, Color.RED));
		assertTrue(temp.getName().startsWith("img_"));
	}
}
