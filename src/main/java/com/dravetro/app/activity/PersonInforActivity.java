/*
 * Reads the first stored TeacherInfo from the shared FinalDb and shows its name, title, school,
 * phone and email. Tapping phone or email opens LookBindUserActivity; back closes the screen.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.TeacherInfo;

/**
 * 个人资料：显示保存的教师信息，点手机或邮箱进入账号绑定
 */
public class PersonInforActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo_activity);
		// Needs at least one saved TeacherInfo: get(0) on an empty table throws, and the screen
		// cannot open.
		TeacherInfo info = AppApplication.getInstance().getFinalDb().findAll(TeacherInfo.class).get(0);
		((TextView) findViewById(R.id.grzl_teachername)).setText(info.getJiaoShiMingCheng());
		((TextView) findViewById(R.id.grzl_job)).setText(info.getZhiCheng());
		((TextView) findViewById(R.id.grzl_school)).setText(info.getXXMC());
		((TextView) findViewById(R.id.grzl_sjzh)).setText(info.getMobile());
		((TextView) findViewById(R.id.grzl_yxzh)).setText(info.getEmail());
		findViewById(R.id.grzl_sjzh).setOnClickListener(this);
		findViewById(R.id.grzl_yxzh).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else {
			// Both the phone row and the email row land here with no extras, so the next screen
			// gets no sign of which one was tapped.
			startActivity(new Intent(this, LookBindUserActivity.class));
		}
	}
}
