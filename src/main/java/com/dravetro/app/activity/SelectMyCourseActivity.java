/*
 * Lets the user tick uploaded resources and hand the ticked rows, plus their full image URLs, back
 * to the caller. On start it reads locally cached "upload" rows, asks the server for rows past the
 * highest cached resId, saves what comes back, and rebuilds the cache query. getData then splits
 * the rows into two category lists, and the load methods copy them ten at a time into the single
 * list the adapter shows. Two tabs choose which list is paged, and scrolling to the bottom appends
 * the next page. Ticking a checkbox adds to or removes from the static res and imgUrlList, and the
 * confirm button returns them with result code 0.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.CourseResourseRepository;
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

/**
 * The activity is its own click, item-click and scroll listener, so every view callback below
 * lands in its own methods.
 */
public class SelectMyCourseActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	// 声明布局中的控件
	private RelativeLayout cw, back, course;
	private TextView title, edit, ensure;
	/**
	 * Row maps whose checkbox is ticked, in tick order; recreated empty in initView and sent back
	 * as the "res" extra.
	 */
	public static ArrayList<HashMap<String, Object>> res;
	/**
	 * Full image URLs kept in step with res; each entry is built from the same prefix and slash
	 * replacement that getView uses.
	 */
	public static ArrayList<String> imgUrlList;
	private android.content.Intent intent;

	private View line_course, line_cw;
	private BitmapDisplayConfig config = new BitmapDisplayConfig();

	/**
	 * Category 0 rows built by getData; each load method pages through one of these two lists.
	 */
	public static ArrayList<HashMap<String, Object>> dataList_courseware = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> dataList_course = new ArrayList<HashMap<String, Object>>();
	/**
	 * The page window actually shown; the adapter holds this same instance, so clearing it or
	 * appending to it and then calling notifyDataSetChanged updates the ListView.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	private CourseAdapter adapter;
	/**
	 * page and pageNum belong to the courseware list, page1 and pageNum1 to the course list; each
	 * pageNum is the row count divided by pageSize, rounded up.
	 */
	private int page, pageNum, pageNum1;
	private int pageSize = 10;
	private int page1 = 1;
	/**
	 * When true, the next load of that list restarts at page 1 instead of appending the following
	 * page.
	 */
	private boolean refresh = true;
	private boolean refresh1 = true;
	private int count, count1;
	private FinalDb finalDb;
	private List<CourseResourse> cResourses;
	private FinalBitmap finalBitmap;
	private FinalHttp finalHttp;
	private TextView mCommitTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result, so leaving by back or the back button returns 1; only the confirm button
		// replaces it with 0 and the intent.
		setResult(1);
		setContentView(R.layout.editcollection_activity);
		// initView must run first, because initData uses finalDb and its callbacks page rows into
		// the adapter.
		initView();
		initData();
	}

	private void initView() {
		// Each creation starts with an empty selection, since these lists are static and would
		// otherwise keep the previous screen's picks.
		res = new ArrayList<HashMap<String, Object>>();
		imgUrlList = new ArrayList<String>();
		mCommitTextView = (TextView) findViewById(R.id.tv_commit);
		mCommitTextView.setOnClickListener(this);
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();

		cw = (RelativeLayout) findViewById(R.id.col_cw);
		course = (RelativeLayout) findViewById(R.id.col_course);
		line_cw = findViewById(R.id.line_cw);
		line_course = findViewById(R.id.line_course);
		ensure = (TextView) findViewById(R.id.tv_commit);
		cw.setOnClickListener(this);
		course.setOnClickListener(this);
		ensure.setText("确定");

		listView = (ListView) findViewById(R.id.editcollect_listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的课件");
		if (dataList_course == null) {
			dataList_courseware = new ArrayList<HashMap<String, Object>>();
		}

		// The adapter is given the list by reference, so it renders whatever the load methods put
		// into it.
		adapter = new CourseAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	private void initData() {

		// Stays "0" when nothing is cached; otherwise it becomes the resId of the first row, which
		// is the highest because the query sorts by resId descending.
		String maxRid = "0";
		cResourses = finalDb.findAllByWhere(CourseResourse.class,
				" type='upload'", "resId desc"); // 拿到本地的数据

		boolean isHasData = cResourses != null & cResourses.size() > 0;
		if (isHasData) {
			maxRid = cResourses.get(0).getResId() + "";
		}
		String url;// 上传资源
		url = "http://api.example/api/resource/findUploadResourceByUserId.json";
		AjaxParams params1 = new AjaxParams();
		// The user id comes from the first stored TeacherInfo row, so at least one row must exist
		// before this screen opens.
		TeacherInfo teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
		params1.put("userId", teacherInfo.getAccId() + "");
		params1.put("maxId", maxRid);
		params1.put("shelve", "0");
		params1.put("state", "3");
		// The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
		// fails.
		LoadingDialog.newInstance().show(SelectMyCourseActivity.this, "加载中");
		CourseResourseRepository repository = new CourseResourseRepository();
		repository.postCommonResResults(url, params1, CourseResourse.class,
				new AjaxCallBack<List<CourseResourse>>() {

					@Override
					public void onSuccess(List<CourseResourse> t) {
						LoadingDialog.newInstance().dismiss();
						super.onSuccess(t);
						// Each returned row gets forward slashes and the type "upload", so the
						// re-query below picks it up together with the cached rows, sorted newest
						// first.
						for (CourseResourse course : t) {
							course.setImgUrl(course.getImgUrl().replace("\\", "/"));
							course.setType("upload");
							finalDb.save(course);
						}
						cResourses = finalDb.findAllByWhere(CourseResourse.class,
								" type='upload'", "resId desc");
						getData();
						getCourseWare(cResourses); // 上传的课件
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(SelectMyCourseActivity.this, strMsg,
								Toast.LENGTH_LONG).show();
						// On failure the rows cached before the request are still paged and shown.
						getData();
						getCourseWare(cResourses);
					}
				});

	}

	private void getData() {
		// Rebuilds both category lists from cResourses; every row starts unticked through its
		// "isChecked" flag.
		dataList_course = new ArrayList<HashMap<String, Object>>();
		dataList_courseware.clear();
		dataList_course.clear();
		for (int i = 0; i < cResourses.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", cResourses.get(i).getImgUrl());
			String title = cResourses.get(i).getTitle();
			// Titles longer than 8 characters are cut to 7 plus "...", so a 10-character title
			// shows its first 7 characters followed by "...".
			if (title.length() > 8) {
				title = title.substring(0, 7) + "...";
			}
			map.put("name", title);
			map.put("moneyNum", cResourses.get(i).getPoint());
			map.put("type", cResourses.get(i).getCourseName());
			map.put("user", cResourses.get(i).getGrades());
			map.put("stuNum", cResourses.get(i).getViews());

			map.put("resID", cResourses.get(i).getResId());

			map.put("isChecked", false);

			// Category 0 goes to the courseware list and category 1 to the course list; rows with
			// any other category are not shown.
			if (cResourses.get(i).getCategory() == 0) {
				dataList_courseware.add(map);
			}
			if (cResourses.get(i).getCategory() == 1) {
				dataList_course.add(map);
			}
		}

		// Example: 23 courseware rows give 23 / 10 = 2, and the remainder of 3 raises pageNum to
		// 3.
		count = dataList_courseware.size();
		pageNum = count / pageSize;
		if (count % pageSize != 0) {
			pageNum++;
		}

		count1 = dataList_course.size();
		pageNum1 = count1 / pageSize;
		if (count1 % pageSize != 0) {
			pageNum1++;
		}

	}

	private boolean iscourse = false;

	/**
	 * The argument is not used; loadCourseData pages from dataList_course.
	 */
	private void getCourseData(List<CourseResourse> cResourses) {
		loadCourseData();
	}

	// 课件内容
	public void getCourseWare(List<CourseResourse> cResourses) {
		loadCoursewareData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.col_cw:
			// Setting refresh1 makes loadCoursewareData clear the list and restart at page 1 when
			// the tab is chosen.
			refresh1 = true;
			list.clear();
			showCourseware();
			break;
		case R.id.col_course:
			refresh = true;
			list.clear();
			showCourse();
			break;

		case R.id.tv_commit:
			Intent intent = new Intent();
			// The selection goes back as a Serializable ArrayList of HashMaps, with the URLs as a
			// string list.
			intent.putExtra("res", res);
			Log.e("res", res.toString());
			intent.putExtra("imgUrlList", imgUrlList);
			setResult(0, intent);
			finish();


		}
	}

	private void showCourse() {
		// Colors the tabs and underline bars to mark the course tab as active.
		cw.setBackgroundColor(0xffedebeb);
		course.setBackgroundColor(Color.WHITE);
		line_course.setBackgroundColor(0xff1f76ca);
		line_cw.setBackgroundColor(0xffedebeb);
		// iscourse tells onScrollStateChanged which list to page next.
		iscourse = true;
		getCourseData(cResourses);
	}

	private void showCourseware() {
		cw.setBackgroundColor(Color.WHITE);
		course.setBackgroundColor(0xffedebeb);
		line_course.setBackgroundColor(0xffedebeb);
		line_cw.setBackgroundColor(0xff1f76ca);
		iscourse = false;
		getCourseWare(cResourses);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops with the last row visible, the next page of the active list is
		// appended.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (view != null) {
				if (iscourse) {
					loadCourseData();
				} else {
					loadCoursewareData();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * With 23 rows and pageNum 3, the first call adds rows 0 to 9 and the second adds 10 to 19; on
	 * the third, page equals pageNum, so the else branch adds rows 20 to 22 up to count.
	 */
	private void loadCoursewareData() {
		if (refresh1) {
			list.clear();
			page = 1;
			refresh1 = false;
			// The checkbox listener in getView only changes the selection while boolChecked is
			// true.
			adapter.setBoolChecked(true);
		} else {
			refresh1 = false;
			page++;
		}
		Log.e("page", page + "");
		if (page < pageNum) {
			for (int i = (page - 1) * pageSize; i < page * pageSize; i++) {
				list.add(dataList_courseware.get(i));
			}
		} else {
			for (int i = (page - 1) * pageSize; i < count; i++) {
				list.add(dataList_courseware.get(i));
			}
		}
		Log.e("CoursewareDatalist", list.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Works the same way as loadCoursewareData, using page1, pageNum1, count1 and dataList_course.
	 */
	private void loadCourseData() {
		if (refresh) {
			list.clear();
			page1 = 1;
			refresh = false;
			adapter.setBoolChecked(true);
		} else {
			refresh = false;
			page1++;
		}
		Log.e("page1", page1 + "");
		if (page1 < pageNum1) {
			for (int i = (page1 - 1) * pageSize; i < page1 * pageSize; i++) {
				list.add(dataList_course.get(i));
			}
		} else {
			for (int i = (page1 - 1) * pageSize; i < count1; i++) {
				list.add(dataList_course.get(i));
			}
		}
		Log.e("CourseDatalist", list.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds the shared row maps to item views and keeps each row's tick in its map, as well as in
	 * res and imgUrlList.
	 */
	class CourseAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> dataList;

		public void setBoolChecked(boolean boolChecked) {
			this.boolChecked = boolChecked;
		}

		private boolean boolChecked = true;
		public ArrayList<HashMap<String, Object>> getDataList() {
			return dataList;
		}

		public void setDataList(ArrayList<HashMap<String, Object>> dataList) {
			this.dataList = dataList;
		}

		public CourseAdapter(Context context,
				ArrayList<HashMap<String, Object>> dataList) {
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(context);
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

		/**
		 * Reuses recycled views through the Entity held in the tag, so findViewById runs only when
		 * a row view is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Entity entity;
			if (convertView == null) {
				entity = new Entity();
				convertView = inflater.inflate(R.layout.editcourseware_item,
						null);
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
				entity.cbx = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(entity);
			} else {
				entity = (Entity) convertView.getTag();
			}
			// config is one shared field, so every row uses the same placeholder images and
			// animation.
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			config.setLoadingBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.load));
			config.setLoadfailBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.error));
			// Prefixes the stored path with the image host after turning backslashes into slashes;
			// the checkbox listener below builds the same string so later removal matches.
			String img = "http://static.example:80/dy01"
					+ (dataList.get(position).get("img") + "").replace("\\",
							"/");
			finalBitmap.display(entity.courseImg, img, config);

			entity.courseName.setText(dataList.get(position).get("name") + "");
			entity.moneyNum
					.setText(dataList.get(position).get("moneyNum") + "");
			entity.type.setText(dataList.get(position).get("type") + "");
			entity.user.setText(dataList.get(position).get("user") + "");
			entity.studyNum
					.setText(dataList.get(position).get("stuNum") + "");

			// The listener is replaced before setChecked below. That way, when the checkbox state
			// changes while binding a recycled view, it runs against this position's map rather
			// than the previous row's.
			entity.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.e("mj", "boolChecked= " + boolChecked
							+ "  entity.cbx.isChecked()== "
							+ entity.cbx.isChecked());
					if (boolChecked) {
						if (entity.cbx.isChecked()) {
							dataList.get(position).put("isChecked", true);

							Log.e("mj", "res= " + res.toString()
									+ "  datalist== " + dataList.get(position));

							// The contains checks keep a map from being added twice or removed
							// when absent, even when setChecked during binding fires the listener
							// again.
							if (!res.contains(dataList.get(position))) {
								res.add(dataList.get(position));
								Log.e("res", res.toString());
								imgUrlList.add("http://static.example:80/dy01" + (dataList.get(position).get("img") + "").replace("\\",
										"/"));
							}
						} else {
							dataList.get(position).put("isChecked", false);
							if (res.contains(dataList.get(position))) {
								res.remove(dataList.get(position));
								imgUrlList.remove("http://static.example:80/dy01" + (dataList.get(position).get("img") + "").replace("\\",
										"/"));
							}
						}
					}
				}
			});

			// Restores the checkbox from the map's flag; this change also triggers the listener
			// set just above.
			if ((Boolean) dataList.get(position).get("isChecked")) {
				entity.cbx.setChecked(true);
			} else {
				entity.cbx.setChecked(false);
			}

			// boolChecked is set back to true once the last row is bound.
			if (position == getCount() - 1) {

				boolChecked = true;

			}

			return convertView;
		}

	}

	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	class Entity {
		public ImageView courseImg;
		public TextView courseName;
		public TextView moneyNum;
		public TextView type;
		public TextView user;
		public TextView studyNum;
		public CheckBox cbx;
	}

	/**
	 * Starts and ends the analytics session along with the activity's resume and pause.
	 */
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
