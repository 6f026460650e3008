/*
 * Robolectric shadows, each applied to the class named in its @Implements. One covers activity
 * parents, pass-through ones cover the tab classes, and one covers an SDK sandbox check.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only shadows (robolectric.properties) that let TabActivity run the real framework code:
 * the empty ones replace Robolectric's fakes of the tab machinery.
 */
public class HostShadows {

	/** Child activities of a tab see their real parent. */
	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// Falls back to the real activity's own mParent field when the shadow reports none, so
			// a tab's child activity finds its host.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Extending ParentActivity carries the getParent fallback to ActivityGroup and TabActivity,
	 * since Robolectric picks a shadow per class.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Every intent is reported as not being a sandbox activity intent, so activity starts skip
		 * that path.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
