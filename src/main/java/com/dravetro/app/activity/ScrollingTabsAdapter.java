/*
 * Supplies one tab per news type to a TabsAdapter consumer: each getView call inflates a fresh
 * tab_scrolling TextView showing that type's name.
 */
package com.dravetro.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.NewsType;
import com.dravetro.app.widget.TabsAdapter;

import java.util.ArrayList;

/**
 * 资讯类型标签：每个 NewsType 一个 tab_scrolling，显示类型名称
 */
public class ScrollingTabsAdapter implements TabsAdapter {
	private Context context;
	private ArrayList<NewsType> data;

	public ScrollingTabsAdapter(Context context, ArrayList<NewsType> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so later changes to it show up in this count.
		return data.size();
	}

	@Override
	public View getView(int position) {
		TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_scrolling, null);
		tab.setText(data.get(position).getTypeName());
		return tab;
	}
}
