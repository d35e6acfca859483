/*
 * Lists locally stored course resources whose type is 'seach', reading them from the FinalDb in
 * pages of ten with the newest resId first. Each page is appended to list, and CourseAdapter
 * renders that same list object, so loading and display share one list. When scrolling stops with
 * the last row visible, the page number advances and the next page is appended. Tapping a row
 * opens CourseDetailActivity for category 1 and CoursewareDetailActivity for any other category.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.entity.CourseResourse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 课程列表
 */
public class CourseListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private FinalDb finalDb;
	private FinalBitmap finalBitmap;
	private ListView listView;
	private CourseAdapter adapter;
	/**
	 * Rows per page; loadData uses it both as the SQL limit and to work out the offset.
	 */
	private int pagesize = 10;
	private int count;
	/**
	 * Shared image settings, assigned by CourseAdapter.initConfig when init constructs the adapter
	 * and read in getView for every row image.
	 */
	private BitmapDisplayConfig config;
	/**
	 * Holds only the most recently loaded page; getData checks it to tell whether the first page
	 * came back empty.
	 */
	private List<CourseResourse> dataList = new ArrayList<CourseResourse>();
	/**
	 * Every loaded page, accumulated in order; the adapter holds this same instance, and
	 * onItemClick indexes it by list position.
	 */
	private List<CourseResourse> list = new ArrayList<CourseResourse>();
	/**
	 * Page numbers start at 1; onScrollStateChanged increments this before each further load.
	 */
	private int page = 1;
	private int pageNum = 0;
	private RelativeLayout back;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursewarelist_activity);
		init();
		// init must run first, because loadData calls adapter.notifyDataSetChanged and the adapter
		// is created in init.
		getData();
	}

	private void init() {
		finalDb = AppApplication.getInstance().getFinalDb();
		listView = (ListView) findViewById(R.id.course_listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		adapter = new CourseAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void getData() {
		loadData();
		// Only the first page is checked here, so the toast appears only when no matching rows are
		// stored at all; later empty pages load with no message.
		if (dataList.isEmpty()) {
			Toast.makeText(this, "没有搜索到课程", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CourseResourse resourseTemp = list.get(position);
		// Category 1 is treated as a course and any other value as courseware, the same split
		// getView uses for the type label.
		if (resourseTemp.getCategory() == 1) {
			intent = new Intent(this, CourseDetailActivity.class);
			intent.putExtra("course", resourseTemp);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CoursewareDetailActivity.class);
			// Concatenating with an empty string turns a null path into the text "null" instead of
			// passing null.
			intent.putExtra("path", resourseTemp.getHttpPath() + "");
			intent.putExtra("resID", resourseTemp.getResId());
			intent.putExtra("course", resourseTemp);
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Triggers only when scrolling has come to rest with the final adapter row on screen,
			// so each stop at the bottom requests one more page.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (view != null) {
					page++;
					loadData();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	class CourseAdapter extends BaseAdapter {
		private List<CourseResourse> dataList;
		private LayoutInflater inflater;
		private Context context;

		public CourseAdapter(Context context, List<CourseResourse> dataList) {
			this.context = context;
			this.dataList = dataList;
			this.inflater = LayoutInflater.from(context);
			initConfig();
		}

		private void initConfig() {
			// Writes the outer activity's config field: one image shows while loading, another if
			// loading fails, and loaded images fade in.
			config = new BitmapDisplayConfig();
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			config.setLoadingBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.load));
			config.setLoadfailBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.error));
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Entity entity = null;
			// Rows are reused: a new row is inflated and its child views cached in an Entity tag
			// only when no recycled view is offered.
			if (convertView == null) {
				entity = new Entity();
				convertView = inflater.inflate(R.layout.courseware_item, null);
				entity.courseImg = (ImageView) convertView
						.findViewById(R.id.courseware_img);
				entity.courseName = (TextView) convertView
						.findViewById(R.id.cw_name);
				entity.moneyNum = (TextView) convertView
						.findViewById(R.id.cw_moneynum);
				entity.type = (TextView) convertView.findViewById(R.id.cw_type);
				entity.user = (TextView) convertView.findViewById(R.id.cw_user);
				entity.studyNum = (TextView) convertView
						.findViewById(R.id.cw_studynum);
				entity.cw_course = (TextView) convertView
						.findViewById(R.id.cw_course);
				convertView.setTag(entity);
			} else {
				entity = (Entity) convertView.getTag();
			}
			// Image paths in the data are relative, so they are appended to a fixed server prefix
			// before FinalBitmap fetches them.
			String url = "http://www.courseapp.example:80/dy01" + dataList.get(position).getImgUrl();
			finalBitmap.display(entity.courseImg, url, config);
			entity.courseName.setText(dataList.get(position).getTitle());
			// Numbers are turned into strings first, because setText with an int would be read as
			// a string resource id.
			entity.moneyNum.setText(dataList.get(position).getPoint() + "");
			if (dataList.get(position).getCategory() == 1) {
				entity.type.setText("课程");
			} else {
				entity.type.setText("课件");
			}
			entity.user.setText(dataList.get(position).getUsername());
			entity.studyNum.setText(dataList.get(position).getViews() + "");
			entity.cw_course.setText(dataList.get(position).getCourseName());
			return convertView;
		}

	}

	class Entity {
		public ImageView courseImg;
		public TextView courseName;
		public TextView moneyNum;
		public TextView type;
		public TextView user;
		public TextView studyNum;
		public TextView cw_course;
	}

	private void loadData() {
		// The offset is (page - 1) * pagesize, so page 3 with ten rows per page skips 20 rows and
		// returns rows 21 to 30.
		String whereSql = " type='seach'  order by resId desc limit "
				+ pagesize + " offset " + (page - 1) * pagesize;
		dataList = finalDb.findAllByWhere(CourseResourse.class, whereSql);
		// Rows are appended and never replaced, so list grows by one page per call.
		list.addAll(dataList);
		adapter.notifyDataSetChanged();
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
}
