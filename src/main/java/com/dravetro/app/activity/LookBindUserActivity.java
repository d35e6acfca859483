/*
 * Shows the logged-in teacher's bound mobile number and email, and opens BindPhoneActivity to
 * change either one. Both values come from the first TeacherInfo row in FinalDb and are reloaded
 * in onStart, so edits made on the bind screen appear on return; a null or empty value is shown as
 * 未绑定.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.TeacherInfo;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;

public class LookBindUserActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private RelativeLayout phone, email;
	private Intent intent;
	private TeacherInfo teacherInfo;
	private FinalDb finalDb;
	private TextView tv_show_telephone, tv_show_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookbinduser_activity);
		init();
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
	private void init() {
		email = (RelativeLayout) findViewById(R.id.emailUser);
		email.setOnClickListener(this);
		phone = (RelativeLayout) findViewById(R.id.phoneUser);
		phone.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_show_telephone = (TextView) findViewById(R.id.tv_show_telephone);
		tv_show_email = (TextView) findViewById(R.id.tv_show_email);
		// finalDb is set here because onStart runs after onCreate and queries it.
		finalDb = AppApplication.instance.getFinalDb();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phoneUser:
			intent = new Intent(this, BindPhoneActivity.class);
			intent.putExtra("tag", "phone");
			// The extra carries the current mobile, or 未绑定 under the same null/empty rule as the
			// display. The "tag" extra tells BindPhoneActivity which field is being edited.
			intent.putExtra("mobile", teacherInfo.getMobile() == null ? "未绑定"
					: (teacherInfo.getMobile().equals("") ? "未绑定" : teacherInfo
							.getMobile()));
			startActivity(intent);
			break;
		case R.id.emailUser:
			intent = new Intent(this, BindPhoneActivity.class);
			intent.putExtra("tag", "email");
			intent.putExtra("email", teacherInfo.getEmail() == null ? "未绑定"
					: (teacherInfo.getEmail().equals("") ? "未绑定" : teacherInfo
							.getEmail()));
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loaded in onStart rather than onCreate, so the text refreshes whenever the activity
		// becomes visible again, and teacherInfo is set before any click can reach onClick.
		// Requires at least one stored TeacherInfo row.
		teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
		tv_show_email.setText(teacherInfo.getEmail() == null ? "未绑定" : (teacherInfo
				.getEmail().equals("") ? "未绑定" : teacherInfo.getEmail()));
		tv_show_telephone.setText(teacherInfo.getMobile() == null ? "未绑定"
				: (teacherInfo.getMobile().equals("") ? "未绑定" : teacherInfo
						.getMobile()));

	}
}
