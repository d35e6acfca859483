/*
 * Checks ViewFlow with three plain pages. setAdapter with initial position 1 shows page 1 scrolled
 * one page width (300px) across, and a leftward swipe moves to page 2, telling the flow indicator
 * before the switch listener.
 */
package com.dravetro.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

	@Test
	public void showsTheInitialPageAndReportsASwipedPage() {
		final Activity act = Robolectric.setupActivity(Activity.class);
		final View[] pages = { new View(act), new View(act), new View(act) };
		ViewFlow flow = new ViewFlow(act, null);
		// The flow is given a parent before it is measured and laid out.
		new FrameLayout(act).addView(flow);
		final List<String> switched = new ArrayList<String>();
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				// Each entry records the position and whether the view passed in is the page at
				// that position.
				switched.add("listener " + position + (view == pages[position]));
			}
		});
		flow.setFlowIndicator(new FlowIndicator() {
			public void setViewFlow(ViewFlow view) {
			}
			public void onSwitched(View view, int position) {
				switched.add("indicator " + position);
			}
		});
		flow.setAdapter(new BaseAdapter() {
			public int getCount() { return pages.length; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return pages[position]; }
		}, 1);
		flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, 300, 200);
		assertSame(pages[1], flow.getSelectedView());
		assertEquals(300, flow.getScrollX());
		// Cleared so that only the switches caused by the swipe are recorded.
		switched.clear();

		long now = SystemClock.uptimeMillis();
		// Down at 250, moves to 150 and 50, then up at 50 (xs[min(3,2)]): a 200px drag to the left
		// across a 300px page.
		float[] xs = { 250, 150, 50 };
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			flow.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs[Math.min(i, 2)], 100, 0));
		}
		assertEquals(2, flow.getSelectedItemPosition());
		assertEquals("[indicator 2, listener 2true]", switched.toString());
	}
}
