/*
 * Main screen with three tabs. A tap builds a new home, courseware or person-center fragment,
 * marks only that tab selected and swaps the fragment into fragment_container. onCreate taps the
 * home tab itself so a fragment shows at start. A static helper loads a remote image through the
 * shared FinalBitmap.
 */
package com.dravetro.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.dravetro.app.R;
import com.dravetro.app.fragment.CoursewareFragment;
import com.dravetro.app.fragment.HomePageFragment;
import com.dravetro.app.fragment.PersonCenterFragment;

/**
 * 登录后的主界面: 首页、课件、个人中心三个标签
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener {

	private int[] tabs = { R.id.zjy_homepage, R.id.zjy_courseware, R.id.zjy_person };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		for (int tab : tabs) {
			findViewById(tab).setOnClickListener(this);
		}
		onClick(findViewById(R.id.zjy_homepage));
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch (v.getId()) {
		case R.id.zjy_courseware:
			fragment = new CoursewareFragment();
			break;
		case R.id.zjy_person:
			fragment = new PersonCenterFragment();
			break;
		// Any id not matched above, including the home tab, falls back to the home page.
		default:
			fragment = new HomePageFragment();
			break;
		}
		for (int tab : tabs) {
			findViewById(tab).setSelected(tab == v.getId());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	/**
	 * 通过 FinalBitmap 显示网络图片
	 */
	public static void DisplayImg(ImageView imageView, String url) {
		AppApplication.getInstance().getFinalBitmap().display(imageView, url);
	}
}
