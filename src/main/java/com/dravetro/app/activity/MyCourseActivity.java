/*
 * Shows the signed-in teacher's uploaded or collected course resources in a paged list backed by a
 * local FinalDb table. The launching intent's "type" chooses the server endpoint, the title and
 * resType, and the newest stored id of that type becomes maxId. initData posts maxId with the
 * account id, saves each returned row locally tagged with resType, then calls loadData, which
 * reads one page of local rows for the current tab into list for CourseAdapter. Scrolling to the
 * end appends the next page, and switching tabs resets to page one. In edit mode, rows show
 * checkboxes that fill checkedResIds; confirming the RemoveDialog sends those ids to the server,
 * deletes matching local rows and reloads.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.dialog.RemoveDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.repository.CourseResourseRepository;
import com.dravetro.app.util.MD5Util;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Serves as its own listener for header clicks, row clicks, list scrolling and the RemoveDialog's
 * ensure and cancel buttons.
 */
public class MyCourseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		RemoveDialog.DialogClickListener {
	private RelativeLayout back;
	private TextView edit;
	private RelativeLayout cw, course;
	private View line_cw, line_course;
	private ListView listView;
	private BitmapDisplayConfig config = new BitmapDisplayConfig();
	/**
	 * Holds only the page most recently read by loadData and is replaced on every call, while list
	 * keeps all pages read so far.
	 */
	private List<CourseResourse> cResourses = new ArrayList<CourseResourse>();
	/**
	 * The adapter holds this same list, so it is changed in place with clear and addAll, each
	 * followed by notifyDataSetChanged, and never reassigned.
	 */
	private ArrayList<CourseResourse> list = new ArrayList<CourseResourse>();
	private CourseAdapter adapter;
	private FinalBitmap finalBitmap;
	private FinalDb finalDb;
	private FinalHttp finalHttp;
	/**
	 * page is 1-based; loadData uses offset (page - 1) * pageSize, so page 3 reads rows 21 to 30.
	 */
	private int pageSize = 10;
	private int page = 1;
	private Intent intent;

	/**
	 * Ids of the rows checked in edit mode, stored as strings without duplicates and joined by
	 * StringUtil.connectString for the delete request.
	 */
	private ArrayList<String> checkedResIds = new ArrayList<String>();

	private RemoveDialog dialog;
	/**
	 * Compared with the local category column: 0 on the courseware tab, 1 on the course tab.
	 */
	private int tabIndex = 0;

	/**
	 * Stays "0" when no local row of the chosen type exists.
	 */
	private String maxId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myresourse_activity);
		// init must run first, because initData reads serverUrl, resType and maxId, which init
		// sets from the intent.
		init();
		initData();
	}

	private void init() {
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();
		cw = (RelativeLayout) findViewById(R.id.col_cw);
		course = (RelativeLayout) findViewById(R.id.col_course);
		line_cw = findViewById(R.id.line_cw);
		line_course = findViewById(R.id.line_course);
		cw.setOnClickListener(this);
		course.setOnClickListener(this);
		edit = (TextView) findViewById(R.id.col_edit);
		edit.setOnClickListener(this);
		tv_Title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.course_listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		// This local variable hides the intent field.
		Intent intent = getIntent();
		if (intent != null) {
			needEdit = intent.getBooleanExtra("needEdit", false);
			int type = intent.getIntExtra("type", 0);
			// 0-代表我的课件，1-代表我的收藏
			switch (type) {
			case 0:
				serverUrl = "http://app.courses.example/api/resource/findUploadResourceByUserId.json";
				tv_Title.setText("我的课件");
				resType = "upload";
				// Rows come back sorted by resId descending, so index 0 has the largest value;
				// stored resIds 42 and 17 give maxId "42".
				List<CourseResourse> bcourseList = finalDb.findAllByWhere(
						CourseResourse.class, " type='upload'", "resId desc");
				if (bcourseList != null && bcourseList.size() > 0) {
					maxId = bcourseList.get(0).getResId() + "";
				}
				break;
			case 1:
				serverUrl = "http://app.courses.example/api/resource/findCollectResourceByUserId.json";
				tv_Title.setText("我的收藏");
				resType = "collect";
				// Collected rows take maxId from lid rather than resId.
				List<CourseResourse> clist = finalDb.findAllByWhere(
						CourseResourse.class, " type='collect'", "lid desc");
				if (clist != null && clist.size() > 0) {
					maxId = clist.get(0).getLid() + "";
				}
				break;
			default:
				break;
			}
		}
		// The edit control is made visible only when the caller passed needEdit=true.
		if (needEdit) {
			edit.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		adapter = new CourseAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AjaxParams params = new AjaxParams();
		// Requires at least one stored TeacherInfo row, because get(0) throws on an empty result.
		params.put("userId", finalDb.findAll(TeacherInfo.class).get(0)
				.getAccId()
				+ "");
		params.put("maxId", maxId);
		params.put("shelve", "0");
		params.put("state", "3");
		LoadingDialog.newInstance().show(this, "加载中");
		new CourseResourseRepository().postCommonResResults(serverUrl, params,
				CourseResourse.class, new AjaxCallBack<List<CourseResourse>>() {

					@Override
					public void onSuccess(List<CourseResourse> t) {
						LoadingDialog.newInstance().dismiss();
						super.onSuccess(t);
						for (CourseResourse course : t) {
							// Backslashes become forward slashes so getView can append the path to
							// its URL prefix.
							course.setImgUrl(course.getImgUrl().replace("\\",
									"/"));
							// The type tag is what the type filter in loadData matches.
							course.setType(resType);
							finalDb.save(course);
						}
						// loadData runs on both success and failure, so locally cached rows are
						// shown even when the request fails.
						loadData();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(MyCourseActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
						loadData();
					}
				});
	}

	private boolean needEdit;
	private TextView tv_Title;
	boolean isManage;
	private String resType;
	private String serverUrl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.col_edit:
			// The first press enters manage mode, and the second asks for confirmation through
			// RemoveDialog.
			if (isManage) {
				dialog = new RemoveDialog(this);
				dialog.setDialogClickListener(this);
				dialog.show();
			} else {
				changeEditState();
			}
			break;
		case R.id.col_cw:
			showCourseware();
			break;
		case R.id.col_course:
			showCourse();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void changeEditState() {
		// notifyDataSetChanged makes getView show or hide the checkboxes for the new mode.
		isManage = !isManage;
		if (isManage) {
			edit.setText("删除");
		} else {
			edit.setText("编辑");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void ensure() {
		TeacherInfo teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
		// With no network, no request is sent, but the dialog still closes and edit mode still
		// ends below.
		if (NetworkUtil.isNetworkConnected(this)) {
			AjaxParams map = new AjaxParams();
			map.put("userId", teacherInfo.getAccId() + "");
			map.put("resIds", StringUtil.connectString(checkedResIds));
			map.put("account", teacherInfo.getAccount());
			// The auth value is an MD5 digest of the endpoint name, two fixed strings and the
			// account, joined in this order, and the order changes the digest.
			String key = "delFavorite.json"
					+ "<DES_KEY_PLACEHOLDER>"
					+ teacherInfo.getAccount() + "<MD5_SALT_PLACEHOLDER>";
			String keyMD5 = MD5Util.MD5(key);
			map.put("auth", keyMD5);
			LoadingDialog.newInstance().show(this, "删除中");
			new BaseRepository().postResult(
					"http://app.courses.example/api/resource/delFavorite.json",
					RestData.class, map, new AjaxCallBack<RestData>() {

						@Override
						public void onSuccess(RestData t) {
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							if (t.getStatus() == 1) {
								// One local delete runs per checked id, limited to rows whose type
								// is 'collect'.
								for (int i = 0; i < checkedResIds.size(); i++) {
									finalDb.deleteByWhere(
											CourseResourse.class,
											"resId = '" + checkedResIds.get(i)
													+ "' and type='collect'");
								}
								// The selection, paging and list are reset before loadData, so the
								// list is rebuilt from page one without the deleted rows.
								checkedResIds.clear();
								page = 1;
								list.clear();
								loadData();
								LoadingDialog.newInstance().dismiss();
								listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
								Toast.makeText(MyCourseActivity.this, "删除成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyCourseActivity.this, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							Toast.makeText(MyCourseActivity.this, "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		// These run as soon as the request is queued, so edit mode ends before the server answers,
		// and checkedResIds is cleared only on success.
		dialog.dismiss();
		changeEditState();
	}

	@Override
	public void cancel() {
		// Cancelling leaves edit mode without clearing checkedResIds.
		dialog.dismiss();
		changeEditState();
	}

	/**
	 * The list is cleared and the adapter notified before the reload, so rows from the other tab
	 * disappear at once.
	 */
	private void showCourse() {
		tabIndex = 1;
		list.clear();
		page = 1;
		adapter.notifyDataSetChanged();
		cw.setBackgroundColor(0x00EDEBEB);
		course.setBackgroundColor(Color.WHITE);
		line_course.setBackgroundColor(0xFF1F76CA);
		line_cw.setBackgroundColor(0x00EDEBEB);
		loadData();
	}

	private void showCourseware() {
		tabIndex = 0;
		list.clear();
		page = 1;
		adapter.notifyDataSetChanged();
		cw.setBackgroundColor(Color.WHITE);
		course.setBackgroundColor(0x00EDEBEB);
		line_course.setBackgroundColor(0x00EDEBEB);
		line_cw.setBackgroundColor(0xFF1F76CA);
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Category 1 opens the course detail screen; any other category opens the courseware
		// detail screen with the path and resId.
		if (list.get(position).getCategory() == 1) {
			intent = new Intent(this, CourseDetailActivity.class);
			intent.putExtra("course", list.get(position));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CoursewareDetailActivity.class);
			intent.putExtra("path", list.get(position).getHttpPath() + "");
			intent.putExtra("resID", list.get(position).getResId());
			intent.putExtra("course", list.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row visible, page grows by one and loadData appends
		// that page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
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

	private void loadData() {
		// The cleared list is discarded by the reassignment on the next line.
		cResourses.clear();
		// For resType "collect", tab 0 and page 2, the filter is "type='collect' and category=0
		// order by resId desc limit 10 offset 10".
		cResourses = finalDb
				.findAllByWhere(CourseResourse.class, " type='" + resType
						+ "' and category=" + tabIndex
						+ " order by resId desc limit " + pageSize + " offset "
						+ (page - 1) * pageSize);
		if (!cResourses.isEmpty()) {
			// The page is appended, so rows of earlier pages stay in the list.
			list.addAll(cResourses);
		}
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

	/**
	 * The row holder stored as the view's tag; position lets the checkbox listener find its row.
	 */
	class Entity {
		public ImageView courseImg;
		public TextView courseName, type, moneyNum, user, studyNum;
		public int position;
	}

	/**
	 * Renders list rows from the list it is given by reference and reads the activity's isManage,
	 * checkedResIds, finalBitmap and config.
	 */
	class CourseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<CourseResourse> dataList;

		public CourseAdapter(Context context, List<CourseResourse> dataList) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, but a new Entity is built and tagged on every call, so
			// the tag's position always matches the row now shown.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.courseware_item, null);
			}
			Entity entity = new Entity();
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
			entity.position = position;
			convertView.setTag(entity);
			String resId = dataList.get(position).getResId() + "";
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
			// Checkbox state is restored from checkedResIds, because a recycled view may still
			// show another row's state.
			if (isManage) {
				cb.setChecked(checkedResIds.indexOf(resId) >= 0);
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setVisibility(View.GONE);
			}
			// The position is read from the tag when the box changes, not captured here, so it
			// follows the view if the view is recycled.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// the row's tag sits three levels above the checkbox
					Entity entity = (Entity) ((View) buttonView.getParent()
							.getParent().getParent()).getTag();
					int position = entity.position;
					String resId = dataList.get(position).getResId() + "";
					if (isChecked) {
						// The indexOf check keeps checkedResIds free of duplicates.
						if (checkedResIds.indexOf(resId) == -1) {
							checkedResIds.add(resId);
						}
					} else {
						// remove(Object) removes the id by string equality.
						checkedResIds.remove(resId);
					}
				}
			});
			// The activity shares one config across rows, so its settings are applied again on
			// each call.
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			config.setLoadingBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.load));
			config.setLoadfailBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.error));
			// The image URL is this prefix plus the slash-normalised imgUrl stored by initData.
			String img = "http://www.courses.example:80/dy01" + dataList.get(position).getImgUrl();
			finalBitmap.display(entity.courseImg, img, config);
			entity.courseName.setText(dataList.get(position).getTitle());
			entity.moneyNum.setText(dataList.get(position).getPoint() + "");
			entity.type.setText(dataList.get(position).getCourseName());
			entity.user.setText(dataList.get(position).getUsername());
			entity.studyNum.setText(dataList.get(position).getViews() + "");
			return convertView;
		}
	}
}
