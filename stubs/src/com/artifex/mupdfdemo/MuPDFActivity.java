/*
 * Stand-in for the MuPDF viewer activity (a PDF renderer with its native library, not rebuilt
 * here). It shows the path of the document it was opened with (ACTION_VIEW data) and says so when
 * that file does not exist.
 */
package com.artifex.mupdfdemo;

import java.io.File;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Uri uri = getIntent().getData();
		String path = uri == null ? "" : uri.getPath();
		text.setText(new File(path).isFile() ? path : "Cannot open document: " + path);
		setContentView(text);
	}
}
