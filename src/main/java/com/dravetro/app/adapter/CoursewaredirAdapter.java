/*
 * Shows a list of chapter maps, one coursewaredir_item row each, filling three text views from the
 * "num", "zhangjie" and "name" keys. Rows are recycled with their text views cached in an Entity
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.dravetro.app.R;

/**
 * 课件目录adapter: one row per chapter, from the keys num, zhangjie and name.
 */
public class CoursewaredirAdapter extends BaseAdapter {
	/**
	 * Held by reference; the caller's later changes appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater inflater;

	public CoursewaredirAdapter(Context context, ArrayList<HashMap<String, Object>> dataList) {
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
		Entity entity;
		if (convertView == null) {
			entity = new Entity();
			convertView = inflater.inflate(R.layout.coursewaredir_item, null);
			entity.num = (TextView) convertView.findViewById(R.id.num);
			entity.zhangjie = (TextView) convertView.findViewById(R.id.zhangjie);
			entity.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(entity);
		} else {
			entity = (Entity) convertView.getTag();
		}
		// Concatenating with "" turns any value into text, and a missing key shows as "null"
		// instead of throwing. Example: Integer 3 under "num" shows "3".
		entity.num.setText("" + dataList.get(position).get("num"));
		entity.zhangjie.setText("" + dataList.get(position).get("zhangjie"));
		entity.name.setText("" + dataList.get(position).get("name"));
		return convertView;
	}

	class Entity {
		public TextView num;
		public TextView zhangjie;
		public TextView name;
	}
}
