/*
 * Robolectric test that TestPdfAct's pdf button starts MuPDFActivity with a VIEW intent whose data
 * is test.pdf in the external storage directory.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.dravetro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestPdfActTest {

	@Test
	public void pdfButtonOpensTheTestDocumentInTheViewer() {
		// Set before setupActivity, so the activity's creation and the click both see mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestPdfAct act = Robolectric.setupActivity(TestPdfAct.class);
		act.findViewById(R.id.btnpdf).performClick();
		// This returns and removes the newest intent the activity started. If the click started
		// none it is null, and the next line would throw.
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Environment.getExternalStorageDirectory() + "/test.pdf", started.getDataString());
	}
}
