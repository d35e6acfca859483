/*
 * Shows one course's details from a CourseResourse passed in the intent and switches between a
 * directory tab and a description tab. initUi gives each fragment its argument Bundle, fills the
 * header views and loads the cover image through the shared FinalBitmap. onClick routes the back,
 * tab and buy taps. The two fragments live as long as the activity and are swapped by showFragment
 * with hide and show rather than being recreated.
 */
package com.dravetro.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.dialog.EnsureBuyDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.fragment.VideaDetailFragment;
import com.dravetro.app.fragment.VideadirFragment;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class CourseDetailActivity extends FragmentActivity implements View.OnClickListener{
	
	private RelativeLayout back;
	private TextView detail,dir,buy,money,personNum,gradeText,title,resType,school,teacher;
	private BitmapDisplayConfig config;
	private Intent intent;
	private FragmentManager manager;
	private FinalBitmap finalBitmap;
	/**
	 * Created with the activity; initUi sets their arguments before either is attached.
	 */
	private VideadirFragment vdir = new VideadirFragment();
	private VideaDetailFragment vdetail = new VideaDetailFragment();
	private ImageView res_img;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursedetail_activity);
		initUi();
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
	 * Expects a CourseResourse under the key "course"; a missing extra makes every getter
	 * below throw.
	 */
	private void initUi(){
		
		finalBitmap = AppApplication.instance.getFinalBitmap();
		intent = getIntent();
		CourseResourse resourseTemp = (CourseResourse) intent.getSerializableExtra("course");
		
		// Must come before finalBitmap.display below, which uses config.
		initConfig();
		
		
		Bundle bundle = new Bundle();
		// The resource id travels as a string, built by concatenating it with an empty string.
		bundle.putString("resID", resourseTemp.getResId()+"");
		vdir.setArguments(bundle);
		
		Bundle bundle1 = new Bundle();
		bundle1.putString("descripe",resourseTemp.getDescripe());
		vdetail.setArguments(bundle1);
		
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		dir = (TextView) findViewById(R.id.coursedir);
		dir.setOnClickListener(this);
		detail = (TextView) findViewById(R.id.coursedetail);
		detail.setOnClickListener(this);
		buy = (TextView) findViewById(R.id.buy);
		buy.setOnClickListener(this);
		
		manager = getSupportFragmentManager();
		// The directory fragment is shown first; showFragment later adds the detail fragment only
		// when it is not yet added.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment_container, vdir);
		transaction.commit();
		
		resType = (TextView) findViewById(R.id.resType);
		school = (TextView) findViewById(R.id.school);
		teacher = (TextView) findViewById(R.id.teacher);
		gradeText = (TextView) findViewById(R.id.grade);
		title = (TextView) findViewById(R.id.title);
		money = (TextView) findViewById(R.id.tv_moneyNum);
		personNum = (TextView) findViewById(R.id.personNum);
		
		res_img = (ImageView) findViewById(R.id.res_img);
		
		resType.setText(resourseTemp.getResType());
		teacher.setText(resourseTemp.getUsername());
		title.setText(resourseTemp.getTitle());
		money.setText(resourseTemp.getPoint());
		personNum.setText(resourseTemp.getViews());
		// Grades longer than four characters are cut to four plus "...": "abcdefg" shows as
		// "abcd...", while a four-character value stays whole.
		String grade = resourseTemp.getGrades();
		if(resourseTemp.getGrades().length()>4){
			grade = grade.substring(0,4)+"...";
		}
		gradeText.setText(grade);
		// A null or empty URL leaves res_img as the layout set it; otherwise the image loads with
		// the fade-in, loading and error bitmaps from initConfig.
		if(resourseTemp.getImgUrl()==null||resourseTemp.getImgUrl().equals("")){
		}else{
			finalBitmap.display(res_img, resourseTemp.getImgUrl(), config);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.coursedir:
			showFragment(vdir);
			break;
		case R.id.coursedetail:
			showFragment(vdetail);
			break;
		case R.id.buy:
			// EnsureBuyDialog is started as an activity, with no course data in the intent.
			Intent intent = new Intent(this,EnsureBuyDialog.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Tab switch: colours the two tab labels, attaches the fragment on first use, then hides both
	 * fragments and shows the chosen one in one transaction, so each keeps its state between
	 * switches.
	 */
	private void showFragment(Fragment fragment) {
		
		// The chosen tab is white, the other the layout's grey #F3F4F3.
		detail.setBackgroundColor(fragment == vdetail ? Color.WHITE : 0xfff3f4f3);
		dir.setBackgroundColor(fragment == vdir ? Color.WHITE : 0xfff3f4f3);
		FragmentTransaction transaction = manager.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(R.id.fragment_container, fragment);
		} 
		// Hiding both and then showing one works for either choice, since the later show leaves
		// the chosen fragment visible.
		transaction.hide(vdir);
		transaction.hide(vdetail);
		transaction.show(fragment);
		transaction.commit();

	}
	/**
	 * Display settings for the cover image: fade in, the load drawable while fetching, the error
	 * drawable on failure.
	 */
	private void initConfig(){
		config = new BitmapDisplayConfig();
		config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
		config.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.load));
		config.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.error));
	}
	
	
}
