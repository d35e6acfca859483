/*
 * Shows one courseware item, received as the "course" extra, and lets the user add it to favorites
 * or open it. Items whose medium is video are handed to MediaPlayActivity by id. Other items are
 * mapped to a PDF URL, downloaded to external storage on a worker thread, and opened in
 * MuPDFActivity when the download finishes. DownloadTask reports progress through UIHandler, which
 * runs on the main thread and shares maxSize, filepath and task with the click handler.
 * addCollection posts a favorite request signed with an MD5 value built from the account, and
 * onDestroy stops any download and drops pending handler messages.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.lorbetra.tp.downloader.DownloadProgressListener;
import com.lorbetra.tp.downloader.FileDownloader;
import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.MD5Util;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.SubStrUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 课件详情
 */
public class CoursewareDetailActivity extends Activity implements
		View.OnClickListener {
	private TextView content;
	private TextView course;
	private TextView grade;
	private TextView perNum;
	private TextView point;
	private TextView title;
	private RelativeLayout back;
	private FinalDb finalDb;
	/** 下载进度 **/
	private int maxSize;
	/**
	 * Last byte count the downloader reported; completion is detected when it equals maxSize,
	 * which DownloadTask.run sets from the file size before downloading starts.
	 */
	private int currentSize;
	private FinalHttp finalHttp;
	/**
	 * Resource path from the "path" extra; for videos it is passed on as the video id, otherwise
	 * it is treated as a server-relative file path.
	 */
	private String path;
	private Intent intent;
	/**
	 * Local file name under the storage root; onClick sets it after starting the download, and
	 * UIHandler reads it once the download completes.
	 */
	private String filepath = "";
	private ImageView startRead;
	private static final int PROCESSING = 1; // 正在下载
	private static final int FAILURE = -1; // 下载失败
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can update views and start activities.
	 */
	private Handler handler = new UIHandler();
	private RelativeLayout shoucang;
	private DownloadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.coursewaredetail_activity);
		init();
	}

	private void init() {
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();
		intent = getIntent();
		// The "course" extra must be present, because the text fields below are filled from it
		// straight away.
		courseResourse = (CourseResourse) intent.getSerializableExtra("course");
		path = intent.getStringExtra("path");
		title = (TextView) findViewById(R.id.title);
		point = (TextView) findViewById(R.id.point);
		course = (TextView) findViewById(R.id.course);
		grade = (TextView) findViewById(R.id.courseuser);
		perNum = (TextView) findViewById(R.id.peoplenum);
		content = (TextView) findViewById(R.id.content);
		shoucang = (RelativeLayout) findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);
		title.setText(courseResourse.getTitle());
		point.setText(courseResourse.getPoint() + "");
		course.setText(courseResourse.getMediumName());
		grade.setText(courseResourse.getGrades());
		perNum.setText(courseResourse.getViews() + "");
		content.setText(courseResourse.getDescripe());
		startRead = (ImageView) findViewById(R.id.startread);
		startRead.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	private CourseResourse courseResourse;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoucang:
			addCollection();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.startread:
			try {
				// Only the exact medium name "视频" counts as video; every other value takes the PDF
				// download path.
				if ("视频".equals(courseResourse.getMediumName())) {
					// 视频
					Intent intent = new Intent(this, MediaPlayActivity.class);
					intent.putExtra("videoId", path);
					startActivity(intent);
				} else {
					// Backslashes become forward slashes, then the text after the last dot is cut
					// off and replaced by pdf, so a path ending in "a.ppt" becomes one ending in
					// "a.pdf"; paths already ending in pdf stay as they are.
					String path = "http://www.courseapp.example:80/dy01" + this.path.replace("\\", "/");
					String pathtype = path.substring(path.lastIndexOf(".") + 1);
					if (!path.endsWith("pdf")) {
						path = path.substring(0, path.length() - pathtype.length()) + "pdf";
					}
					// The download runs only when external storage is mounted, and the file is
					// saved into that storage's root directory.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File savDir = Environment.getExternalStorageDirectory();
						download(path, savDir);
						LoadingDialog.newInstance().show(this,
								"正在加载中");
					} else {
						LoadingDialog.newInstance().dismiss();
						Toast.makeText(this, R.string.sdcarderror,
								Toast.LENGTH_LONG).show();
					}
					// filepath is set after the download thread starts, but progress messages are
					// handled on this same main thread only after onClick returns, so it is in
					// place before UIHandler uses it.
					SubStrUtil strUtil = new SubStrUtil(path);
					filepath = strUtil.getFullName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void addCollection() {
		if (NetworkUtil.isNetworkConnected(this)) {
			// Requires at least one saved TeacherInfo row; its first entry supplies the user id
			// and the account.
			List<TeacherInfo> teacherInfo = finalDb.findAll(TeacherInfo.class);
			AjaxParams params = new AjaxParams();
			params.put("userId", teacherInfo.get(0).getAccId()+"");
			params.put("resId", courseResourse.getResId()+"");
			params.put("account", teacherInfo.get(0).getAccount());
			
			// The auth parameter is the MD5Util.MD5 value of a fixed prefix, the account and a
			// fixed suffix joined together.
			String auth = "addFavorite.jsonYOUR_API_KEY"
					+ teacherInfo.get(0).getAccount() + "YOUR_AUTH_SALT";
			params.put("auth", MD5Util.MD5(auth));

			BaseRepository rep = new BaseRepository();
			rep.postResult("http://app.courseapp.example/api/resource/addFavorite.json", RestData.class,
					params, new AjaxCallBack<RestData>() {
						public void onSuccess(RestData t) {
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							// Status 1 means success, and the in-memory item is then marked with
							// type "collect"; any other status shows the error text the server
							// sent back.
							if (t.getStatus() == 1) {
								courseResourse.setType("collect");
								Toast.makeText(CoursewareDetailActivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
							} else {
								String err = t.getError().getError();
								Toast.makeText(CoursewareDetailActivity.this,
										err, Toast.LENGTH_LONG).show();
							}

						};
					});
		}
	}

	/***
	 * 获取SD卡路径
	 * 
	 * @return
	 */
	private String getSDPath() {
		File sdDir = null;
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();
	}

	/***
	 * 下载资源集线程
	 */
	private void download(String path, File savDir) {
		// Each call creates a new task and replaces the task field, which UIHandler and onDestroy
		// use to stop the loader.
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	/***
	 * 下载线程
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			// loader stays null until run creates it, so calling exit before then does nothing.
			if (loader != null)
				loader.exit();
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				// Progress is passed through handler because this listener is reached from
				// loader.download, which runs on the worker thread.
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		public void run() {
			// Any exception while creating the downloader, reading its size or downloading becomes
			// a FAILURE message for the main thread.
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(CoursewareDetailActivity.this,
						path, saveDir, 3);
				// 记录文件总大小
				maxSize = loader.getFileSize();
				// 开始下载
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		}
	}

	/***
	 * UI控制Handler
	 */
	private final class UIHandler extends Handler {
		public UIHandler() {
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING: // 更新进度
				currentSize = msg.getData().getInt("size");
				// Completion needs an exact match: for a 2048-byte file, a report of 1024 only
				// updates currentSize, and the report of 2048 opens the reader.
				if (currentSize == maxSize) {
					LoadingDialog.newInstance().dismiss();
					task.exit();
					Toast.makeText(CoursewareDetailActivity.this,
							R.string.success, Toast.LENGTH_LONG).show();
					// The reader opens the file at the storage root plus filepath, the name taken
					// from the download URL.
					String url = getSDPath() + "/" + filepath;
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(CoursewareDetailActivity.this,
							MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
				break;
			case FAILURE: // 下载失败
				LoadingDialog.newInstance().dismiss();
				Toast.makeText(CoursewareDetailActivity.this, R.string.error,
						Toast.LENGTH_LONG).show();
				break;
			}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the download and clearing queued messages keeps a late completion from opening
		// the reader after this activity is gone.
		if (task != null)
			task.exit();
		handler.removeCallbacksAndMessages(null);
	}
}
