/*
 * Binds a list of course maps to rows with an image, count, title, source and price text. The
 * images are loaded by the shared FinalBitmap with one display config. That config is built once
 * in the constructor, with a fade-in and bitmaps for the loading and failed states. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetro.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 
 * 课件页面adapter
 */
public class CoursewareAdapter extends BaseAdapter {
	
	private FinalBitmap finalBitmap;
	private Context context;
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater inflater;
	private BitmapDisplayConfig config;

	/**
	 * initConfig runs last because it reads context to decode the placeholder resources.
	 */
	public CoursewareAdapter(ArrayList<HashMap<String, Object>> dataList,Context context,FinalBitmap finalBitmap
			) {
		this.finalBitmap=finalBitmap;
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		initConfig();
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
		// 为view设置标签
		Entity entity;
		if (convertView == null) {
			entity = new Entity();
			convertView = inflater.inflate(R.layout.courseresourse_item, null);
			entity.image = (ImageView) convertView.findViewById(R.id.cw_image);
			entity.perNum = (TextView) convertView
					.findViewById(R.id.perNum);
			entity.title = (TextView) convertView.findViewById(R.id.cw_title);
			entity.sourse = (TextView)  convertView.findViewById(R.id.cw_sourse);
			entity.moneyNum = (TextView) convertView.findViewById(R.id.cw_moneyNum);
			convertView.setTag(entity);
		} else {
			entity = (Entity) convertView.getTag();
		}
		
		// The map's "image" value is appended to a fixed server base. A missing value makes the
		// text "null" part of the URL.
		String url = "http://www.example:80/dy01"+dataList.get(position).get("image");
		// FinalBitmap fills the view asynchronously, using the loading bitmap until the download
		// ends and the failure bitmap if it fails.
		finalBitmap.display(entity.image, url, config);
		
		// Concatenating with "" turns any value into text, and a missing key shows as "null".
		entity.perNum.setText(""+dataList.get(position).get("perNum"));
		entity.title.setText(""+dataList.get(position).get("courseTitle"));
		entity.sourse.setText(""+dataList.get(position).get("userName"));
		// The price text is fixed for every row and ignores the map.
		entity.moneyNum.setText("免费");
		return convertView;
	}

	class Entity {
		public ImageView image;
		public TextView perNum;
		public TextView title;
		public TextView sourse;
		public TextView moneyNum;

	}
	
	//加载图片
	private void initConfig(){
		config = new BitmapDisplayConfig();
		config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
		config.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.load));
		config.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.error));
	}

}
