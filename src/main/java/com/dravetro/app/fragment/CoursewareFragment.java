/*
 * Builds the courseware home page, which has a three-image banner, three course grids, a panel
 * that select_btn shows and hides, and a keyword search. The caption under the banner follows the
 * current slide. Each grid shows up to four courses read from the local FinalDb by class id. init
 * wires every view and listener, fills the grid lists and only then builds each grid's adapter on
 * its list. Search deletes earlier result rows tagged 'seach', posts the keyword to the server,
 * stores every returned course with that tag and then opens CourseListActivity; tapping a grid
 * cell passes that cell's CourseResourse to CourseDetailActivity.
 */
package com.dravetro.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.CourseDetailActivity;
import com.dravetro.app.activity.CourseListActivity;
import com.dravetro.app.adapter.CoursewareAdapter;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.repository.CourseResourseRepository;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.NoScrollGridView;
import com.dravetro.app.widget.RectFlowIndicator;
import com.dravetro.app.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 首页课件包Fragment
 * 
 */
public class CoursewareFragment extends Fragment implements
		View.OnClickListener, ViewFlow.ViewSwitchListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private View view;
	private RelativeLayout selectBtn, selectKuang, enter;
 	private EditText keyword;
	private ViewFlow viewFlow;
	private RectFlowIndicator indic;
	private ImageView select;
	private NoScrollGridView schoolGridView, habitGridView, qinziGridView;
	private TextView maqueeTxt, countTxt;
	/**
	 * Static, so these three lists are shared by every instance of this fragment; getGridViewData
	 * points the fields at fresh lists each time a view is created.
	 */
	private static ArrayList<HashMap<String, Object>> schoolDataList = new ArrayList<HashMap<String, Object>>(),
			habitDataList = new ArrayList<HashMap<String, Object>>(),
			qinziDataList = new ArrayList<HashMap<String, Object>>();
	private CoursewareAdapter habitAdapter, qinziAdapter, schoolAdapter;
	/**
	 * Reused by every click handler and the search callback; each assigns a new Intent before
	 * starting it.
	 */
	private Intent intent;
	private FinalBitmap finalBitmap;
	private FinalHttp finalHttp;
	private FinalDb finalDb;
	/**
	 * pics, title and count are parallel: onSwitched indexes title and count with the banner
	 * position, so each needs at least as many entries as pics, three here.
	 */
	int[] pics = new int[] {R.drawable.marquee_img1, R.drawable.marquee_img2, R.drawable.marquee_img3};
	String[] title = new String[] {"",
			"", ""};
	String[] count = new String[] {"", "", ""};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.courseware_fragment, container, false);
		init();
		return view;
	}
	
	private void init() {
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();
		// 获取AppApplication中的finalBitmap实例
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		enter = (RelativeLayout) view.findViewById(R.id.enter);
		enter.setOnClickListener(this);
		keyword = (EditText) view.findViewById(R.id.keyword);
		maqueeTxt = (TextView) view.findViewById(R.id.maqueeTxt);
		countTxt = (TextView) view.findViewById(R.id.countTxt);
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		indic = (RectFlowIndicator) view.findViewById(R.id.viewflowindic);
		schoolGridView = (NoScrollGridView) view
				.findViewById(R.id.school_gridview);
		habitGridView = (NoScrollGridView) view.findViewById(R.id.habit_gridview);
		qinziGridView = (NoScrollGridView) view.findViewById(R.id.qinzi_gridview);
		select = (ImageView) view.findViewById(R.id.filter);
		selectKuang = (RelativeLayout) view.findViewById(R.id.select_kuang);
		selectBtn = (RelativeLayout) view.findViewById(R.id.select_btn);
		// 点击GridView任何一项时,因为GridView铺满屏幕,所以出现一片黑色,这里去事件处理
		schoolGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		habitGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		qinziGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		select.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		viewFlow.setOnViewSwitchListener(this);
		viewFlow.setOnTouchListener(this);
		schoolGridView.setOnItemClickListener(this);
		habitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(getActivity(), CourseDetailActivity.class);
				// Reads the static field at click time, so it sees whatever list getGridViewData
				// last assigned, which is the list habitAdapter was built on.
				intent.putExtra("course", (CourseResourse) habitDataList.get(position).get("course"));
				startActivity(intent);
			}
		});
		qinziGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(getActivity(), CourseDetailActivity.class);
				intent.putExtra("course", (CourseResourse) qinziDataList.get(position).get("course"));
				startActivity(intent);
			}
		});
		ImageAdapter imageAdapter = new ImageAdapter(getActivity(), null, pics);
		viewFlow.setAdapter(imageAdapter, 0);
		// Raises the indicator above its siblings so the banner images are not drawn over it.
		indic.bringToFront();
		viewFlow.setFlowIndicator(indic);
		// The banner was just set to start on slide 0, so caption and count are set from index 0
		// to match before any switch event arrives.
		maqueeTxt.setText(title[0]);
		countTxt.setText(count[0]);
		// Must run before the adapters are built: it points the static list fields at new lists,
		// and adapters built earlier would keep the old, emptied ones.
		getGridViewData();
		schoolAdapter = new CoursewareAdapter(schoolDataList, getActivity(), finalBitmap);
		habitAdapter = new CoursewareAdapter(habitDataList, getActivity(), finalBitmap);
		qinziAdapter = new CoursewareAdapter(qinziDataList, getActivity(), finalBitmap);

		schoolGridView.setAdapter(schoolAdapter);
		habitGridView.setAdapter(habitAdapter);
		qinziGridView.setAdapter(qinziAdapter);
	}
	/*资源下属内容*/
	private void getGridViewData() {
		// Clearing first also empties the previous list objects still held by adapters from any
		// earlier view; the fields are then pointed at new lists, one per category id.
		schoolDataList.clear();
		habitDataList.clear();
		qinziDataList.clear();
		schoolDataList = getDataList(31346);
		habitDataList = getDataList(31343);
		qinziDataList = getDataList(31342);
		
	}

	/**
	 * 从数据库中获取数据
	 * @param classifyid 分类id
	 * @return 分类查询得到的数据
	 */
	public ArrayList<HashMap<String, Object>> getDataList(int classifyid){
		// Each map carries display text under image, perNum, courseTitle, moneyNum and userName,
		// plus the untruncated CourseResourse under course for the detail screen; no matching rows
		// give an empty list.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		List<CourseResourse> slist = finalDb.findAllByWhere(CourseResourse.class, "classid='"+classifyid+"'");
		if(slist.size() > 0){
			int count = 0; 
			// Caps the grid at four cells: 7 stored rows give count 4, 3 rows give count 3.
			if(slist.size() >= 4 ){
				count = 4;
			}else{
				count = slist.size();
			}
			for(int i=0; i<count; i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				CourseResourse	courseResourse = slist.get(i);
				map.put("image", courseResourse.getImgUrl());
				map.put("perNum", courseResourse.getViews()+"人学习");
				String title = courseResourse.getTitle();
				// Titles longer than eight characters are cut to eight plus an ellipsis, so a
				// ten-character title shows its first eight and then '...', while an
				// eight-character title stays whole; the username below follows the same rule.
				if(title.length() > 8){
					title = title.substring(0, 8)+"...";
				}
				map.put("courseTitle", title);
				map.put("moneyNum", courseResourse.getPoint());
				String userName = courseResourse.getUsername();
				if(userName.length() > 8){
					userName = userName.substring(0, 8)+"...";
				}
				map.put("userName", userName);
				map.put("course", courseResourse);
				dataList.add(map);
			}
		}
		return dataList;
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is down the ViewFlow asks its parents not to intercept, so horizontal
		// swipes reach the banner instead of a scrolling parent; only ACTION_UP allows
		// interception again, and every other action, ACTION_CANCEL included, takes the disallow
		// branch. Returning false lets the ViewFlow still handle the event itself.
		ViewFlow vf = (ViewFlow) v;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			vf.requestDisallowInterceptTouchEvent(false); // 允许父容器拦截事件
		} else {
			vf.requestDisallowInterceptTouchEvent(true); // 禁止父容器拦截事件
		}
		return false;
	}

	@Override
	public void onSwitched(View view, int position) {
		// position comes from the ViewFlow and indexes the parallel caption arrays.
		maqueeTxt.setText(title[position]);
		countTxt.setText(count[position]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_btn:
			showSelectKuang();
			break;
		case R.id.enter:
			showCourseList();
			break;
		default:
			break;
		}
	}
	
	private void showCourseList(){
		String keywordStr = keyword.getText().toString();
		// Earlier search results are removed before the keyword is checked, so even an empty
		// keyword, which only shows a toast, clears them.
		finalDb.deleteByWhere(CourseResourse.class, " type = 'seach'");
		if(StringUtil.isEmpty(keywordStr)){
			Toast.makeText(getActivity(), "请输入需要搜索的内容", Toast.LENGTH_SHORT)
			.show();
		}else if(NetworkUtil.isNetworkConnected(getActivity())){
			// With no network connection neither branch runs, so there is no request and no
			// message.
			LoadingDialog.newInstance().show(getActivity(), "搜索中");
			AjaxParams params = new AjaxParams();
			params.put("keyword", keywordStr);
			CourseResourseRepository courseRepository = new CourseResourseRepository();
			courseRepository.postCommonResResults("http://app.example/api/resource/searchResourceList.json", params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>(){
				@Override
				public void onSuccess(List<CourseResourse> t) {
					super.onSuccess(t);
					for(CourseResourse course : t){
						// Backslashes in image paths become forward slashes, so a\b.png becomes
						// a/b.png; the 'seach' tag marks the row so the next search deletes it.
						course.setImgUrl(course.getImgUrl().replace("\\", "/"));
						course.setType("seach");
						finalDb.save(course);
					}
					LoadingDialog.newInstance().dismiss();
					// The list activity starts only after every result row has been saved, and only
					// while the fragment is still attached.
					if (getActivity() == null) {
						return;
					}
					intent = new Intent(getActivity(), CourseListActivity.class);
					startActivity(intent);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The dialog is closed before the attach check so it goes away even when the
					// fragment has already been detached.
					LoadingDialog.newInstance().dismiss();
					// A detached fragment has no Activity to show the toast on, so the method
					// returns after closing the dialog.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT)
					.show();				
				}
			});
		}
	
	}
	
	private void showSelectKuang() {
		// Only GONE makes the panel visible; any other state, INVISIBLE included, hides it.
		if (selectKuang.getVisibility() == View.GONE) {
			selectKuang.setVisibility(View.VISIBLE);
		} else {
			selectKuang.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity(), CourseDetailActivity.class);
		// position indexes schoolDataList directly because schoolAdapter was built on that same
		// list.
		intent.putExtra("course", (CourseResourse) schoolDataList.get(position).get("course"));
		startActivity(intent);
	}
}
