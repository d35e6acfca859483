/*
 * Shows a dialog-style grid of fixed student names, with an "all students" tile first, where each
 * tap toggles that tile's selection. Each row map keeps a "color" flag of 0 or 1, which getView
 * reads to style the tile and the click handler flips before redrawing. Selected names collect in
 * pickedNames in tap order, joined by "、". OK returns that string as the "xuesheng" extra.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

//选择 学生
//Student  select
public class StudentSelectActivity extends Activity implements View.OnClickListener {
	private GridView gridview;
	private Button OK;
	private Button NO;
	private Adapter_GridView adapter;
	private ArrayList<HashMap<String, Object>> list;
	private int num;
	private TextView xsname = null;
	private boolean isok = false;
	/**
	 * "、"-joined names in tap order; an empty string means nothing is selected, and in that case
	 * OK refuses to close.
	 */
	private String pickedNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xzxs_dialog);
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

	// 初始化
	public void init() {
		OK = (Button) findViewById(R.id.ok);
		NO = (Button) findViewById(R.id.no);
		OK.setOnClickListener(this);
		NO.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.xzxsGridView);
		list = new ArrayList<HashMap<String, Object>>();
		// Names may repeat, so selections are tracked by name text, and two tiles with the same
		// name add the same text twice.
		String[] name = { "全部学生", "张三", "李四", "王五", "赵六", "张三", "李四", "王五",
				"赵六" };
		int[] rlt = new int[name.length];
		for (int i = 0; i < rlt.length; i++) {
			// Every tile starts with the plain background drawable.
			rlt[i] = R.drawable.shape_bg;
		}
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name[i]);
			map.put("rlt", rlt[i]);
			// "color" is the selection flag: 0 means unselected and 1 means selected.
			map.put("color", 0);
			list.add(map);
		}
		adapter = new Adapter_GridView(this, list);
		gridview.setAdapter(adapter);
		gridview.setFocusable(true);
	}

	/**
	 * OK returns the names with result code 5, or shows a toast when nothing is chosen; cancel
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if (!pickedNames.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("xuesheng", pickedNames);
				setResult(5, intent);
				this.finish();
			} else {
				Toast.makeText(this, "请选择学生！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.no:
			finish();
			break;
		}
	}

	class Adapter_GridView extends BaseAdapter {
		ArrayList<HashMap<String, Object>> list;
		Entity et;
		Context context;
		LayoutInflater inflater;

		public ArrayList<HashMap<String, Object>> getList() {
			return list;
		}

		public void setList(ArrayList<HashMap<String, Object>> list) {
			this.list = list;
		}

		public Adapter_GridView(Context context,
				ArrayList<HashMap<String, Object>> list) {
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
		public View getView(final int num, View convertView, ViewGroup parent) {
			// A fresh Entity is built on every call, but for a recycled view it is replaced by the
			// one stored in the tag.
			et = new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xzxsgridview_item, null);
				et.xsname = (TextView) convertView.findViewById(R.id.xsname);
				et.rlt = (RelativeLayout) convertView.findViewById(R.id.bg);

				convertView.setTag(et);
			} else {
				et = (Entity) convertView.getTag();
			}
			// Unselected tiles get the plain background with grey text. Selected name tiles get
			// the selector background with white text, while the selected "all students" tile only
			// changes its text color.
			if (("" + list.get(num).get("color")).equals("0")) {
				et.rlt.setBackgroundResource(R.drawable.shape_bg);
				et.xsname.setTextColor(0xff666666);
			} else {
				if (!list.get(num).get("name").equals("全部学生")) {
					et.rlt.setBackgroundResource(R.drawable.shape_selector);
					et.xsname.setTextColor(Color.WHITE);
				} else {
					if (list.get(num).get("name").equals("全部学生")) {
						et.xsname.setTextColor(0xff59aff3);
					}
				}
			}

			et.xsname.setText(list.get(num).get("name").toString());
			// A new listener is set on each bind so that it captures the current position num.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking toggles the flag and redraws. Deselecting strips one whole
					// "、name、" from "、" + pickedNames + "、"; selecting appends the name, joined
					// with "、" when pickedNames already holds names.
					if (("" + list.get(num).get("color")).equals("1")) {
						// adapter.getList() is the same list object as list, so the flag change
						// shows up in the next getView.
						adapter.getList().get(num).put("color", 0);
						adapter.notifyDataSetChanged();
						// Example: with "张三、李四" selected, deselecting 张三 turns "、张三、李四、" into
						// "、李四、", and trimming the edge marks leaves "李四". If both 张三 tiles were
						// selected, only the first occurrence is removed.
						pickedNames = ("、" + pickedNames + "、").replaceFirst(Pattern.quote(
								"、" + list.get(num).get("name").toString() + "、"), "、").replaceAll("^、|、$", "");
					} else if (("" + list.get(num).get("color")).equals("0")) {
						adapter.getList().get(num).put("color", 1);
						adapter.notifyDataSetChanged();
						// The "all students" entry toggles its flag but is never added to pickedNames.
						if (!list.get(num).get("name").toString().equals("全部学生")) {
							if (!pickedNames.equals("")) {
								pickedNames = pickedNames + "、"
										+ list.get(num).get("name").toString();
							} else {
								pickedNames = pickedNames + list.get(num).get("name").toString();
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	class Entity {
		public TextView xsname;
		public RelativeLayout rlt;
	}

}
