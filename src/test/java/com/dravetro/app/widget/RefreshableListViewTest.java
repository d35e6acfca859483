/*
 * Robolectric tests for RefreshableListView's pull-to-refresh and load-more callbacks, driven by
 * synthetic touch events and direct scroll-state calls on a list laid out at 480x800. The listener
 * counts its calls in two fields, which each test reads after the gestures.
 */
package com.dravetro.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshableListViewTest {
	/**
	 * JUnit creates a new instance for each test method, so both counters start at zero in every
	 * test.
	 */
	int refreshed, loaded;

	RefreshableListView list(int rows) {
		Activity act = Robolectric.setupActivity(Activity.class);
		RefreshableListView list = new RefreshableListView(act, null);
		String[] items = new String[rows];
		// The row text does not matter; only the number of rows does.
		java.util.Arrays.fill(items, "row");
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, items));
		list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			public void onRefresh() { refreshed++; }
			public void onLoadData() { loaded++; }
		});
		layout(list);
		return list;
	}

	void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event uses the same timestamp and x of 100, so only y varies between events.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void pullPastTheHeaderRefreshesUntilCompleted() {
		RefreshableListView list = list(30);
		// Calling completeRefreshing with no refresh running leaves a top padding of 0 and no
		// header view.
		list.completeRefreshing();
		assertEquals(0, list.getPaddingTop());
		assertEquals(0, list.getHeaderViewsCount());

		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A 50px drag is not enough to refresh, while the 390px drag below refreshes exactly once.
		touch(list, MotionEvent.ACTION_MOVE, 60);
		touch(list, MotionEvent.ACTION_UP, 60);
		assertEquals(0, refreshed);
		assertEquals(0, list.getPaddingTop());

		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshed);
		list.completeRefreshing();
		assertEquals(0, list.getPaddingTop());
	}

	@Test
	public void reachingTheLastRowLoadsMore() {
		RefreshableListView list = list(100);
		// At the top of the list an idle state loads nothing. After selecting row 99 of 100 and
		// laying out again, the idle state calls onLoadData once.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loaded);
		list.setSelection(99);
		layout(list);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loaded);
	}
}
