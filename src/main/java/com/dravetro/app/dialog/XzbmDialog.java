/*
 * Shows a list of departments, lets the user pick one and returns the choice to the calling
 * activity. init first puts an "all departments" entry with id 0 in the list and wires the row
 * click. getBmData then posts the stored teacher's school code to the department-list endpoint and
 * appends the returned departments. Adapter_ListView renders the same list that the click handler
 * indexes, so a row position maps straight to a Dept. The picked name and id go back as extras
 * with result code 0, and then the activity finishes.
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
import com.dravetro.app.entity.Dept;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.DeptRepository;
import com.dravetro.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择部门的字段
 */
public class XzbmDialog extends Activity {

	private TextView title;

	private ListView listview;

	private FinalDb finalDb;
	
	private FinalHttp finalHttp;
	// 存放用户部门的数据
	private ArrayList<Dept> list;

	private Adapter_ListView adapter;
	
	private TeacherInfo teacherInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xznj_dialog);
		init();

	}

	public void init() {
		finalHttp = AppApplication.instance.getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();

		title = ((TextView) this.findViewById(R.id.title));
		title.setText("请选择部门");

		list = new ArrayList<Dept>();
		Dept dept = new Dept();
		dept.setName("所有部门");
		dept.setId(0);
		list.add(dept);

		listview = (ListView) this.findViewById(R.id.xznjListView);
		listview.setFocusable(false);
		listview.setDivider(null);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Positions match list indices because the adapter renders this same list. The id
				// is sent as a string, so the "all departments" entry yields "0".
				Dept dept = list.get(position);
				String deptName = dept.getName();
				String deptId = dept.getId() + "";
				// 讲部门名称返回去
				Intent intent = new Intent();
				intent.putExtra("deptName", deptName);
				intent.putExtra("deptId", deptId);
				setResult(0, intent);
				finish();
			}
		});
		getBmData();

	}

	private void getBmData() {
		// When offline, no request is made and no adapter is set, so the list view stays empty.
		if (NetworkUtil.isNetworkConnected(this)) {
			// Expects at least one TeacherInfo row in the local database, because get(0) on an
			// empty result throws IndexOutOfBoundsException.
			teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
			String schoolCode = teacherInfo.getXXDM();
			
			AjaxParams params = new  AjaxParams();
			params.put("xxdm", schoolCode);
			DeptRepository deptRepository = new DeptRepository();
			deptRepository.postCommonResResults("http://app.school-app.example/api/zw/getDeptList.json", params , Dept.class, new AjaxCallBack<List<Dept>>() {

				@Override
				public void onSuccess(List<Dept> t) {
					super.onSuccess(t);
					list.addAll(t);
					adapter = new Adapter_ListView(getApplicationContext(), list);
					listview.setAdapter(adapter);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failed request still attaches the adapter, so the user can still pick the
					// "all departments" entry on its own.
					adapter = new Adapter_ListView(getApplicationContext(), list);
					listview.setAdapter(adapter);
				}

			});
			
		}
	}

	class Adapter_ListView extends BaseAdapter {
		Context context;
		List<Dept> list;

		LayoutInflater inflater;

		public Adapter_ListView(Context context, List<Dept> list) {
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

				// Each new row keeps its TextView as the tag, so recycled rows skip the
				// findViewById lookup.
				convertView = inflater.inflate(R.layout.xznjlistview_item, null);
				tx = (TextView) convertView.findViewById(R.id.isdate);
				convertView.setTag(tx);

			} else {
				tx = (TextView) convertView.getTag();
			}

			tx.setText(list.get(position).getName());
			return convertView;
		}
	}

}
