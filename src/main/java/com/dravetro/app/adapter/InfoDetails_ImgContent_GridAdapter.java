/*
 * Shows a grid of image URLs in which the entry "none" marks a blank cell. A blank cell has no
 * image and no click. Other cells are drawn through FragmentActivity.DisplayImg. Tapping a cell
 * opens Activity_ShowImgContent with the viewer URLs of every non-blank entry and the tapped
 * image's index among them. dataList and viewerList run in parallel, so index i in one matches
 * index i in the other.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravetro.app.R;
import com.dravetro.app.activity.Activity_ShowImgContent;
import com.dravetro.app.activity.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoDetails_ImgContent_GridAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<String> dataList;
	ArrayList<String> viewerList;
	Intent intent;

	public InfoDetails_ImgContent_GridAdapter(Context context,ArrayList<String> data,ArrayList<String> viewerData) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.dataList = data;
		this.viewerList = viewerData;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ImageView mImageView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_infodetails_gv_imgcontent, null);
			mImageView = (ImageView) convertView.findViewById(R.id.iv_imgcontent_infodetails);
			convertView.setTag(mImageView);
		} else {
			mImageView = (ImageView) convertView.getTag();
		}
		
		// Blank cells also get their click listener cleared, because a recycled view may still
		// hold one from an earlier image.
		if (String.valueOf(dataList.get(position)).equals("none")) {
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			mImageView.setImageDrawable(null);
			mImageView.setOnClickListener(null);
		} else {
			
			FragmentActivity.DisplayImg(mImageView, dataList.get(position).toString());
			// 为每个图片添加点击事件
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<HashMap<String, Object>> urlList = new ArrayList<HashMap<String, Object>>();
					ArrayList<Integer> blankPositions = new ArrayList<Integer>();
					// 判断空图片为几张
					for (int i = 0; i < dataList.size(); i++) {
						HashMap<String, Object> map;
						if (!dataList.get(i).equals("none")) {
							map = new HashMap<String, Object>();
							map.put("url", viewerList.get(i).toString());
							urlList.add(map);
						} else {
							blankPositions.add(i);
						}
					}
					// 九宫格图片的下标问题
					int pos = 0;
					if (blankPositions.size() == 1) {// 1个空图片,下标的减1操作
						if ((2 < position) && (position < 5)) {
							pos = position - 1;
						} else {
							pos = position;
						}
					} else if (blankPositions.size() == 2) {// 2个空图片,下标的减1/2操作
						if ((2 < position) && (position < 5)) {
							pos = position - 1;
						} else if (position < 2) {
							pos = position;
						} else if ((5 < position) && (position <= 8)) {
							pos = position - 2;
						}
					} else if (blankPositions.size() == 0) {// 没有空图片,下标不变
						pos = position;
					} else if (blankPositions.size() == 3) {
						if (position < 2) {
							pos = position;
						} else if ((2 < position) && (position < 5)) {
							pos = position - 1;
						} else if ((5 < position) && (position < 8)) {
							pos = position - 2;
						} else if ((8 < position) && (position < 11)) {
							pos = position - 3;
						}
					}
					intent = new Intent(context, Activity_ShowImgContent.class);
					// The list of maps is passed as a Serializable extra, and pos is the start
					// index for the viewer.
					intent.putExtra("viewList", urlList);
					intent.putExtra("position", pos);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
