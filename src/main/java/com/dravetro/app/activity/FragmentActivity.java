package com.dravetro.app.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.dravetro.app.R;

/**
 * 登录后的主界面
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
	}

	/**
	 * 通过 FinalBitmap 显示网络图片
	 */
	public static void DisplayImg(ImageView imageView, String url) {
		AppApplication.getInstance().getFinalBitmap().display(imageView, url);
	}
}
