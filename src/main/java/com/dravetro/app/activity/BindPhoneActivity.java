/*
 * Shows the current phone or email binding: the "tag" extra picks which one, and the matching
 * "mobile" or "email" extra fills the message line.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravetro.app.R;

/**
 * 绑定手机或邮箱：tag 为 "phone" 或 "email"，显示传来的当前绑定值
 */
public class BindPhoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone_activity);
		Intent intent = getIntent();
		// Any tag other than "phone", including a missing one, falls to the email case.
		boolean phone = "phone".equals(intent.getStringExtra("tag"));
		((TextView) findViewById(R.id.title)).setText(phone ? "绑定手机" : "绑定邮箱");
		((TextView) findViewById(R.id.binduser_msg)).setText(intent.getStringExtra(phone ? "mobile" : "email"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
