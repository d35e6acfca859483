/*
 * Shows the user agreement layout with a back control that closes the screen; nothing else is
 * wired.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravetro.app.R;

/**
 * 用户协议：标题和返回
 */
public class UserDealActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdeal_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
