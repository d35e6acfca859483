/*
 * Shows a news screen with a row of type tabs, a swiping header of hot-news images with a title
 * and indicator, and a refreshable list of news items. List rows come first from the local
 * database, paged by the list's current size. They then come from the server, whose new items are
 * saved locally and placed ahead of the shown ones. Choosing a tab changes currentTypeId, clears
 * the list and repeats both steps, while pulling to refresh repeats only the server step. Tapping
 * a list row or a header image opens the detail screen with a NewsInfo.
 */
package com.dravetro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.NewsDetail;
import com.dravetro.app.entity.NewsInfo;
import com.dravetro.app.entity.NewsType;
import com.dravetro.app.repository.HotNewsListRepository;
import com.dravetro.app.repository.NewsInfoRepository;
import com.dravetro.app.util.DensityUtil;
import com.dravetro.app.widget.RectFlowIndicator;
import com.dravetro.app.widget.RefreshableListView;
import com.dravetro.app.widget.ScrollingTabsView;
import com.dravetro.app.widget.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 教育资讯（新闻中心）
 */
public class JiaoyuzixunActivity extends ListActivityBase implements
		ViewFlow.ViewSwitchListener, View.OnTouchListener, View.OnClickListener,
		ScrollingTabsView.TabClickListener, AdapterView.OnItemClickListener,
		RefreshableListView.OnRefreshListener {
	private ViewFlow viewFlow;
	private RectFlowIndicator indic;// global indicator
	private TextView maqueeTxt;// head title
	private TextView countTxt;
	private ImageView backImg;
	private ScrollingTabsView mScrollingTabs;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private ArrayList<NewsInfo> newsData;
	private ArrayList<NewsType> tabsData;

	/**
	 * Type of the shown news; it stays -1 when the database holds no NewsType rows, so both
	 * queries then use typeid -1.
	 */
	private int currentTypeId = -1;

	private ZixunAdapter zxAdapter;
	/**
	 * Hot-news items, shared by reference with imageAdapter, so adding to this list and notifying
	 * the adapter updates the header.
	 */
	private ArrayList<NewsDetail> flowData;
	private ImageAdapter imageAdapter;

	private FinalDb finalDb;
	private FinalHttp finalHttp;
	private FinalBitmap finalBitmap;
	/**
	 * Raised by onLoadData, but paging itself goes by newsData.size().
	 */
	private int page = 1;

	// 加载数据
	protected void loadData() {
		// The offset is the number of rows already shown, so each call appends the next page from
		// the cache; with pagesize 10 and 10 rows shown, it reads rows 11 to 20, newest sid first.
		String whereSql = " typeid="+currentTypeId+" order by sid desc limit "+pagesize+" offset "+newsData.size();
		List<NewsInfo> rows = finalDb.findAllByWhere(NewsInfo.class, whereSql);
		newsData.addAll(rows);
		zxAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoyuzixun_activity);
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalBitmap = AppApplication.getInstance().getFinalBitmap();
		// init must run first because it creates newsData and zxAdapter and picks currentTypeId,
		// all of which loadData and getNewsList use; the cached page is shown before the network
		// request returns.
		init();
		loadData();
		getNewsList();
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
	
	// 初始化视图
	private void init() {
		flowData = new ArrayList<NewsDetail>();
		tabsData = new ArrayList<NewsType>();
		tabsData.addAll(finalDb.findAll(NewsType.class));
		if (!tabsData.isEmpty()) {
			// The first tab is the initial selection.
			currentTypeId = tabsData.get(0).getTypeId();
		}

		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);

		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		mScrollingTabs.setTabClickListener(this);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(this, tabsData);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);

		// 列表头
		FrameLayout mHeader = (FrameLayout) getLayoutInflater().inflate(
				R.layout.viewflow, null);
		// The header is 168dp tall, converted to pixels for this screen.
		int pxHeight = DensityUtil.dip2px(this, 168);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				pxHeight));
		viewFlow = (ViewFlow) mHeader.findViewById(R.id.viewflow);
		viewFlow.setOnViewSwitchListener(this);
		viewFlow.setOnTouchListener(this);

		indic = (RectFlowIndicator) mHeader.findViewById(R.id.viewflowindic);
		imageAdapter = new ImageAdapter(this, flowData, finalBitmap);
		viewFlow.setAdapter(imageAdapter, 0);
		maqueeTxt = (TextView) mHeader.findViewById(R.id.maqueeTxt);
		countTxt = (TextView) mHeader.findViewById(R.id.countTxt);

		listview = (RefreshableListView) findViewById(R.id.list);
		if (listview.getHeaderViewsCount() <= 1) { // 避免重复添加
			listview.addHeaderView(mHeader);
		}

		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		newsData = new ArrayList<NewsInfo>();
		zxAdapter = new ZixunAdapter(this, newsData);
		// The base class starts isRefresh as true; clearing it keeps the first network answer from
		// ending a pull-to-refresh that never started.
		isRefresh = false;
		listview.setAdapter(zxAdapter);
				
		LoadingDialog.newInstance().show(this, "加载中");
		// Hot news is fetched once per screen; the indicator is attached to viewFlow only after
		// items arrive, and the title shows the first item.
		new HotNewsListRepository().postCommonResResults("http://api.eduapp.example/api/news/getHotNewsList.json", null, NewsDetail.class, new AjaxCallBack<List<NewsDetail>>() {
			@Override
			public void onSuccess(List<NewsDetail> t) {
				super.onSuccess(t);
				LoadingDialog.newInstance().dismiss();
				flowData.addAll(t);
				imageAdapter.notifyDataSetChanged();
				indic.bringToFront();
				viewFlow.setFlowIndicator(indic);
				// An empty hot list leaves the title empty.
				if(flowData.size()>0){
					maqueeTxt.setText(flowData.get(0).getTitle());
				}
			}			
		});
	}

	// 获取新闻
	private void getNewsList() {
		// maxid becomes the highest cached sid for this type, since rows are sorted by sid
		// descending, and it is sent as maxId.
		int maxid = 0;
		List<NewsInfo> cached = finalDb.findAllByWhere(NewsInfo.class, 
				"typeid="+currentTypeId+" order by sid desc");
		// A null result (a failed query) leaves maxid at 0.
		if(cached!=null&&(cached.size()>0)){
			maxid = cached.get(0).getSid();	
		}
		// Copies the type at request time so the callback can tell whether the tab changed
		// meanwhile.
		final int typeId = currentTypeId;
		LoadingDialog.newInstance().show(this, "加载中");
		new NewsInfoRepository().getCommonResResults("http://api.eduapp.example/api/news/getNewsListById.json"+"?typeId="+currentTypeId+"&maxId="+maxid, 
				NewsInfo.class, new AjaxCallBack<List<NewsInfo>>(){
					@Override
					public void onSuccess(List<NewsInfo> t) {
						super.onSuccess(t);
						LoadingDialog.newInstance().dismiss();
						// An answer for a tab left since is dropped; it is asked for again there.
						if(t.size()>0 && typeId == currentTypeId){
							for(NewsInfo news:t){
								finalDb.save(news);
							}
							// Puts the received items ahead of the shown ones: with [7, 6]
							// received and [5, 4] shown, the list becomes [7, 6, 5, 4].
							t.addAll(newsData);
							newsData.clear();
							newsData.addAll(t);
							zxAdapter.notifyDataSetChanged();
						}
						if(isRefresh){
							listview.completeRefreshing();
						}
						isRefresh = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						listview.completeRefreshing();
						Toast.makeText(JiaoyuzixunActivity.this, "资讯获取失败", 1000).show();
						isRefresh = false;
					}
			
		});
	}

	public void onSwitched(View view, int position) {
		// Keeps the header title in step with the image now shown; position indexes flowData, as
		// the adapter does.
		maqueeTxt.setText(flowData.get(position).getTitle());
	}

	public boolean onTouch(View v, MotionEvent event) {
		ViewFlow vf = (ViewFlow) v;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// While a finger is down the list may not take the touch, so horizontal swipes reach
			// viewFlow; lifting the finger gives interception back, and returning false lets
			// viewFlow still handle the event.
			vf.requestDisallowInterceptTouchEvent(false);
		} else {
			vf.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(int position) {
		if (!tabsData.isEmpty()) {
			// position indexes tabsData, the same list that backs the tab adapter.
			currentTypeId = tabsData.get(position).getTypeId();
			// Clearing first makes loadData start at offset 0 for the new type.
			newsData.clear();
			loadData();
			getNewsList();
		}
	}

	// list项点击事件
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		// Positions include the header views; a header row has no news and opens nothing.
		NewsInfo newsInfo = (NewsInfo) parentView.getItemAtPosition(position);
		if(newsInfo == null){
			return;
		}
		Intent intent = new Intent(this, JiaoyuzixunxiangqingActivity.class);
		intent.putExtra("newsInfo", newsInfo);
		this.startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Marks the request as a refresh so its callback ends the refresh animation.
		isRefresh = true;
		getNewsList();
	}

	@Override
	public void onLoadData() {
		// loadData pages by newsData.size(), not by page.
		page = page + 1;
		loadData();
	}

	/**
	 * Adapter for the header images: each page is an ImageView loaded through FinalBitmap, and a
	 * tap opens the matching item's detail.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<NewsDetail> data;// 图片集合
		private Context context;
		private FinalBitmap finalBitmap;

		public ImageAdapter(Context context, List<NewsDetail> data,
				FinalBitmap finalBitmap) {
			this.context = context;
			this.data = data;
			this.finalBitmap = finalBitmap;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imgView;
			if (convertView == null) {
				imgView = new ImageView(context);
				imgView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imgView.setAdjustViewBounds(true);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = imgView;
				// The tag holds the view itself, so a recycled convertView is reused as the same
				// ImageView.
				convertView.setTag(imgView);
			} else {
				imgView = (ImageView) convertView.getTag();
			}
			NewsDetail item = data.get(position);
			finalBitmap.display(imgView, item.getImg());
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewsDetail item = data.get(position);
					int id = item.getId();
					String title = item.getTitle();
					String img = item.getImg();
					String ptime = item.getPubtime();
					String desc = item.getDescr();
					// Builds a NewsInfo from the hot item, with the current tab's type, because
					// the detail screen takes a NewsInfo extra.
					NewsInfo newsInfo = new NewsInfo(id,title,img,ptime,desc,currentTypeId);
					Intent intent = new Intent(context, JiaoyuzixunxiangqingActivity.class);
					intent.putExtra("newsInfo", newsInfo);
					context.startActivity(intent);
				}
				
			});
			return convertView;
		}
	}
}
