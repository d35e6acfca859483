package com.dravetro.app.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.dravetro.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加课件: "我的收藏" 和 "我的课件" 两个标签页; 标签页关闭时以结果码 0 返回两页所选的
 * "res" 和 "imgUrlList"
 */
public class AddCoursewareActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcourseware_activity);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("collect").setIndicator("我的收藏")
				.setContent(new Intent(this, SelectCollectionActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("upload").setIndicator("我的课件")
				.setContent(new Intent(this, SelectMyCourseActivity.class)));
	}

	@Override
	public void finishFromChild(Activity child) {
		ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> imgUrlList = new ArrayList<String>();
		if (SelectCollectionActivity.res != null) {
			res.addAll(SelectCollectionActivity.res);
			imgUrlList.addAll(SelectCollectionActivity.imgUrlList);
		}
		if (SelectMyCourseActivity.res != null) {
			res.addAll(SelectMyCourseActivity.res);
			imgUrlList.addAll(SelectMyCourseActivity.imgUrlList);
		}
		Intent intent = new Intent();
		intent.putExtra("res", res);
		intent.putExtra("imgUrlList", imgUrlList);
		setResult(0, intent);
		finish();
	}
}
