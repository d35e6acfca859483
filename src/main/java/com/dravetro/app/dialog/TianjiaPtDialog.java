/*
 * Shows the add-picture layout; the only wired control is cancel, which closes the screen without
 * setting a result.
 */
package com.dravetro.app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dravetro.app.R;

/**
 * 添加图片
 */
public class TianjiaPtDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tianjiapt_dialog);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
