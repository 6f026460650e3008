/*
 * Opens EffectsFilterActivity on a one-photo card and checks its action bar, its 24-item effects
 * menu and its starting selection. It then checks that choosing an effect records it and asks the
 * GLSurfaceView for a render, and that the home item finishes the page.
 */
package com.calvanix.mmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	@Test
	public void effectChoiceRequestsARenderAndHomeFinishes() throws Exception {
		String photo = TestSupport.jpeg(TestSupport.mountCard(), "IMG_1.jpg", System.currentTimeMillis()).getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsFilterActivity.class).putExtra("filename", photo);
		EffectsFilterActivity page = Robolectric.buildActivity(EffectsFilterActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.getActionBar().isShowing());
		Menu menu = new RoboMenu(page);
		assertTrue(page.onCreateOptionsMenu(menu));
		assertEquals(24, menu.size());
		assertEquals("怀旧", menu.findItem(R.id.sepia).getTitle().toString());
		// The private field is read by reflection; the effect starts at none.
		assertEquals(R.id.none, (int) ReflectionHelpers.getField(page, "selectedEffectId"));

		GLSurfaceView view = (GLSurfaceView) page.findViewById(R.id.effectsview);
		Object glThread = ReflectionHelpers.getField(view, "mGLThread");
		// No surface under the host: the GL thread waits, and keeps the request flag it is given.
		ReflectionHelpers.setField(glThread, "mRequestRender", false);
		// The flag was cleared just before, so reading it as true afterwards can only come from
		// this click's render request.
		assertTrue(shadowOf((Activity) page).clickMenuItem(R.id.sepia));
		assertEquals(R.id.sepia, (int) ReflectionHelpers.getField(page, "selectedEffectId"));
		assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));
		assertFalse(page.isFinishing());

		// android.R.id.home is the action bar's up item.
		shadowOf((Activity) page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
	}
}
