package com.gmail.tp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetro.server.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run with `mvn -q test -Dtest=AppStart`: starts the stub school server and opens the
 * launcher JustHomeAct in Robolectric, printing the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		// start() returns at once when the server already runs in this JVM.
		PortalServer.start();
		JustHomeAct act = Robolectric.setupActivity(JustHomeAct.class);
		System.out.println("JustHomeAct shows:");
		print(act.getWindow().getDecorView());
	}

	/**
	 * Prints every TextView's text depth-first, in child order.
	 */
	private void print(View view) {
		if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
