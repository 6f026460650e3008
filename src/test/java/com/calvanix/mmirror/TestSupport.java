package com.calvanix.mmirror;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Helpers shared by the tests: the storage card, waiting on the main looper, test photos.
 */
final class TestSupport {
	private TestSupport() {
	}

	/** Puts the storage card in and returns the app's photo folder. */
	static File mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "GorShow/photos");
		dir.mkdirs();
		return dir;
	}

	/** Runs the main looper until the condition holds, failing after timeoutMs. */
	static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Writes a small real JPEG, last modified at the given time. */
	static File jpeg(File dir, String name, long modified) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		file.setLastModified(modified);
		return file;
	}
}
