/*
 * Lets a teacher write a notice with optional pictures and send it to picked students, one class,
 * one grade or the whole school. init wires the views, and onClick switches among the four send
 * modes by showing or hiding the grade, class and student pickers and setting the matching flags.
 * The pickers' replies arrive in onActivityResult. Pressing send uploads the pictures one at a
 * time through uploadHttp, which calls itself for the next picture. The handler then joins the
 * returned file names and calls sendMsg, which posts the notice with receiver fields chosen by the
 * active flag.
 */
package com.dravetro.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dravetro.app.net.BitmapUl;
import com.dravetro.app.net.HttpRequest;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.DialogUtils;
import com.dravetro.app.util.Json2HashMapUtils;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FubuTongzhiActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TeacherInfo teacherInfo;
	private ScrollView scroll;//ScrollView
	private RelativeLayout back,grfs,bjfs,njfs,qxfs,rebu,wz4,wz5,wz6;//返回键，个人发送，班级发送，年级发送，全校发送，选年级，选班级，选学生
	private TextView title,grfsTxt,bjfsTxt,njfsTxt,qxfsTxt,xznj,xzbj,xzxs,xzkm,
					studentName,parentName,
					gradeName, className,jin,swWdxName,xwWdxName,fsBtn;//标题，个人发送文字，班级发送文字，年级发送文字，全校发送文字，选年级，选班级，选学生,选科目
	private ImageView qxfsImg,njfsImg,bjfsImg,tu4,tu5,tu6,mChooseImgImageView;//全校发布图片，年级发布图片，班级发布图片,图4，图5，图6，选择图片
	private View view4,view5,view6,hview3,hview4,hview5,hview6; //view4,view5,view6左侧的竖线，hview3,hview4,hview5,hview6横着显示的线
	private EditText fbxx;
	/**
	 * URI strings of the pictures picked so far. setImages rebuilds this list, and it is passed to
	 * the picker so the picker knows the current selection.
	 */
	private ArrayList imgUri=new ArrayList();//图片的Uri
	private FinalHttp finalHttp;//网络请求
	private FinalDb finalDb;//本地查询
	private ImageAdapter mImgAdapter;//图片适配器
	private Dialog aDlgImg;
	/**
	 * Grid position of the add-picture cell, which equals the number of picked pictures. setImages
	 * sets it to size minus one, and deleting a picture decrements it.
	 */
	private int index=0;
	/**
	 * Record whether the grade, class and student pickers have been opened. The class picker needs
	 * isClick4 and the student picker needs isClick5.
	 */
	private boolean isClick3=false,isClick4=false,isClick5=false,isClick6=false;
	/**
	 * Each entry holds the keys bmp, uri, checked and path. The last entry is always the add
	 * button, whose uri and path are null.
	 */
	private ArrayList<HashMap<String, Object>> mImgDataList;//图片数据
	private NoScrollGridView mImgGridView;//图片网格控件
	/**
	 * uris and paths are filled per picture when send is pressed. imgPath receives, at the same
	 * index, the file name the server returns for that upload.
	 */
	private String[] uris,paths,imgPath;
	private String uuid;
	private String picNames;
	/**
	 * Chooses which way the next tap on jin toggles it: to the keyboard icon and the bottom of the
	 * page, or back to the label and the top.
	 */
	private boolean jingflag=true;
	/**
	 * Both maps are keyed by the entries of stuID and filled from the student picker's reply.
	 */
	private HashMap<String, String> stuName=new HashMap<String, String>(),
									stuZhanghao=new HashMap<String, String>();//stuName为学生姓名，stuZhanghao为学生账号，
	private ArrayList<String> stuID=new ArrayList<String>();//保存学生ID
	/**
	 * Every send-mode case in onClick sets all four flags together, so exactly one is true;
	 * personal sending is the default.
	 */
	public boolean grfsflag=true,bjfsflag=false,njfsflag=false,qxfsflag=false;//个人发送年级发送，班级发送，全校发送标记
	/**
	 * Taken from the "typeid" extra, defaulting to 2 when the extra is absent. It is sent as
	 * typeid and passed on to the next screen.
	 */
	private int strTypeId=0;//消息类型
	private String strTitle="";//发送页面的标题
	/**
	 * Index of the picture currently being uploaded. Send resets it to 0, and each successful
	 * upload except the last advances it by one.
	 */
	private int iForImg=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabuxinxi_activity);
		// The extras are read before init because init puts strTitle into the title view.
		Intent intent = getIntent();
		if(intent != null) {
			strTypeId = intent.getIntExtra("typeid", 2);
			strTitle = intent.getStringExtra("title");
		}
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	/**
	 * 初始化组件
	 */
	public void init(){
		scroll=(ScrollView)findViewById(R.id.scroll);
		mChooseImgImageView = (ImageView) this.findViewById(R.id.xt);
		// Opens the same picker as the grid's add cell: request code 99, carrying the current
		// count and the URIs already chosen.
		mChooseImgImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //选择图片
				Intent intent = new Intent(FubuTongzhiActivity.this, SelectImageActivity.class);
				intent.putExtra("size", index);
				intent.putStringArrayListExtra("imgUri", imgUri);
				startActivityForResult(intent, 99);
			}
		});
		title=(TextView)findViewById(R.id.title);
		title.setText(strTitle);
		mImgDataList = new ArrayList<HashMap<String,Object>>();
		finalDb=AppApplication.getInstance().getFinalDb();
		finalHttp=AppApplication.getInstance().getFinalHttp();
		// Uses the first stored TeacherInfo row, so the local table must hold at least one row
		// before this screen opens.
		teacherInfo=finalDb.findAll(TeacherInfo.class).get(0);
		back=(RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		fsBtn=(TextView)findViewById(R.id.fsBtn);
		fsBtn.setOnClickListener(this);
		hview3=findViewById(R.id.hxian3);
		hview4=findViewById(R.id.hxian4);
		hview5=findViewById(R.id.hxian5);
		hview6=findViewById(R.id.hxian6);
		mImgGridView = (NoScrollGridView) findViewById(R.id.jiatu);
		mImgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The add-button entry is created first with null uri and path. It must stay last, because
		// getView, onItemClick and the send loop all treat the last entry as the button.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
		map.put("uri", null);
		map.put("checked", false);
		map.put("path", null);
		mImgDataList.add(map);
		mImgAdapter = new ImageAdapter(mImgDataList, this);
		mImgGridView.setAdapter(mImgAdapter);
		mImgGridView.setOnItemClickListener(this);
		grfs=(RelativeLayout)findViewById(R.id.grfs);
		grfsTxt=(TextView)findViewById(R.id.grfsTxt);
		bjfs=(RelativeLayout)findViewById(R.id.bjfs);
		bjfsImg=(ImageView)findViewById(R.id.bjfsImg);
		bjfsTxt=(TextView)findViewById(R.id.bjfsTxt);
		njfs=(RelativeLayout)findViewById(R.id.njfs);
		njfsImg=(ImageView)findViewById(R.id.njfsImg);
		njfsTxt=(TextView)findViewById(R.id.njfsTxt);
		qxfs=(RelativeLayout)findViewById(R.id.qxfs);
		qxfsImg=(ImageView)findViewById(R.id.qxfsImg);
		qxfsTxt=(TextView)findViewById(R.id.qxfsTxt);
		xznj=(TextView)findViewById(R.id.xznj);
		xzbj=(TextView)findViewById(R.id.xzbj);
		xzxs=(TextView)findViewById(R.id.xzxs);
		grfs.setOnClickListener(this);
		bjfs.setOnClickListener(this);
		njfs.setOnClickListener(this);
		qxfs.setOnClickListener(this);
		wz4=(RelativeLayout)findViewById(R.id.wz4);
		tu4=(ImageView)findViewById(R.id.xx4);
		view4=findViewById(R.id.sxian4);
		wz5=(RelativeLayout)findViewById(R.id.wz5);
		tu5=(ImageView)findViewById(R.id.xx5);
		view5=findViewById(R.id.sxian5);
		wz6=(RelativeLayout)findViewById(R.id.wz6);
		tu6=(ImageView)findViewById(R.id.xx6);
		view6=findViewById(R.id.sxian6);
		studentName=(TextView)findViewById(R.id.student_name);
		parentName=(TextView)findViewById(R.id.patriarch_name);
		gradeName=(TextView)findViewById(R.id.nianji_name);
		className=(TextView)findViewById(R.id.banji_name);
		swWdxName=(TextView)findViewById(R.id.sw_wdx);
		xwWdxName=(TextView)findViewById(R.id.xw_wdx);
		studentName.setOnClickListener(this);
		parentName.setOnClickListener(this);
		gradeName.setOnClickListener(this);
		className.setOnClickListener(this);
		swWdxName.setOnClickListener(this);
		xwWdxName.setOnClickListener(this);
		wz4.setOnClickListener(this);
		wz5.setOnClickListener(this);
		wz6.setOnClickListener(this);
		// The class and student steps stay disabled until onActivityResult receives a grade or
		// class reply and enables them again.
		wz5.setClickable(false);
		wz6.setClickable(false);
		jin=(TextView)findViewById(R.id.jin);
		jin.setOnClickListener(this);
		rebu=(RelativeLayout)findViewById(R.id.reba);
		fbxx=(EditText)findViewById(R.id.fbxx);
		// Restyles the send button whenever the text changes: the filled style when there is text,
		// white with blue text when the field is empty.
		fbxx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 if(fbxx.getText().length()>0){
					 fsBtn.setBackgroundResource(R.drawable.fasongbg);
					 fsBtn.setTextColor(Color.WHITE);
				 }else{
					 fsBtn.setBackgroundColor(Color.WHITE);
					 fsBtn.setTextColor(0xFF1970BE);
				 }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 下拉框选择后返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply is handled only when it carries an Intent. Request codes 1, 2 and 3 come from
		// the grade, class and student pickers, which all return result code 0.
		if(data!=null){
			if(requestCode==1&&resultCode==0){
				String nianji=data.getStringExtra("nianji");
				xznj.setText(nianji);
				wz5.setClickable(true);
			}else if(requestCode==2&&resultCode==0){
				String banji=data.getStringExtra("banji");
				xzbj.setText(banji);
				wz6.setClickable(true);
			}else if(requestCode==3&&resultCode==0){
				String xuesheng=data.getStringExtra("str");
				// The student picker returns a display string, ID-keyed name and account maps, and
				// the ordered ID list. sendMsg later reads all of these.
				stuName=(HashMap<String, String>)data.getSerializableExtra("stuName");
				stuZhanghao=(HashMap<String, String>)data.getSerializableExtra("stuZhanghao");
				stuID=data.getStringArrayListExtra("stuID");
				// Display text longer than 8 characters is cut to its first 7 plus "...". For
				// example, a 10-character string shows as 7 characters followed by the dots.
				if(xuesheng.length()>8){
					xuesheng=xuesheng.substring(0, 7)+"...";
				}
				xzxs.setText(xuesheng);
			}
			// The picker returns the whole selection, so the list is rebuilt rather than appended
			// to. A fresh add-button entry is placed first, then the picked pictures are inserted
			// before it. With 3 pictures they take positions 0 to 2, the button takes 3, and
			// setImages sets index to 3.
			if (requestCode == 99 && resultCode == 98) {//选择图片返回
				mImgDataList.clear();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
				map.put("uri", null);
				map.put("checked", false);
				map.put("path", null);
				mImgDataList.add(map);
				ArrayList<HashMap<String, Object>> mDataTemp = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
				mImgDataList.addAll(0, mDataTemp);
				mImgAdapter.setImages(mImgDataList);
				mImgAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	@SuppressLint("NewApi") public void onClick(View v) {
		// The four send-mode cases only change styling, visibility and flags. Text already chosen
		// in the pickers is kept.
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			// Personal mode shows all three picker rows: grade, class and student.
			case R.id.grfs://个人发送
				grfs.setBackgroundResource(R.drawable.maxlanyuan_ic);
				grfsTxt.setTextColor(Color.WHITE);
				bjfsImg.setBackgroundResource(R.drawable.wxz_ic);
				bjfsTxt.setTextColor(0xFF58AFF4);
				njfsImg.setBackgroundResource(R.drawable.wxz_ic);
				njfsTxt.setTextColor(0xFF58AFF4);
				qxfsImg.setBackgroundResource(R.drawable.wxz_ic);
				qxfsTxt.setTextColor(0xFF58AFF4);
				view4.setVisibility(View.VISIBLE);
				tu4.setVisibility(View.VISIBLE);
				wz4.setVisibility(View.VISIBLE);
				hview4.setVisibility(View.VISIBLE);
				view5.setVisibility(View.VISIBLE);
				tu5.setVisibility(View.VISIBLE);
				wz5.setVisibility(View.VISIBLE);
				hview5.setVisibility(View.VISIBLE);
				view6.setVisibility(View.VISIBLE);
				tu6.setVisibility(View.VISIBLE);
				wz6.setVisibility(View.VISIBLE);
				hview6.setVisibility(View.VISIBLE);
				grfsflag=true;bjfsflag=false;njfsflag=false;qxfsflag=false;
				break;
			// Class mode hides the student row and shows the grade and class rows.
			case R.id.bjfs://班级发送
				grfs.setBackgroundResource(R.drawable.wxz_ic);
				grfsTxt.setTextColor(0xFF58AFF4);
				bjfsImg.setBackgroundResource(R.drawable.maxlanyuan_ic);
				bjfsTxt.setTextColor(Color.WHITE);
				njfsImg.setBackgroundResource(R.drawable.wxz_ic);
				njfsTxt.setTextColor(0xFF58AFF4);
				qxfsImg.setBackgroundResource(R.drawable.wxz_ic);
				qxfsTxt.setTextColor(0xFF58AFF4);
				view6.setVisibility(View.GONE);
				tu6.setVisibility(View.GONE);
				wz6.setVisibility(View.GONE);
				hview6.setVisibility(View.GONE);
				view4.setVisibility(View.VISIBLE);
				tu4.setVisibility(View.VISIBLE);
				wz4.setVisibility(View.VISIBLE);
				hview4.setVisibility(View.VISIBLE);
				view5.setVisibility(View.VISIBLE);
				tu5.setVisibility(View.VISIBLE);
				wz5.setVisibility(View.VISIBLE);
				hview5.setVisibility(View.VISIBLE);
				grfsflag=false;bjfsflag=true;njfsflag=false;qxfsflag=false;
				break;
			// Grade mode shows only the grade row.
			case R.id.njfs://年级发送
				view6.setVisibility(View.GONE);
				tu6.setVisibility(View.GONE);
				wz6.setVisibility(View.GONE);
				hview6.setVisibility(View.GONE);
				view5.setVisibility(View.GONE);
				tu5.setVisibility(View.GONE);
				wz5.setVisibility(View.GONE);
				hview5.setVisibility(View.GONE);
				view4.setVisibility(View.VISIBLE);
				tu4.setVisibility(View.VISIBLE);
				wz4.setVisibility(View.VISIBLE);
				hview4.setVisibility(View.VISIBLE);
				grfs.setBackgroundResource(R.drawable.wxz_ic);
				grfsTxt.setTextColor(0xFF58AFF4);
				bjfsImg.setBackgroundResource(R.drawable.wxz_ic);
				bjfsTxt.setTextColor(0xFF58AFF4);
				njfsImg.setBackgroundResource(R.drawable.maxlanyuan_ic);
				njfsTxt.setTextColor(Color.WHITE);
				qxfsImg.setBackgroundResource(R.drawable.wxz_ic);
				qxfsTxt.setTextColor(0xFF58AFF4);
				grfsflag=false;bjfsflag=false;njfsflag=true;qxfsflag=false;
				break;
			// Whole-school mode hides all three picker rows, because sendMsg needs no grade, class
			// or student in this mode.
			case R.id.qxfs://全校发送
				view4.setVisibility(View.GONE);
				tu4.setVisibility(View.GONE);
				wz4.setVisibility(View.GONE);
				hview4.setVisibility(View.GONE);
				view5.setVisibility(View.GONE);
				tu5.setVisibility(View.GONE);
				wz5.setVisibility(View.GONE);
				hview5.setVisibility(View.GONE);
				view6.setVisibility(View.GONE);
				tu6.setVisibility(View.GONE);
				wz6.setVisibility(View.GONE);
				hview6.setVisibility(View.GONE);
				grfs.setBackgroundResource(R.drawable.wxz_ic);
				grfsTxt.setTextColor(0xFF58AFF4);
				bjfsImg.setBackgroundResource(R.drawable.wxz_ic);
				bjfsTxt.setTextColor(0xFF58AFF4);
				njfsImg.setBackgroundResource(R.drawable.wxz_ic);
				njfsTxt.setTextColor(0xFF58AFF4);
				qxfsImg.setBackgroundResource(R.drawable.maxlanyuan_ic);
				qxfsTxt.setTextColor(Color.WHITE);
				grfsflag=false;bjfsflag=false;njfsflag=false;qxfsflag=true;
				break;
			// Picking a grade resets any class and student choices to their placeholders and
			// disables those steps again. This keeps later choices consistent with the new grade.
			// The grade picker is then opened with request code 1.
			case R.id.wz4:
				tu4.setBackgroundResource(R.drawable.huang_ic);
				view4.setBackgroundColor(0xFF59AFF3);
				xznj.setTextColor(0xFFF6A10D);
				wz5.setClickable(false);
				wz6.setClickable(false);
				xznj.setText("请选择年级");
				if (isClick6) {
					isClick6 = false;
					tu6.setBackgroundResource(R.drawable.huiyuan_ic);
					view6.setBackgroundColor(0xFF59AFF3);
					xzxs.setTextColor(0xFFC7C7C7);
					xzxs.setText("请选择学生");
				}
				if (isClick5) {
					isClick5 = false;
					tu5.setBackgroundResource(R.drawable.huiyuan_ic);
					view5.setBackgroundColor(0xFF59AFF3);
					xzbj.setTextColor(0xFFC7C7C7);
					xzbj.setText("请选择班级");
				}
				//选择年级
				Intent intent=new Intent(this,XznjDialog.class);
				startActivityForResult(intent,1);
				isClick4 = true;
				break;
			case R.id.wz5:
				// Runs only after the grade picker has been opened. It resets a student choice,
				// marks the grade step as done and passes the shown grade text as "grade" to the
				// class picker, using request code 2.
				if(isClick4){
					tu5.setBackgroundResource(R.drawable.huang_ic);
					view5.setBackgroundColor(0xFF59AFF3);
					xzbj.setTextColor(0xFFF6A10D);
					wz6.setClickable(false);
					tu4.setBackgroundResource(R.drawable.lanyuan_ic);
					view4.setBackgroundColor(0xFF59AFF3);
					xznj.setTextColor(0xFF59AFF3);
					if(isClick6){
						isClick6=false;
						tu6.setBackgroundResource(R.drawable.huiyuan_ic);
						view6.setBackgroundColor(0xFF59AFF3);
						xzxs.setTextColor(0xFFC7C7C7);
						xzxs.setText("请选择学生");
					}
					Intent intent1=new Intent(this,XzbjDialog.class);
					String gradeName=xznj.getText().toString();
					intent1.putExtra("grade", gradeName);
					startActivityForResult(intent1, 2);
					isClick5 = true;
				}
				break;
			// jingflag alternates between the two states on each tap.
			case R.id.jin:
				if(jingflag){
					jin.setText("");
					jin.setBackgroundResource(R.drawable.lxf_jianpan);
					scroll.fullScroll(View.FOCUS_DOWN);
					jingflag=false;
				}else{
					jin.setText("考勤信息");
					jin.setBackgroundResource(R.drawable.img_checkcode_bg);
					scroll.fullScroll(View.FOCUS_UP);
					jingflag=true;
				}
				break;
			case R.id.fsBtn:
				// uris and paths are sized one less than the list so the trailing add button is
				// left out; for example, 4 entries give 3 pictures. Every other entry must hold a
				// non-null uri and path, because toString is called on both.
				uuid = "" + UUID.randomUUID();
				uris = new String[mImgDataList.size() - 1];
				paths = new String[mImgDataList.size() - 1];
				for (int i = 0; i < mImgDataList.size() - 1; i++) {
					HashMap<String, Object> map = mImgDataList.get(i);
					uris[i] = map.get("uri").toString();
					paths[i] = map.get("path").toString();
				}
				try {
					// With pictures, imgPath is allocated and the upload chain starts at index 0.
					// Without pictures, message 2 sends the text at once.
					if (uris.length > 0) {
						imgPath = new String[uris.length];
						iForImg = 0;
						uploadHttp(uris.length);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.student_name:
				// Each of these cases appends a fixed attendance sentence to the notice through
				// addTongpeifu.
				addTongpeifu("尊敬的家长您好！您的孩子上午正常到校！");
				break;
			case R.id.patriarch_name:
				addTongpeifu("尊敬的家长您好！您的孩子上午正常离校！");
				break;
			case R.id.nianji_name:
				addTongpeifu("尊敬的家长您好！您的孩子下午正常到校！");
				break;
			case R.id.banji_name:
				addTongpeifu("尊敬的家长您好！您的孩子下午正常离校！");
				break;
			case R.id.wz6:
				// Runs only after the class picker has been opened. It marks the grade and class
				// steps as done and passes the shown class text as "class" to the student picker,
				// using request code 3.
				if(isClick5){
					tu6.setBackgroundResource(R.drawable.huang_ic);
					view6.setBackgroundColor(0xFF59AFF3);
					xzxs.setTextColor(0xFFF6A10D);
					tu4.setBackgroundResource(R.drawable.lanyuan_ic);
					view4.setBackgroundColor(0xFF59AFF3);
					xznj.setTextColor(0xFF59AFF3);
					tu5.setBackgroundResource(R.drawable.lanyuan_ic);
					view5.setBackgroundColor(0xFF59AFF3);
					xzbj.setTextColor(0xFF59AFF3);
					Intent intent2=new Intent(this,XzxsDialog.class);
					String className=xzbj.getText().toString();
					intent2.putExtra("class", className);
					startActivityForResult(intent2, 3);
					isClick6 = true;
				}
				break;
			case R.id.sw_wdx:
				addTongpeifu("尊敬的家长您好！您的孩子上午未正常到校请关注！");
				break;
			case R.id.xw_wdx:
				addTongpeifu("尊敬的家长您好！您的孩子下午未正常到校请关注！");
				break;
		}
	}

	/**
	 * 将一条通配语句追加到发布内容末尾
	 */
	private void addTongpeifu(String str){
		// The sentence is appended with no separator. setText fires the text watcher, so the send
		// button's style also updates.
		String text=fbxx.getText().toString();
		text+=str;
		fbxx.setText(text);
	}
	/**
	 * 上传图片
	 */
	private void uploadHttp(final int imgSize) throws IOException {
		// Handles only the picture at iForImg. The next picture is started from onSuccess, so a
		// single request runs at a time and iForImg always names the current one.
		Uri uri = Uri.parse(uris[iForImg]);
		final File file = File.createTempFile("temp", ".jpg");
		// The picture is decoded through BitmapUl with 800 by 800 as the requested size. It is
		// then written to the temp file as a JPEG at quality 100.
		Bitmap bitmap = BitmapUl.decodeBitmapFixOrientation(this, uri, paths[iForImg], 800, 800);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The temp file is posted in the multipart field "files".
		params.put("files", file);
		HttpRequest.post(FubuTongzhiActivity.this, "http://app.example/api/message/fileUpload.json", params, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				// iForImg is zero-based, so one is added for the message; the first picture reads
				// as number 1.
				Toast.makeText(FubuTongzhiActivity.this, "开始上传第" + (iForImg + 1) + "张图片...", Toast.LENGTH_SHORT).show();
			}

			public void onFinish() {
				// The temp file is deleted when the request finishes, whether it succeeded or
				// failed.
				file.delete();
			}

			// A failure reports the failing index through message 1. The chain stops there, so the
			// later pictures and the notice itself are not sent.
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.e("error", error.toString());
				Message msg =handler.obtainMessage();
				msg.what=1;
				msg.arg1=iForImg;
				handler.sendMessage(msg);
			}

			public void onSuccess(String response) {
				try {
					JSONObject dataJson = new JSONObject(response);
					HashMap<String, Object> resultMap = new HashMap<String, Object>();
					// The reply must contain a "data" object holding "fileName". When "data" is
					// missing, a JSONException is thrown and routed to onFailure, just like a
					// network error.
					Json2HashMapUtils.JsonToHashMap(dataJson, resultMap);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dataMap = (HashMap<String, Object>) resultMap.get("data");
					if (dataMap == null) throw new JSONException(response);
					imgPath[iForImg] = dataMap.get("fileName") + "";
					// The last index triggers message 0; any earlier index advances and uploads
					// the next picture. With imgSize 3, indices 0 and 1 continue the chain and
					// index 2 sends message 0.
					if (iForImg == imgSize-1) {						
						Message msg=handler.obtainMessage();
						msg.what=0;
						handler.sendMessage(msg);
					}else if(iForImg>=0&&iForImg<imgSize){
						iForImg+=1;
						uploadHttp(imgSize);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
		});
	}
	/**
	 * 点击图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A tap on the add cell opens the picker, and a tap on any picture asks whether to remove
		// it.
		if (position == index) {
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("size", index);
			intent.putStringArrayListExtra("imgUri", imgUri);
			startActivityForResult(intent, 99);
		} else {
			aDlgImg = createAlertDialogImg(true, position);
			aDlgImg.show();
		}
	}
	/**
	 * Grid adapter whose last item is always the add button. setImages also keeps the activity's
	 * index and imgUri in step with the list it is given.
	 */
	class ImageAdapter extends BaseAdapter {
		protected ArrayList<HashMap<String, Object>> images;
		private Context context;
		private LayoutInflater inflater;
		public ArrayList<HashMap<String, Object>> getImages() {
			return images;
		}
		public void setImages(ArrayList<HashMap<String, Object>> images) {
			this.images = images;
			index = images.size() - 1;
			imgUri.clear();
			for (HashMap<String, Object> img : images) {
				// An entry whose uri turns into an empty string or "null" is skipped, which leaves
				// out the add button.
				String uri = "" + img.get("uri");
				if (!StringUtil.isEmpty(uri) && !"null".equals(uri)) {
					imgUri.add(uri);
				}
			}
		}
		public ImageAdapter(ArrayList<HashMap<String, Object>> images, Context context) {
			this.images = images;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_image_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = images.get(position);
			if (position == images.size() - 1) {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.image.setImageBitmap((Bitmap) item.get("bmp"));
			} else {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context, (Uri) item.get("uri"), item.get("path").toString(), 128, 128));
			}
			return convertView;
		}
		class ViewHolder {
			ImageView image;
		}
	}
	/**
	 * 删除图片确认框
	 */
	private AlertDialog createAlertDialogImg(boolean isLightDialog, final int position) {
		AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, isLightDialog);
		builder.setMessage("放弃这张图片吗？");
		builder.setTitle("开学吧");
		// Here the negative button carries the confirm label and removes the picture, while the
		// positive button is cancel and does nothing. index is decremented so it still points at
		// the add cell.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mImgAdapter.getImages().remove(position);
				index--;
				imgUri.remove(position);
				mImgAdapter.notifyDataSetChanged();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
	/**
	 * 处理图片上传结果并发送信息
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				// The returned names are joined with ";" in upload order; for example, a.jpg and
				// b.jpg become "a.jpg;b.jpg".
				for (int i = 0; i < imgPath.length; i++) {
					if (i == 0) {
						picNames = imgPath[0];
					} else if (i > 0) {
						picNames += ";" + imgPath[i];
					}
				}
				Log.e("imgPath", picNames);
				sendMsg();
			}else if(msg.what==1){
				Toast.makeText(FubuTongzhiActivity.this, "第"+(msg.arg1+1)+"张图片上传失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
				// 没有图片，直接发送
				picNames = null;
				sendMsg();
			}
		}
	};
	/**
	 * 发送信息
	 */
	private void sendMsg(){
		// Nothing is sent when the notice text is empty. The common fields come from the type, the
		// title, the text and the stored teacher row.
		if(fbxx.getText().length()>0){
			AjaxParams msgMap = new AjaxParams();
			msgMap.put("typeid", strTypeId + "");
			msgMap.put("title", strTitle);
			msgMap.put("contents", fbxx.getText().toString());
			msgMap.put("senderid", teacherInfo.getAccId()+"");
			msgMap.put("account", teacherInfo.getAccount()+"");
			msgMap.put("sendername", teacherInfo.getJiaoShiMingCheng());
			// picNames holds the joined file names of this send's uploads (null without pictures), and
			// "picadd" is only sent when it is non-empty.
			if (!StringUtil.isEmpty(picNames))
				msgMap.put("picadd", picNames);
			if (qxfsflag) {// 全校
				// Whole-school sends carry the school code and id, and the receiver is the school
				// name from the first teacher row.
				msgMap.put("schoolid", teacherInfo.getXXDM());
				msgMap.put("xxid", teacherInfo.getXXID()+"");
				msgMap.put("receiver", finalDb.findAll(TeacherInfo.class).get(0).getXXMC());
			}
			if (njfsflag) {// 年级
				// The grade name shown on screen is looked up in the local table; single quotes
				// are doubled to keep the SQL literal intact. Before a grade is picked the text is
				// the placeholder, which matches no row, and nothing is sent.
				List<GradeInfo> gradeInfos = finalDb.findAllByWhere(GradeInfo.class,"NJMC='" + xznj.getText().toString().replace("'", "''") + "'");
				if (gradeInfos.isEmpty()) {
					Toast.makeText(this, "请先选择年级", Toast.LENGTH_SHORT).show();
					return;
				}
				msgMap.put("gradeid", gradeInfos.get(0).getNJID());
				msgMap.put("receiver", xznj.getText().toString());
			}
			if (bjfsflag) {// 班级
				// Uses the same lookup as the grade branch, against class names. When nothing
				// matches, the user is told to pick a class and the send stops.
				List<ClassInfo> classInfos = finalDb.findAllByWhere(ClassInfo.class,"BJMC='" + xzbj.getText().toString().replace("'", "''") + "'");
				if (classInfos.isEmpty()) {
					Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
					return;
				}
				msgMap.put("classid", classInfos.get(0).getBJID());
				msgMap.put("receiver", xzbj.getText().toString());
			}
			if (grfsflag) {// 个人(学生)
				// Names are collected by walking stuID in order and looking each one up in
				// stuName. recuserid and receiver are both joined through
				// StringUtil.connectString.
				ArrayList<String> stuZh=new ArrayList<String>();
				ArrayList<String> stun=new ArrayList<String>();
				for(int i=0;i<stuZhanghao.size();i++){
					stuZh.add(stuZhanghao.get(stuID.get(i)));
					stun.add(stuName.get(stuID.get(i)));
				}
				msgMap.put("recuserid", StringUtil.connectString(stuID));
				msgMap.put("receiver", StringUtil.connectString(stun));
			}
			// Posts only when a network connection is reported. The loading dialog is dismissed in
			// both callbacks.
			if (NetworkUtil.isNetworkConnected(this)) {
				LoadingDialog.newInstance().show(this,"加载中...");
				BaseRepository restRepository = new BaseRepository();
				restRepository.postResult("http://app.example/api/message/sendMessage.json",RestData.class, msgMap,new AjaxCallBack<RestData>() {
					public void onSuccess(RestData data) {
						super.onSuccess(data);
						LoadingDialog.newInstance().dismiss();
						// Status 1 means success: the screen opens ZuoyexinxiActivity with the
						// same title and typeid, then finishes. Any other status shows the
						// server's error text.
						if (data.getStatus() == 1) {
							Toast.makeText(FubuTongzhiActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(FubuTongzhiActivity.this, ZuoyexinxiActivity.class);
							intent.putExtra("title",strTitle);
							intent.putExtra("typeid", strTypeId);
							startActivity(intent);
							FubuTongzhiActivity.this.finish();
						} else {
							String err = data.getError().getError();
							Toast.makeText(FubuTongzhiActivity.this, err, Toast.LENGTH_LONG).show();
						}
					}
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(FubuTongzhiActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
