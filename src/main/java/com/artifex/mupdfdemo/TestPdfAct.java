package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.dravetro.app.R;

import java.io.File;


public class TestPdfAct  extends  Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testpadf);
		findViewById(R.id.btnpdf).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is a plain file path with no scheme; MuPDFActivity receives it as the
				// intent data for ACTION_VIEW.
				String path = getSDPath() + "/" + "test.pdf";
				Uri uri = Uri.parse(path);
				Intent intent = new Intent(TestPdfAct.this, MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);

			}
		});
	}
	/**
	 * Returns the external storage root, but only when it is mounted; otherwise an empty string,
	 * so the viewer is given "/test.pdf" and says it cannot open it.
	 */
	public String getSDPath(){ 
	       File sdDir = null; 
	       boolean sdCardExist = Environment.getExternalStorageState()   
	                           .equals(Environment.MEDIA_MOUNTED);
	       if   (sdCardExist)   
	       {                               
	         sdDir = Environment.getExternalStorageDirectory();
	      }   
	       
	       return sdDir == null ? "" : sdDir.toString(); 
	             
	}

}
