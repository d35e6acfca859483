/*
 * Sets up a form for publishing a message to parents. The editor is prefilled with a student-name
 * placeholder and a body text. Four scope icons (individual, class, grade, whole school) show or
 * hide a chain of grade, class and student rows, and each row opens a picker activity for a
 * result. onClick drives everything and tracks progress in select, flag1, flag2, flagt3 and
 * bjflag, while onActivityResult writes the picked names back into the rows. The order of taps
 * matters: the class row refuses until the grade row has been tapped, and the student row waits
 * for the class step.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.SelectGradeDialong;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursewareReleaseActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Stays 0 until the grade row has been tapped, and the class row uses it to turn away taps
	 * that come too early.
	 */
	private int select = 0;
	/**
	 * flag2 true means the class step has not been entered yet, and flagt3 true means the student
	 * row is not the highlighted one. flag1 is never reassigned here. jingflag switches the reba
	 * panel between shown and hidden.
	 */
	private boolean flag1 = true, flag2 = true, flagt3 = true, jingflag = true;
	private RelativeLayout reba, gradeRow, classRow, studentRow;
	private TextView gradeText, classText, studentText;
	private ScrollView scroll;
	private EditText mContentEditText;
	private ImageView gradeMark, classMark, studentMark, geren, banji, nianji, quanxiao, jiatu, jing;
	private ListView listView;
	private ArrayList<HashMap<String, Object>> list;
	private View hxian4, hxian5;
	private View sxian3, sxian4, sxian5;
	/**
	 * Each entry becomes one list row, so two entries give two rows.
	 */
	private String[] title = { "国内最受欢迎的英语", "国内最受欢迎的英语" };
	private String name = "#学生姓名#";
	private String content = "家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是";
	/**
	 * Set to 1 once the whole-school scope has hidden every row, so the class and grade scopes
	 * know they must show their rows again.
	 */
	private int bjflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coursewarerelease_activity);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		mContentEditText = (EditText) findViewById(R.id.fbxx);
		// The placeholder name and the body get different colors, so the editor starts out with
		// styled text.
		mContentEditText.setText(Html.fromHtml("<font color='#146ab3'>" + name
				+ "</font><font color='#666464'>" + content + "</font"));
		sxian5 = findViewById(R.id.sxian5);
		sxian4 = findViewById(R.id.sxian4);
		hxian5 = findViewById(R.id.hxian5);
		sxian3 = findViewById(R.id.sxian3);
		hxian4 = findViewById(R.id.hxian4);
		scroll = (ScrollView) findViewById(R.id.scroll);
		gradeMark = (ImageView) findViewById(R.id.xx3);
		classMark = (ImageView) findViewById(R.id.xx4);
		studentMark = (ImageView) findViewById(R.id.xx5);
		jiatu = (ImageView) findViewById(R.id.jiatu);
		jing = (ImageView) findViewById(R.id.xt);// 图像
		gradeMark.setOnClickListener(this);
		classMark.setOnClickListener(this);
		studentMark.setOnClickListener(this);
		jiatu.setOnClickListener(this);
		jing.setOnClickListener(this);// 图像
		gradeText = (TextView) findViewById(R.id.xzkm);
		classText = (TextView) findViewById(R.id.xznj);
		studentText = (TextView) findViewById(R.id.xzbj);
		reba = (RelativeLayout) findViewById(R.id.reba);
		reba.setOnClickListener(this);
		gradeRow = (RelativeLayout) findViewById(R.id.wz3);// 文字
		classRow = (RelativeLayout) findViewById(R.id.wz4);
		studentRow = (RelativeLayout) findViewById(R.id.wz5);
		gradeRow.setOnClickListener(this);
		classRow.setOnClickListener(this);
		studentRow.setOnClickListener(this);
		geren = (ImageView) findViewById(R.id.geren);// 个人发送iamgeview
		banji = (ImageView) findViewById(R.id.bjfsImg);// 班级发送iamgeview
		nianji = (ImageView) findViewById(R.id.njfsImg);// 年级发送iamgeview
		quanxiao = (ImageView) findViewById(R.id.qxfsImg);// 全校发送iamgeview
		geren.setOnClickListener(this);
		banji.setOnClickListener(this);
		nianji.setOnClickListener(this);
		quanxiao.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		// Each map holds only the "title" key, which is the key the adapter's getView reads.
		list = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			list.add(map);
		}
		CoursewareReleaseAdapters adapter = new CoursewareReleaseAdapters(list,
				this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Every scope case first gives its own icon the highlighted image and resets the other
		// three, then adjusts which rows are visible.
		switch (v.getId()) {
		// The individual scope shows all three rows with their marks and divider views, which
		// undoes any hiding done by the other scopes.
		case R.id.geren://个人图像
			banji.setImageResource(R.drawable.lxf_banji);
			geren.setImageResource(R.drawable.lxf_i);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
			// 个人
			studentRow.setVisibility(View.VISIBLE);
			studentMark.setVisibility(View.VISIBLE);
			sxian5.setVisibility(View.VISIBLE);

			classMark.setVisibility(View.VISIBLE);
			classRow.setVisibility(View.VISIBLE);

			sxian4.setVisibility(View.VISIBLE);
			hxian5.setVisibility(View.VISIBLE);

			sxian3.setVisibility(View.VISIBLE);
			gradeRow.setVisibility(View.VISIBLE);
			gradeMark.setVisibility(View.VISIBLE);
			hxian4.setVisibility(View.VISIBLE);
			// 个人
			break;
		case R.id.bjfsImg://班级图标
			banji.setImageResource(R.drawable.lxf_banji_lan);
			geren.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
			
			// Grade and class rows only need showing again after the whole-school scope has hidden
			// them. The student row is hidden in either case.
			if(bjflag!=0){
				sxian3.setVisibility(View.VISIBLE);
				gradeMark.setVisibility(View.VISIBLE);
				gradeRow.setVisibility(View.VISIBLE);
				hxian4.setVisibility(View.VISIBLE);
				sxian4.setVisibility(View.VISIBLE);
				classMark.setVisibility(View.VISIBLE);
				classRow.setVisibility(View.VISIBLE);
				hxian5.setVisibility(View.VISIBLE);
			}
			  studentRow.setVisibility(View.GONE);
			  studentMark.setVisibility(View.GONE);
			  sxian5.setVisibility(View.GONE);
			
			break;
		// The grade scope keeps only the grade row, hiding the class and student rows and their
		// dividers.
		case R.id.njfsImg://年级图标
			banji.setImageResource(R.drawable.lxf_banji);
			geren.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji_lanse);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
			
			if(bjflag!=0){
				sxian3.setVisibility(View.VISIBLE);
				gradeMark.setVisibility(View.VISIBLE);
				gradeRow.setVisibility(View.VISIBLE);
				hxian4.setVisibility(View.VISIBLE);
			}
			
			  studentRow.setVisibility(View.GONE);
			  studentMark.setVisibility(View.GONE);
			  sxian5.setVisibility(View.GONE);
			  classMark.setVisibility(View.GONE);
			  classRow.setVisibility(View.GONE);
			  sxian4.setVisibility(View.GONE);
			  hxian5.setVisibility(View.GONE);
			  
			break;
		// Hides every selection row, so no picker can be opened under this scope.
		case R.id.qxfsImg://全校图标
			banji.setImageResource(R.drawable.lxf_banji);
			geren.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao_lan);
			
			studentRow.setVisibility(View.GONE);
			 studentMark.setVisibility(View.GONE);
			 sxian5.setVisibility(View.GONE);
			 classMark.setVisibility(View.GONE);
			 classRow.setVisibility(View.GONE);
			 sxian4.setVisibility(View.GONE);
			 hxian5.setVisibility(View.GONE);
			 sxian3.setVisibility(View.GONE);
			 gradeRow.setVisibility(View.GONE);
			 gradeMark.setVisibility(View.GONE);
			 hxian4.setVisibility(View.GONE);
			
			bjflag=1;
			
			break;
		case R.id.wz3:
			// Opens the grade picker with request code 20 and sets select to 1, which unlocks the
			// class row.
			if (flag1) {
				gradeText.setTextSize(22);
				gradeMark.setImageResource(R.drawable.lxf_chengse);
				Intent kechengIntent = new Intent(this,
						SelectGradeDialong.class);
				startActivityForResult(kechengIntent, 20);
				select = 1;
			}
			// If the class step was entered, the highlight moves back to grade and flag2 resets to
			// true, so the next class tap goes through the first class branch again.
			if (!flag2) {
				classText.setTextColor(Color.rgb(112, 112, 112));
				classText.setTextSize(18);
				gradeMark.setImageResource(R.drawable.lxf_chengse);
				classMark.setImageResource(R.drawable.lxf_heiquan);
				gradeText.setTextColor(Color.rgb(247, 161, 14));
				gradeText.setTextSize(18);
				flag2 = true;
			}

			// Does the same reset for the student step, moving its highlight back to grade.
			if (!flagt3) {
				studentText.setTextColor(Color.rgb(112, 112, 112));
				studentText.setTextSize(18);
				gradeMark.setImageResource(R.drawable.lxf_chengse);
				studentMark.setImageResource(R.drawable.lxf_heiquan);
				gradeText.setTextColor(Color.rgb(247, 161, 14));
				gradeText.setTextSize(18);
				flagt3 = true;
			}

			break;

		case R.id.wz4:
			// Until the grade row has been tapped, only a toast is shown and nothing else changes.
			if (select == 0) {
				Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\uaf36", 2000).show();
				return;
			}
			// On first entry into the class step, this highlights class, opens the class picker
			// with code 3 and clears flag2. The return skips the student reset below.
			if (flag2) {
				gradeText.setTextColor(Color.rgb(112, 112, 112));
				gradeMark.setImageResource(R.drawable.lxf_yuanlanse);
				classMark.setImageResource(R.drawable.lxf_chengse);
				classText.setTextColor(Color.rgb(247, 161, 14));
				classText.setTextSize(22);
				Intent banjiintent = new Intent(this,
						SelectClassesActivity.class);
				startActivityForResult(banjiintent, 3);
				flag2 = false;
				return;
			}
			// Reaching this branch means flag2 is already false. If the student row is
			// highlighted, the highlight moves back to class and the class picker opens again.
			if (!flagt3) {
				studentText.setTextColor(Color.rgb(112, 112, 112));
				studentText.setTextSize(18);
				studentMark.setImageResource(R.drawable.lxf_heiquan);
				classMark.setImageResource(R.drawable.lxf_chengse);
				classText.setTextColor(Color.rgb(247, 161, 14));
				classText.setTextSize(18);
				// ------选择班级----------
				Intent banjiintent = new Intent(this,
						SelectClassesActivity.class);
				startActivityForResult(banjiintent, 3);
				flagt3 = true;
			}

			break;

		case R.id.wz5:
			// The student picker needs flag2 false. The first tap highlights student and clears
			// flagt3. Later taps fall into the second branch, because flag1 stays true, and reopen
			// the picker without restyling. With flag2 still true, only the toast runs.
			if (flagt3 && !flag2) {
				classText.setTextSize(18);
				classText.setTextColor(Color.rgb(112, 112, 112));
				classMark.setImageResource(R.drawable.lxf_yuanlanse);
				studentMark.setImageResource(R.drawable.lxf_chengse);
				studentText.setTextColor(Color.rgb(247, 161, 14));
				studentText.setTextSize(22);
				flagt3 = false;
				Intent xueshengIntent = new Intent(this,
						StudentSelectActivity.class);
				startActivityForResult(xueshengIntent, 5);
			} else if (flag1 && !flag2) {
				Intent xueshengIntent = new Intent(this,
						StudentSelectActivity.class);
				startActivityForResult(xueshengIntent, 5);
			} else {
				Toast.makeText(this, "\ufffd\ufffd\u0461\ufffd\ufffd\u0f36", 2000).show();
			}

			break;
		case R.id.jiatu:// 加号（转跳）
			Intent jiatuIntent = new Intent(this, AddCoursewareActivity.class);
			startActivity(jiatuIntent);

			break;
		case R.id.xt:
			// When jingflag is true, the code shows reba, stretches the scroll view to fill and
			// scrolls to y=130 to bring the panel into view. The next tap hides reba and restores
			// the icon.
			if (jingflag) {
				reba.setVisibility(View.VISIBLE);
				scroll.setFillViewport(true);
				scroll.smoothScrollTo(0, 130);
				jing.setImageResource(R.drawable.lxf_jianpan);
				jingflag = false;
			} else {
				reba.setVisibility(View.GONE);
				jing.setImageResource(R.drawable.lxf_jing);
				jingflag = true;
			}
			break;
		}

	}

	/**
	 * Binds each map's "title" into the row's jiaimg TextView. getItem returns the position
	 * itself, not the map.
	 */
	class CoursewareReleaseAdapters extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list;
		Context context;

		public CoursewareReleaseAdapters(
				ArrayList<HashMap<String, Object>> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused when one is passed in, and a new one is inflated, with no
			// parent, only when the view is null.
			if (null == view) {
				view = LayoutInflater.from(context).inflate(
						R.layout.coursewarerelease_list, null);
			}
			TextView jiaimg = (TextView) view.findViewById(R.id.jiaimg);
			jiaimg.setText((String) list.get(position).get("title"));
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode, so a picker's reply is handled only if it sets 20, 3
		// or 5 as its result code and supplies extras.
		if (20 == resultCode) {
			Bundle bundle = data.getExtras();
			String name = bundle.getString("name");
			gradeText.setText(name);
			gradeMark.setImageResource(R.drawable.lxf_yuanlanse);
			gradeText.setTextColor(Color.rgb(112, 112, 112));
			gradeText.setTextSize(18);
		} else if (3 == resultCode) {
			Bundle bundle = data.getExtras();
			String names = bundle.getString("names");
			classText.setText(names);
			classMark.setImageResource(R.drawable.lxf_yuanlanse);
			classText.setTextColor(Color.rgb(112, 112, 112));
			classText.setTextSize(18);

		} else if (5 == resultCode) {
			Bundle bundle = data.getExtras();
			String student = bundle.getString("xuesheng");
			studentMark.setImageResource(R.drawable.lxf_yuanlanse);
			studentText.setTextColor(Color.rgb(112, 112, 112));
			studentText.setTextSize(18);
			// Names longer than 8 characters are cut and marked. For example, a 10-character name
			// shows its first 8 characters followed by "...".
			if (student.length() > 8) {
				student = student.substring(0, 8);
				studentText.setText(student);
				studentText.append("...");
			} else {
				studentText.setText(student);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
