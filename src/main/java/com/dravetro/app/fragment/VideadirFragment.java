/*
 * Lists the resources of one course, fetched by the resID argument, and routes row clicks by
 * medium type to CoursewareDetailActivity, with image rows ignored. Alongside this, download hands
 * a URL to a DownloadTask that runs on a new thread with a FileDownloader. Progress reports travel
 * as messages to UIHandler on the fragment's thread. When a reported size equals the total size,
 * the handler stops the task and opens the file in MuPDFActivity. maxSize, task and filepath are
 * shared between the download thread and the handler.
 */
package com.dravetro.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.lorbetra.tp.downloader.DownloadProgressListener;
import com.lorbetra.tp.downloader.FileDownloader;
import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.CoursewareDetailActivity;
import com.dravetro.app.adapter.VideadirAdapter;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VideadirFragment extends Fragment {
	private View v;
	private NoScrollListView listview;
	/**
	 * Starts empty, so clicks before the reply find no rows; onSuccess replaces it wholesale, and
	 * the click listener reads it at click time.
	 */
	private List<CourseResourse> dataList = new ArrayList<CourseResourse>();
	private FinalHttp finalHttp;
	private DownloadTask task;
	/**
	 * Joined after the storage root and a slash to form the URI given to the reader.
	 */
	private String filepath = "";
	/**
	 * Written on the download thread from the file size before downloading starts, read on the
	 * handler's thread to detect completion.
	 */
	private int maxSize;
	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;
	/**
	 * Created with the fragment, so it uses the looper of the creating thread; progress posted
	 * from the download thread is handled there, where the UI can be touched.
	 */
	private Handler handler = new UIHandler();
	private int currentSize;
	private String resID;
	private CourseResourse courseResourse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.videadir_fragment, container, false);
		init();
		return v;
	}

	private void init() {
		finalHttp = AppApplication.getInstance().getFinalHttp();
		Bundle bundle = getArguments();
		// resID is sent as the course id for the resource lookup.
		resID = bundle.getString("resID");
		courseResourse = (CourseResourse) bundle.get("course");
		listview = (NoScrollListView) v.findViewById(R.id.videadir_listview);
		// 根据课程ID查找相应的课件数据
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			AjaxParams params = new AjaxParams();
			params.put("courseId", resID);
			new BaseRepository().postCommonResResults("http://app.example/api/resource/findResourceByCourse.json", params,
					CourseResourse.class, new AjaxCallBack<List<CourseResourse>>() {
						@Override
						public void onSuccess(List<CourseResourse> t) {
							super.onSuccess(t);
							dataList = t;
							listview.setAdapter(new VideadirAdapter(getActivity(), dataList));

						}
					});
		}
		// Keeps the list from taking focus.
		listview.setFocusable(false);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除ListView的选中效果
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The medium name picks the branch: video and every type other than images open
				// CoursewareDetailActivity with the same three extras, while image rows do
				// nothing.
				String mediumName = dataList.get(position).getMediumName();
				/**
				 * 判断视频还是语音或者PPT等
				 */
				if ("视频".equals(mediumName)) {
					int videoID = dataList.get(position).getResId();
					Intent intent = new Intent(getActivity(), CoursewareDetailActivity.class);
					intent.putExtra("path", dataList.get(position).getHttpPath());
					// The numeric id travels as a String, so 57 becomes "57".
					intent.putExtra("resID", videoID + "");
					intent.putExtra("course", dataList.get(position));
					startActivity(intent);
				} else if ("图片图像".equals(mediumName)) {
					// 图片不做跳转
				} else {
					// 其他课件跳转课件详情
					String path = dataList.get(position).getHttpPath();
					String coursewareID = dataList.get(position).getResId() + "";
					Intent intent = new Intent(getActivity(), CoursewareDetailActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("resID", coursewareID);
					intent.putExtra("course", dataList.get(position));
					startActivity(intent);
				}

			}
		});
	}

	/** 获取SD卡路径 */
	private String getSDPath() {
		File sdDir = null;
		// The directory is only taken when the state equals MEDIA_MOUNTED.
		boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	/** 注意在线程中使用Toast显示的方法 */
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// FAILURE comes from DownloadTask.run when any exception is thrown; PROCESSING carries
			// a size in the message's data bundle.
			switch (msg.what) {
			case FAILURE: // 任务下载失败
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
				break;
			case PROCESSING:
				currentSize = msg.getData().getInt("size");
				// Completion is detected by equality with maxSize: with maxSize 2048, reports of
				// 1024 and then 2048 open the reader only on the second.
				if (currentSize == maxSize) { // 下载完成
					LoadingDialog.newInstance().dismiss();
					// Stops the loader before leaving this screen for the reader.
					task.exit(); // 下载完成关闭线程
					Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
					/** 跳转阅读器Mupdf阅读 */
					Uri uri = Uri.parse(getSDPath() + "/" + filepath);
					Intent intent = new Intent(getActivity(), MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
				break;
			}
		}
	}

	private void download(String path, File savDir) {
		// Kept in a field so the handler can call exit on it when the download completes; a later
		// call replaces the reference.
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	private final class DownloadTask implements Runnable {
		private FileDownloader loader;
		private String path;
		private File saveDir;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		public void exit() {
			// loader is only set inside run, so calling exit before the thread has created it does
			// nothing.
			if (loader != null)
				loader.exit();
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			public void onDownloadSize(int size) {
				// Each report sends a new Message carrying the size in its data bundle, which
				// UIHandler reads.
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		public void run() {
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(getActivity(), path, saveDir, 3);
				// 记录文件总大小
				maxSize = loader.getFileSize();
				// maxSize is read before download starts, so it is in place before any progress
				// message is compared with it.
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from creating the loader, reading the size or downloading is
				// reported as FAILURE, which shows the error toast.
				handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		}
	}
}
