/*
 * Shows the teacher's transaction records. onCreate takes the account from the first stored
 * TeacherInfo and requests its log over HTTP while a loading dialog is shown. The HTTP callbacks
 * pass the parsed JSON map or a failure flag to findLogHandler, which runs on the main thread. The
 * handler closes the dialog, then either fills the list or shows a toast. The resume and pause
 * hooks report to the analytics agent, and the back row closes the screen.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.adapter.DealRecordAdapter;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.util.DES;
import com.dravetro.app.util.Json2HashMapUtils;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.widget.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录界面
 */
public class DealRecondActivity extends Activity implements View.OnClickListener{
	
	private NoScrollListView listView;
	private RelativeLayout back ;
	private FinalHttp finalHttp;
	private FinalDb finalDb;
	/**
	 * This list is replaced as a whole by the server's logList when a request succeeds.
	 */
	private ArrayList<HashMap<String, Object>>dataList = new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealrecord_activity);
		init();
		getData();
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

	private void init(){
		listView = (NoScrollListView)findViewById(R.id.dealrecord_listview);
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		finalHttp = AppApplication.instance.getFinalHttp();
		finalDb = AppApplication.instance.getFinalDb();
		  //listview点击时去除选择器，设置为透明
	    listView.setSelector( new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * 显示加载框并查询交易记录
	 */
	private void getData(){
		if (NetworkUtil.isNetworkConnected(this)) {
			// The account comes from the first TeacherInfo row in the local database.
			TeacherInfo info=finalDb.findAll(TeacherInfo.class).get(0);
			String account=info.getAccount();
			try {
				 LoadingDialog.newInstance().show(DealRecondActivity.this, "拼命加载中...");
				 // The query sends the account, consState=0 and a key built by DES.encryptCBC over
				 // the request path.
				 finalHttp.get("http://score.example/api/billlog/findLog.json?account="+account+"&consState=0&key="+DES.encryptCBC("/api/billlog/findLog.json", "CHANGEME"), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// If the body is not valid JSON, the map stays empty and status reads as
						// "null", so the handler shows the failure toast.
						try {
							Json2HashMapUtils.JsonToHashMap(new JSONObject(t), map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success posts message 0 carrying the map, and failure posts an empty
						// message 1.
						findLogHandler.obtainMessage(0, map).sendToTarget();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						findLogHandler.sendEmptyMessage(1);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "网络连接不可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private Handler findLogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes for both messages, and message 1 does nothing more.
			LoadingDialog.newInstance().dismiss();
			if(msg.what==0){
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				// Concatenating with "" makes a numeric 1 and a string "1" both compare equal to
				// "1".
				String status = "" + result.get("status");
				if ("1".equals(status)) {
					HashMap<String, Object> resultData = (HashMap<String, Object>) result.get("data");
					// The response is expected to hold data.logList as a list of maps. If that
					// list is empty, a toast appears and no adapter is set.
					dataList=(ArrayList<HashMap<String, Object>>) resultData.get("logList");
					Log.e("mjq", "交易记录 == "+dataList.toString());
					if(dataList.size()>0){
						listView.setAdapter(new DealRecordAdapter(DealRecondActivity.this, dataList));
					}else{
						Toast.makeText(DealRecondActivity.this, "亲您还没有交易记录", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(DealRecondActivity.this, "交易记录获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
}
