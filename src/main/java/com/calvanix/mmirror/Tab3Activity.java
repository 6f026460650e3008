/*
 * Shows the activity_tab3 layout and nothing else; there is no further behaviour.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.os.Bundle;

public class Tab3Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab3);

	}
}
