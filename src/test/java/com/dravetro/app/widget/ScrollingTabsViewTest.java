/*
 * Checks that tapping one of ScrollingTabsView's tab views reports that tab's index to the click
 * listener and marks only that tab as selected.
 */
package com.dravetro.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTabsViewTest {
	/**
	 * Starting at -1 means a click that is never reported fails the check against 2.
	 */
	int clicked = -1;

	@Test
	public void tappedTabIsSelectedAndReported() {
		final Activity act = Robolectric.setupActivity(Activity.class);
		final TextView[] tabs = { new TextView(act), new TextView(act), new TextView(act) };
		ScrollingTabsView view = new ScrollingTabsView(act, null);
		view.setTabClickListener(new ScrollingTabsView.TabClickListener() {
			public void onClick(int position) { clicked = position; }
		});
		view.setAdapter(new TabsAdapter() {
			public int getCount() { return tabs.length; }
			public View getView(int position) { return tabs[position]; }
		});
		// The click goes to the TextView the adapter returned, not to the ScrollingTabsView
		// itself.
		tabs[2].performClick();
		assertEquals(2, clicked);
		assertTrue(tabs[2].isSelected() && !tabs[0].isSelected());
	}
}
