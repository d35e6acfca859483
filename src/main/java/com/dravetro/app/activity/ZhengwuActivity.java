/*
 * Shows a list of government-affairs messages for the logged-in teacher, kept in a local FinalDb
 * table and extended from a server. On create, the screen builds its views, then asks the server
 * whether this teacher may publish, which reveals the publish button. It then requests messages
 * newer than the highest stored sid and pages older ones out of the local table. All three paths
 * write into the one messageList that the inner adapter reads by reference, so each change is
 * followed by notifyDataSetChanged. Tapping a row's detail or reply area opens the message detail
 * screen and closes this one.
 */
package com.dravetro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.entity.ZWMessageInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZhengwuActivity extends ListActivityBase implements OnClickListener,RefreshableListView.OnRefreshListener{

	/**
	 * The back bar; tapping it finishes the activity.
	 */
	private RelativeLayout back;
	private FinalHttp finalHttp;
	private FinalDb finalDb;
	private TeacherInfo teacherInfo;
	private TextView title;
	/**
	 * Hidden in init and shown only after the server reports permission.
	 */
	private Button publishBtn;//发布
	private Adapter_ListView adapter;
	/**
	 * Shared with Adapter_ListView by reference, so adding to or clearing this list changes what
	 * the ListView shows.
	 */
	private List<ZWMessageInfo> messageList = new ArrayList<ZWMessageInfo>();
	private RelativeLayout ywxg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuoyexinxi_activity);

		// init must run first because the later calls read teacherInfo, adapter and listview,
		// which it assigns.
		init();
		getisZwLimit();
		getMessageData();
		// Runs synchronously against the local table, so stored messages show before the network
		// reply arrives.
		loadData();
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

	public void init() {
		finalDb = AppApplication.getInstance().getFinalDb();
		// Requires at least one stored TeacherInfo row; the first row is used as the logged-in
		// teacher.
		teacherInfo =  finalDb.findAll(TeacherInfo.class).get(0);//获取登录信息
		finalHttp = AppApplication.getInstance().getFinalHttp();
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		ywxg = (RelativeLayout) findViewById(R.id.Rywxg);
		ywxg.setOnClickListener(this);
		publishBtn = (Button) findViewById(R.id.to_fabu);
		publishBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("政务信息");
		// Starts hidden so teachers without publish rights never see it.
		publishBtn.setVisibility(View.GONE);

		listview = (RefreshableListView) findViewById(R.id.cjxxListView);
		listview.setFocusable(false);

		//设置监听
		listview.setOnRefreshListener(this);

		adapter = new Adapter_ListView(ZhengwuActivity.this, messageList);
		listview.setAdapter(adapter);
	}

	/**
	 * 判断该老师是否可以发布政务信息
	 */
	private void getisZwLimit() {
		if(NetworkUtil.isNetworkConnected(this)) {
			LoadingDialog.newInstance().show(this, "正在发送");
			AjaxParams params = new AjaxParams();
			params.put("account", teacherInfo.getAccount());
			new BaseRepository().postResult("http://app.schoolapp.example/api/zw/isZwLimit.json",
					RestData.class, params,
					new AjaxCallBack<RestData>() {
						@Override
						public void onSuccess(RestData t) {
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							// Only a status of 1 reveals the button; any other status leaves it
							// hidden.
							if(t.getStatus()==1){
								publishBtn.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 获取政务信息列表
	 */
	private void getMessageData() {
		if(NetworkUtil.isNetworkConnected(this)){
			LoadingDialog.newInstance().show(this, "加载中");

			// Stays 0 when the local table is empty, so the request then carries sid=0.
			int maxid = 0;
			// Sorting by sid descending puts the highest stored sid first.
			List<ZWMessageInfo> zwmsg = finalDb.findAll(ZWMessageInfo.class, "sid desc");
			if((zwmsg !=null)&&(zwmsg.size() > 0)){
				maxid = zwmsg.get(0).getSid();
			}
			String url = "http://app.schoolapp.example/api/zw/getZwMessageList.json?" +
					"account="+teacherInfo.getAccount()+"&sid="+maxid;
			new BaseRepository().getCommonResResults(url, ZWMessageInfo.class,
					new AjaxCallBack<List<ZWMessageInfo>>() {
						@Override
						public void onSuccess(List<ZWMessageInfo> t) {
							super.onSuccess(t);
							// Puts the fetched messages ahead of the shown ones; for example a
							// shown list with sids 5,4 and a reply with 7,6 becomes 7,6,5,4.
							List<ZWMessageInfo> temp = new ArrayList<ZWMessageInfo>();
							temp.addAll(t);
							temp.addAll(messageList);
							messageList.clear();
							messageList.addAll(temp);
							adapter.notifyDataSetChanged();
							// isRefresh comes from the base class; the refresh header is closed
							// only when a pull-to-refresh started this load.
							if (isRefresh) {
								listview.completeRefreshing();
							}
							// Storing the fetched rows raises the highest stored sid, so the next
							// request asks from that point.
							for(ZWMessageInfo msg : t){
								finalDb.save(msg);
							}
							LoadingDialog.newInstance().dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							// Closes the refresh header whether or not a refresh was running.
							listview.completeRefreshing();
							Toast.makeText(ZhengwuActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 设置点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.to_fabu:
				//老师端政务信息发布
				Intent intent = new Intent(ZhengwuActivity.this,ZhengwufabuActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onRefresh() {//下拉刷新
		// Pull-to-refresh reuses the same incremental fetch, prepending any newer messages.
		getMessageData();

	}

	@Override
	public void onLoadData() {//加载更多
		loadData();
	}

	/**
	 * Reads the next page from the local table, using the number of messages already shown as the
	 * offset; with pagesize 10 and 10 shown, it reads the 11th to 20th rows by descending sid. The
	 * offset matches the table only while the shown list mirrors the table's top rows in that
	 * order.
	 */
	protected void loadData() {
		List<ZWMessageInfo> zwm = finalDb.findAllByWhere(ZWMessageInfo.class,
				"1=1 order by sid desc limit "+pagesize+" offset "+messageList.size());
		messageList.addAll(zwm);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Holds one row's child views so a recycled row skips the findViewById lookups.
	 */
	class Entity
	{
		ImageView img;
		TextView name,date,projectType,shenhe,isfasong,note;
		GridView gridview;
		RelativeLayout rl_ditail;
		ImageView numImg;
		TextView numTxt;
		RelativeLayout look_xinxi;//查看更多信息
		RelativeLayout huifu_xinxi;//查看回复信息

	}
	/**
	 * Binds each ZWMessageInfo to a row layout and builds the image grid for it.
	 */
	class Adapter_ListView extends BaseAdapter
	{
		Context context;
		List<ZWMessageInfo>  list;
		LayoutInflater inflater;
		public Adapter_ListView(Context context,List<ZWMessageInfo> list) {
			super();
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
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but is swapped for the cached one when
			// convertView is recycled.
			Entity et = new Entity();
			if(convertView == null )//没有可复用的视图时新建
			{
				convertView = inflater.inflate(R.layout.zuoyexinxilistview_item, null);
				et.img = (ImageView) convertView.findViewById(R.id.touxiang);
				et.name = (TextView) convertView.findViewById(R.id.name);
				et.date = (TextView) convertView.findViewById(R.id.data);
				et.shenhe = (TextView) convertView.findViewById(R.id.shenhe);
				et.isfasong = (TextView) convertView.findViewById(R.id.isfasong);
				et.note = (TextView) convertView.findViewById(R.id.note);
				et.gridview = (GridView) convertView.findViewById(R.id.gridview);
				et.rl_ditail = (RelativeLayout) convertView.findViewById(R.id.rl_ditail);
				et.numImg = (ImageView) convertView.findViewById(R.id.huifuImg);
				et.numTxt = (TextView) convertView.findViewById(R.id.huifuTxt);
				et.look_xinxi = (RelativeLayout) convertView.findViewById(R.id.look_xinxi);
				et.huifu_xinxi = (RelativeLayout) convertView.findViewById(R.id.huifu_xinxi);
				convertView.setTag(et);//缓存item
			}else{
				et = (Entity) convertView.getTag();//复用已缓存的组件实例
			}

			ZWMessageInfo item = list.get(position);//获取某项所在的集合的某项
			et.name.setText(item.getSenderName());
			et.date.setText(item.getSendTime());
			et.note.setText(item.getContents());
			et.numTxt.setText("回复 "+item.getFcount()+"条");
			// The listener is set again on every bind, so a recycled row opens the message now at
			// its position and not one bound earlier.
			et.huifu_xinxi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ZWxinxiInfoActivity.class);
					intent.putExtra("item",list.get(position));
					startActivity(intent);
					// Finishes this screen after launching the detail screen.
					finish();
				}
			});
			// Opens the same detail screen as the reply area, passing the message as the item
			// extra.
			et.look_xinxi.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ZWxinxiInfoActivity.class);
					intent.putExtra("item",list.get(position));
					startActivity(intent);
					finish();
				}
			});
			final ArrayList<String> dataList_gridView = new ArrayList<String>();// 创建一个数据source
			final ArrayList<String> dataList_gridView2 = new ArrayList<String>();// 创建一个数据source
			// 从item中得到url列表
			String urlList1 = list.get(position).getImgUrls();
			// An empty image string leaves both lists empty, so the grid shows nothing.
			if (!StringUtil.isEmpty(urlList1)) {
				// Image names are separated by semicolons; "a.jpg;b.jpg" yields two entries, each
				// prefixed with the upload base address, in both lists.
				String[] strArray = urlList1.split(";");
				for (int i = 0; i < strArray.length; i++) {
					dataList_gridView.add("http://static.schoolapp.example/upload/" + strArray[i]);
					dataList_gridView2.add("http://static.schoolapp.example/upload/" + strArray[i]);
				}
			}
			// A transparent selector stops the grid from drawing a highlight when a cell is
			// pressed.
			et.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A new grid adapter is built on each bind so the grid shows only the current
			// message's images.
			InfoDetails_ImgContent_GridAdapter adapter_gridView = new InfoDetails_ImgContent_GridAdapter(ZhengwuActivity.this, dataList_gridView,dataList_gridView2);
			et.gridview.setNumColumns(3);// 每行显示三列
			et.gridview.setAdapter(adapter_gridView);

			return convertView;
		}
	}
}
