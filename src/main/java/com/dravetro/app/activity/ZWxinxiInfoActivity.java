/*
 * Shows one government notice passed in the intent (its text, sender, time and attached images)
 * with the list of replies to it, and lets the signed-in teacher post a reply. initView must run
 * before initData because it fetches the database handle that initData reads the teacher record
 * from. loadReplies posts the notice's sid to the server, replaces the shared reply list with the
 * result, refreshes the list adapter and stores the reply count on the notice. publish sends a
 * signed reply built in onClick and, when the server reports status 1, calls loadReplies(1) to
 * reload the list.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.adapter.InfoDetails_ImgContent_GridAdapter;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.entity.ZWMessageInfo;
import com.dravetro.app.entity.ZWNoticeFeedBack;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.MD5Util;
import com.dravetro.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZWxinxiInfoActivity extends Activity implements View.OnClickListener {

	private ListView listview;
	private GridView gridview;
	private RelativeLayout huifu;
	private TextView title;
	private RelativeLayout back;
	private Button fasongBtn;
	private TextView noteTxt;
	private TextView dateTxt;
	private TextView name, isfasongTxt;
    private EditText huifuEdt;
    private String str_title;
    
    private TeacherInfo teacherInfo;
    private int typeid;
    /**
     * Clicking this view opens the reply panel; it also requests focus during setup.
     */
    private View relView;
    
    private TextView mShenheTextView;
    
    /**
     * Notice received under the intent extra "item"; when it is null no replies are loaded and
     * sending is ignored.
     */
    private ZWMessageInfo item;
    
    private Adapter_ListView adapter;
    /**
     * Backing list shared with adapter; loadReplies clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<ZWNoticeFeedBack> list;
    
    private FinalHttp finalHttp;
    private FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xinxixx_activity);

		initView();
		initData();
	}

	private void initView() {
		mShenheTextView = (TextView) findViewById(R.id.shenhe);
		
		finalHttp = AppApplication.instance.getFinalHttp();
		finalDb   = AppApplication.instance.getFinalDb();
		
		relView = findViewById(R.id.relView);
		relView.requestFocus();
		relView.setOnClickListener(this);
		
		noteTxt = (TextView) findViewById(R.id.note);
		dateTxt = (TextView) findViewById(R.id.data);
		name = (TextView) findViewById(R.id.name);
		isfasongTxt = (TextView) findViewById(R.id.isfasong);
		
		gridview = (GridView) findViewById(R.id.gridview);
		
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		huifu = (RelativeLayout) findViewById(R.id.huifuxinxi);
		
		fasongBtn = (Button) findViewById(R.id.fasongBtn);
		fasongBtn.setOnClickListener(this);
		huifuEdt  = (EditText) findViewById(R.id.huifuEdt);
		
		listview = (ListView) findViewById(R.id.pinglunListView);
		listview.setFocusable(false);
		// Returning false lets the list keep handling the touch after the keyboard is hidden.
		listview.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		list = new ArrayList<ZWNoticeFeedBack>();
		
		adapter = new Adapter_ListView(this, list);
		
		listview.setAdapter(adapter);
	}
	
	private void initData(){
		
		// Takes the first stored TeacherInfo, so at least one teacher record must already be in
		// the database or get(0) throws.
		teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
		
		title = (TextView) findViewById(R.id.title);
		item = (ZWMessageInfo) getIntent().getSerializableExtra("item");
		title.setText("政务信息");
		if(item != null){
			noteTxt.setText(item.getContents());
			dateTxt.setText(item.getSendTime());
			name.setText(item.getSenderName());
			isfasongTxt.setText("政务信息");
			
			ArrayList<String> dataList_gridView = new ArrayList<String>();
			ArrayList<String> dataList_gridView2 = new ArrayList<String>();
			// Image names are separated by semicolons: for example "a.jpg;b.jpg" yields two
			// entries, each prefixed with the upload base URL, added to both lists given to the
			// grid adapter.
			String urlList1 = item.getImgUrls();
			if(!StringUtil.isEmpty(urlList1)){
				String[] strArray = urlList1.split(";");
				for(int i=0;i<strArray.length;i++){
					dataList_gridView.add("http://static.campus.example/upload/" + strArray[i]);
					dataList_gridView2.add("http://static.campus.example/upload/" + strArray[i]);
				}
			}
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));//背景透明
			InfoDetails_ImgContent_GridAdapter adapter_gridView = 
					new InfoDetails_ImgContent_GridAdapter(this, dataList_gridView,dataList_gridView2);
			gridview.setNumColumns(3);
			gridview.setAdapter(adapter_gridView);
			// Replies are requested only when a notice was passed in, since loadReplies
			// dereferences item.
			loadReplies(0);
		}
	}
	
	/**
	 * afterReply 1 first adds one to the stored copy's fcount; any other value only fetches. After
	 * a successful fetch the notice's fcount is set to the size of the returned list.
	 */
	private void loadReplies(int afterReply){
		if( afterReply == 1 ){
			// The record is looked up again by id and updated separately from item, which is
			// written later from the fetched size.
			ZWMessageInfo msg = finalDb.findById(item.getId(), ZWMessageInfo.class);
			if(msg != null){
				msg.setFcount(msg.getFcount() + 1);
				finalDb.update(msg);
			}
		}
		AjaxParams params = new AjaxParams();
		params.put("infoId", item.getSid() + "");
		// The fetch always sends "0" as sid alongside the notice's sid as infoId.
		params.put("sid", 0 + "");
		new BaseRepository().postCommonResResults("http://app.campus.example/api/zw/getZwMessageBackList.json",
				params, ZWNoticeFeedBack.class, new AjaxCallBack<List<ZWNoticeFeedBack>>(){
					@Override
					public void onSuccess(List<ZWNoticeFeedBack> t) {
						super.onSuccess(t);
						LoadingDialog.newInstance().dismiss();
						list.clear();
						// Clearing before addAll replaces rather than appends, so repeated loads
						// do not duplicate replies.
						list.addAll(t);
						adapter.notifyDataSetChanged();
						item.setFcount(t.size());
						finalDb.update(item);
					}
		});
	}
	
	/**
	 * Shows the loading dialog and posts the reply; every path through both callbacks dismisses it
	 * again.
	 */
	private void publish(AjaxParams fields){
		LoadingDialog.newInstance().show(this, "加载中");
		new BaseRepository().postResult("http://app.campus.example/api/zw/zwMessageBackAdd.json",
				RestData.class, fields, new AjaxCallBack<RestData>(){
					@Override
					public void onSuccess(RestData t) {
						super.onSuccess(t);
						LoadingDialog.newInstance().dismiss();
						// Status 1 counts as success; any other status is shown as a failed reply
						// and leaves the typed text in place.
						if(t.getStatus() == 1){
							// Reloads with afterReply 1 so the stored reply count is incremented
							// before the list is refreshed.
							loadReplies(1);
							InputMethodManager imm = (InputMethodManager) 
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							Toast.makeText(ZWxinxiInfoActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
							huifuEdt.setText("");
						}else{
							Toast.makeText(ZWxinxiInfoActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(ZWxinxiInfoActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
					}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back opens the notice list screen with its title extra before finishing, instead of
			// only finishing.
			Intent intent = new Intent(this, ZhengwuActivity.class);
			intent.putExtra("title", "政务信息");
			startActivity(intent);
			this.finish();
			break;
		case R.id.fasongBtn:
			// The text is trimmed, so input made only of spaces counts as empty and is rejected
			// below.
			String reply = huifuEdt.getText().toString().trim();
			if(item == null){
				return;
			}
			if(reply == null || reply.equals("")){
				Toast.makeText(this, "请填写回复信息", Toast.LENGTH_SHORT).show();
				return;
			}
			AjaxParams fields = new AjaxParams();
			fields.put("infoId", item.getSid() + "");
			fields.put("contents", reply);
			fields.put("senderId", teacherInfo.getAccId() + "");
			fields.put("account", teacherInfo.getAccount());
			fields.put("senderName", teacherInfo.getJiaoShiMingCheng());
			fields.put("receiveName", item.getSenderName());
			// Signature input: endpoint name, a fixed key, the teacher's account and a fixed
			// suffix concatenated in this order; the server check relies on the same order.
			String key = "zwMessageBackAdd.json"
					+ "YOUR_AUTH_KEY" + teacherInfo.getAccount() + "@%#*";
			String keyMD5 = MD5Util.MD5(key);
			fields.put("auth", keyMD5);
			publish(fields);
			break;
			
		case R.id.relView:
			huifu.setVisibility(View.VISIBLE);
			break;
			
		}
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
	 * List adapter over the shared reply list; getItem returns the reply at that position and
	 * getItemId returns the position itself.
	 */
	class Adapter_ListView extends BaseAdapter{

		Context context;
		ArrayList<ZWNoticeFeedBack> list;
		LayoutInflater inflater;
		public Adapter_ListView(Context context, ArrayList<ZWNoticeFeedBack> list) {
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
		public View getView(int position, View view, ViewGroup parent) {
			ReplyEntity et;
			if( view == null ){
				et = new ReplyEntity();
				view = inflater.inflate(R.layout.xinxixxlistview_item, null);
				et.tx = (ImageView) view.findViewById(R.id.touxiang);
				et.name = (TextView) view.findViewById(R.id.name);
				et.date = (TextView) view.findViewById(R.id.data);
				et.huifu = (RelativeLayout) view.findViewById(R.id.huifu);
				et.plnr = (TextView) view.findViewById(R.id.plnr);
				// The avatar, reply button and sublist are looked up but never bound; only name,
				// time and content change per position.
				et.ll = (LinearLayout)view.findViewById(R.id.sublist);
				view.setTag(et);
			}else{
				et = (ReplyEntity) view.getTag();
			}
			// This local item shadows the activity's notice field inside getView.
			ZWNoticeFeedBack item = list.get(position);
			et.name.setText(item.getSenderName());
			et.date.setText(item.getSendTime());
			et.plnr.setText(item.getContents());
			return view;
		}
		
	}
	
	class Entity{
		public TextView myname;
		public TextView hfname;
		public TextView hfnr;
	}
	
	class ReplyEntity{
		public ImageView tx;
		public TextView name;
		public TextView date;
		public RelativeLayout huifu;
		public TextView plnr;
		public LinearLayout ll;
	}
	
	class Adapter_GridView extends BaseAdapter{

		Context context;
		ArrayList<HashMap<String, Object>> list;
		LayoutInflater inflater;
		public Adapter_GridView(Context context, ArrayList<HashMap<String, Object>> list) {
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
			
			ImageView img;
			// The image is set only for a newly inflated view, so a recycled view keeps whatever
			// image it was first given.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.xinxixianxilistviewitemgridview_item, null);
				img = (ImageView) convertView.findViewById(R.id.tupian);
				img.setBackgroundResource((Integer) list.get(position).get("img"));
				
			}
			return convertView;
		}
		
	}

}
