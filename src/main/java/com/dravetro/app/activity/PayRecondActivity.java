/*
 * Shows the top-up record layout with a back control that closes the screen; no records are loaded
 * here.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravetro.app.R;

/**
 * 充值记录：标题和返回
 */
public class PayRecondActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrecord_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
