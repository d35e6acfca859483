/*
 * Stand-in for the video player activity of the video service's SDK demo (a streaming player
 * that can't be had here). It shows the videoId it was opened with.
 */
package com.bokecc.sdk.mobile.demo.play;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MediaPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Video: " + getIntent().getStringExtra("videoId"));
		setContentView(text);
	}
}
