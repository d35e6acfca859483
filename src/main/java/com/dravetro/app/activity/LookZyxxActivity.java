/*
 * Shows the homework information layout with a back control that closes the screen.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravetro.app.R;

/**
 * 查看作业信息
 */
public class LookZyxxActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookzyxx_activity);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Back is the only registered control, so every click here finishes.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
