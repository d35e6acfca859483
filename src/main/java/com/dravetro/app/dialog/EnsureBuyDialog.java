package com.dravetro.app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravetro.app.R;

/**
 * 确认购买: the course detail's buy screen. It takes no payment: a title and a back control.
 */
public class EnsureBuyDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ensurebuy_dialog);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back control has this listener, so any click finishes without a result.
		finish();
	}
}
