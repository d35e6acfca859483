/*
 * Stand-in for the video list screen of the classroom video library (not served by any registry):
 * it shows the title it was given ("title" extra).
 */
package com.schy.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SPList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("title"));
		setContentView(text);
	}
}
