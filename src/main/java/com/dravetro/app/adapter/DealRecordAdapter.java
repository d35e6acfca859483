/*
 * Shows purchase records from a list of maps, one row each. Only the amount and time come from the
 * map: cons_FARE appears as is and cons_TIME is cut to its date part. Rows reuse their child views
 * through a holder kept in the view tag.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravetro.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DealRecordAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater inflater;
	
	public DealRecordAdapter(Context context,ArrayList<HashMap<String, Object>> dataList){
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.record_item,null);
			entity.type = (TextView) convertView.findViewById(R.id.type);
			entity.num = (TextView) convertView.findViewById(R.id.num);
			entity.time = (TextView) convertView.findViewById(R.id.time);
			entity.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(entity);
		}else{
			entity = (Entity) convertView.getTag();
		}
		
		// The type and state labels are fixed for every record.
		entity.type.setText("购买课件");
		// Concatenating with "" shows any amount type as text, and a missing key shows as "null".
		entity.num.setText(""+dataList.get(position).get("cons_FARE"));
		String time = ""+dataList.get(position).get("cons_TIME");
		// Only the part before the first space is kept, so "2020-01-01 10:00" shows "2020-01-01";
		// a value with no space shows whole.
		entity.time.setText(time.indexOf(" ") < 0 ? time : time.subSequence(0,time.indexOf(" ")));
		entity.state.setText("购买成功");
		
		return convertView;
	}
	
	class Entity{
		TextView type;
		TextView num;
		TextView time;
		TextView state;
	}

}
