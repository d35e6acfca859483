package com.dravetro.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the picture viewer.
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
