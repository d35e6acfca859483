/*
 * An Android screen for composing a notice and choosing its recipients. Four scope icons
 * (personal, class, grade and whole school) swap their highlighted drawables and show or hide the
 * grade, class and student selection rows. Tapping a row opens a picker screen with request code
 * 20, 3 or 5. The picker's result comes back in onActivityResult, which writes the chosen text
 * into that row's label. The fields select, flag2 and flagt3 track which step is active and
 * enforce the order grade, then class, then student; a separate toggle shows or hides the reba
 * panel.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.SelectGradeDialong;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeReleaseAcctivity extends Activity implements View.OnClickListener {
	/**
	 * img1, img2 and img3 are the markers beside the grade, class and student rows (xx3, xx4, xx5)
	 * and are restyled as each step becomes active or finished.
	 */
	private ImageView img1, img2, img3, jiatu, jing;
	private TextView tView1, tView2, tView3;
	private RelativeLayout reba, gradeRow, classRow, studentRow;
	private ScrollView scroll;
	private EditText mContentEditText;
	private View sxian5, sxian4, sxian3, hxian5, hxian4;
	private ImageView personalIcon, banji, nianji, quanxiao;

	/**
	 * Becomes 1 when the grade picker is launched, not when its result arrives; the class row
	 * refuses to open while it is 0.
	 */
	private int select = 0;
	/**
	 * flag2 is false while the class step is active, and flagt3 is false while the student step is
	 * active; true means that step is not highlighted.
	 */
	private boolean flag1 = true, flag2 = true, flagt3 = true;
	/**
	 * True while reba is hidden; each tap on jing flips it along with the panel's visibility.
	 */
	private boolean jingflag = true;

	private String[] title = { "国内最受欢迎的英语", "国内最受欢迎的英语" };
	private String name = "#学生姓名#";
	private String content = "家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是";
	private ArrayList<HashMap<String, Object>> list;

	// set to 1 once the grade-wide or whole-school option has hidden selection rows
	private int bjflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noticerelease_acctivity);
		// init runs after setContentView because findViewById needs the inflated layout.
		init();
	}

	/**
	 * 初始化函数
	 */
	public void init() {
		sxian5 = findViewById(R.id.sxian5);
		sxian4 = findViewById(R.id.sxian4);
		hxian5 = findViewById(R.id.hxian5);
		sxian3 = findViewById(R.id.sxian3);
		hxian4 = findViewById(R.id.hxian4);

		scroll = (ScrollView) findViewById(R.id.scroll);
		img1 = (ImageView) findViewById(R.id.xx3);
		img2 = (ImageView) findViewById(R.id.xx4);
		img3 = (ImageView) findViewById(R.id.xx5);
		jiatu = (ImageView) findViewById(R.id.jiatu);
		jing = (ImageView) findViewById(R.id.xt);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		jiatu.setOnClickListener(this);
		jing.setOnClickListener(this);
		tView1 = (TextView) findViewById(R.id.xzkm);
		tView2 = (TextView) findViewById(R.id.xznj);
		tView3 = (TextView) findViewById(R.id.xzbj);
		reba = (RelativeLayout) findViewById(R.id.reba);
		reba.setOnClickListener(this);
		gradeRow = (RelativeLayout) findViewById(R.id.wz3);
		classRow = (RelativeLayout) findViewById(R.id.wz4);
		studentRow = (RelativeLayout) findViewById(R.id.wz5);
		gradeRow.setOnClickListener(this);
		classRow.setOnClickListener(this);
		studentRow.setOnClickListener(this);

		personalIcon = (ImageView) findViewById(R.id.geren);
		banji = (ImageView) findViewById(R.id.bjfsImg);
		nianji = (ImageView) findViewById(R.id.njfsImg);
		quanxiao = (ImageView) findViewById(R.id.qxfsImg);

		personalIcon.setOnClickListener(this);
		banji.setOnClickListener(this);
		nianji.setOnClickListener(this);
		quanxiao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each scope case gives the tapped icon its highlighted drawable and resets the other
		// three to their plain drawables.
		switch (v.getId()) {

		// The personal option does not reset bjflag, so a later class choice still re-shows the
		// grade and class rows.
		case R.id.geren:
			banji.setImageResource(R.drawable.lxf_banji);
			personalIcon.setImageResource(R.drawable.lxf_i);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);

			// The personal option shows all three selection rows and their divider lines.
			studentRow.setVisibility(View.VISIBLE);
			img3.setVisibility(View.VISIBLE);
			sxian5.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			classRow.setVisibility(View.VISIBLE);
			sxian4.setVisibility(View.VISIBLE);
			hxian5.setVisibility(View.VISIBLE);
			sxian3.setVisibility(View.VISIBLE);
			gradeRow.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			hxian4.setVisibility(View.VISIBLE);

			break;
		case R.id.bjfsImg:
			banji.setImageResource(R.drawable.lxf_banji_lan);
			personalIcon.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);

			// bjflag is set by the grade-wide and whole-school options, so after either choice the
			// grade and class rows hidden there are shown again here.
			if (bjflag != 0) {
				sxian3.setVisibility(View.VISIBLE);
				img1.setVisibility(View.VISIBLE);
				gradeRow.setVisibility(View.VISIBLE);
				hxian4.setVisibility(View.VISIBLE);

				sxian4.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				classRow.setVisibility(View.VISIBLE);
				hxian5.setVisibility(View.VISIBLE);
			}

			// The class scope always hides the student row, whether or not bjflag is set.
			studentRow.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			sxian5.setVisibility(View.GONE);
			break;
		case R.id.njfsImg:
			banji.setImageResource(R.drawable.lxf_banji);
			personalIcon.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji_lanse);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);

			// Once bjflag is set only the grade row comes back here; the class and student rows
			// stay hidden for a grade-wide send.
			if (bjflag != 0) {
				sxian3.setVisibility(View.VISIBLE);
				img1.setVisibility(View.VISIBLE);
				gradeRow.setVisibility(View.VISIBLE);
				hxian4.setVisibility(View.VISIBLE);
			}

			studentRow.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			sxian5.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			classRow.setVisibility(View.GONE);
			sxian4.setVisibility(View.GONE);
			hxian5.setVisibility(View.GONE);

			bjflag = 1;
			break;
		// The whole-school scope hides every selection row, so no grade, class or student can be
		// picked.
		case R.id.qxfsImg:
			banji.setImageResource(R.drawable.lxf_banji);
			personalIcon.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao_lan);

			studentRow.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			sxian5.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			classRow.setVisibility(View.GONE);
			sxian4.setVisibility(View.GONE);
			hxian5.setVisibility(View.GONE);
			sxian3.setVisibility(View.GONE);
			gradeRow.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			hxian4.setVisibility(View.GONE);

			bjflag = 1;
			break;
		// When the grade row is tapped its label first grows to 22. If the class or student step
		// was active, the branches below shrink it back to 18, turn it orange and grey out that
		// step. Example: with flag2 false, tView1 ends at size 18 and flag2 becomes true.
		case R.id.wz3:
			if (flag1) {
				tView1.setTextSize(22);
				img1.setImageResource(R.drawable.lxf_chengse);
				Intent nianjiIntent = new Intent(NoticeReleaseAcctivity.this,
						SelectGradeDialong.class);
				startActivityForResult(nianjiIntent, 20);
				select = 1;
			}

			if (!flag2) {
				tView2.setTextColor(Color.rgb(112, 112, 112));
				tView2.setTextSize(18);
				img1.setImageResource(R.drawable.lxf_chengse);
				img2.setImageResource(R.drawable.lxf_heiquan);
				tView1.setTextColor(Color.rgb(247, 161, 14));
				tView1.setTextSize(18);
				flag2 = true;
			}
			if (!flagt3) {
				tView3.setTextColor(Color.rgb(112, 112, 112));
				tView3.setTextSize(18);
				img1.setImageResource(R.drawable.lxf_chengse);
				img3.setImageResource(R.drawable.lxf_heiquan);
				tView1.setTextColor(Color.rgb(247, 161, 14));
				tView1.setTextSize(18);
				flagt3 = true;
			}
			break;
		case R.id.wz4:
			// The class row refuses to open until the grade picker has been launched at least
			// once.
			if (select == 0) {
				Toast.makeText(NoticeReleaseAcctivity.this, "请先选择年级", 2000)
						.show();
			} else {
				// On the first tap the grade label turns grey, the class row is highlighted and
				// the class picker opens. If flag2 is already false and flagt3 is true, the tap
				// does nothing.
				if (flag2) {
					tView1.setTextColor(Color.rgb(112, 112, 112));
					img1.setImageResource(R.drawable.lxf_yuanlanse);
					img2.setImageResource(R.drawable.lxf_chengse);
					tView2.setTextColor(Color.rgb(247, 161, 14));
					tView2.setTextSize(22);
					Intent banjiintent = new Intent(
							NoticeReleaseAcctivity.this,
							SelectClassesActivity.class);
					startActivityForResult(banjiintent, 3);
					flag2 = false;
				} else if (!flagt3) {
					tView3.setTextColor(Color.rgb(112, 112, 112));
					tView3.setTextSize(18);
					img3.setImageResource(R.drawable.lxf_heiquan);
					img2.setImageResource(R.drawable.lxf_chengse);
					tView2.setTextColor(Color.rgb(247, 161, 14));
					tView2.setTextSize(18);
					Intent banjiintent = new Intent(
							NoticeReleaseAcctivity.this,
							SelectClassesActivity.class);
					startActivityForResult(banjiintent, 3);
					flagt3 = true;
				}

			}
			break;
		case R.id.wz5:

			// The student row needs the class step active (flag2 false). The first tap highlights
			// the row and opens the picker. A repeat tap while flagt3 is false reopens the picker
			// without restyling.
			if (flagt3 && !flag2) {
				tView2.setTextSize(18);
				tView2.setTextColor(Color.rgb(112, 112, 112));
				img2.setImageResource(R.drawable.lxf_yuanlanse);
				img3.setImageResource(R.drawable.lxf_chengse);
				tView3.setTextColor(Color.rgb(247, 161, 14));
				tView3.setTextSize(22);
				flagt3 = false;
				Intent xueshengIntent = new Intent(NoticeReleaseAcctivity.this,
						StudentSelectActivity.class);
				startActivityForResult(xueshengIntent, 5);
			} else if (flag1 && !flag2) {
				Intent xueshengIntent = new Intent(NoticeReleaseAcctivity.this,
						StudentSelectActivity.class);
				startActivityForResult(xueshengIntent, 5);
			} else {
				// Reached when the class step is not active, so the user is asked to pick a class
				// first.
				Toast.makeText(NoticeReleaseAcctivity.this, "请选择班级", 2000)
						.show();
			}
			break;
		// Opens the courseware screen without waiting for a result.
		case R.id.jiatu:
			Intent jiatuIntent = new Intent(NoticeReleaseAcctivity.this,
					AddCoursewareActivity.class);
			startActivity(jiatuIntent);
			break;
		case R.id.xt:
			// Showing the panel also scrolls the content to y = 130 pixels and swaps the icon to
			// the keyboard drawable; hiding it restores the original icon.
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
		default:
			break;
		}
	}

	/**
	 * 接收回传数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches test resultCode rather than requestCode, so each picker must return the
		// code it was launched with: 20, 3 or 5. A cancelled result (RESULT_CANCELED, 0) or any
		// other code changes nothing.
		if (20 == resultCode) {// 年级
			// This local name shadows the field of the same name, so the field keeps its value.
			String name = data.getExtras().getString("name");
			tView1.setText(name);
			img1.setImageResource(R.drawable.lxf_yuanlanse);
			tView1.setTextColor(Color.rgb(112, 112, 112));
			tView1.setTextSize(18);
		} else if (3 == resultCode) {// 班级
			// The class picker returns its text under the "names" key.
			String names = data.getExtras().getString("names");
			tView2.setText(names);
			img2.setImageResource(R.drawable.lxf_yuanlanse);
			tView2.setTextColor(Color.rgb(112, 112, 112));
			tView2.setTextSize(18);
		} else if (5 == resultCode) {// 学生
			// The student picker returns its text under the "xuesheng" key.
			String student = data.getExtras().getString("xuesheng");
			img3.setImageResource(R.drawable.lxf_yuanlanse);
			tView3.setTextColor(Color.rgb(112, 112, 112));
			tView3.setTextSize(18);

			// Names of more than 8 characters are cut to their first 8 and followed by "...", so a
			// 10-character name shows as 8 characters plus "..."; a name of exactly 8 characters
			// shows whole.
			if (student.length() > 8) {
				String shortName = student.substring(0, 8);
				tView3.setText(shortName);
				tView3.append("...");
			} else {
				tView3.setText(student);
			}
		}
		// The superclass call runs after every branch, including when no code matches.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
