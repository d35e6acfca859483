/*
 * Shows a three-column grid of device images with a camera tile at index 0, and returns the images
 * the user checks. Image rows are read from MediaStore fifteen at a time, newest id first; a
 * worker thread decodes each thumbnail and passes the map to a main-thread Handler, which appends
 * it to gridItems, the list SelectImageAdapter renders. Every grid entry is a HashMap with the
 * keys bmp, uri, checked and path. The static sizeTemp counts checked images against the limit of
 * nine, starting from the size extra. Tapping the done text copies the checked items into
 * pickedItems and finishes with result 98, while 99 is the default result.
 */
package com.dravetro.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.net.BitmapUl;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectImageActivity extends Activity implements OnScrollListener {

	private GridView imageGrid;
	private Display display;
	private int screenWidth;
	private int screenHeight;
	private SelectImageAdapter adapter;
	/**
	 * Request code for the capture intent; onActivityResult reacts only to this code, so the
	 * result of the viewer started with 111 is ignored.
	 */
	static final int CAMERA_RESULT = 0;
	/**
	 * Activity-private preferences, used only to keep imageFileUri under the key uri across
	 * onPause so a camera result can still find its target row.
	 */
	public static SharedPreferences sp;

	private TextView checkedTxt;
	/**
	 * Filled only when the done text is tapped, then sent as the data extra of the result.
	 */
	public ArrayList<HashMap<String, Object>> pickedItems;
	public ArrayList<HashMap<String, Object>> gridItems;
	/**
	 * Static, so the value outlives this instance; it is overwritten from the size extra on create
	 * and takes the value of sizeTemp only when the user confirms.
	 */
	public static int checkedSize = 0;
	private final int IMAGE_COUNT = 9;
	/**
	 * Raised and lowered by each toggle and shown in the done text; for example, a size extra of 2
	 * shows 完成(2/9).
	 */
	public static int sizeTemp = 0;
	/**
	 * Target row for the camera shot, created by an insert into MediaStore before the capture
	 * starts.
	 */
	private Uri imageFileUri;
	private CursorLoader cl;
	/**
	 * URI strings of images already selected; loadData pre-checks grid entries whose URI string
	 * matches one of them.
	 */
	private ArrayList<String> imgUris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectimage_activity);
		checkedSize = getIntent().getIntExtra("size", 0);
		imgUris = getIntent().getStringArrayListExtra("imgUri");

		sizeTemp = checkedSize;
		// Default result 99 stands if the user leaves without tapping the done text.
		setResult(99);
		init();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("NewApi")
	private void init() {
		sp = getPreferences(MODE_PRIVATE);
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		checkedTxt = (TextView) findViewById(R.id.checkedTxt);
		checkedTxt.setText("完成(" + sizeTemp + "/" + IMAGE_COUNT + ")");
		checkedTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loop starts at 0, but the camera tile is stored with checked false, so only
				// image entries are collected.
				for (int i = 0; i < gridItems.size(); i++) {
					HashMap<String, Object> item = gridItems.get(i);
					// Concatenating with an empty string accepts a Boolean or a missing key; a
					// missing key gives the text null, which parses as false.
					if (Boolean.parseBoolean("" + item.get("checked"))) {
						// Each picked map loses its thumbnail before it is placed in the result
						// Intent.
						item.put("bmp", null);
						// Inserting at 0 puts the checked items into pickedItems in reverse grid order.
						pickedItems.add(0, item);
					}
				}
				checkedSize = sizeTemp;
				Intent intent = new Intent();
				intent.putExtra("data", pickedItems);
				setResult(98, intent);
				finish();
			}
		});
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setNumColumns(3);

		gridItems = new ArrayList<HashMap<String, Object>>();
		pickedItems = new ArrayList<HashMap<String, Object>>();

		// 设置最前面为拍照按钮
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("bmp", BitmapFactory.decodeResource(getResources(),
				R.drawable.camera_icon));
		item.put("uri", null);
		item.put("checked", false);
		item.put("path", null);
		gridItems.clear();
		gridItems.add(item);

		adapter = new SelectImageAdapter();
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageGrid.setAdapter(adapter);
		imageGrid.setOnScrollListener(this);

		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_RESULT) {
			switch (resultCode) {
			case RESULT_OK:
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// If the activity was recreated while the camera app ran, the field is null here
				// and the URI saved in onPause is restored.
				if (imageFileUri == null) {
					String uri = sp.getString("uri", "");
					if (!uri.equals("")) {
						imageFileUri = Uri.parse(uri);
					}
				}

				// 这里是查询出图片文件uri的真实路径
				Cursor cursorForImg = getContentResolver().query(imageFileUri,
						filePathColumn, null, null, null);
				cursorForImg.moveToFirst();

				// 获取图片的绝对路径
				int columnIndex = cursorForImg.getColumnIndex(filePathColumn[0]);
				String img_path = cursorForImg.getString(columnIndex);
				cursorForImg.close();

				// 判断是否需要旋转一下
				if (BitmapUl.readPictureDegree(img_path) != 0) {
					try {
						Bitmap bitmapTemp = BitmapUl
								.decodeBitmapFixOrientation(this, imageFileUri,
										img_path, Integer.MAX_VALUE, Integer.MAX_VALUE);
						File file = new File(img_path);
						if (!file.exists()) {
							file.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(file);
						bitmapTemp.compress(CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();

						bitmapTemp.recycle();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Thumbnail bounds of 128 by 128 match those used in loadData.
				Bitmap bmp = BitmapUl.decodeBitmapFixOrientation(this,
						imageFileUri, img_path, 128, 128);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("bmp", bmp);
				item.put("uri", imageFileUri);
				item.put("checked", false);
				item.put("path", img_path);
				// Index 1 places the new photo right after the camera tile, which getView
				// recognises only by position 0.
				gridItems.add(1, item);
				adapter.notifyDataSetChanged();
				break;

			case RESULT_CANCELED:
				if (imageFileUri != null) {
					// The row inserted before the capture started is removed, since no photo was
					// taken for it.
					getContentResolver().delete(imageFileUri, null, null);
					imageFileUri = null;
				}
				break;

			default:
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
	protected void onPause() {
		// Saved so onActivityResult can find the capture target even if this instance is destroyed
		// while the camera is in front.
		if (imageFileUri != null) {
			sp.edit().putString("uri", imageFileUri + "").commit();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * currentPage starts at 1 and only grows; with pageSize 15, page 1 reads from offset 0 and
	 * page 2 from offset 15.
	 */
	private int currentPage = 1;
	private int pageSize = 15;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and the worker thread never touches gridItems directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive in send order, so entries are appended in the cursor's descending id
			// order after those already shown.
			gridItems.add((HashMap<String, Object>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	};

	private void loadData() {
		// The sort string carries a LIMIT clause: for currentPage 3 it becomes _id desc limit
		// 30,15, which skips 30 rows and returns up to 15.
		final Cursor cursor = getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, null, null,
				Media._ID + " desc limit " + (currentPage - 1) * pageSize + ","
						+ pageSize);
		// Decoding thumbnails is slow, so it runs off the main thread; each item is sent in a
		// message, and the main thread adds it to the grid and refreshes the adapter.
		new Thread() {
			@Override
			public void run() {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
						Uri imageUri = Uri.withAppendedPath(
								Media.EXTERNAL_CONTENT_URI, id + "");
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// 这里是查询出图片文件uri的真实路径
						Cursor cursorForImg = getContentResolver().query(
								imageUri, filePathColumn, null, null, null);
						cursorForImg.moveToFirst();

						// 获取图片的绝对路径
						int columnIndex = cursorForImg
								.getColumnIndex(filePathColumn[0]);
						String img_path = cursorForImg.getString(columnIndex);
						cursorForImg.close();

						HashMap<String, Object> cr_item = new HashMap<String, Object>();
						cr_item.put(
								"bmp",
								BitmapUl.decodeBitmapFixOrientation(
										SelectImageActivity.this, imageUri,
										img_path, 128, 128));
						cr_item.put("uri", imageUri);

						// Without imgUris no checked key is written, and readers treat it as
						// false. With imgUris, the loop stops at the first match so true is kept;
						// if nothing matches, the key is left false.
						if (imgUris != null) {
							for (String img : imgUris) {
								if (img.equals(imageUri + "")) {
									cr_item.put("checked", true);
									break;
								} else {
									cr_item.put("checked", false);
								}
							}
						}
						cr_item.put("path", img_path);
						// The message carries what 0 and the map as obj, and handleMessage
						// receives it on the main thread.
						handler.obtainMessage(0, cr_item).sendToTarget();
					}
					cursor.close();
				}
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		gridItems.clear();
		pickedItems.clear();
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the last cell while the grid is idle loads the next page; the camera tile
		// counts as a cell, so getCount is gridItems.size().
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// Each idle stop on the last cell asks for one more page. After the final page, the
			// query simply returns no rows.
			currentPage++;
			loadData();
		}
	}

	/**
	 * Renders gridItems: position 0 is the camera tile, and every other position is an image that
	 * can be toggled.
	 */
	class SelectImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SelectImageAdapter() {
			inflater = ((LayoutInflater) SelectImageActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		@Override
		public int getCount() {
			return gridItems.size();
		}

		@Override
		public Object getItem(int position) {
			return gridItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when a camera photo is inserted at
			// index 1.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			int imageSize;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.selectimage_item, null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// Each cell is a third of the screen width less 10 pixels. On a 720-pixel-wide
				// screen that gives 230, and the tap area rel is at least 115.
				imageSize = screenWidth / 3 - 10;
				holder.image.setMinimumWidth(imageSize);
				holder.image.setMinimumHeight(imageSize);

				holder.checkBtn = (ImageView) convertView
						.findViewById(R.id.checkBtn);

				holder.foreground = (ImageView) convertView
						.findViewById(R.id.foreground);
				holder.foreground.setMinimumWidth(imageSize);
				holder.foreground.setMinimumHeight(imageSize);

				holder.rel = convertView.findViewById(R.id.rel);

				holder.rel.setMinimumWidth(imageSize / 2);
				holder.rel.setMinimumHeight(imageSize / 2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listeners below capture position and item, and they are replaced on every bind
			// so a recycled view never acts on the entry it showed before.
			final HashMap<String, Object> item = gridItems.get(position);
			holder.image.setImageBitmap((Bitmap) item.get("bmp"));
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera tile starts a capture into a fresh MediaStore row; any other cell
					// opens its image with an ACTION_VIEW intent.
					if (position == 0) {
						try {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								ContentValues values = new ContentValues();
								// The URI is stored in the field before the capture starts so
								// onActivityResult and onPause can reach it.
								imageFileUri = getContentResolver()
										.insert(Media.EXTERNAL_CONTENT_URI,
												values);
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										imageFileUri);
								startActivityForResult(i, CAMERA_RESULT);
							} else {
								Toast.makeText(SelectImageActivity.this,
										"没有找到扩展卡", Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedOperationException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent viewImage = new Intent(Intent.ACTION_VIEW);
						Uri mUri = (Uri) item.get("uri");
						viewImage.setDataAndType(mUri, "image/*");
						startActivityForResult(viewImage, 111);
					}
				}
			});

			// Visibility and the tap handler are set on both branches because a recycled view may
			// come from the other kind of cell.
			if (position == 0) {
				holder.checkBtn.setVisibility(View.GONE);
				holder.rel.setOnClickListener(null);
			} else {
				holder.checkBtn.setVisibility(View.VISIBLE);
				if (Boolean.parseBoolean("" + item.get("checked"))) {
					holder.checkBtn.setImageResource(R.drawable.check_icon);
					// Checked cells get a grey overlay with alpha 138 of 255; unchecked cells use
					// alpha 0, which leaves the image uncovered.
					holder.foreground.setBackgroundColor(Color.argb(138, 113,
							113, 113));
				} else {
					holder.checkBtn.setImageResource(R.drawable.no_check_icon);
					holder.foreground.setBackgroundColor(Color.argb(0, 113,
							113, 113));
				}
				final ImageView fore = holder.foreground;
				holder.rel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView) v
								.findViewById(R.id.checkBtn);
						// The map and the views are updated in place instead of rebinding through
						// the adapter, keeping sizeTemp and the done text in step with each
						// toggle.
						if (Boolean.parseBoolean(""
								+ item.get("checked") + "")) {
							gridItems.get(position).put("checked", false);
							img.setImageResource(R.drawable.no_check_icon);
							fore.setBackgroundColor(Color.argb(0, 113, 113, 113));
							fore.invalidate();
							sizeTemp--;
							checkedTxt.setText("完成(" + sizeTemp + "/"
									+ IMAGE_COUNT + ")");
						} else {
							// Selection is capped at IMAGE_COUNT, counting photos already chosen
							// when the screen opened.
							if (sizeTemp < IMAGE_COUNT) {
								gridItems.get(position).put("checked", true);
								img.setImageResource(R.drawable.check_icon);
								fore.setBackgroundColor(Color.argb(138, 113,
										113, 113));
								fore.invalidate();
								sizeTemp++;
								checkedTxt.setText("完成(" + sizeTemp + "/"
										+ IMAGE_COUNT + ")");
							} else {
								Toast.makeText(SelectImageActivity.this,
										"最多只能选择" + IMAGE_COUNT + "张图片",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * Caches the cell's child views so findViewById runs only when a view is first inflated.
		 */
		class ViewHolder {
			ImageView image;
			ImageView foreground;
			View layout;
			ImageView checkBtn;
			View rel;
		}

	}

}
