/*
 * Checks that each of the launcher's three buttons starts its own screen: login, the reader home,
 * and the PDF test screen.
 */
package com.gmail.tp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.artifex.mupdfdemo.TestPdfAct;
import com.dravetro.app.R;
import com.dravetro.app.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JustHomeActTest {

	@Test
	public void buttonsOpenTheSchoolAppTheReaderAndThePdfTest() {
		JustHomeAct act = Robolectric.setupActivity(JustHomeAct.class);
		assertOpens(act, R.id.buttonkaixueba, LoginActivity.class);
		assertOpens(act, R.id.buttonreader, HomeViewAct.class);
		assertOpens(act, R.id.buttonpdf, TestPdfAct.class);
	}

	private void assertOpens(JustHomeAct act, int button, Class<? extends Activity> screen) {
		act.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the start
		// made by the button just tapped.
		assertEquals(screen.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
