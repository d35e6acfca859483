/*
 * Shows a swipeable gallery of the items passed in the intent, with a row of dot indicators that
 * tracks the current page. onCreate reads the item list and the start position, then builds one
 * dot and one inflated page view per item. It hands the page views and data to
 * ShowImgContent_PagerAdapter. The page-change listener keeps the dots and curPage in step with
 * swiping; curPage starts at the intent's "position", default 0.
 */
package com.dravetro.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravetro.app.R;
import com.dravetro.app.adapter.ShowImgContent_PagerAdapter;
import com.dravetro.app.widget.PhotoViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class Activity_ShowImgContent extends FinalActivity{
	PhotoViewPager mViewPager;
	ArrayList<View> viewList;
	ArrayList<HashMap<String, Object>> dataList;
	int curPage=-1;
	ViewGroup mPointViewGroup;
	ViewGroup mViewGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "viewList" extra leaves dataList null, and the first dataList.size() call
		// below throws.
		dataList=(ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("viewList");
		curPage=getIntent().getIntExtra("position", 0);
		mViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.viewpager_imgcontent, null);
		mViewPager=(PhotoViewPager) mViewGroup.findViewById(R.id.ViewPager111);
		mPointViewGroup=(ViewGroup)mViewGroup.findViewById(R.id.ll_point_showimgcontent);
		// Kept final so the page-change listener can reach the dots; dot i belongs to page i.
		final ImageView[] mImageViews = new ImageView[dataList.size()];
		for (int i = 0; i < dataList.size(); i++){
			ImageView mPointImageView = new ImageView(this);
			mPointImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			mPointImageView.setPadding(40, 0, 40, 0);
			// Only the starting page's dot is highlighted; a position outside 0..size-1 leaves
			// every dot plain.
			if(i==curPage){
				mPointImageView.setBackgroundResource(R.drawable.pointtrue);
			}else{
				mPointImageView.setBackgroundResource(R.drawable.heidian);
			}
			mImageViews[i] = mPointImageView;
			mPointViewGroup.addView(mPointImageView);
		}
		setContentView(mViewGroup);
		viewList = new ArrayList<View>();
		for (int i = 0; i < dataList.size(); i++){
			View v = LayoutInflater.from(this).inflate(R.layout.view_showimgcontent,null);
			viewList.add(v);
		}
		ShowImgContent_PagerAdapter adapter=new ShowImgContent_PagerAdapter(this, viewList, dataList);
		// Keeps up to three pages on each side of the current one alive instead of rebuilding them
		// on each swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(curPage);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// After the loop only the selected dot has the pointtrue drawable: with three
				// pages and position 1, dots 0 and 2 get heidian and dot 1 gets pointtrue.
				for (int i = 0; i < mImageViews.length; i++)
				{
					mImageViews[position].setBackgroundResource(R.drawable.pointtrue);
					curPage=position;
					if (position != i)
					{
						mImageViews[i].setBackgroundResource(R.drawable.heidian);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
			@Override
			public void onPageScrollStateChanged(int arg0) {
           	}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);    
	}
}
