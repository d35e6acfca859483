/*
 * Shows a screen of sample comments, each of which may carry a block of reply entries, and records
 * the screen's resume and pause with the analytics agent. The list rows come from fixed in-memory
 * arrays built in init, not from the network or database. When a row view is first inflated, its
 * adapter starts an AddLayoutThread whose AddLayoutHandler appends the generated reply blocks to
 * that row's reply container. Touching the list hides the reply panel and the soft keyboard, and
 * each row's reply button shows that panel again.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.util.ClickableString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class YwxgActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back;
	private ListView listview;
	/**
	 * Image entries under the key "img", in the shape Adapter_GridView reads, but no grid adapter
	 * is created from it here.
	 */
	private ArrayList<HashMap<String, Object>> list1;
	private LinearLayout lhf;
	/**
	 * Reply input panel: hidden by touches on the list and shown by the reply button of any row.
	 */
	private RelativeLayout huifu;
	
	private FinalHttp finalHttp;
	private FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ywxg_activity);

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
	 * 初始化
	 */
	public void init() {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		huifu = (RelativeLayout) findViewById(R.id.huifuxinxi);
		listview = (ListView) findViewById(R.id.ywxgListView);
		// Returning false leaves the event unconsumed, so the list still scrolls and handles taps
		// after the panel and keyboard are hidden.
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				huifu.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		listview.setDivider(null);

		// The four parallel arrays must all be at least as long as plnr, since the loop below
		// indexes each of them with the same i.
		int tx[] = { R.drawable.pt_ic, R.drawable.pt_ic, R.drawable.pt_ic,
				R.drawable.pt_ic, R.drawable.pt_ic, R.drawable.pt_ic,
				R.drawable.pt_ic, R.drawable.pt_ic, };
		String name [] = { "张三", "李四", "王五", "小林子", "张三", "李四", "王五", "小林子", };
		String date [] = { "2014-7-1    8:00", "2014-7-1    8:00",
				"2014-7-1    8:00", "2014-7-1    8:00", "2014-7-1    8:00",
				"2014-7-1    8:00", "2014-7-1    8:00", "2014-7-1    8:00", };
		String plnr[] = { "很好的计划！", "很赞很赞！", "哈哈哈哈", "很好的计划！", "很赞很赞！", "哈哈哈哈",
				"牛逼！", "OK!", };
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < plnr.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tx", tx[i]);
			map.put("name", name[i]);
			map.put("date", date[i]);
			map.put("plnr", plnr[i]);
			list.add(map);
		}
		// The application context is passed, so the row inflater and the views made by the reply
		// threads are built from it, not from the activity.
		listview.setAdapter(new Adapter_ListView(getApplicationContext(), list));
		
		list1 = new ArrayList<HashMap<String, Object>>();
		int img [] = { R.drawable.chengji_ic, R.drawable.chengji_ic,  };
		for (int i = 0; i < img.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", img[i]);
			list1.add(map);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}
	
	/**
	 * Adapter whose rows read their data straight from the list of maps by position; getItem
	 * always returns null and getItemId always returns 0.
	 */
	class Adapter_ListView extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, Object>> list;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> lists;
		
		public Adapter_ListView(Context context, ArrayList<HashMap<String, Object>> list) {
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
		public View getView(final int position, View view, ViewGroup parent) {
			final ReplyEntity et;
			// Only a freshly inflated row gets a reply thread, so each row view receives its reply
			// blocks once and keeps them after being recycled for another position.
			if(view == null){
				et = new ReplyEntity();
				view = inflater.inflate(R.layout.ywxglistview_item, null);
				et.tx = (ImageView) view.findViewById(R.id.touxiang);
				et.name = (TextView) view.findViewById(R.id.name);
				et.date = (TextView) view.findViewById(R.id.data);
				et.huifu = (RelativeLayout) view.findViewById(R.id.huifu);
				et.plnr = (TextView) view.findViewById(R.id.plnr);
				et.lhf = (LinearLayout) view.findViewById(R.id.linearlayoutHf);
				// The handler is created here in getView, which runs on the UI thread, so it is
				// bound to the main looper and handleMessage runs there.
				AddLayoutThread thread = new AddLayoutThread(context, new AddLayoutHandler(et));
				thread.start();
				view.setTag(et);
			}else{
				et = (ReplyEntity) view.getTag();
			}
			// A new listener is set on every bind; it only toggles the activity-wide panel, so
			// which row was tapped is not recorded.
			et.huifu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					huifu.setVisibility(View.VISIBLE);
				}
			});
				// Values are cast back from Object, so "tx" must hold an Integer resource id and
				// the other keys must be non-null for toString.
				et.tx.setBackgroundResource((Integer)list.get(position).get("tx"));
				et.name.setText(list.get(position).get("name").toString());
				et.date.setText(list.get(position).get("date").toString());
				et.plnr.setText(list.get(position).get("plnr").toString());
			
			return view;
		}
		
	}
	
	/**
	 * Builds ten reply blocks, each a vertical layout holding one text view, and sends each one to
	 * the handler as the message object.
	 */
	class AddLayoutThread extends Thread {
		private Context context;
		private Handler handler;
		
		public AddLayoutThread(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Looper.prepare();
			for(int i=0; i<10; i++){
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundResource(R.drawable.shape_hui);
				layout.setPadding(20, 20, 20, 10);
				TextView hfStr = new TextView(context);
				hfStr.setTextSize(14);
				SpannableString name1 = new SpannableString("赵六");
				// Each name span is made clickable, and setMovementMethod below is what lets taps
				// on these spans reach them.
				ClickableSpan clickableSpan = new ClickableString("", context);
				name1.setSpan(clickableSpan, 0, name1.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hfStr.setText(name1);
				hfStr.append("回复");
				SpannableString name2 = new SpannableString("钱七");
				ClickableSpan clickableSpan2 = new ClickableString("", context);
				name2.setSpan(clickableSpan2, 0, name2.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hfStr.append(name2);
				hfStr.append("：你是阿扁这个逗比吗？你是猴子请来的逗比吗？");
				hfStr.setTextColor(Color.BLACK);
				hfStr.setLineSpacing(10, 1);
				hfStr.setMovementMethod(LinkMovementMethod.getInstance());
				layout.addView(hfStr);
				// obtainMessage reuses a pooled message already targeted at this handler, so
				// sendMessage delivers it to AddLayoutHandler.
				Message msg = this.handler.obtainMessage();
				msg.obj = layout;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Appends each received layout to the reply container of the one row it was constructed for.
	 */
	class AddLayoutHandler extends Handler {
		private ReplyEntity et;
		
		public AddLayoutHandler(ReplyEntity et) {
			this.et = et;
		}
		
        @Override
        public void handleMessage(Message msg) {
            et.lhf.addView((LinearLayout)msg.obj);
        }
    }
	
	/**
	 * View holder kept in each row's tag so a recycled row skips the findViewById lookups.
	 */
	class ReplyEntity {
		public ImageView tx;
		public TextView name;
		public TextView date;
		public RelativeLayout huifu;
		public TextView plnr;
		public LinearLayout lhf;
	}
	
	class Adapter_GridView extends BaseAdapter {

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
			// The image is set only when a view is first inflated; a recycled convertView is
			// returned unchanged.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.xinxixianxilistviewitemgridview_item, null);
				img = (ImageView) convertView.findViewById(R.id.tupian);
				img.setBackgroundResource((Integer) list.get(position).get("img"));
				
			}
			return convertView;
		}
		
	}

}
