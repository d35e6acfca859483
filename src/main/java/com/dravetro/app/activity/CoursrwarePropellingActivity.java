/*
 * Screen where a teacher writes a text message, attaches coursewares and posts both to the server
 * for one of four audiences picked with the geren, bjfsImg, njfsImg and qxfsImg icons. The grade,
 * class and student rows open picker activities in that order, and onActivityResult stores each
 * result in the labels, flags and student maps. sendMsg later reads those same labels and maps
 * back. Attached coursewares come from AddCoursewareActivity as a list of resource maps plus
 * thumbnail URLs. The grid adapter shows them, and the removal dialog keeps the adapter list,
 * "res" and the static lists of SelectCollectionActivity and SelectMyCourseActivity aligned by
 * index.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.dialog.XzbjDialog;
import com.dravetro.app.dialog.XznjDialog;
import com.dravetro.app.dialog.XzxsDialog;
import com.dravetro.app.entity.ClassInfo;
import com.dravetro.app.entity.GradeInfo;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.DialogUtils;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CoursrwarePropellingActivity extends Activity implements
		View.OnClickListener {

	private FinalDb finalDb;
	private FinalHttp finalHttp;

	/**
	 * Same list object that mImgAdapter holds as its images, so edits through getImages() change
	 * this list too; its last entry is always the add-button drawable id written as a string.
	 */
	private ArrayList<String> dataList;
	private ImageAdapter mImgAdapter;
	private FinalBitmap mFinalBitmap;
	/**
	 * Resource maps returned by AddCoursewareActivity, each carrying a "resID"; index i here
	 * matches thumbnail i in the adapter.
	 */
	private ArrayList<HashMap<String, Object>> res;

	private ImageView gradeMark, classMark, studentMark;
	private View sxian3, sxian4, sxian5, hxian4, hxian5;
	private RelativeLayout gradeRow, classRow, studentRow, reba;
	private TextView gradeText, classText, studentText, fsBtn;
	private EditText fbxx;
	private ImageView jing, back, geren, banji, nianji, quanxiao,
			mJinImageView;
	private ScrollView scroll;
	private int select = 0;
	/**
	 * Set only by onActivityResult, and read by the wz4 and wz5 click cases to refuse out-of-order
	 * picks.
	 */
	private boolean gradePicked = false;
	private boolean classPicked = false;
	private boolean studentsPicked = false;
	private boolean jingflag = true;
	private String[] title = { "国内最受欢迎的英语", "国内最受欢迎的英语" };
	private String name = "#学生姓名#";
	private String content = "家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是家长您好，今天的数学作业是";
	/**
	 * Stays 0 until the qxfsImg case hides the grade row; after that, the bjfsImg and njfsImg
	 * cases make those rows visible again.
	 */
	private int bjflag = 0;
	/**
	 * Student names keyed by student ID, filled from the third picker's result and read in sendMsg
	 * in stuID order.
	 */
	private HashMap<String, String> stuName = new HashMap<String, String>();

	/**
	 * Audience flags: each icon click sets exactly one of the four to true, and sendMsg adds the
	 * receiver fields of every flag that is true.
	 */
	public boolean grfsflag = true;
	public boolean bjfsflag = false;
	public boolean njfsflag = false;
	public boolean qxfsflag = false;
	HashMap<String, String> stuZhanghao = new HashMap<String, String>();
	private TeacherInfo teacherInfo;
	private NoScrollGridView jiatu;
	/**
	 * Resource IDs of the attached coursewares joined by StringUtil.connectString, rebuilt
	 * whenever "res" changes and posted as "courseid".
	 */
	private String courseid = "";
	private ArrayList<String> stuID = new ArrayList<String>();
	private AlertDialog aDlgImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coursrwarepropelling_activity);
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

	public void init() {
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();
		// Takes the first stored TeacherInfo row, so the local database must already hold one; an
		// empty table makes get(0) throw.
		teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
		sxian5 = findViewById(R.id.sxian5);
		sxian4 = findViewById(R.id.sxian4);
		hxian5 = findViewById(R.id.hxian5);
		sxian3 = findViewById(R.id.sxian3);
		hxian4 = findViewById(R.id.hxian4);
		scroll = (ScrollView) findViewById(R.id.scroll);
		gradeMark = (ImageView) findViewById(R.id.xx3);
		classMark = (ImageView) findViewById(R.id.xx4);
		studentMark = (ImageView) findViewById(R.id.xx5);

		dataList = new ArrayList<String>();

		// 最后一项为"添加"图标的资源ID
		dataList.add(R.drawable.publish_image_btn + "");
		mImgAdapter = new ImageAdapter(dataList, CoursrwarePropellingActivity.this);
		jiatu = (NoScrollGridView) findViewById(R.id.jiatu);
		jiatu.setSelector(new ColorDrawable(Color.TRANSPARENT));
		jiatu.setAdapter(mImgAdapter);

		// 初始化FinalBitmasp模块
		mFinalBitmap = AppApplication.getInstance().getFinalBitmap();
		res = new ArrayList<HashMap<String, Object>>();

		mJinImageView = (ImageView) findViewById(R.id.jin);
		// Opens the courseware picker with request code JIATUCODE (77), which keeps its result
		// apart from the picker codes 1 to 3 in onActivityResult.
		mJinImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent jiatuIntent = new Intent(
						CoursrwarePropellingActivity.this, AddCoursewareActivity.class);
				startActivityForResult(jiatuIntent, JIATUCODE);
			}
		});

		jing = (ImageView) findViewById(R.id.xt);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		gradeMark.setOnClickListener(this);
		classMark.setOnClickListener(this);
		studentMark.setOnClickListener(this);
		jing.setOnClickListener(this);
		gradeText = (TextView) findViewById(R.id.xznj);
		classText = (TextView) findViewById(R.id.xzbj);
		studentText = (TextView) findViewById(R.id.xzxs);
		reba = (RelativeLayout) findViewById(R.id.reba);
		reba.setOnClickListener(this);
		gradeRow = (RelativeLayout) findViewById(R.id.wz3);
		classRow = (RelativeLayout) findViewById(R.id.wz4);
		studentRow = (RelativeLayout) findViewById(R.id.wz5);
		gradeRow.setOnClickListener(this);
		classRow.setOnClickListener(this);
		studentRow.setOnClickListener(this);
		geren = (ImageView) findViewById(R.id.geren);
		banji = (ImageView) findViewById(R.id.bjfsImg);
		nianji = (ImageView) findViewById(R.id.njfsImg);
		quanxiao = (ImageView) findViewById(R.id.qxfsImg);
		geren.setOnClickListener(this);
		banji.setOnClickListener(this);
		nianji.setOnClickListener(this);
		quanxiao.setOnClickListener(this);
		fsBtn = (TextView) findViewById(R.id.fsBtn);
		fsBtn.setOnClickListener(this);
		fbxx = (EditText) findViewById(R.id.fbxx);

		fbxx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Styles the send button as active while the message box has text; sendMsg itself
				// also refuses to post an empty message.
				if (fbxx.getText().length() > 0) {
					fsBtn.setBackgroundResource(R.drawable.fasongbg);
					fsBtn.setTextColor(Color.WHITE);
				} else {
					fsBtn.setBackgroundColor(Color.WHITE);
					fsBtn.setTextColor(0xFF1970BE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	// 返回事件的处理
	private final int JIATUCODE = 77;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		// Shows the grade, class and student rows so that one or more students can be chosen.
		case R.id.geren:
			banji.setImageResource(R.drawable.lxf_banji);
			geren.setImageResource(R.drawable.lxf_i);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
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
			grfsflag = true;
			bjfsflag = false;
			njfsflag = false;
			qxfsflag = false;
			break;
		case R.id.bjfsImg:
			banji.setImageResource(R.drawable.lxf_banji_lan);
			geren.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
			// Brings back the grade and class rows in case the qxfsImg case hid them; the student
			// row is hidden in either case.
			if (bjflag != 0) {
				sxian3.setVisibility(View.VISIBLE);
				gradeMark.setVisibility(View.VISIBLE);
				gradeRow.setVisibility(View.VISIBLE);
				hxian4.setVisibility(View.VISIBLE);
				sxian4.setVisibility(View.VISIBLE);
				classMark.setVisibility(View.VISIBLE);
				classRow.setVisibility(View.VISIBLE);
				hxian5.setVisibility(View.VISIBLE);
			}
			grfsflag = false;
			bjfsflag = true;
			njfsflag = false;
			qxfsflag = false;
			studentRow.setVisibility(View.GONE);
			studentMark.setVisibility(View.GONE);
			sxian5.setVisibility(View.GONE);
			break;
		case R.id.njfsImg:
			banji.setImageResource(R.drawable.lxf_banji);
			geren.setImageResource(R.drawable.lxf_geren_bai);
			nianji.setImageResource(R.drawable.lxf_nianji_lanse);
			quanxiao.setImageResource(R.drawable.lxf_quanxiao);
			// Only the grade row is restored here, because this audience needs a grade but no
			// class or student.
			if (bjflag != 0) {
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
			grfsflag = false;
			bjfsflag = false;
			njfsflag = true;
			qxfsflag = false;
			break;
		case R.id.qxfsImg:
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
			// Hides every picker row and records, through bjflag, that the rows must be restored
			// by a later mode switch.
			bjflag = 1;
			grfsflag = false;
			bjfsflag = false;
			njfsflag = false;
			qxfsflag = true;

			break;
		// Starts the pick over. Class and student rows stop taking clicks and their labels go back
		// to placeholders; the grade result, request code 1, reaches onActivityResult only after
		// this method returns, so these resets come first.
		case R.id.wz3:
			classRow.setClickable(false);
			studentRow.setClickable(false);
			gradeText.setTextSize(18);
			gradeMark.setImageResource(R.drawable.lxf_chengse);
			Intent nianjiIntent = new Intent(this, XznjDialog.class);
			startActivityForResult(nianjiIntent, 1);
			classText.setTextColor(Color.rgb(112, 112, 112));
			classText.setTextSize(14);
			classMark.setImageResource(R.drawable.lxf_heiquan);
			gradeText.setTextColor(Color.rgb(247, 161, 14));
			gradeText.setTextSize(14);
			studentText.setTextColor(Color.rgb(112, 112, 112));
			studentText.setTextSize(14);
			studentMark.setImageResource(R.drawable.lxf_heiquan);
			gradeText.setTextColor(Color.rgb(247, 161, 14));
			gradeText.setTextSize(14);

			gradeText.setText("请选择年级");
			classText.setText("请选择班级");
			classText.setTextColor(0xFFC7C7C7);
			studentText.setText("请选择学生");
			studentText.setTextColor(0xFFC7C7C7);
			break;
		case R.id.wz4:

			// gradePicked, classPicked and studentsPicked track the steps grade, class and student.
			// Each later step is refused until the earlier one has returned a result.
			if (!gradePicked) {
				Toast.makeText(this, "请先选择年级", 2000).show();
				break;
			}
			gradeText.setTextSize(14);
			gradeText.setTextColor(0xFFC7C7C7);
			gradeMark.setImageResource(R.drawable.lxf_yuanlanse);
			studentText.setTextColor(0xFFC7C7C7);
			studentMark.setImageResource(R.drawable.lxf_heiquan);
			studentText.setText("请选择学生");
			studentText.setTextSize(14);
			studentRow.setClickable(false);
			classText.setText("请选择班级");
			classText.setTextColor(Color.rgb(247, 161, 14));
			classMark.setImageResource(R.drawable.lxf_chengse);
			classText.setTextSize(18);
			Intent banjiintent = new Intent(this, XzbjDialog.class);
			String gradeName = gradeText.getText().toString();
			// The selected grade name is read back from the label, so this depends on gradeText
			// holding the value returned by XznjDialog.
			banjiintent.putExtra("grade", gradeName);
			startActivityForResult(banjiintent, 2);
			break;
		case R.id.wz5:
			// With no class chosen, the toast names the first missing step: the grade if
			// gradePicked is false, otherwise the class.
			if (!classPicked) {
				if (gradePicked && !classPicked) {
					Toast.makeText(this, "请先选择班级", 2000).show();
					break;
				}
				if (!gradePicked) {
					Toast.makeText(this, "请先选择年级", 2000).show();
					break;
				}
			} else {
				classText.setTextColor(0xFFC7C7C7);
				classText.setTextSize(14);
				classMark.setImageResource(R.drawable.lxf_yuanlanse);
				studentText.setTextColor(Color.rgb(247, 161, 14));
				studentText.setText("请选择学生");
				studentMark.setImageResource(R.drawable.lxf_chengse);
				studentText.setTextSize(18);
				// The student picker gets the class name from the label, which holds the name
				// XzbjDialog returned.
				Intent xueshengIntent = new Intent(this, XzxsDialog.class);
				String className = classText.getText().toString();
				xueshengIntent.putExtra("class", className);
				startActivityForResult(xueshengIntent, 3);
				break;
			}
			break;
		case R.id.xt:
			// jingflag true means the reba panel is hidden. The first tap shows it and scrolls to
			// y=130, and the next tap hides it again.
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
		case R.id.fsBtn:
			sendMsg();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with non-null data and result code 0 are acted on; anything else leaves the
		// screen unchanged.
		if (data != null) {
			if (requestCode == 1 && resultCode == 0) {
				// A new grade invalidates any class or student chosen before, so classPicked and
				// studentsPicked are cleared.
				gradePicked = true;
				classPicked = false;
				studentsPicked = false;
				String nianji = data.getStringExtra("nianji");
				gradeText.setText(nianji);
				// The class row becomes clickable only now; wz3 turned it off while the grade
				// dialog was open.
				classRow.setClickable(true);
				studentRow.setClickable(false);
			} else if (requestCode == 2 && resultCode == 0) {
				classPicked = true;
				// A new class cancels any students chosen earlier, so studentsPicked is cleared
				// and the student row opened.
				studentsPicked = false;
				gradeText.setTextColor(Color.rgb(112, 112, 112));
				gradeMark.setImageResource(R.drawable.lxf_yuanlanse);
				classText.setTextColor(Color.rgb(247, 161, 14));
				String banji = data.getStringExtra("banji");
				classText.setText(banji);
				studentRow.setClickable(true);
			} else if (requestCode == 3 && resultCode == 0) {
				classText.setTextSize(14);
				classText.setTextColor(Color.rgb(112, 112, 112));
				classMark.setImageResource(R.drawable.lxf_yuanlanse);
				studentText.setTextColor(Color.rgb(247, 161, 14));
				studentsPicked = true;
				String xuesheng = data.getStringExtra("str");
				// The name and account maps and the stuID list replace the previous selection as a
				// whole rather than being merged with it.
				stuName = (HashMap<String, String>) data
						.getSerializableExtra("stuName");
				stuZhanghao = (HashMap<String, String>) data
						.getSerializableExtra("stuZhanghao");
				stuID = data.getStringArrayListExtra("stuID");
				Log.e("stuID", stuID.toString());
				Toast.makeText(this, xuesheng, Toast.LENGTH_SHORT).show();
				// Long summaries are cut for the label: a 10-character text shows its first 7
				// characters plus "...", while one of 8 characters is shown unchanged.
				if (xuesheng.length() > 8) {

					xuesheng = xuesheng.substring(0, 7) + "...";
				}
				studentText.setText(xuesheng);
			} else if (requestCode == JIATUCODE && resultCode == 0) {
				res = (ArrayList<HashMap<String, Object>>) data
						.getSerializableExtra("res");
				Log.e("res", res.toString());
				ArrayList<String> resStr = new ArrayList<String>();
				for (int i = 0; i < res.size(); i++) {
					resStr.add(res.get(i).get("resID")+"");
				}
				courseid=StringUtil.connectString(resStr);
				// The list is rebuilt with the add-button id first, and the URLs are then inserted
				// at index 0. For two URLs this gives [url1, url2, add-id], which keeps the add
				// tile last as getView expects.
				mImgAdapter.getImages().clear();
				mImgAdapter.getImages().add(R.drawable.publish_image_btn + "");
				mImgAdapter.getImages().addAll(0,
						(ArrayList<String>) data.getSerializableExtra("imgUrlList"));
				mImgAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static selection state of both courseware pickers so the next visit to this
		// screen starts with no attachments; each imgUrlList is cleared only when its res list
		// exists.
		SelectCollectionActivity.dataList_course=null;
		if (SelectCollectionActivity.res != null) {
			SelectCollectionActivity.res.clear();
			SelectCollectionActivity.imgUrlList.clear();
		}
		SelectMyCourseActivity.dataList_course=null;
		if (SelectMyCourseActivity.res != null) {
			SelectMyCourseActivity.res.clear();
			SelectMyCourseActivity.imgUrlList.clear();
		}
	}

	/**
	 * Grid adapter over the thumbnail URLs; the last entry is the add tile and every earlier entry
	 * is a thumbnail.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		protected ArrayList<String> images;

		public ArrayList<String> getImages() {
			return images;
		}

		public void setImages(ArrayList<String> images) {
			this.images = images;
		}

		public ImageAdapter(ArrayList<String> images, Context context) {
			this.images = images;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;

			// Holder pattern: a new row is inflated only when no recycled view is given, and the
			// ImageView lookup is cached in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_image_item, null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				// 添加提示
				if (position == images.size() - 1 ) {
					holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					// The last entry is a drawable id stored as text, so it is parsed back to an
					// int here; the image bitmap is cleared so that a recycled thumbnail does not
					// show over the icon.
					holder.image.setBackgroundResource(Integer.parseInt(images.get(position)));//图标图片
					
					holder.image.setImageBitmap(null);
					holder.image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent jiatuIntent = new Intent(
									CoursrwarePropellingActivity.this, AddCoursewareActivity.class);
							startActivityForResult(jiatuIntent, JIATUCODE);
						}
					});
				} else {
					
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.image.setBackgroundColor(Color.WHITE);
					// Looks the URL up in the memory cache, then the disk cache, and loads it
					// asynchronously only if both miss, with load and error placeholders and a
					// fade-in.
					Bitmap bitmap = mFinalBitmap
							.getBitmapFromMemoryCache(images.get(position));
					if (bitmap != null) {
						holder.image.setImageBitmap(bitmap);
					} else {
						bitmap = mFinalBitmap.getBitmapFromDiskCache(images
								.get(position));
						if (bitmap != null) {
							holder.image.setImageBitmap(bitmap);
						} else {
							BitmapDisplayConfig config = new BitmapDisplayConfig();
							config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
							config.setLoadingBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.load));
							config.setLoadfailBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.error));
							mFinalBitmap.display(holder.image, images.get(
									position), config);
						}
					}
					holder.image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// position is final and captured, so the dialog removes the entry that
							// was at this index when the view was bound.
							aDlgImg=createAlertDialogImg(true, position);
							aDlgImg.show();
						}
					});
				}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}

	}

	/**
	 * Builds the dialog that asks whether to drop one attached courseware. Its negative button,
	 * labelled "确定", does the removal, and its positive button, "取消", only closes the dialog.
	 */
	private AlertDialog createAlertDialogImg(boolean isLightDialog, final int position) {
		AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, isLightDialog);
		builder.setMessage("放弃此课件吗？");
		builder.setTitle("课件推送");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					// The same position is removed from the adapter list, from "res" and from the
					// lists of the picker it came from: AddCoursewareActivity joins
					// SelectCollectionActivity's picks before SelectMyCourseActivity's. This relies
					// on the thumbnail at index i and the resource at index i describing the same
					// courseware, which holds while the URLs were inserted at the front in the same
					// order as "res".
					mImgAdapter.getImages().remove(position);
					mImgAdapter.notifyDataSetChanged();
					res.remove(position);
					// Example: with 2 items from SelectCollectionActivity, position 1 removes its
					// index 1, while position 3 removes SelectMyCourseActivity index 1 (3 minus
					// 2).
					int collected = SelectCollectionActivity.res == null ? 0 : SelectCollectionActivity.res.size();
					if(position<collected){
					SelectCollectionActivity.res.remove(position);
					SelectCollectionActivity.imgUrlList.remove(position);
					}else{
					SelectMyCourseActivity.res.remove(position-collected);
					SelectMyCourseActivity.imgUrlList.remove(position-collected);
					}
					// courseid is rebuilt from the remaining resources so that the next send
					// carries only what is still shown.
					ArrayList<String> resStr = new ArrayList<String>();
					for (int i = 0; i < res.size(); i++) {
						resStr.add(res.get(i).get("resID")+"");
					}
					courseid=StringUtil.connectString(resStr);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}
	private Handler handler_refresh = new Handler() {
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * Sends only when the message box has text. It fills the common fields, then adds the audience
	 * fields of each true flag and posts the form if the device is online; when offline, nothing
	 * is posted and no message is shown.
	 */
	private void sendMsg() {
		AjaxParams msgMap = null;
		if(fbxx.getText().length()>0){
			
			msgMap = new AjaxParams();
			msgMap.put("typeid", "1");
			msgMap.put("title", "课件推送");
			msgMap.put("contents", fbxx.getText().toString());
			msgMap.put("senderid", teacherInfo.getAccId()+"");
			msgMap.put("sendername", teacherInfo.getJiaoShiMingCheng());
			msgMap.put("account", teacherInfo.getAccount()+"");
			msgMap.put("courseid", courseid);
		// For the qxfsImg audience the school fields come from the teacher record, and the school
		// name is read again from the first stored TeacherInfo row.
		if(qxfsflag){
			msgMap.put("schoolid", teacherInfo.getXXDM());
			msgMap.put("xxid", teacherInfo.getXXID()+"");
			msgMap.put("receiver", finalDb.findAll(
					TeacherInfo.class).get(0).getXXMC());
		}
		if(njfsflag){
			// Quotes are doubled so that the label text stays inside the SQL string literal. The
			// first matching row is used; with no match (no grade picked) nothing is sent.
			List<GradeInfo> grades = finalDb.findAllByWhere(GradeInfo.class, "NJMC='"+gradeText.getText().toString().replace("'", "''")+"'");
			if (grades.isEmpty()) {
				Toast.makeText(this, "请先选择年级", 2000).show();
				return;
			}
			msgMap.put("gradeid", grades.get(0).getNJID());
			msgMap.put("receiver", gradeText.getText().toString());
		}
		if(bjfsflag){
			// Looks the class up by the name on the label, as the grade branch does, and uses the
			// first match's BJID.
			List<ClassInfo> classes = finalDb.findAllByWhere(ClassInfo.class, "BJMC='"+classText.getText().toString().replace("'", "''")+"'");
			if (classes.isEmpty()) {
				Toast.makeText(this, "请先选择班级", 2000).show();
				return;
			}
			msgMap.put("classid", classes.get(0).getBJID());
			msgMap.put("receiver", classText.getText().toString());
		}
		if(grfsflag){
			// For the chosen students, names are collected in stuID order. With stuID [a, b],
			// "recuserid" holds a and b joined, and "receiver" holds the names of a and b joined
			// in the same order.
			ArrayList<String> stuZh = new ArrayList<String>();
			ArrayList<String> stun = new ArrayList<String>();
			for (int i = 0; i < stuZhanghao.size(); i++) {
				stuZh.add(stuZhanghao.get(stuID.get(i)));
				stun.add(stuName.get(stuID.get(i)));
			}
			msgMap.put("recuserid", StringUtil.connectString(stuID));
			msgMap.put("receiver", StringUtil.connectString(stun));
		}
		// A loading dialog covers the request and is dismissed in both the success and the failure
		// callback.
		if (NetworkUtil.isNetworkConnected(this)) {
			LoadingDialog.newInstance().show(this, "加载中...");
			BaseRepository baseRepository = new BaseRepository();
			baseRepository.postResult(
					"http://app.example/api/message/sendMessage.json",
					RestData.class, msgMap,
					new AjaxCallBack<RestData>() {
						@Override
						public void onSuccess(RestData t) {
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							// Status 1 means the server accepted the message: the screen opens
							// CoursewareMessageActivity and closes itself. Any other status shows
							// the server's error text and keeps the form so it can be sent again.
							if (t.getStatus() == 1) {
								Toast.makeText(
										CoursrwarePropellingActivity.this,
										"消息发送成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(CoursrwarePropellingActivity.this,
										CoursewareMessageActivity.class);
								startActivity(intent);
								finish();
							} else {
								String err = t.getError().getError();
								Toast.makeText(
										CoursrwarePropellingActivity.this,
										err, Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							Toast.makeText(
									CoursrwarePropellingActivity.this,
									strMsg, Toast.LENGTH_LONG).show();
						}
					});
		}
		}
	}
}
