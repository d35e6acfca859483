/*
 * Shows the messages of one type, chosen by the "typeid" intent extra, with pages read from the
 * local FinalDb table and newer messages fetched from the server. onCreate wires the views first,
 * then loadData fills the first page from the database, then restData asks the server for messages
 * above the highest stored messid. The fetched messages go at the front and are saved to the
 * database. msglist is the same list instance the row adapter reads, so changing it and calling
 * notifyDataSetChanged redraws the list. Tapping publish or a row starts another activity and
 * closes this one.
 */
package com.dravetro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.adapter.InfoDetails_ImgContent_GridAdapter;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.MessageInfo;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.net.BaseMessageRepository;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * 作业信息页面
 */
public class ZuoyexinxiActivity extends ListActivityBase implements View.OnClickListener, RefreshableListView.OnRefreshListener {
	
	private RelativeLayout back,ywxg;
	
	private TextView tv_title;
	private String str_title;
	
	private Adapter_ListView adapter;
	private Button fabu;
	/**
	 * Message type: it filters rows by the messtype column, is sent as messType, and picks the
	 * publish screen. It defaults to 2 when the extra is absent.
	 */
	private int typeid;
	/** 消息集合 */
	private List<MessageInfo> msglist = new ArrayList<MessageInfo>();
	private FinalDb finalDb;
	private FinalHttp finalHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuoyexinxi_activity);
		// initView must run first, because loadData and restData use finalDb, the adapter and the
		// list view that it sets up.
		initView();
		loadData();
		// Runs after loadData, so the fetched messages are placed in front of the page already
		// shown from the database.
		restData();
	}

	/**加载友盟*/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("unchecked")
	public void initView() {
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp  = AppApplication.getInstance().getFinalHttp();
		Intent intent=getIntent();
		typeid=intent.getIntExtra("typeid", 2);
		str_title = intent.getStringExtra("title");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(str_title);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		ywxg = (RelativeLayout) findViewById(R.id.Rywxg);
		ywxg.setOnClickListener(this);
		
		fabu = (Button) findViewById(R.id.to_fabu);
		fabu.setOnClickListener(this);
		
		listview = (RefreshableListView) findViewById(R.id.cjxxListView);
		listview.setFocusable(false);
		listview.setOnRefreshListener(this);
		// The adapter keeps a reference to msglist itself rather than a copy, so every later
		// change to msglist reaches the rows.
		adapter = new Adapter_ListView(this, msglist);
		listview.setAdapter(adapter);
	}
	private void restData() {
		// When offline, only the refresh indicator is stopped, and the rows already loaded from
		// the database stay.
		if (NetworkUtil.isNetworkConnected(this)) {
			LoadingDialog.newInstance().show(this, "加载中");
			//加载网络数据
			int maxid=0;
			// Rows come back sorted by messid, highest first, so element 0 holds the largest
			// stored id. With stored ids 12, 9 and 7, maxid becomes 12; with no rows it stays 0.
			List<MessageInfo> msg= finalDb.findAllByWhere(MessageInfo.class, " messtype="+typeid, "messid desc");
			if (msg!=null&&msg.size()>0) {
				maxid=msg.get(0).getMessid();
			}
			/** 登陆成功后，获取老师信息集合 */
			List<TeacherInfo> teachers = finalDb
					.findAll(TeacherInfo.class);
			String url = "http://app.example/api/message/findMessageList.json?maxId="+maxid+"&fromId="+teachers.get(0).getAccount()+"&messType="+typeid;
			final BaseMessageRepository repository = new BaseMessageRepository();
			repository.getCommonResResults(url, MessageInfo.class, new AjaxCallBack<List<MessageInfo>>() {

				@Override
				public void onSuccess(List<MessageInfo> t) {
					super.onSuccess(t);
					// The fetched items go ahead of the existing ones: msglist [12, 9] plus t [15,
					// 14] gives [15, 14, 12, 9]. clear and addAll keep the same list instance the
					// adapter holds.
					List<MessageInfo> temp =new ArrayList<MessageInfo>();
					temp.addAll(t);
					temp.addAll(msglist);
					msglist.clear();
					msglist.addAll(temp);
					adapter.notifyDataSetChanged();
					// The indicator is closed here only while isRefresh is set, but onFailure
					// closes it in every case.
					if (isRefresh) {
						listview.completeRefreshing();
					}
					// Saving puts the fetched messages in the database too, so msglist.size()
					// stays a valid offset for loadData. It also makes the next restData use a
					// higher maxid.
					for (MessageInfo msg : t) {
						finalDb.save(msg);
					}
					LoadingDialog.newInstance().dismiss();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure msglist is left as it was, and only the dialog, the indicator and
					// a short toast react.
					LoadingDialog.newInstance().dismiss();
					listview.completeRefreshing();
					Toast.makeText(ZuoyexinxiActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			listview.completeRefreshing();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back and publish ids are handled; clicks on any other registered view do
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.to_fabu:
			Intent intent;
			// Type 2 opens ZuoyefabuActivity and every other type opens FubuTongzhiActivity. Both
			// get the same typeid and title.
			if (typeid==2) {
				intent = new Intent(this, ZuoyefabuActivity.class);
			}else{
				intent = new Intent(this, FubuTongzhiActivity.class);
			}
			intent.putExtra("typeid", typeid);
			intent.putExtra("title", str_title);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Pull-down refresh fetches only messages newer than those stored. Older pages come
		// through onLoadData instead.
		restData();
	}

	@Override
	public void onLoadData() {
		loadData();
	}

	/**
	 * Appends the next page from the database, using the current list size as the offset. With a
	 * page size of 10, a list of 12 items reads rows 13 to 22 of this type, newest first.
	 */
	protected void loadData() {
		// The order, limit and offset clauses are appended to the where text, because
		// findAllByWhere here takes only a where string.
		String whereSql=" messtype="+typeid+" order by messid desc limit "+pagesize+" offset "+msglist.size();
		List<MessageInfo> msg= finalDb.findAllByWhere(MessageInfo.class, whereSql);
		msglist.addAll(msg);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Each cell keeps its ImageView in the view tag for reuse. getView sets no image, so cells
	 * show the layout as inflated.
	 */
	class Adapter_GridView extends BaseAdapter {
		// 相关声明
		Context context;
		ArrayList<HashMap<String, Object>> listdata;
		LayoutInflater inflater;

		public Adapter_GridView(Context context,
				ArrayList<HashMap<String, Object>> list) {
			this.context = context;
			listdata = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zuoyexinxigridview_item,
						null);
				// 取出控件
				img = (ImageView) convertView.findViewById(R.id.tupian);
				
				convertView.setTag(img);
			} else {
				img=(ImageView) convertView.getTag();
			}
			return convertView;
		}
	}

	/**
	 * Binds each MessageInfo in the shared list to a row showing sender, time, text, reply count
	 * and an image grid.
	 */
	class Adapter_ListView extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<MessageInfo> list;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> list1;

		public Adapter_ListView(Context context,List<MessageInfo> msglist) {
			this.context = context;
			list=msglist;
			inflater = LayoutInflater.from(context);
			list1 = new ArrayList<HashMap<String, Object>>();
			int[] img = new int[] {
					R.drawable.chengji_ic,
					R.drawable.chengji_ic,};
			for (int i = 0; i < img.length; i++) {
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("img", img[i]);

				list1.add(map1);
			}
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Entity et = new Entity();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zuoyexinxilistview_item,
						null);
				et.img = (ImageView) convertView.findViewById(R.id.touxiang);
				et.name = (TextView) convertView.findViewById(R.id.name);
				et.date = (TextView) convertView.findViewById(R.id.data);
				et.shenhe = (TextView) convertView.findViewById(R.id.shenhe);
				et.isfasong = (TextView) convertView
						.findViewById(R.id.isfasong);
				et.note = (TextView) convertView.findViewById(R.id.note);
				et.gridview = (GridView) convertView.findViewById(R.id.gridview);
				
				et.numImg = (ImageView) convertView.findViewById(R.id.huifuImg);
				et.numTxt = (TextView) convertView.findViewById(R.id.huifuTxt);
				et.look_xinxi = (RelativeLayout) convertView
						.findViewById(R.id.look_xinxi);
				et.huifu_xinxi = (RelativeLayout) convertView
						.findViewById(R.id.huifu_xinxi);
				

				convertView.setTag(et);
			} else {
				et = (Entity) convertView.getTag();
			}
			// All fields come from list.get(position), which is msglist itself, so the rows always
			// reflect its current contents.
			MessageInfo item = list.get(position);
			et.name.setText(item.getSendName());
			et.date.setText(item.getCreatetime());
			et.note.setText(item.getMesscont());
			// Shows the reply count from getFcount after a fixed label.
			et.numTxt.setText("回复 "+item.getFcount()+"条");
			
			// The listeners are set again on every bind, so a recycled row opens the message now
			// at its position. Both areas send the MessageInfo as an extra, which compiles only if
			// it is Serializable or Parcelable.
			et.huifu_xinxi.setOnClickListener( new  View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(context,
							XinxigongaoxxActivity.class);
					intent.putExtra("typeid", typeid);
					intent.putExtra("title", str_title);
					intent.putExtra("item", list.get(position));
					startActivity(intent);
					finish();
				}
			});
			et.look_xinxi.setOnClickListener( new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XinxigongaoxxActivity.class);
					intent.putExtra("typeid", typeid);
					intent.putExtra("title", str_title);
					intent.putExtra("item", list.get(position));
					startActivity(intent);
					finish();
				}
			});
			ArrayList<String> dataList_gridView = new ArrayList<String>();
			ArrayList<String> dataList_gridView2 = new ArrayList<String>();
			// picadd holds file names separated by ';'. Each name gets the upload base prefix, so
			// "a.jpg;b.jpg" yields two URLs. Nothing is added when StringUtil.isEmpty reports the
			// string as empty.
			String urlList1 = list.get(position).getPicadd();
			if (!StringUtil.isEmpty(urlList1)) {
				String[] strArray  = urlList1.split(";");
				for (int i = 0; i < strArray.length; i++) {
					dataList_gridView.add("http://static.example/upload/"+strArray[i]);
					dataList_gridView2.add("http://static.example/upload/"+strArray[i]);
				}
			}
			// A transparent selector hides the press highlight, and the three columns lay the URLs
			// out in rows of three.
			et.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Each bind builds a new grid adapter. The same URLs go in as both the thumbnail list
			// and the viewer list.
			InfoDetails_ImgContent_GridAdapter adapter_gridView = new InfoDetails_ImgContent_GridAdapter(
					ZuoyexinxiActivity.this,dataList_gridView, dataList_gridView2);
			et.gridview.setNumColumns(3);
			et.gridview.setAdapter(adapter_gridView);
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.look_xinxi:
				Intent intent = new Intent(context, LookZyxxActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds a row's child views and is cached with setTag, so recycled rows skip the findViewById
	 * calls.
	 */
	class Entity {
		ImageView img;
		TextView name;
		TextView date;
		TextView shenhe;
		TextView isfasong;
		TextView projectType;
		TextView note;
		GridView gridview;
		ImageView numImg;
		TextView numTxt;
		RelativeLayout look_xinxi,huifu_xinxi;
		
	}

}
