/*
 * Shows one MessageInfo passed as the serializable "item" extra: sender, time, text, reply count
 * and a three-column grid of its pictures. The "typeid" and "title" extras are kept only so that
 * back can reopen ZuoyexinxiActivity with the same list type and title before this screen
 * finishes.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.adapter.InfoDetails_ImgContent_GridAdapter;
import com.dravetro.app.entity.MessageInfo;
import com.dravetro.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 信息详情: 显示列表交给它的消息
 */
public class XinxigongaoxxActivity extends Activity implements View.OnClickListener {

	private int typeid;
	private String str_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinxigongao_activity);
		Intent intent = getIntent();
		// Defaults to 2 when the caller sends no typeid.
		typeid = intent.getIntExtra("typeid", 2);
		str_title = intent.getStringExtra("title");
		// Must be present, since the lines below read it without a null check.
		MessageInfo item = (MessageInfo) intent.getSerializableExtra("item");
		((TextView) findViewById(R.id.tv_title)).setText(str_title);
		((TextView) findViewById(R.id.name)).setText(item.getSendName());
		((TextView) findViewById(R.id.data)).setText(item.getCreatetime());
		((TextView) findViewById(R.id.note)).setText(item.getMesscont());
		((TextView) findViewById(R.id.huifuTxt)).setText("回复 " + item.getFcount() + "条");
		findViewById(R.id.back).setOnClickListener(this);

		ArrayList<String> dataList_gridView = new ArrayList<String>();
		if (!StringUtil.isEmpty(item.getPicadd())) {
			// picadd holds file names joined by ";", and each name becomes one upload URL.
			// Example: "a.jpg;b.jpg" gives two images, and a picadd that StringUtil.isEmpty
			// rejects leaves the grid empty.
			for (String name : item.getPicadd().split(";")) {
				dataList_gridView.add("http://static.example/upload/" + name);
			}
		}
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setNumColumns(3);
		gridview.setAdapter(new InfoDetails_ImgContent_GridAdapter(this, dataList_gridView, dataList_gridView));
	}

	/** 列表打开详情时已关闭, 返回时按原来的类型和标题重新打开 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ZuoyexinxiActivity.class);
		intent.putExtra("typeid", typeid);
		intent.putExtra("title", str_title);
		startActivity(intent);
		finish();
	}
}
