/*
 * Lists the grades stored in the local database and returns the one the user taps. init loads
 * every GradeInfo, copies each grade name into a map under the key "tx", and hands that list to
 * Adapter_ListView. The click handler reads the same list by position and sends the chosen name
 * back in the "nianji" extra with result code 0.
 */
package com.dravetro.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.entity.GradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 选择年级的字段
 */
public class XznjDialog extends Activity {

	private TextView title;

	private ListView listview;

	// 年级数据 {tx:年级名称}
	private ArrayList<HashMap<String, Object>> list;

	private FinalDb finalDb;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xznj_dialog);
		init();

	}

	public void init() {
		// Set first so that leaving without a choice reports 99 with no data, which sets it apart
		// from code 0, the code a real selection uses.
		setResult(99);
		finalDb = AppApplication.instance.getFinalDb();
		List<GradeInfo> gradeInfos = finalDb.findAll(GradeInfo.class);
		title = ((TextView) this.findViewById(R.id.title));
		title.setText("请选择年级");
		listview = (ListView) this.findViewById(R.id.xznjListView);
		list = new ArrayList<HashMap<String, Object>>();
		// Row order follows the order in which findAll returns the stored grades.
		for (int i = 0; i < gradeInfos.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tx", gradeInfos.get(i).getNJMC());
			list.add(map);
		}
		listview.setFocusable(false);
		Adapter_ListView adapter = new Adapter_ListView(getApplicationContext(),
				list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				HashMap<String, Object> map = list
						.get(position);
				// The value is the grade name that init stored under "tx".
				String nianji = (String) map.get("tx");
				// 讲年级返回去
				Intent intent = new Intent();
				intent.putExtra("nianji", nianji);
				setResult(0, intent);
				finish();
			}
		});
		
	}

	class Adapter_ListView extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, Object>> list;

		LayoutInflater inflater;

		public Adapter_ListView(Context context,
				ArrayList<HashMap<String, Object>> list) {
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tx;
			if (convertView == null) {

				// The TextView is stored as the tag so recycled rows reuse it without another
				// lookup.
				convertView = inflater.inflate(R.layout.xznjlistview_item, null);
				tx = (TextView) convertView.findViewById(R.id.isdate);
				convertView.setTag(tx);

			} else {
				tx = (TextView) convertView.getTag();
			}

			// Reads the grade name through the same "tx" key used when the list was built.
			tx.setText(list.get(position).get("tx").toString());
			return convertView;
		}
	}

}
