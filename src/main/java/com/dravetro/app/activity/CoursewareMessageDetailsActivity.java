/*
 * Displays one courseware reminder from four string extras (sender, time, content and count) and
 * closes on back; nothing is loaded or sent. fcount must be put as a String to show up.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dravetro.app.R;

/**
 * 课件提醒详情: 显示所给的发送人、时间、内容和条数
 */
public class CoursewareMessageDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coursewaremessage_details);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.laoshi)).setText(getIntent().getStringExtra("sendername"));
		((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra("sendtime"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("contents"));
		((TextView) findViewById(R.id.numtiao_tv)).setText(getIntent().getStringExtra("fcount"));
	}
}
