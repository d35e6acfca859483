package com.dravetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row of tabs from its adapter; a tapped tab is selected and reported.
 */
public class ScrollingTabsView extends HorizontalScrollView {

	public interface TabClickListener {
		void onClick(int position);
	}

	private LinearLayout tabs;
	private TabClickListener tabClickListener;

	public ScrollingTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs);
	}

	public void setTabClickListener(TabClickListener listener) {
		tabClickListener = listener;
	}

	public void setAdapter(TabsAdapter adapter) {
		tabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = adapter.getView(i);
			tab.setSelected(i == 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < tabs.getChildCount(); j++) {
						tabs.getChildAt(j).setSelected(j == position);
					}
					if (tabClickListener != null) {
						tabClickListener.onClick(position);
					}
				}
			});
			tabs.addView(tab);
		}
	}
}
