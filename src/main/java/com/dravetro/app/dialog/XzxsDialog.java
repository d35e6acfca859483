/*
 * Shows the students of one class in a grid so the user can pick some and return the choice to the
 * calling activity. init reads the class name from the "class" extra and finds that class in
 * FinalDb. It then loads the class's students and builds one row map per student, placed after a
 * leading "全部学生" (all students) cell. Each cell's listener in the adapter flips that row's "color"
 * flag and keeps stuID, stuName and stuZhanghao in step with it. The OK button turns those
 * collections into the result; NO just closes.
 */
package com.dravetro.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.dravetro.app.entity.ClassInfo;
import com.dravetro.app.entity.StudentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/** 弹出对话框 */
public class XzxsDialog extends Activity implements View.OnClickListener{
	private GridView gridview;
	private TextView xsname = null;
	private boolean isok = false;
	private String Sdtname = "";
	/**
	 * Selected students' names and accounts, keyed by the student id as text; stuID holds the same
	 * keys in pick order, which sets the order of names in the OK result.
	 */
	private HashMap<String,String>	stuName	=	new	HashMap<String,String>();
	private HashMap<String,String>	stuZhanghao	=	new	HashMap<String,String>();
	private ArrayList<String>	stuID	=	new	ArrayList<String>();
	private Adapter_GridView adapter ;
	/**
	 * Grid rows: each map has "name" and "color" (0 unselected, "1" selected), and every row
	 * except the first also has "xsid".
	 */
	private ArrayList<HashMap<String,Object>> list ;
	private Button OK ;
	private Button NO ;
	private Intent intent ;
	private FinalDb finalDb;
	private int num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xzxs_dialog);
		init();
	}

	public void init() {
		// Default result: leaving through NO or the back key returns 55, while OK replaces it with
		// 0 plus the selection.
		this.setResult(55);
		finalDb = AppApplication.instance.getFinalDb();
		intent = getIntent();
		OK = (Button) findViewById(R.id.ok);
		NO = (Button) findViewById(R.id.no);
		OK.setOnClickListener(this);
		NO.setOnClickListener(this);
		String className = intent.getStringExtra("class");
		// 通过班级名称查询班级，再按班级ID查询学生
		List<ClassInfo> classlist = finalDb.findAllByWhere(ClassInfo.class, "BJMC=\"" + String.valueOf(className).replace("\"", "\"\"") + "\"");
		Log.e("classlist", ""+classlist.toString());
		// If no class matches the name, no student is listed. With several matches only the first
		// class is used.
		String classID	=	classlist.isEmpty() ? "" : classlist.get(0).getBJID();
		List<StudentInfo> studentList = finalDb.findAllByWhere(StudentInfo.class, "BJID=\"" + classID + "\"");
		//开始初始化 gridview ;
		gridview = (GridView) findViewById(R.id.xzxsGridView);
		list = new ArrayList<HashMap<String, Object>>();
		
		// Row 0 is the select-all cell and has no "xsid"; the click handler detects it by position
		// or by its name.
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "全部学生");
		map1.put("color", 0);
		list.add(map1);
		for (int i = 0; i < studentList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", studentList.get(i).getXsxm());
			map.put("xsid", studentList.get(i).getId());
			map.put("color", 0);
			list.add(map);
		}
		
		adapter = new Adapter_GridView(XzxsDialog.this, list);
		gridview.setAdapter(adapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok: 
			// With nothing chosen, a toast asks the user to pick students and the dialog stays
			// open.
			if(!stuID.isEmpty() ){
				Intent intent = new Intent();
				String str	=	"";
				// Joins the names with commas in pick order, e.g. stuID ["3","7"] with names A and
				// B gives "A,B".
				for( int i = 0 ; i < stuID.size() ; i ++){
					if( i == stuID.size() - 1 ){
						str	+=	stuName.get(stuID.get(i));
					}else{
						str	+=	stuName.get(stuID.get(i))+",";
					}
				}
				intent.putExtra("str",str);
				intent.putExtra("stuName", stuName);
				intent.putExtra("stuZhanghao", stuZhanghao);
				intent.putStringArrayListExtra("stuID",stuID);
				setResult(0,intent);
				finish();
			}else{
				Toast.makeText(XzxsDialog.this, "请选择学生", Toast.LENGTH_SHORT).show();
			}
		break;
		case R.id.no:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * View holder kept in each cell's tag, so a recycled cell skips its findViewById lookups.
	 */
	class Entity {
		public TextView xsname;
		public RelativeLayout rlt ;
	}

	/**
	 * getItem and getItemId return placeholders, so the grid position is the only link from a cell
	 * to its row map.
	 */
	class Adapter_GridView extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, Object>> list;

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

		public ArrayList<HashMap<String, Object>> getList() {
			return list;
		}

		public void setList(ArrayList<HashMap<String, Object>> list) {
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Entity entity = new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xzxsgridview_item, null);
				entity.xsname = (TextView) convertView.findViewById(R.id.xsname);
				entity.rlt = (RelativeLayout) convertView
						.findViewById(R.id.bg);
				convertView.setTag(entity);
			} else {
				entity = (Entity) convertView.getTag();
			}
			
			// The flag is the Integer 0 at first or after a deselect and the String "1" once
			// selected, so it is turned into text before comparing.
			if((list.get(position).get("color") + "").equals("0")){
				entity.rlt.setBackgroundResource(R.drawable.shape_bg);
				entity.xsname.setTextColor(0xff666666);
			}else{
				entity.rlt.setBackgroundResource(R.drawable.shape_selector);
				entity.xsname.setTextColor(Color.WHITE);
			}


			entity.xsname.setText(list.get(position).get("name") + "");
			
			// The select-all cell always gets this blue text, overriding the selected or
			// unselected colour set above.
			if(entity.xsname.getText().equals("全部学生")){
				entity.xsname.setTextColor(0xff59aff3);
			}

			// A new listener is attached on every bind and captures this position, so a recycled
			// view acts on the row it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Deselect path: a tap on the selected cell at position 0 clears every flag
					// and all three collections; any other cell clears only its own flag and
					// entries.
					if ((list.get(position).get("color") + "").equals("1")) {
						
						if( position == 0 ){
							for( int i	=	0 ; i < list.size() ; i ++){
								list.get(i).put("color", 0);
							}
							adapter.notifyDataSetChanged();
							stuName.clear();
							stuZhanghao.clear();
							stuID.clear();
							return	;
						}
						list.get(position).put("color", 0);
						adapter.notifyDataSetChanged();
					
						String xsid	=	list.get(position).get("xsid") + "";
						stuName.remove(xsid);
						stuZhanghao.remove(xsid);
						// xsid is a String, so remove(Object) runs and the id is removed by value,
						// not by index.
						stuID.remove(xsid);
					} else if ((list.get(position).get("color") + "").equals("0")) {
						
						
						// Select-all path: the collections are emptied first so no id is added
						// twice, then every row is marked and each student is re-read by id.
						if(list.get(position).get("name").toString().equals("全部学生")){
							stuName.clear();
							stuZhanghao.clear();
							stuID.clear();
							for (int i = 0; i < list.size(); i++) {
								if( i != 0 ){
									list.get(i).put("color", "1" );
									adapter.notifyDataSetChanged();
									String xsid	= list.get(i).get("xsid") + "";
									stuID.add(xsid);
									// If several rows match this id, the last one's account and
									// name are kept.
									List<StudentInfo>	stuList	=	finalDb.findAllByWhere(StudentInfo.class, "id='"+xsid+"'");
									for(StudentInfo stu : stuList){
										stuZhanghao.put(xsid, stu.getXszh());
										stuName.put(xsid, stu.getXsxm());
									}
								}else{
									list.get(i).put("color", "1" );
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							list.get(position).put("color", "1");
							adapter.notifyDataSetChanged();
							String xsid	=	list.get(position).get("xsid") + "";
							stuID.add(xsid);
							
							List<StudentInfo>	stuList	=	finalDb.findAllByWhere(StudentInfo.class, "id='"+xsid+"'");
							for(StudentInfo stu : stuList){
								stuZhanghao.put(xsid, stu.getXszh());
								stuName.put(xsid, stu.getXsxm());
							}
						}
					}
				}
			});

			return convertView;
		}
	}
}
