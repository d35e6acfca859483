/*
 * Lists CourseResourse items, one videadir_item row each showing the title and medium name. Rows
 * are recycled with their two text views cached in an Entity tag, so lookups happen only on first
 * inflate, and the text is rebound on every call.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.CourseResourse;

import java.util.List;

/**
 * 课程目录adapter: one row per courseware of the course, its title and medium.
 */
public class VideadirAdapter extends BaseAdapter {
	private List<CourseResourse> dataList;
	private LayoutInflater inflater;

	public VideadirAdapter(Context context, List<CourseResourse> dataList) {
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
			// Inflated with a null root, so layout parameters on the root of videadir_item are not
			// applied.
			convertView = inflater.inflate(R.layout.videadir_item, null);
			entity.name = (TextView) convertView.findViewById(R.id.videaname);
			entity.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(entity);
		} else {
			entity = (Entity) convertView.getTag();
		}
		// A null title or medium name shows as empty text, since TextView treats null as empty.
		entity.name.setText(dataList.get(position).getTitle());
		entity.type.setText(dataList.get(position).getMediumName());
		return convertView;
	}

	class Entity {
		public TextView name;
		public TextView type;
	}
}
