/*
 * Lets the user pick courseware from either the collection screen or the my-courseware screen,
 * both started for a result with request code 0. When one returns with result code 0 and an
 * Intent, the picks both screens left in their static res and imgUrlList fields are merged. The
 * merged lists go back to this screen's caller, also with result code 0.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dravetro.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加课件: "我的收藏" 和 "我的课件" 两个标签; 任一页确定后以结果码 0 返回两页所选的
 * "res" 和 "imgUrlList"
 */
public class AddCoursewareActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcourseware_activity);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.myshoucang).setOnClickListener(this);
		findViewById(R.id.mycourse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.myshoucang:
			startActivityForResult(new Intent(this, SelectCollectionActivity.class), 0);
			break;
		case R.id.mycourse:
			startActivityForResult(new Intent(this, SelectMyCourseActivity.class), 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is the platform's RESULT_CANCELED, so the data check is what tells a
		// confirmed pick from a plain back press that set no Intent.
		if (resultCode == 0 && data != null) {
			ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
			ArrayList<String> imgUrlList = new ArrayList<String>();
			// Collection picks come first, then my-course picks; each imgUrlList is assumed set
			// whenever its res is.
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
}
