/*
 * Shows the change-password layout with a back control that closes the screen; no password is read
 * or changed here.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravetro.app.R;

/**
 * 修改密码：标题和返回
 */
public class PwdManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwdmanager_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
