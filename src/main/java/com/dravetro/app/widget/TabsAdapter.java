package com.dravetro.app.widget;

import android.view.View;

/**
 * Gives ScrollingTabsView its tabs.
 */
public interface TabsAdapter {
	int getCount();

	View getView(int position);
}
