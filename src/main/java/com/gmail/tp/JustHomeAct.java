/*
 * Start screen with three buttons that open LoginActivity, HomeViewAct or the PDF test screen
 * TestPdfAct; init wires all three to the activity's own onClick, which picks the target by view
 * id.
 */
package com.gmail.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.artifex.mupdfdemo.TestPdfAct;
import com.dravetro.app.R;
import com.dravetro.app.activity.LoginActivity;

public class JustHomeAct extends Activity implements View.OnClickListener{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testguide_acy);
		init();
	}

	/**
	 * Must run after setContentView; the three button ids come from the testguide_acy layout.
	 */
	void init() {

		Button loginBtn = (Button) findViewById(R.id.buttonkaixueba);

		Button readerBtn = (Button) findViewById(R.id.buttonreader);
		Button pdfBtn = (Button)findViewById(R.id.buttonpdf);
		pdfBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		readerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three buttons fall to default and do nothing.
		switch (v.getId()) {
		case R.id.buttonkaixueba:

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			break;
		case R.id.buttonreader:
			Intent intent1 = new Intent(this, HomeViewAct.class);
			startActivity(intent1);

			break;
		case R.id.buttonpdf:
			startActivity(new Intent(this, TestPdfAct.class));
		default:
			break;
		}
	}

}
