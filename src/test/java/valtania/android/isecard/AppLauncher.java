/*
 * Launches ActMain, lets the splash's timer run in real time, then prints the current fragment,
 * the latest toast and any showing alert's message and visible buttons. It then paints the window
 * into a PNG, with a showing dialog drawn centred on top.
 */
package valtania.android.isecard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valtania.android.isecard.act.ActMain;

/**
 * The app's start under Robolectric (README): launches ActMain, runs the splash steps, prints
 * what the screen shows and writes it to target/screen.png. Not part of the test run.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ActMain act = HostRunner.launch();
		// Sleeping in wall time lets the splash's own timer thread pass its delay, so the
		// following settle runs whatever that timer posted.
		Thread.sleep(2500);
		HostRunner.settle();
		System.out.println("screen: " + act.getCurrentCtFragment().getClass().getSimpleName() + (act.isFinishing() ? " (finishing)" : ""));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = act.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Drawing the decor view paints only the
		// activity's window, which is why a dialog's own window is drawn separately below.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button b = ((AlertDialog) dialog).getButton(which);
					if (b != null && b.getVisibility() == View.VISIBLE) {
						System.out.println("button: " + b.getText());
					}
				}
			}
			View d = dialog.getWindow().getDecorView();
			// Shifting by half the size difference centres the dialog: a 1080x1920 root and a
			// 900x600 dialog shift by (90, 660).
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}
}
