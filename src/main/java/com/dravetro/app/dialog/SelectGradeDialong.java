/*
 * Lists every stored grade name from the shared FinalDb; tapping one returns it as "name" with
 * result code 20 and closes the screen. Backing out sets no result, so the caller gets
 * RESULT_CANCELED with no data.
 */
package com.dravetro.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.entity.GradeInfo;

import java.util.ArrayList;

/**
 * 选择年级: 列出本地的年级, 选中后以结果码 20 和 "name" 返回年级名称
 */
public class SelectGradeDialong extends Activity {

	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectgradedialong);
		// Reads the static instance directly; it is set in the application's onCreate.
		for (GradeInfo gradeInfo : AppApplication.instance.getFinalDb().findAll(GradeInfo.class)) {
			list.add(gradeInfo.getNJMC());
		}
		ListView listview = (ListView) findViewById(R.id.list);
		// Row positions match indexes in list, which onItemClick relies on to return the tapped
		// name.
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.xznjlistview_item, R.id.isdate, list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", list.get(position));
				setResult(20, intent);
				finish();
			}
		});
	}
}
