/*
 * Shows course-material notices, meaning messages with messtype 1, first from the local FinalDb
 * and then from the server. loadData pages through stored rows, using the current list size as the
 * offset, and appends them. requestMessages asks the server for messages newer than the highest
 * stored messid, puts them in front of the list and saves them locally. Pull-to-refresh calls
 * requestMessages, and onLoadData reads the next local page. listview, pagesize and isRefresh are
 * used here but are not declared in this class.
 */
package com.dravetro.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.MessageInfo;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.net.BaseMessageRepository;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 课件提醒
 */
@SuppressLint("NewApi")
public class CoursewareMessageActivity extends ListActivityBase implements
		View.OnClickListener, RefreshableListView.OnRefreshListener {

	private RelativeLayout back;
	private RelativeLayout ywxg;
	private Button fabu;

	/**
	 * Backing list shared by reference with the adapter; both loading paths change it in place and
	 * then notify the adapter.
	 */
	private List<MessageInfo> msglist = new ArrayList<MessageInfo>();
	private CoursewareMessageAdapter adapter;
	private FinalDb finalDb;
	private FinalHttp finalHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coursewaremessage);
		init();
		// Stored rows are shown first, so the list has content before the asynchronous server
		// request returns.
		loadData();
		requestMessages();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		finalDb = AppApplication.getInstance().getFinalDb();
		finalHttp = AppApplication.getInstance().getFinalHttp();
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		fabu = (Button) findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		ywxg = (RelativeLayout) findViewById(R.id.Rywxg);
		ywxg.setOnClickListener(this);
		listview = (RefreshableListView) findViewById(R.id.lista);
		listview.setFocusable(false);
		listview.setOnRefreshListener(this);
		adapter = new CoursewareMessageAdapter(this, msglist);
		listview.setAdapter(adapter);
	}

	private void requestMessages() {
		if (NetworkUtil.isNetworkConnected(this)) {
			LoadingDialog.newInstance().show(this, "加载中");
			// Stays 0 when nothing is stored, so local data sets no lower bound on the first
			// request.
			int maxid = 0;
			List<MessageInfo> msg = finalDb.findAllByWhere(MessageInfo.class,
					" messtype=1", "messid desc");
			// Rows come back in descending messid order, so the first one holds the highest id.
			if (msg != null && msg.size() > 0) {
				maxid = msg.get(0).getMessid();
			}
			// Requires at least one saved TeacherInfo row; its account is sent as fromId.
			TeacherInfo teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
			String url = "http://app.courseapp.example/api/message/findMessageList.json?maxId=" + maxid + "&fromId="
					+ teacherInfo.getAccount() + "&messType=1";
			BaseMessageRepository rep = new BaseMessageRepository();
			rep.getCommonResResults(url, MessageInfo.class,
					new AjaxCallBack<List<MessageInfo>>() {
						@Override
						public void onSuccess(List<MessageInfo> t) {
							super.onSuccess(t);
							// New messages go in front of the ones already shown: with 3 fetched
							// and 10 on screen, the list becomes the 3 new ones followed by the 10
							// old ones.
							List<MessageInfo> temp = new ArrayList<MessageInfo>();
							temp.addAll(t);
							temp.addAll(msglist);
							msglist.clear();
							msglist.addAll(temp);
							adapter.notifyDataSetChanged();
							// On success the refresh header is closed only while a refresh is in
							// progress; the failure and offline paths close it every time.
							if (isRefresh)
								listview.completeRefreshing();
							// Fetched messages are also stored, so the next request's maxid and
							// later loadData offsets both count them.
							for (MessageInfo msg : t) {
								finalDb.save(msg);
							}
							LoadingDialog.newInstance().dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							listview.completeRefreshing();
							Toast.makeText(CoursewareMessageActivity.this, "加载失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// When offline, no request is sent and no message is shown; only the refresh indicator
			// is reset.
			listview.completeRefreshing();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fabu:
			showCWFabu();
			break;
		case R.id.Rywxg:
			showYwxgActivity();
			break;
		default:
			break;
		}
	}

	private void showYwxgActivity() {
		Intent intent = new Intent(this, YwxgActivity.class);
		startActivity(intent);
	}

	private void showCWFabu() {
		Intent intent = new Intent(this, CoursrwarePropellingActivity.class);
		startActivity(intent);
	}

	/**
	 * Pull-to-refresh sends a new server request for messages newer than the highest stored id.
	 */
	public void onRefresh() {
		requestMessages();
	}

	/**
	 * Reads the next stored page; it does not contact the server.
	 */
	public void onLoadData() {
		loadData();
	}

	protected void loadData() {
		// The offset is the number of messages already shown: with 25 shown and a pagesize of 10,
		// it reads rows 26 to 35 in descending messid order.
		String whereSql = " messtype=1 order by messid desc limit " + pagesize
				+ " offset " + msglist.size();
		List<MessageInfo> msg = finalDb.findAllByWhere(MessageInfo.class,
				whereSql);
		msglist.addAll(msg);
		adapter.notifyDataSetChanged();
	}

	class CoursewareMessageAdapter extends BaseAdapter {

		Context context;
		List<MessageInfo> messages;

		public CoursewareMessageAdapter(Context context,
				List<MessageInfo> messages) {
			this.context = context;
			this.messages = messages;
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given, and the holder in its tag
			// caches the row's child views.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.coursewaremessage_list, null);

				holder.name = (TextView) view.findViewById(R.id.laoshi);
				holder.lookmsg = (RelativeLayout) view
						.findViewById(R.id.relayout_msg);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.numtiao_tv = (TextView) view
						.findViewById(R.id.numtiao_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final MessageInfo item = messages.get(position);

			final String sendername = messages.get(position).getSendName();

			final String sendtime = messages.get(position).getCreatetime();

			final String contents = messages.get(position).getMesscont();

			// 列表条数 数量
			final String fcount = messages.get(position).getFcount() + "";
			// 查看详情
			holder.lookmsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is set again on every bind, so a recycled row opens the details
					// of the message it shows now; the extras carry the captured texts and the
					// whole item.
					Intent intent = new Intent(CoursewareMessageActivity.this,
							CoursewareMessageDetailsActivity.class);
					intent.putExtra("sendername", sendername);
					intent.putExtra("sendtime", sendtime);
					intent.putExtra("contents", contents);
					intent.putExtra("item", item);
					intent.putExtra("fcount", fcount);
					startActivity(intent);
				}
			});

			// 统计内含资源个数
			String source = messages.get(position).getSource().trim()
					.replace(",", ";");
			// Commas count as separators just like semicolons, so a source of "a,b;c" counts 3
			// resources, and an empty source shows 0.
			if (StringUtil.isEmpty(source)) {
				holder.tv_title.setText("内含资源个数:0");
			} else {
				String[] counts = source.split(";");
				holder.tv_title.setText("内含资源个数:" + counts.length);
			}
			holder.name.setText(sendername);
			holder.time.setText(sendtime);
			holder.content.setText(contents);
			holder.numtiao_tv.setText(fcount);
			return view;
		}

		/**
		 * Caches a row's child views so a reused row skips repeated findViewById calls.
		 */
		class ViewHolder {
			TextView name;
			TextView tv_title;
			RelativeLayout lookmsg;
			TextView time;
			TextView content;
			TextView numtiao_tv;
		}

	}

}
