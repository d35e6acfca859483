/*
 * Lists every stored class name from the shared FinalDb in a multi-choice list. OK joins the
 * checked names in list order with "、" and returns them as "names" with result code 3. Both OK and
 * cancel close the screen.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravetro.app.R;
import com.dravetro.app.entity.ClassInfo;

import java.util.ArrayList;

/**
 * 选择班级: 列出本地的班级, 可多选, 确定后以结果码 3 和 "names" 返回所选班级名称
 */
public class SelectClassesActivity extends Activity implements View.OnClickListener {

	private ArrayList<String> list = new ArrayList<String>();
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectclassesdialong);
		// Row positions match indexes in list, which the OK handler relies on to map checked
		// positions back to names.
		for (ClassInfo classInfo : AppApplication.getInstance().getFinalDb().findAll(ClassInfo.class)) {
			list.add(classInfo.getBJMC());
		}
		listview = (ListView) findViewById(R.id.list);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.selectclass_list, R.id.banji_name, list));
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			ArrayList<String> names = new ArrayList<String>();
			SparseBooleanArray checked = listview.getCheckedItemPositions();
			for (int i = 0; i < list.size(); i++) {
				// Positions never touched read false. Example: checking rows 0 and 2 of A, B, C
				// gives "A、C"; checking none gives an empty string.
				if (checked.get(i)) {
					names.add(list.get(i));
				}
			}
			Intent intent = new Intent();
			intent.putExtra("names", TextUtils.join("、", names));
			setResult(3, intent);
		}
		finish();
	}
}
