/*
 * Composes a message with optional attached images and posts it either to a whole department or to
 * chosen teachers. The image grid's adapter holds the selected image maps plus a trailing
 * add-image placeholder, and it keeps the activity's index and imgUri in step with that list.
 * Pressing send first uploads the images one after another: each upload stores the returned file
 * name and only then starts the next. The last success signals the handler, which joins the names
 * and calls sendMsg. With no images, the handler calls sendMsg directly.
 */
package com.dravetro.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.dialog.XzbmDialog;
import com.dravetro.app.dialog.XzlsDialog;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.net.BitmapUl;
import com.dravetro.app.net.HttpRequest;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.DialogUtils;
import com.dravetro.app.util.Json2HashMapUtils;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.StringUtil;
import com.dravetro.app.widget.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhengwufabuActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout back;
	private TextView fsBtn,xzbm,xzls;
	private RelativeLayout wz1,wz2;   //文字
	private View view1,view2;//下划线
	private ImageView xx1,xx2;//箭头
	/**
	 * isClick1 becomes true once the department row has been tapped; the teacher row only opens
	 * its picker after that. isClick2 records that the teacher picker was opened, so a later
	 * department tap resets the teacher row.
	 */
	private boolean isClick1=false;
	private boolean isClick2=false;
	/**
	 * Set from the department picker's result; the value "0" means a department-wide message keyed
	 * by xxdm, and it hides the teacher row.
	 */
	private String deptId=null;
	private HashMap<String,String> teacherName;
	/**
	 * Accounts returned by the teacher picker. Starts empty, so a non-"0" department with no
	 * teachers picked sends an empty receiver list.
	 */
	private ArrayList<String> teacherZhanghao=new ArrayList<String>();
	public boolean grfsflag=true;
	public boolean bjfsflag=false;
	public boolean njfsflag=false;
	public boolean qxfsflag=false;
	private FinalHttp finalHttp;
	/**
	 * Each entry maps bmp, uri, checked and path. The last entry is the add-image placeholder,
	 * whose uri and path are null.
	 */
	private ArrayList<HashMap<String, Object>> mImgDataList;
	private NoScrollGridView mImgGridView;
	private ImageAdapter mImgAdapter;
	private ImageView mChooseImgImageView;
	private EditText fbxx;  //发布的消息
	private String[] uris;//存放图片Uri路径（app本地路径）
	private String[] paths;//存放图片实际路径（手机内存储SD卡路径）
	private String uuid;
	private TeacherInfo teacherInfo;
	/**
	 * File names returned by the upload service, one slot per entry of uris and in the same order.
	 */
	private String[] imgPath;
	private FinalDb finalDb;
	private Dialog aDlgImg;
	/**
	 * Number of real images, equal to images.size()-1 after setImages. It is also the grid
	 * position of the placeholder and the size passed to the picker.
	 */
	private int index=0;
	/**
	 * Uri strings of the selected images in list order, rebuilt by setImages and handed back to
	 * the picker so it can show the current selection.
	 */
	private ArrayList imgUri=new ArrayList();
	/**
	 * Position in uris of the image currently being uploaded; it is advanced only after the
	 * previous upload succeeded.
	 */
	private int iForImg=0;
	/**
	 * Null when the message has no images; otherwise the file names joined with ";".
	 */
	private String imgUrlStr;//拼接后的字符串
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabuzhengwu_activity);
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
	public void init(){
		finalDb = AppApplication.getInstance().getFinalDb();
		List<TeacherInfo> teacherList = finalDb.findAll(TeacherInfo.class);
		// Expects at least one stored TeacherInfo row; the first one supplies the sender account,
		// name and xxdm.
		teacherInfo = teacherList.get(0);
		back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		fsBtn=(TextView) findViewById(R.id.fsBtn);
		fsBtn.setOnClickListener(this);
		//添加图片
		mImgGridView = (NoScrollGridView) findViewById(R.id.jiatu);
		mImgDataList = new ArrayList<HashMap<String, Object>>();
		mImgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The list starts with only the placeholder, so index 0 is both the image count and the
		// placeholder's grid position.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
		map.put("uri", null);
		map.put("checked", false);
		map.put("path", null);
		mImgDataList.add(map);
		mImgAdapter  = new ImageAdapter(mImgDataList,this);
		mImgGridView.setAdapter(mImgAdapter);
		mImgGridView.setOnItemClickListener(this);
		finalHttp=AppApplication.instance.getFinalHttp();
		
		wz1=(RelativeLayout) findViewById(R.id.wz1);
		wz2=(RelativeLayout) findViewById(R.id.wz2);
		wz1.setOnClickListener(this);
		wz2.setOnClickListener(this);
		view1=findViewById(R.id.sxian1);
		view2=findViewById(R.id.sxian2);
		xx1=(ImageView) findViewById(R.id.xx1);
		xx2=(ImageView) findViewById(R.id.xx2);
		xzbm=(TextView) findViewById(R.id.xzbm);
		xzls=(TextView) findViewById(R.id.xzls);
		//添加图片
		mChooseImgImageView=(ImageView) findViewById(R.id.xt);
	    // Opens the image picker with request code 99; its result code 98 is handled in
	    // onActivityResult.
	    mChooseImgImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhengwufabuActivity.this,SelectImageActivity.class);
				intent.putExtra("size", index);
				intent.putStringArrayListExtra("imgUri", imgUri);
				startActivityForResult(intent, 99);
			}
		});
	    
	    fbxx=(EditText) findViewById(R.id.fbxx);
	    // Only the send button's colours follow the text length; taps on an empty message still
	    // reach onClick.
	    fbxx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(fbxx.getText().length()>0){
					fsBtn.setBackgroundResource(R.drawable.fasongbg);
					fsBtn.setTextColor(Color.WHITE);
				}else{
					fsBtn.setBackgroundColor(Color.WHITE);
					fsBtn.setTextColor(0xff1970be);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves every row and the image list unchanged.
		if(data!=null){
			if(requestCode==1&&resultCode==0){
				String deptName = data.getStringExtra("deptName");
				deptId = data.getStringExtra("deptId");
				xzbm.setText(deptName);
				// Department "0" hides the teacher row and both underlines; any other id shows
				// them. Either way wz2 becomes clickable again after the wz1 tap disabled it.
				if("0".equals(deptId)){
					wz2.setVisibility(View.GONE);
					xx2.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
				}else{
					wz2.setVisibility(View.VISIBLE);
					xx2.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
				}
				wz2.setClickable(true);
			}else if(requestCode==2&&resultCode==0){//返回老师名字
				teacherName=(HashMap<String, String>) data.getSerializableExtra("teacherName");
				teacherZhanghao=(ArrayList<String>) data.getSerializableExtra("teacherZhanghao");
				String teacher = data.getStringExtra("str");
				// Labels longer than 8 characters keep their first 7 plus "...", so a 10-character
				// string becomes 7 characters and the ellipsis. Labels of 8 or fewer characters
				// are shown as they are.
				if(teacher.length()>8){
					teacher=teacher.substring(0, 7)+"...";
				}
				xzls.setText(teacher);
			}
			//选择图片返回后刷新图片列表
			if(requestCode==99&&resultCode==98){
				mImgDataList.clear();
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
				map1.put("uri", null);
				map1.put("checked", false);
				map1.put("path", null);
				mImgDataList.add(map1);
				
			    ArrayList<HashMap<String,Object>> mDataTemp = (ArrayList<HashMap<String,Object>>)data.getSerializableExtra("data");
			    mImgDataList.addAll(0, mDataTemp);
				mImgAdapter.setImages(mImgDataList);
				mImgAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fsBtn:
			uuid=UUID.randomUUID()+"";
			imgUrlStr=null;
	        // The loop stops one short of the list end to skip the placeholder. With only the
	        // placeholder, both arrays have length 0 and message 2 sends plain text.
	        uris=new String[mImgAdapter.images.size()-1];
	        paths=new String[mImgAdapter.images.size()-1];
	        for(int i=0;i<mImgAdapter.images.size()-1;i++){
	        	HashMap<String, Object> map = mImgAdapter.images.get(i);
	        	uris[i]=map.get("uri").toString();
	        	paths[i]=map.get("path").toString();
	        }

	        try {
	        	// Uploading always restarts at slot 0 with a fresh imgPath, so a second tap on
	        	// send uploads every image again.
	        	if(uris.length>0){
	        		imgPath=new String[uris.length];//存储返回的图片路径名
	        		iForImg=0;
	        		uploadHttp(uris.length);
	        	}else{
	        		
	        		handler.sendEmptyMessage(2);
	        	}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Disables the teacher row until a department comes back, highlights the department row
		// and opens the department picker with request code 1. A previously chosen teacher row is
		// reset to its prompt.
		case R.id.wz1://选择部门
			wz2.setClickable(false);
			xx1.setBackgroundResource(R.drawable.huang_ic);
			view1.setBackgroundColor(0xff59aff3);
			xzbm.setTextColor(0xfff6a10d);
			xzbm.setText("请选择部门");
			Intent intent=new Intent(this, XzbmDialog.class);
			startActivityForResult(intent, 1);
			if(isClick2){
				isClick2=false;
				xx2.setBackgroundResource(R.drawable.huiyuan_ic);
				view2.setBackgroundColor(0xff59aff3);
				xzls.setTextColor(0xffc7c7c7);
				xzls.setText("请选择老师");
			}
			isClick1=true;
			break;
		case R.id.wz2:
			// A teacher can only be picked after a department; the chosen deptId is passed to the
			// teacher picker with request code 2.
			if(isClick1){//已选部门后弹出选择老师窗口
				xx2.setBackgroundResource(R.drawable.huang_ic);
				view2.setBackgroundColor(0xff59aff3);
				xzls.setTextColor(0xfff6a10d);
				xzls.setText("请选择老师");
				xx1.setBackgroundResource(R.drawable.lanyuan_ic);
				view1.setBackgroundColor(0xff59aff3);
				xzbm.setTextColor(0xff59aff3);
				Intent ent=new Intent(this, XzlsDialog.class);
				ent.putExtra("deptId", deptId);
				startActivityForResult(ent, 2);
				isClick2=true;
			}
			break;
		default:
			break;
		}
		
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			if(msg.what==0){
				// Joins the slots in order; for imgPath {"a.jpg","b.jpg"} the result is
				// "a.jpg;b.jpg".
				for(int i=0;i<imgPath.length;i++){
					if(i==0){
						imgUrlStr=imgPath[0];
					}else if(i>0){
						imgUrlStr=imgUrlStr+";"+imgPath[i];
					}
				}
    			sendMsg();
			}else if(msg.what==1){
				// arg1 holds the zero-based slot, so a failure in slot 0 reports image 1. No
				// message is sent after a failure.
				Toast.makeText(ZhengwufabuActivity.this, "第"+(msg.arg1+1)+"张图片上传失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
				sendMsg();
			}
		}
	};
	//向服务器发送消息
	private void sendMsg(){
		// When there is no connection, nothing is shown and nothing is sent.
		boolean networkConnected = NetworkUtil.isNetworkConnected(this);
		if(networkConnected){
			// The loading dialog is dismissed in both the success and failure callbacks below.
			LoadingDialog.newInstance().show(ZhengwufabuActivity.this, "正在发送");
    		AjaxParams msgMap=new AjaxParams();
        	msgMap.put("contents", fbxx.getText().toString());//消息内容
        	msgMap.put("senderAccount", teacherInfo.getAccount());
        	msgMap.put("senderName", teacherInfo.getJiaoShiMingCheng());//发送者姓名
        	if(!StringUtil.isEmpty(imgUrlStr)){
        		msgMap.put("imgUrls", imgUrlStr);
        	}
        	// Department "0" addresses the whole group identified by the teacher's xxdm; otherwise
        	// the picked accounts are joined into receiverAccounts.
        	if("0".equals(deptId)){//部门群消息
        		msgMap.put("xxdm", teacherInfo.getXXDM());
        	}else{//收取消息群发
    			msgMap.put("receiverAccounts", StringUtil.connectString(teacherZhanghao));
        	}
        	
        	BaseRepository repository=new BaseRepository();
	        repository.postResult("http://app.campus.example/api/zw/sendZwMessage.json",RestData.class,msgMap ,new AjaxCallBack<RestData>(){
	        	@Override
	        	public void onSuccess(RestData t) {
	        		super.onSuccess(t);
	        		LoadingDialog.newInstance().dismiss();
	        		// Status 1 opens ZhengwuActivity and closes this screen. Any other status
	        		// shows the server's error text and keeps the draft.
	        		if(t.getStatus()==1){
	        			Toast.makeText(ZhengwufabuActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
	        			Intent intent=new Intent(ZhengwufabuActivity.this,ZhengwuActivity.class);
	        			startActivity(intent);
	        			finish();
	        		}else{
	        			String err = t.getError().getError();
	        			Toast.makeText(ZhengwufabuActivity.this, err, Toast.LENGTH_LONG).show();
	        		}
	        	};
	        	@Override
	        	public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		super.onFailure(t, errorNo, strMsg);
	        		LoadingDialog.newInstance().dismiss();
	        		Toast.makeText(ZhengwufabuActivity.this, strMsg, Toast.LENGTH_LONG).show();
	        	}
	        });
		}
	}

	/**
	 * 点击最后一项选择图片，点击其他图片询问是否删除
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		// index equals the placeholder's position, so the last cell opens the picker and any other
		// cell offers removal.
		if(position == index){
			Intent intent = new Intent(ZhengwufabuActivity.this,SelectImageActivity.class);
		    intent.putExtra("size", index);
		    intent.putStringArrayListExtra("imgUri", imgUri);
		    startActivityForResult(intent, 99);
		}else{
			aDlgImg = createAlertDialogImg(true, position);
			aDlgImg.show();
		}
	}
	/**
	 * The negative button carries the confirm label and performs the removal, while the positive
	 * button carries the cancel label and does nothing.
	 */
	private AlertDialog createAlertDialogImg(boolean isLightDialog, final int position) {
    	AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, isLightDialog);
    	builder.setMessage("放弃这张图片吗？");
    	builder.setTitle("校园通");
    	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Removing the same position from imgUri relies on setImages having built imgUri
				// in list order without the placeholder. index drops by one, so it keeps pointing
				// at the placeholder.
				mImgAdapter.getImages().remove(position);
				index--;
				imgUri.remove(position);
				mImgAdapter.notifyDataSetChanged();
			}
		});
    	builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
/**
 * Inner adapter that renders the image list and writes the activity's index and imgUri whenever a
 * new list is set.
 */
class ImageAdapter extends BaseAdapter{
		
		protected ArrayList<HashMap<String, Object>> images;

		public ArrayList<HashMap<String, Object>> getImages() {
			return images;
		}

		public void setImages(ArrayList<HashMap<String, Object>> images) {
			this.images = images;
			// setImages is the one place that derives index and imgUri from the list; the
			// constructor assigns the list without touching them.
			ZhengwufabuActivity.this.index=images.size()-1;
			imgUri.clear();
			for(HashMap<String, Object> img:images){
				// Concatenating with "" turns a null uri into "null", which is filtered out so
				// that the placeholder adds nothing.
				String uri = img.get("uri")+"";
				if(!StringUtil.isEmpty(uri)&&!"null".equals(uri)){
					imgUri.add(uri);
				}
			}
		}

		private Context context;
		private LayoutInflater inflater;
		public ImageAdapter(ArrayList<HashMap<String, Object>> images, Context context){
			this.images 				= images;
			this.context 				= context;
			this.inflater 				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			if( convertView == null ){
				convertView 		= inflater.inflate(R.layout.publish_image_item, null);
				
				holder 					= new ViewHolder();
				holder.image 			= (ImageView)convertView.findViewById(R.id.image); 
				convertView.setTag(holder);
			}else{
				holder 					= (ViewHolder)convertView.getTag();
			}
			HashMap<String, Object> item = images.get(position);
			// The last cell shows the stored placeholder bitmap centred inside; the other cells
			// decode the image from uri and path with 128 by 128 arguments and crop it to fill.
			if( position == images.size() - 1 ){
				holder.image.setScaleType(ScaleType.CENTER_INSIDE);
				holder.image.setImageBitmap((Bitmap)item.get("bmp"));
			}else{
				holder.image.setScaleType(ScaleType.CENTER_CROP);
				holder.image.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context, (Uri)item.get("uri"), item.get("path").toString(), 128, 128));
			}
			
			return convertView;
		}
		class ViewHolder{
			ImageView image;
		}

		
	}
/**
 * Uploads the image at iForImg, then continues from onSuccess, so each call handles exactly one
 * image. It re-encodes the image from an 800 by 800 decode into a temporary JPEG at quality 100
 * and posts it as "files". onFinish deletes the temporary file.
 */
private void uploadHttp(final int imgSize)throws IOException{
	Uri uri1 = Uri.parse(uris[iForImg]);
	final File file = File.createTempFile("temp", ".jpg"); //创建一个临时文件用来存储Bitmap
	Bitmap bitmap = BitmapUl.decodeBitmapFixOrientation(ZhengwufabuActivity.this, uri1, paths[iForImg], 800, 800);
	try {
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	RequestParams params = new RequestParams();
	params.put("files", file);
	HttpRequest.post(this, "http://app.campus.example/api/message/fileUpload.json", params, new AsyncHttpResponseHandler(){

		@Override
		public void onStart() {
			super.onStart();
			Toast.makeText(ZhengwufabuActivity.this, "开始上传第"+(iForImg+1)+"张图片...", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			file.delete();
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			Log.e("error", error.toString());
			Message msg=handler.obtainMessage();//发送信息
			msg.what=1;
			msg.arg1=iForImg;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				Json2HashMapUtils.JsonToHashMap(jsonObj, hashMap);
				HashMap<String, Object> map = (HashMap<String, Object>) hashMap.get("data");
				if (map == null) throw new JSONException(result);
				// The slot is filled before any check, so for 3 images the chain runs slots 0, 1
				// and 2. When slot 2 equals imgSize-1, message 0 goes to the handler.
				imgPath[iForImg]=map.get("fileName")+"";
				if(iForImg==imgSize-1){
					Message msg=handler.obtainMessage();//发送信息
				   msg.what=0;
				   handler.sendMessage(msg);
				}else if(iForImg>=0&&iForImg<imgSize){
					iForImg=iForImg+1;
					// An IOException from the next upload is caught below and only printed, which
					// ends the chain without a handler message.
					uploadHttp(imgSize);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without a data object is routed through onFailure, so the user sees the
				// same per-image failure toast.
				onFailure(e);
			}
		}
	});
}

}
