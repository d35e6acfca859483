/*
 * Shows the collection layout only; init is empty, so nothing is wired up or loaded.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravetro.app.R;

public class SelectCourseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcollection_activity);
		init();
	}

	private void init() {

	}
}
