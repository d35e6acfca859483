/*
 * Builds the home screen from two ViewFlow pagers: a banner of two images with a circle indicator,
 * and a navigation pager whose single page holds a grid of seven shortcut entries. The grid's
 * adapter rebuilds its icon and name list from the image and name arrays. onItemClick looks the
 * tapped position up in the gridViewList field, built the same way in init, so both lists share
 * one order. Each shortcut's name selects the activity to open and the extras it gets.
 */
package com.dravetro.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.activity.AddUseActivity;
import com.dravetro.app.activity.CoursewareMessageActivity;
import com.dravetro.app.activity.JiaoyuzixunActivity;
import com.dravetro.app.activity.ZhengwuActivity;
import com.dravetro.app.activity.ZuoyexinxiActivity;
import com.dravetro.app.widget.CircleFlowIndicator;
import com.dravetro.app.widget.NoScrollGridView;
import com.dravetro.app.widget.ViewFlow;
import com.schy.video.SPList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页主界面
 * 
 */
public class HomePageFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View v;
	private ViewFlow viewFlow_img, viewFlow_nav;
	private CircleFlowIndicator circleFlowIndicator_img,
			circleFlowIndicator_nav;
	/**
	 * onItemClick reads this by position, so its order must match the list the grid itself
	 * displays.
	 */
	private ArrayList<HashMap<String, Object>> gridViewList;
	private NoScrollGridView gridview;
	/**
	 * image and name are parallel and the loops run name.length times, so image needs at least as
	 * many entries. The names also act as keys in onItemClick, so renaming one without changing
	 * its branch leaves that entry doing nothing.
	 */
	private int[] image = { R.drawable.homework, R.drawable.jyzx_ic,
			R.drawable.kjts_ic, R.drawable.msg_ic, R.drawable.schoolmsg_ic,
			R.drawable.kjhc1_ic, R.drawable.rjdt_ic };// 图标
	private String[] name = { "家庭作业", "教育资讯", "课件推送", "消息公告", "学校通知", "政务信息",
			"我的课堂" };
	private TextView girdViewItem;
	private Intent intent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.homepage_fragment, container, false);
		init();
		return v;
	}

	public void init() {
		viewFlow_img = (ViewFlow) v.findViewById(R.id.viewFlow);
		circleFlowIndicator_img = (CircleFlowIndicator) v
				.findViewById(R.id.viewflowindic);
		ArrayList<HashMap<String, Object>> list_img = new ArrayList<HashMap<String, Object>>();
		int[] show_img = { R.drawable.show_img, R.drawable.show_img1 };
		for (int i = 0; i < show_img.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", show_img[i]);
			list_img.add(map);
		}
		// The banner starts on page 0; each page's map holds one drawable id under img.
		viewFlow_img.setAdapter(new Adapter_ViewFlow_Img(list_img, v
				.getContext()), 0);
		viewFlow_img.setFlowIndicator(circleFlowIndicator_img);

		// 导航点击事件
		gridViewList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", image[i]);
			map.put("name", name[i]);
			gridViewList.add(map);
		}

		viewFlow_nav = (ViewFlow) v.findViewById(R.id.viewFlow1);
		circleFlowIndicator_nav = (CircleFlowIndicator) v
				.findViewById(R.id.viewflowindic1);

		ArrayList<HashMap<String, Object>> list_grid = new ArrayList<HashMap<String, Object>>();
		// One entry gives the navigation pager one page, since Adapter_ViewFlow_Nav.getCount
		// returns the list size.
		int[] navGridIds = { R.id.sygridview };
		for (int i = 0; i < navGridIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("gridview", navGridIds[i]);
			list_grid.add(map);
		}
		viewFlow_nav.setAdapter(new Adapter_ViewFlow_Nav(list_grid, v
				.getContext()), 0);
		viewFlow_nav.setFlowIndicator(circleFlowIndicator_nav);
	}

	/**
	 * Banner adapter: one page per map, showing the drawable under img as the background of a
	 * shouyeflowbg_item image. A recycled view's ImageView comes from its tag instead of being
	 * found again.
	 */
	class Adapter_ViewFlow_Img extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list;
		Context context;
		LayoutInflater inflater;

		public Adapter_ViewFlow_Img(ArrayList<HashMap<String, Object>> list,
				Context context) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shouyeflowbg_item, null);
				img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(img);
			} else {
				img = (ImageView) convertView.getTag();
			}
			img.setBackgroundResource((Integer) list.get(position).get("img"));
			return convertView;
		}
	}

	/**
	 * Navigation page adapter: each page inflates homepage_shownav_item and fills its sygridview
	 * with a new Adapter_GridView over all seven shortcuts, using the fragment as click listener.
	 */
	class Adapter_ViewFlow_Nav extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list;
		Context context;
		LayoutInflater inflater;

		public Adapter_ViewFlow_Nav(ArrayList<HashMap<String, Object>> list,
				Context context) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NoScrollGridView gridview;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.homepage_shownav_item,
						null);
				gridview = (NoScrollGridView) convertView
						.findViewById(R.id.sygridview);
				convertView.setTag(gridview);
			} else {
				gridview = (NoScrollGridView) convertView.getTag();
			}
			// 导航点击事件

			ArrayList<HashMap<String, Object>> gridViewList = new ArrayList<HashMap<String, Object>>();
			// A new list on each getView call, holding the same entries in the same order as
			// gridViewList, which onItemClick indexes.
			for (int i = 0; i < name.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", image[i]);
				map.put("name", name[i]);
				gridViewList.add(map);
			}
			// Clicks reach the fragment's onItemClick with the position inside this grid, which
			// equals the index in gridViewList.
			gridview.setOnItemClickListener(HomePageFragment.this);
			//点击GridView任何一项时,因为GridView铺满屏幕,所以出现一片黑色,这里去事件处理
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridview.setAdapter(new Adapter_GridView(gridViewList, v
					.getContext()));
			return convertView;
		}
	}

	/**
	 * Shortcut grid adapter: each cell shows the drawable under image as a background and the text
	 * under name as its label.
	 */
	class Adapter_GridView extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list;
		Context context;
		LayoutInflater inflater;

		public Adapter_GridView(ArrayList<HashMap<String, Object>> list,
				Context context) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but replaced by the tagged one when convertView
			// is recycled; only a newly inflated cell fills and tags it.
			Entity entity = new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sygridview_item, null);
				entity.image = (ImageView) convertView
						.findViewById(R.id.gridview_img);
				entity.tv = (TextView) convertView.findViewById(R.id.text_name);
				convertView.setTag(entity);
			} else {
				entity = (Entity) convertView.getTag();
			}
			entity.image.setBackgroundResource((Integer) list.get(position)
					.get("image"));
			entity.tv.setText((String) list.get(position).get("name"));
			return convertView;
		}
	}

	/**
	 * View holder kept in each grid cell's tag so recycled cells skip findViewById.
	 */
	class Entity {
		ImageView image;
		TextView tv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The shortcut's name picks the screen; the three ZuoyexinxiActivity entries differ only
		// by their typeid (2, 3 or 4) and title extras, and a name with no branch does nothing.
		// Tapping position 4 gives 学校通知, so typeid 4 is sent.
		HashMap<String, Object> item = gridViewList.get(position);
		if(item.get("name").equals("家庭作业")){
			intent = new Intent(getActivity(), ZuoyexinxiActivity.class);
			intent.putExtra("title", "作业信息");
			intent.putExtra("typeid", 2);
			startActivity(intent);
		}else if(item.get("name").equals("消息公告")){
			intent = new Intent(getActivity(), ZuoyexinxiActivity.class);
			intent.putExtra("typeid", 3);
			intent.putExtra("title", "消息公告");
			startActivity(intent);
		}else if(item.get("name").equals("教育资讯")){
			intent = new Intent(getActivity(), JiaoyuzixunActivity.class);
			startActivity(intent);
		}else if(item.get("name").equals("课件推送")){
			intent = new Intent(getActivity(), CoursewareMessageActivity.class);
			startActivity(intent);
		}else if(item.get("name").equals("更多")){
			intent = new Intent(getActivity(), AddUseActivity.class);
			// Passes the whole name array to AddUseActivity as an extra.
			intent.putExtra("name", name);
			startActivity(intent);
		}else if(item.get("name").equals("学校通知")){
			intent = new Intent(getActivity(), ZuoyexinxiActivity.class);
			intent.putExtra("typeid", 4);
			intent.putExtra("title", "学校通知");
			startActivity(intent);
		}else if(item.get("name").equals("政务信息")){
			intent = new Intent(getActivity(), ZhengwuActivity.class);
			intent.putExtra("title", "政务信息");
			startActivity(intent);
		}else if(item.get("name").equals("我的课堂")){
			//我的课堂
			intent = new Intent(getActivity(), SPList.class);
			intent.putExtra("title", "我的课堂");
			startActivity(intent);
		} 
	}
}
