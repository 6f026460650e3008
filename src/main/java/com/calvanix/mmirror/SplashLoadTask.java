/*
 * Splash-screen task that runs SplashActivity.resetState off the UI thread and pads the run to at
 * least 800 ms. Back on the UI thread, it shows any cached cover message, starts the main activity
 * named by a string resource and finishes the splash.
 */
package com.calvanix.mmirror;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Splash load task
 */
class SplashLoadTask extends AsyncTask<Void, Integer, Integer> {
	final SplashActivity activity;

	SplashLoadTask(SplashActivity splashActivity) {
		activity = splashActivity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		long startTime = System.currentTimeMillis();
		int action = activity.resetState();
		long endTime = System.currentTimeMillis();
		long dif = endTime - startTime;
		// Example: if resetState takes 300 ms, the thread sleeps the remaining 500 ms. At 800 ms
		// or more there is no sleep. An interrupt only ends the wait early.
		if (dif < 800) {
			try {
				Thread.sleep(800 - dif);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return action;
	}

	@Override
	protected void onPostExecute(Integer result) {
		openMainActivity(result);
	}

	protected void openMainActivity(Integer openById) {
		if (activity.cachedCover != null) {
			Toast.makeText(activity, activity.cachedCover, Toast.LENGTH_SHORT).show();
		}
		Intent i = new Intent();
		i.setClassName(activity, activity.getString(R.string.main_activity));
		activity.startActivity(i);
		activity.finish();
		// The value returned by resetState picks the transition: 2 keeps the default animation,
		// and any other value uses the fade pair.
		if (openById.intValue() != 2)
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
