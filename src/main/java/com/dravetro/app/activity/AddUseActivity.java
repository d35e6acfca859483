/*
 * Presents a pageable grid of fifteen named icons that the user can tick on and off, closed by the
 * ok button. init builds a ViewFlow with a single page and links it to a CircleFlowIndicator.
 * Adapter_ViewFlow inflates that page and fills its GridView through Adapter_GridView. Each cell's
 * CheckBox state is kept in the cell's map under "ok", so getView can redraw it when a cell view
 * is reused.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.widget.CircleFlowIndicator;
import com.dravetro.app.widget.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AddUseActivity extends Activity{
	private Button ok;
	private ViewFlow viewFlow;
	private CircleFlowIndicator circleFlowIndicator;
	boolean isClick=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduse_activity);
		init();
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
	 * Must run after setContentView, since every view it wires is looked up in that layout.
	 */
	public void init() {
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddUseActivity.this.finish();
			}
		});
		
		viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
		circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		// One empty map yields exactly one ViewFlow page; Adapter_ViewFlow never reads the map's
		// contents.
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			list.add(map);
		}
		
		viewFlow.setAdapter(new Adapter_ViewFlow(AddUseActivity.this, list), 0);
		viewFlow.setFlowIndicator(circleFlowIndicator);
	}

	/**
	 * Page adapter for the ViewFlow; each page holds a GridView, cached as the page view's tag so
	 * a reused page skips the lookup.
	 */
	class Adapter_ViewFlow extends BaseAdapter {
		ArrayList<HashMap<String, Object>>list,listGridview;
		Context context;
		LayoutInflater inflater;
		public Adapter_ViewFlow(Context context,ArrayList<HashMap<String, Object>> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridView gridview;
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.adduseviewflow_item, null);
				gridview=(GridView) convertView.findViewById(R.id.viewflowGridView);
				convertView.setTag(gridview);
			}else {
				gridview = (GridView) convertView.getTag();
			}
			// The grid data is rebuilt from scratch on every call, so ticks stored under "ok" last
			// only until this page's view is built again.
			listGridview = new ArrayList<HashMap<String,Object>>();
			// name and yyImg are paired by index; the loop runs to name.length, so yyImg needs at
			// least as many entries or the loop throws.
			String[] name = {"家庭作业","教育咨询","课件推送","消息公告","名师工作室","在线备课","课件缓存","软件地图","课件备份","咨询指南","学校通知","试听课件","在线资料","本站内存","课件缓存"};
			int[]yyImg = {R.drawable.homework,R.drawable.jyzx_ic,R.drawable.kjts_ic,R.drawable.xxgg_ic,R.drawable.msgzs_ic,R.drawable.zxbk_ic,R.drawable.kjhc1_ic,R.drawable.rjdt_ic,R.drawable.kjbf_ic,
						 R.drawable.zxzn_ic,R.drawable.xxtz_ic,R.drawable.stkj_ic,R.drawable.zxzl_ic,R.drawable.bznc_ic,R.drawable.kjhc2_ic};
			for (int i = 0; i < name.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", name[i]);
				map.put("yyImg", yyImg[i]);
				listGridview.add(map);
			}
			
			gridview.setFocusable(true);
			gridview.setAdapter(new Adapter_GridView(context, listGridview));
			// A tap toggles the item's checkbox through the Entity tag and keeps the state in the
			// item's map under "ok"; the checkbox itself is disabled, so it changes only here.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Entity et = (Entity) view.getTag();
					et.ok.toggle();
					((Adapter_GridView) parent.getAdapter()).list.get(position).put("ok", et.ok.isChecked());
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Cell adapter; each item map carries "name" (label text), "yyImg" (drawable id) and, once
	 * tapped, "ok" (a Boolean).
	 */
	class Adapter_GridView extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>>list;
		
		public Adapter_GridView(Context context ,ArrayList<HashMap<String, Object>>list){
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built first, then replaced by the cached one from the tag when
			// convertView is reused.
			Entity et= new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adduseviewflowitem_item, null);
				et.ok = (CheckBox) convertView.findViewById(R.id.ok);
				et.name = (TextView) convertView.findViewById(R.id.name);
				et.yyImg = (ImageView) convertView.findViewById(R.id.yyImg);
				et.isclick = (RelativeLayout) convertView.findViewById(R.id.isclick);
				convertView.setTag(et);
			}else {
				et = (Entity) convertView.getTag();
			}
			
			// The checkbox cannot be toggled by the user and takes no focus, so the checked state
			// comes only from the map.
			et.ok.setEnabled(false);
			et.ok.setFocusable(false);
			// A missing or non-Boolean "ok" value counts as unchecked, so untouched cells start
			// clear.
			et.ok.setChecked(Boolean.TRUE.equals(list.get(position).get("ok")));
			
			et.name.setText(list.get(position).get("name").toString());
			// The cast needs "yyImg" to hold an Integer drawable id, as Adapter_ViewFlow stores
			// it.
			et.yyImg.setImageResource((Integer) list.get(position).get("yyImg"));
			return convertView;
		}
	}
	/**
	 * View holder kept in each cell view's tag; the item-click listener reads it to reach that
	 * cell's checkbox.
	 */
	class Entity{
		public CheckBox ok;
		public TextView name;
		public ImageView yyImg;
		public RelativeLayout isclick;
	}
}
