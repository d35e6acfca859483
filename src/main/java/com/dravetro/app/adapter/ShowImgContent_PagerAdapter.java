/*
 * Pages through views supplied by the caller, one image per page. Each page's ImageView is filled
 * from the "url" value of the map at the same index. A page is added to the container when
 * instantiated and removed when destroyed.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravetro.app.R;
import com.dravetro.app.activity.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图浏览: 每页一张图片, 地址取自 dataList 的 "url"
 */
public class ShowImgContent_PagerAdapter extends PagerAdapter {

	private ArrayList<View> viewList;
	private ArrayList<HashMap<String, Object>> dataList;

	public ShowImgContent_PagerAdapter(Context context, ArrayList<View> viewList,
			ArrayList<HashMap<String, Object>> dataList) {
		this.viewList = viewList;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// The count comes from viewList, so dataList needs at least as many entries, and each map
		// needs a non-null "url".
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		FragmentActivity.DisplayImg((ImageView) view.findViewById(R.id.iv_showimgcontent_showimgcontent),
				dataList.get(position).get("url").toString());
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
