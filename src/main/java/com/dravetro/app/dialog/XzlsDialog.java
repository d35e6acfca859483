/*
 * Lets the user select one or more teachers of a department in a grid and returns the selection.
 * init reads the department id from the launching intent and puts an "all teachers" entry at index
 * 0. getTeacherData then posts that id, appends the returned teachers and attaches
 * Adapter_GridView. Each ZWTeacher's color field holds its selection state, 0 for unselected and 1
 * for selected. The click listeners bound in getView flip that state and keep teacherZhanghao and
 * teacherName in step, and onClick joins the selected names into a comma-separated string and
 * returns it together with both collections.
 */
package com.dravetro.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.entity.ZWTeacher;
import com.dravetro.app.repository.ZWTeacherRepository;
import com.dravetro.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class XzlsDialog extends Activity implements View.OnClickListener {

	// 顶部的标题
	private TextView title;

	private Button okBtn;

	private Button noBtn;

	// 表格整个布局
	private GridView gridview;

	private int num;

	private TextView xsname = null;

	private String Sdtname = "";

	private boolean isok = false;

	// 教师集合
	private List<ZWTeacher> list;

	// adapter
	private Adapter_GridView adapter;

	// 前一个页面传来的intent
	private Intent intent;

	private FinalDb finalDb;

	private FinalHttp finalHttp;


	// key是老师账号,value是老师姓名
	private HashMap<String, String> teacherName = new HashMap<String, String>();

	// 存放被选中的老师账号
	private ArrayList<String> teacherZhanghao = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xzxs_dialog);
		init();

	}

	public void init() {

		finalDb = AppApplication.instance.getFinalDb();
		finalHttp = AppApplication.instance.getFinalHttp();
		intent = getIntent();

		title = ((TextView) this.findViewById(R.id.title));
		title.setText("请选择老师");

		// 确定和取消按钮
		okBtn = (Button) this.findViewById(R.id.ok);
		noBtn = (Button) this.findViewById(R.id.no);
		okBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
		// 获得GridView
		gridview = (GridView) this.findViewById(R.id.xzxsGridView);
		list = new ArrayList<ZWTeacher>();
		ZWTeacher allTeachers = new ZWTeacher();
		allTeachers.setName("全部老师");
		allTeachers.setColor(0);
		list.add(allTeachers);

		// Cells handle their own clicks through listeners set in getView, so this grid listener
		// does nothing.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {}
		});
		// 获取传来的部门id
		String deptId = intent.getStringExtra("deptId");
		getTeacherData(deptId);
	}

	private void getTeacherData(String deptId) {
		// Offline, no request is made and the grid is left without an adapter.
		if(NetworkUtil.isNetworkConnected(this)){
			
			AjaxParams params = new AjaxParams();
			params.put("deptId", deptId);
			ZWTeacherRepository zwTeacherRepository = new ZWTeacherRepository();
			zwTeacherRepository.postCommonResResults("http://app.school-app.example/api/zw/getTeacherList.json", params, ZWTeacher.class, new AjaxCallBack<List<ZWTeacher>>() {

				@Override
				public void onSuccess(List<ZWTeacher> t) {
					super.onSuccess(t);
					list.addAll(t);
					// The adapter holds the list field itself, so color changes made through it
					// are seen by later getView calls.
					adapter = new Adapter_GridView(XzlsDialog.this, list);
					gridview.setAdapter(adapter);
				}
				
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ok:
	
			// With nothing selected, the dialog stays open and only shows a toast.
			if (!teacherZhanghao.isEmpty()) {
				// 讲一个或多个老师姓名返回去
				Intent intent = new Intent();
				String names = "";
				// Example: accounts a1 and a2 mapped to names Li and Wang give "Li,Wang", because
				// the last element gets no trailing comma.
				for (int i = 0; i < teacherZhanghao.size(); i++) {
					// 当是最后一个集合值的时候就不拼逗号了
					if (i == teacherZhanghao.size() - 1) {
						names += teacherName.get(teacherZhanghao.get(i));
					} else {
						names += teacherName.get(teacherZhanghao.get(i)) + ",";
					}
				}
				intent.putExtra("str", names);
				intent.putExtra("teacherName", teacherName);
				intent.putStringArrayListExtra("teacherZhanghao",
						teacherZhanghao);
				// Result code 0 equals Activity.RESULT_CANCELED, the code a plain finish also
				// reports, so the returned data intent is what marks an actual selection.
				setResult(0, intent);
				finish();
			} else {
				Toast.makeText(this, "请选择老师", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.no:
			finish();
			break;
		}
	}

	class Adapter_GridView extends BaseAdapter {
		List<ZWTeacher> list;

		Context context;

		LayoutInflater inflater;

		public Adapter_GridView(Context context, List<ZWTeacher> list) {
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

		public List<ZWTeacher> getList() {
			return list;
		}

		public void setList(List<ZWTeacher> list) {
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Entity entity = new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xzxsgridview_item, null);
				entity.xsname = (TextView) convertView.findViewById(R.id.xsname);
				entity.rlt = (RelativeLayout) convertView.findViewById(R.id.bg);
				convertView.setTag(entity);
			} else {
				entity = (Entity) convertView.getTag();
			}
			// Cells with color 1 are selected and get the highlighted background with white text.
			if (list.get(position).getColor() == 0) {
				entity.rlt.setBackgroundResource(R.drawable.shape_bg);
				entity.xsname.setTextColor(0xff666666);
			} else {
				entity.rlt.setBackgroundResource(R.drawable.shape_selector);
				entity.xsname.setTextColor(Color.WHITE);
			}

			entity.xsname.setText(list.get(position).getName());
			// The "all teachers" cell always uses its own blue text, whatever its state.
			if (entity.xsname.getText().equals("全部老师")) {
				entity.xsname.setTextColor(0xff59aff3);
			}

			// A new listener is bound on each getView call, so it captures this call's position
			// even on a recycled cell.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deselecting cell 0 clears every cell and both collections. Deselecting any
					// other cell removes only that teacher's account and name.
					if (list.get(position).getColor() == 1) {
						if (position == 0) {
							for (int i = 0; i < list.size(); i++) {
								list.get(i).setColor(0);
							}
							adapter.notifyDataSetChanged();
							teacherName.clear();
							teacherZhanghao.clear();
						} else {
							list.get(position).setColor(0);
							adapter.notifyDataSetChanged();
							String zhanghao = list.get(position).getZhangHao();
							teacherName.remove(zhanghao);
							teacherZhanghao.remove(zhanghao);
						}
					} else if (list.get(position).getColor() == 0) {
						// Selecting "all teachers" marks every cell and rebuilds both collections
						// from empty, so accounts selected earlier are not added twice.
						if (list.get(position).getName().equals("全部老师")) {
							teacherName.clear();
							teacherZhanghao.clear();
							for (int i = 0; i < list.size(); i++) {
								if (i != 0) {
									list.get(i).setColor(1);
									adapter.notifyDataSetChanged();
									String zhanghao = list.get(i).getZhangHao();
									teacherZhanghao.add(zhanghao);
									teacherName.put(zhanghao,list.get(i).getName());
								} else {
									list.get(i).setColor(1);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// Picking a single teacher appends its account, so the returned names
							// follow click order.
							list.get(position).setColor(1);
							adapter.notifyDataSetChanged();
							String zhanghao = list.get(position).getZhangHao();
							teacherZhanghao.add(zhanghao);
							teacherName.put(zhanghao, list.get(position).getName());
						}
					}
				}

			});

			return convertView;
		}
	}

	/**
	 * View holder stored as each cell's tag, so a recycled cell reuses the views it already looked
	 * up.
	 */
	class Entity {
		public RelativeLayout rlt;
		public TextView xsname;
	}
}
