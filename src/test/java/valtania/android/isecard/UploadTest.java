package valtania.android.isecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;
import valtania.android.isecard.act.ActMain;

/** The page asks for an image; the app uploads what the user picks and hands its URL back. */
@RunWith(HostRunner.class)
public class UploadTest {
	private static final byte[] PHOTO = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9 };
	private ActMain act;
	private WebView web;
	private ShadowWebView page;

	@Before
	public void setUp() throws Exception {
		act = HostRunner.launch();
		web = HostRunner.openMain(new Intent());
		page = shadowOf(web);
		PortalServer.lastParams.clear();
	}

	/** The page asks for an image and the user takes the given item of the list. */
	private ShadowActivity.IntentForResult pick(int item) {
		// picker_id comes back as the first argument of the page callback. picker_01 and picker_02
		// are forwarded as upload fields.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "rcgcall://picker_image?picker_id=photo1&picker_folder=board&picker_01=a&picker_02=b");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이미지 선택", shadowOf(list).getTitle().toString());
		// Item 0 is the camera and item 1 the gallery, as the tests below show.
		shadowOf(list).clickOnItem(item);
		HostRunner.settle();
		return shadowOf(act).getNextStartedActivityForResult();
	}

	private File image(byte[] bytes) throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void galleryImageIsUploadedAndHandedToThePage() throws Exception {
		ShadowActivity.IntentForResult gallery = pick(1);
		// The gallery request is wrapped in a chooser, and its EXTRA_INTENT holds the pick action.
		assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Registers a temp file in the media store to get a content URI the app can resolve.
		Uri picked = MediaStore.scanFile(act.getContentResolver(), image(PHOTO));
		shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		HostRunner.settle();

		Map<String, String> sent = PortalServer.lastParams.get("/api/common_post_image_write.php");
		assertEquals("a", sent.get("picker_01"));
		assertEquals("b", sent.get("picker_02"));
		// An orientation field for the first image is sent along with the upload.
		assertNotNull(sent.get("orientation[0]"));
		// The JavaScript argument escapes slashes as \/, so they are restored before comparing.
		String call = page.getLastLoadedUrl().replace("\\/", "/");
		String prefix = "javascript:on_app_receiver_picker_image(\"photo1\", \"";
		assertTrue(call, call.startsWith(prefix + "https://www.mobile-portal.example/data/"));
		// Dropping the last three characters removes the call's closing text and leaves only the
		// URL.
		String url = call.substring(prefix.length(), call.length() - 3);
		// Downloading the returned URL must give back exactly the bytes that were picked.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(PHOTO, in.readAllBytes());
		}
	}

	@Test
	public void documentPickIsUploaded() throws Exception {
		ShadowActivity.IntentForResult gallery = pick(1);
		String id = MediaStore.scanFile(act.getContentResolver(), image(PHOTO)).getLastPathSegment();
		// A documents-provider URI whose id is "image:" plus the media id, which the app must map
		// back to the media row.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id);
		shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(document));
		HostRunner.settle();
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:on_app_receiver_picker_image(\"photo1\", "));
	}

	@Test
	public void cameraFileIsUploaded() throws Exception {
		ShadowActivity.IntentForResult camera = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request carries an output URI. The test looks up its file path and writes the
		// photo there, as a camera would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor c = act.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			Files.write(new File(c.getString(0)).toPath(), PHOTO);
		}
		// Camera results arrive with null data, so the app must read the file it handed out.
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
		HostRunner.settle();
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:on_app_receiver_picker_image(\"photo1\", "));
	}

	@Test
	public void nothingReachesThePageWithoutRowsOrOnError() throws Exception {
		String before = page.getLastLoadedUrl();
		// An empty file is still posted, but the page gets no callback.
		shadowOf(act).receiveResult(pick(1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new byte[0]))));
		HostRunner.settle();
		assertNotNull(PortalServer.lastParams.get("/api/common_post_image_write.php"));
		assertEquals(before, page.getLastLoadedUrl());

		PortalServer.lastParams.clear();
		// A file that does not exist is still posted, and the page again stays unchanged.
		shadowOf(act).receiveResult(pick(1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent/photo.jpg"))));
		HostRunner.settle();
		assertNotNull(PortalServer.lastParams.get("/api/common_post_image_write.php"));
		assertEquals(before, page.getLastLoadedUrl());
	}

	@Test
	public void cancelledPickerUploadsNothing() throws Exception {
		ShadowActivity.IntentForResult gallery = pick(1);
		// A cancelled pick sends nothing to the server.
		shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		HostRunner.settle();
		assertTrue(PortalServer.lastParams.isEmpty());
	}
}
