/*
 * Lets a teacher pick collected resources and return them to the caller. On start it posts the
 * user id and the highest locally stored lid to the collection service, saves the returned rows in
 * the local database, then rebuilds two lists split by category, one per tab. The adapter shows a
 * shared `list` that grows ten rows at a time as the user scrolls to the bottom. Checking a row
 * adds its map to the static `res` and its image URL to `imgUrlList`, and "确定" hands both back.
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

public class SelectCollectionActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private RelativeLayout cw;
	private RelativeLayout course;
	private View line_cw;
	private View line_course;
	private RelativeLayout back;
	private TextView ensure;
	/**
	 * Rows the user has checked, in check order; recreated empty in initView and returned as the
	 * "res" extra.
	 */
	public static ArrayList<HashMap<String, Object>> res;
	/**
	 * Image URLs matching the rows in res, built with the same prefix and slash replacement as the
	 * adapter uses so removal finds the same string.
	 */
	public static ArrayList<String> imgUrlList;

	private FinalBitmap finalBitmap;
	private BitmapDisplayConfig config = new BitmapDisplayConfig();
	private FinalDb finalDb;
	private FinalHttp finalHttp;
	private CourseAdapter adapter;
	private ListView listView;
	/**
	 * Rows currently shown; the same instance is handed to the adapter, so filling it and calling
	 * notifyDataSetChanged refreshes the list.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> dataList_courseware = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> dataList_course = new ArrayList<HashMap<String, Object>>();
	/**
	 * Current page of the courseware tab; page1 below is the same for the course tab.
	 */
	private int page;
	private int page1 = 1;
	/**
	 * When true, the next loadCourseData starts over at page 1; refresh1 does the same for
	 * loadCoursewareData, and starting true makes the first load page 1.
	 */
	private boolean refresh = true;
	private boolean refresh1 = true;
	/**
	 * Row counts and page counts of each tab, set by getData and used as paging bounds.
	 */
	private int count;
	private int count1;
	private int pageNum;
	private int pageNum1 = 0;
	private List<CourseResourse> cResourses;
	/**
	 * Which tab the scroll listener pages: true for course, false for courseware.
	 */
	private boolean iscourse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result 1 stands if the user leaves without confirming; only the confirm button replaces
		// it with 0 and the data.
		setResult(1);
		setContentView(R.layout.editcollection_activity);

		initView();
		initData();
	}

	private void initView() {
		res = new ArrayList<HashMap<String, Object>>();
		imgUrlList = new ArrayList<String>();
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();

		cw = (RelativeLayout) findViewById(R.id.col_cw);
		course = (RelativeLayout) findViewById(R.id.col_course);
		ensure = (TextView) findViewById(R.id.tv_commit);
		line_cw = findViewById(R.id.line_cw);
		line_course = findViewById(R.id.line_course);
		cw.setOnClickListener(this);
		course.setOnClickListener(this);
		ensure.setOnClickListener(this);
		ensure.setText("确定");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.editcollect_listview);
		listView.setOnScrollListener(this);
		if (dataList_course == null) {
			dataList_courseware = new ArrayList<HashMap<String, Object>>();
		}
		adapter = new CourseAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initData() {
		// Needs at least one stored TeacherInfo, since get(0) on an empty result throws.
		TeacherInfo teaInfo = finalDb.findAll(TeacherInfo.class).get(0);
		int userId = teaInfo.getAccId();
		// Sorted by lid descending so the first row holds the highest lid, sent as maxId; "0" is
		// sent when nothing is cached.
		List<CourseResourse> clist = finalDb.findAllByWhere(
				CourseResourse.class, " type='collect'", "lid desc");
		String maxId = "0";
		if (clist != null && clist.size() > 0) {
			maxId = clist.get(0).getLid() + "";
		}

		String url = "http://app.school-portal.example/api/resource/findCollectResourceByUserId.json";

		AjaxParams params = new AjaxParams();
		params.put("userId", userId + "");
		params.put("maxId", maxId);
		params.put("state", "3");

		LoadingDialog.newInstance().show(this, "加载中");
		new CourseResourseRepository().postCommonResResults(url, params,
				CourseResourse.class,
				new AjaxCallBack<List<CourseResourse>>() {

					@Override
					public void onSuccess(List<CourseResourse> t) {
						LoadingDialog.newInstance().dismiss();
						super.onSuccess(t);
						// Each returned row has backslashes in its image path turned into forward
						// slashes and is tagged "collect" so getData's query finds it.
						for (CourseResourse courseResourse : t) {
							courseResourse.setImgUrl(courseResourse.getImgUrl()
									.replace("\\", "/"));
							courseResourse.setType("collect");
							finalDb.save(courseResourse);
						}
						// Lists are rebuilt from the local database, which now holds the new rows;
						// the first courseware page is shown.
						getData();
						getCourseWare(cResourses);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(SelectCollectionActivity.this, strMsg,
								Toast.LENGTH_LONG).show();
						// On failure the previously cached rows are still shown, after the server
						// message is toasted.
						getData();
						getCourseWare(cResourses);
					}
				});
	}

	private void getData() {
		cResourses = finalDb.findAllByWhere(CourseResourse.class,
				" type='collect'");
		dataList_course = new ArrayList<HashMap<String, Object>>();
		dataList_courseware.clear();
		// Category 0 rows go to the courseware list; category 1 rows go to the course list in the
		// second loop, and other categories are not shown.
		for (int i = 0; i < cResourses.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (cResourses.get(i).getCategory() == 0) {
				map.put("img", cResourses.get(i).getImgUrl());
				String title = cResourses.get(i).getTitle();
				// Titles longer than eight characters keep seven plus "...": "ABCDEFGHIJ" becomes
				// "ABCDEFG...", while an eight-character title is kept whole.
				if (title.length() > 8) {
					title = title.substring(0, 7) + "...";
				}
				map.put("name", title);
				map.put("moneyNum", cResourses.get(i).getPoint());
				map.put("type", cResourses.get(i).getCourseName());
				map.put("user", cResourses.get(i).getGrades());
				map.put("stuNum", cResourses.get(i).getViews());
				map.put("resID", cResourses.get(i).getResId());
				// Every row starts unchecked; the adapter reads this flag to restore the check
				// box.
				map.put("isChecked", false);
				dataList_courseware.add(map);
			}
		}
		count = dataList_courseware.size();
		// Ceiling division: 23 rows give 2, then 3 because 23 % 10 is 3.
		pageNum = count / 10;
		if (count % 10 != 0) {
			pageNum++;
		}
		dataList_course.clear();
		for (int i = 0; i < cResourses.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (cResourses.get(i).getCategory() == 1) {
				map.put("img", cResourses.get(i).getImgUrl());
				String title = cResourses.get(i).getTitle();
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
				dataList_course.add(map);
			}
		}
		count1 = dataList_course.size();
		pageNum1 = count1 / 10;
		if (count1 % 10 != 0) {
			pageNum1++;
		}
	}

	private void getCourseData(List<CourseResourse> cResourses) {
		loadCourseData();
	}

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
			// Setting the refresh flag makes the load below clear the list and restart at page 1
			// instead of appending the next page.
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
			intent.putExtra("res", res);
			intent.putExtra("imgUrlList", imgUrlList); // 返回所选资源的图片url
			// Result 0 with both lists tells the caller the selection was confirmed.
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void showCourse() {
		// -1184789 is the opaque grey #EDEBEB of the inactive tab and its underline.
		cw.setBackgroundColor(-1184789);
		course.setBackgroundColor(Color.WHITE);
		// The active tab's underline gets the highlight colour and the other tab gets the grey.
		line_course.setBackgroundColor(-14715190);
		line_cw.setBackgroundColor(-1184789);
		iscourse = true;
		getCourseData(cResourses);
	}

	private void showCourseware() {
		cw.setBackgroundColor(Color.WHITE);
		course.setBackgroundColor(-1184789);
		line_course.setBackgroundColor(-1184789);
		line_cw.setBackgroundColor(-14715190);
		iscourse = false;
		getCourseWare(cResourses);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging triggers only once scrolling stops with the last row visible, so one fling
		// appends a single page.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if (view.getLastVisiblePosition() == view.getCount()-1) {
				if (view != null) {
					// 滑到底部时加载下一页
					if (iscourse) {
						loadCourseData();
					} else {
						loadCoursewareData();
					}
				}
			}
		}
	}

	private void loadCoursewareData() {
		// A refresh also re-enables the adapter's check handling before rows are added.
		if (refresh1) {
			list.clear();
			page = 1;
			refresh1 = false;
			adapter.setBoolChecked(true);
		} else {
			refresh1 = false;
			page++;
		}
		Log.e("page", page + "");
		// 每页10条，最后一页取到末尾
		if (page < pageNum) {
			for (int i = (page - 1) * 10; i < page * 10; i++) {
				list.add(dataList_courseware.get(i));
			}
		} else {
			for (int i = (page - 1) * 10; i < count; i++) {
				list.add(dataList_courseware.get(i));
			}
		}
		Log.e("CoursewareDatalist", list.toString());
		adapter.notifyDataSetChanged();
	}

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
		// Same paging as loadCoursewareData, over the course list and its own counters.
		if (page1 < pageNum1) {
			for (int i = (page1 - 1) * 10; i < page1 * 10; i++) {
				list.add(dataList_course.get(i));
			}
		} else {
			for (int i = (page1 - 1) * 10; i < count1; i++) {
				list.add(dataList_course.get(i));
			}
		}
		Log.e("CourseDatalist", list.toString());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	class CourseAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Shares the activity's list, so the adapter never copies rows.
		 */
		private ArrayList<HashMap<String, Object>> dataList;
		private LayoutInflater inflater;
		/**
		 * Gates the check listener: check changes update res only while this is true; reset to
		 * true by each load and when the last row is bound.
		 */
		private boolean boolChecked = true;

		public CourseAdapter(Context context,
				ArrayList<HashMap<String, Object>> dataList) {
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(this.context);
		}

		public boolean isBoolChecked() {
			return boolChecked;
		}

		public void setBoolChecked(boolean boolChecked) {
			this.boolChecked = boolChecked;
		}

		public ArrayList<HashMap<String, Object>> getDataList() {
			return dataList;
		}

		public void setDataList(ArrayList<HashMap<String, Object>> dataList) {
			this.dataList = dataList;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Log.e("getView", "getView");

			final Entity entity;

			// Views found once per inflated row are kept in an Entity tag so recycled rows skip
			// findViewById.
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
			// 显示图片
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);

			config.setLoadingBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.load));

			config.setLoadfailBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.error));

			// The stored path is appended to a fixed host prefix; the slash replacement below
			// handles any backslashes left in it.
			String url = "http://www.school-portal.example:80/dy01"
					+ dataList.get(position).get("img");

			finalBitmap.display(entity.courseImg, url.replace("\\", "/"),
					config);

			entity.courseName.setText(dataList.get(position).get("name") + "");
			entity.moneyNum
					.setText(dataList.get(position).get("moneyNum") + "");
			entity.type.setText(dataList.get(position).get("type") + "");
			String user = dataList.get(position).get("user") + "";
			// Always shows at most four characters plus "...": "ABCDEF" gives "ABCD...", "AB"
			// gives "AB...".
			entity.user.setText(user.substring(0, Math.min(4, user.length()))
					+ "..."); // 只显示前4个字符
			entity.studyNum
					.setText(dataList.get(position).get("stuNum") + "");
			// The listener is replaced before the box state is restored, so the restore reports to
			// this position, not to the row the view showed before.
			entity.cbx
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (boolChecked) {
								// 这里加个判断，表示只有boolChecked为真的时候，表示页面是处理完毕了选择状态
								if (entity.cbx.isChecked()) {
									dataList.get(position).put("isChecked",
											true);
									// contains and remove compare maps by content
									// (HashMap.equals), so a row is added to res at most once
									// while its content is unchanged.
									if (!res.contains(dataList.get(position))) {
										res.add(dataList.get(position));
										imgUrlList.add("http://www.school-portal.example:80/dy01"
												+ (dataList.get(position)
														.get("img") + "")
														.replace("\\", "/"));
									}
								} else {
									dataList.get(position).put("isChecked",
											false);
									if (res.contains(dataList.get(position))) {
										res.remove(dataList.get(position));
										imgUrlList
												.remove("http://www.school-portal.example:80/dy01"
														+ (dataList
																.get(position)
																.get("img") + "")
																.replace("\\",
																		"/"));
									}
								}
							}
						}
					});
			// Restoring from the map flag keeps checks correct on recycled views; because the flag
			// already matches, the listener it fires leaves res unchanged.
			if ((Boolean) dataList.get(position).get("isChecked")) {
				entity.cbx.setChecked(true);
			} else {
				entity.cbx.setChecked(false);
			}
			if (position == getCount() - 1) {
				boolChecked = true;
			}
			return convertView;
		}

	}

	/**
	 * View holder for one list row.
	 */
	class Entity {
		public ImageView courseImg;
		public TextView courseName, moneyNum, type, user, studyNum;
		public CheckBox cbx;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page resume and pause to the Umeng analytics agent to track the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
