/*
 * Lists the stored classes whose grade name equals the "grade" extra and returns the tapped class
 * name as "banji" with result code 0. Result code 99 is set first, so backing out reports 99 with
 * no data.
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
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.entity.ClassInfo;

import java.util.ArrayList;

/**
 * 选择班级: 列出所给年级("grade")的班级, 选中后以 "banji" 返回班级名称
 */
public class XzbjDialog extends Activity {

	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xznj_dialog);
		setResult(99);
		String grade = getIntent().getStringExtra("grade");
		for (ClassInfo classInfo : AppApplication.instance.getFinalDb().findAll(ClassInfo.class)) {
			// Classes with no grade name are skipped, and a missing grade extra matches nothing,
			// which leaves the list empty.
			if (classInfo.getNJMC() != null && classInfo.getNJMC().equals(grade)) {
				list.add(classInfo.getBJMC());
			}
		}
		((TextView) findViewById(R.id.title)).setText("请选择班级");
		ListView listview = (ListView) findViewById(R.id.xznjListView);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.xznjlistview_item, R.id.isdate, list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("banji", list.get(position));
				// 0 marks a pick here; callers tell it apart from the 99 set in onCreate.
				setResult(0, intent);
				finish();
			}
		});
	}
}
