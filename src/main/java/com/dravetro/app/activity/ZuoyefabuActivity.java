/*
 * Lets a user compose a message with text and pictures, pick recipients through a chain of grade,
 * class and student picker activities, and send it to the server. Picked pictures live in a grid
 * whose data list always ends with a placeholder "add" tile, and the fields index and imgUri are
 * kept in step with that list. Sending first uploads the pictures one after another through
 * uploadHttp, using the shared cursor iForImg and filling imgPath. The Handler then joins the
 * returned file names into picNames and calls sendMsg, or calls sendMsg with no pictures at once.
 * Recipient ids and names arrive from the student picker through onActivityResult and are read
 * again in sendMsg.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.dialog.TianjiaPtDialog;
import com.dravetro.app.dialog.XzbjDialog;
import com.dravetro.app.dialog.XznjDialog;
import com.dravetro.app.dialog.XzxsDialog;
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
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuoyefabuActivity  extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView tv_title;		
	public boolean grfsflag=true;   //发布模式标记
	public boolean bjfsflag=false;
	public boolean njfsflag=false;
	public boolean qxfsflag=false;
	
    private RelativeLayout reba;
    private ImageView mChooseImgImageView;  //添加照片的ImageView
	private NoScrollGridView mImgGridView;  //图片GridView
    private ImageAdapter mImgAdapter;
    /**
     * Each entry maps "bmp", "uri", "checked" and "path"; the last entry is always the placeholder
     * tile, whose uri and path are null.
     */
    private ArrayList<HashMap<String, Object>> mImgDataList;
    private EditText fbxx;
    private ImageView jin;
    private FinalDb finalDb;
    private TeacherInfo teacherInfo;
    private RelativeLayout wz1,wz2,wz3,back;
    private TextView xznj,xzbj,xzxs,fsBtn;
    private ImageView xx1,xx2,xx3;
    private View view1,view2;
    /**
     * isClick1 to isClick3 record which picker steps have been started, so the class step runs
     * only after the grade step and the student step only after the class step; jingflag tracks
     * whether reba is hidden.
     */
    private boolean isClick1 = false,isClick2 = false,isClick3 = false,jingflag=true;
    /**
     * picNames holds the uploaded picture names joined by ";", and sendMsg sends it as picadd.
     */
    private String picNames,str_title,uuid;
    private FinalHttp finalHttp;
    /**
     * uris and paths are parallel arrays built from the grid entries minus the placeholder, and
     * imgPath receives the server file name for the same slot.
     */
    private String[] imgPath,uris,paths;
    
    /**
     * Defaults to 2 when the launching intent carries no "typeid"; it is sent with the message and
     * passed on to the next screen.
     */
    private int typeid;
    /**
     * stuID gives the chosen students in order, and stuName maps each id to a display name; all
     * three collections are replaced by the student picker's result.
     */
    private ArrayList<String> stuID = new ArrayList<String>();
    private HashMap<String, String> stuName = new HashMap<String, String>();
    HashMap<String, String> stuZhanghao = new HashMap<String, String>();   
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.fabuzuoye_activity);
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
	 * Reads the type and title from the intent, builds the grid with only the placeholder entry,
	 * and wires the click listeners that drive the picker chain and sending.
	 */
	public void init(){
		Intent intent = getIntent();
		typeid = intent.getIntExtra("typeid", 2);
		str_title = intent.getStringExtra("title");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(str_title);
		
        mChooseImgImageView=(ImageView)findViewById(R.id.xt);
	    mChooseImgImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZuoyefabuActivity.this,SelectImageActivity.class);
				// The picker receives the current picture count and URIs so it can start from the
				// existing selection.
				intent.putExtra("size", index);
				intent.putStringArrayListExtra("imgUri",imgUri);
				startActivityForResult(intent, 99);
			}
		}); 
	    mImgGridView = (NoScrollGridView) findViewById(R.id.jiatu);
	    mImgDataList = new ArrayList<HashMap<String, Object>>();
	    mImgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The initial placeholder entry carries only the add-button bitmap, which getView draws
        // for the last grid position.
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
        item.put("uri", null);
        item.put("checked", false);
        item.put("path",null);
        mImgDataList.add(item);
        mImgAdapter = new ImageAdapter(mImgDataList, this);         
	    mImgGridView.setAdapter(mImgAdapter);
        mImgGridView.setOnItemClickListener(this);
	    finalDb = AppApplication.getInstance().getFinalDb();
	    
	    jin = (ImageView)findViewById(R.id.jin);
	    jin.setOnClickListener(this);

	    // At least one TeacherInfo row must already be stored, or get(0) throws on the empty list.
	    teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);   
	    reba=(RelativeLayout)findViewById(R.id.reba);
	    
	    back=(RelativeLayout)findViewById(R.id.back);
	    back.setOnClickListener(this);
	    
	    fsBtn=(TextView)findViewById(R.id.fsBtn);		
	    fsBtn.setOnClickListener(this);
	    finalHttp=AppApplication.instance.getFinalHttp();
	    
	   
	    wz1=(RelativeLayout)findViewById(R.id.wz1);
	    wz2=(RelativeLayout)findViewById(R.id.wz2);
	    wz3=(RelativeLayout)findViewById(R.id.wz3);
	
	    wz1.setOnClickListener(this);
	    wz2.setOnClickListener(this);
	    wz3.setOnClickListener(this);
	   
		view1=findViewById(R.id.sxian1);
		view2=findViewById(R.id.sxian2);
		xx1=(ImageView)findViewById(R.id.xx1);
		xx2=(ImageView)findViewById(R.id.xx2);
		xx3=(ImageView)findViewById(R.id.xx3);
		xznj=(TextView)findViewById(R.id.xznj);
		xzbj=(TextView)findViewById(R.id.xzbj);
		xzxs=(TextView)findViewById(R.id.xzxs);
		fbxx=(EditText)findViewById(R.id.fbxx);
		fbxx.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button looks active only while there is text, matching sendMsg, which
				// sends nothing for empty text.
				if(fbxx.getText().length()>0){
					fsBtn.setBackgroundResource(R.drawable.fasongbg);				
					fsBtn.setTextColor(Color.WHITE);	
				}else{
					fsBtn.setBackgroundColor(Color.WHITE);
					fsBtn.setTextColor(0xff1970be);						
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Picker results 1 to 3 are handled only with non-null data and resultCode 0; a chosen
        // grade unlocks the class row, and a chosen class unlocks the student row.
        if(data!=null){
        	if (requestCode == 1 && resultCode == 0) {
        		String nianji = data.getStringExtra("nianji");
        		xznj.setText(nianji);
        		wz2.setClickable(true);
        	}else if(requestCode == 2 && resultCode == 0){
        		String banji = data.getStringExtra("banji");
        		xzbj.setText(banji);
        		wz3.setClickable(true);
        	}else if(requestCode == 3 && resultCode == 0){
        		String xuesheng = data.getStringExtra("str");
        		stuName = (HashMap<String, String>) data.getSerializableExtra("stuName");
    			stuZhanghao = (HashMap<String, String>) data.getSerializableExtra("stuZhanghao");
    			stuID = data.getStringArrayListExtra("stuID");
    			// A label longer than 8 characters is cut to its first 7 plus "...", so a
    			// 10-character list shows as 7 characters and an ellipsis.
    			if(xuesheng.length()>8){
		   				xuesheng = xuesheng.substring(0, 7)+"...";
		   		}
        		xzxs.setText(xuesheng);
        	}
        }
		// The list is rebuilt with the placeholder added first, and the picked entries are then
		// inserted at index 0, so the placeholder ends up last; for example 3 picks give 4
		// entries, and setImages sets index to 3.
		if (requestCode == 99 && resultCode == 98) {
			mImgDataList.clear();
	        HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put("bmp", BitmapFactory.decodeResource(getResources(), R.drawable.publish_image_btn));
	        item.put("uri", null);
	        item.put("checked", false);
	        item.put("path",null);
	        mImgDataList.add(item);
	        ArrayList<HashMap<String, Object>> mDataTemp = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
	        mImgDataList.addAll(0, mDataTemp);
	        mImgAdapter.setImages(mImgDataList);
	        mImgAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		case R.id.jiatu:
			Intent intent1 = new Intent(this,TianjiaPtDialog.class);
			startActivity(intent1);
			break;
			
		// Each tap flips reba between visible and gone and swaps the icon to match.
		case R.id.jin:
			if(jingflag){
				reba.setVisibility(View.VISIBLE);
				jin.setBackgroundResource(R.drawable.lxf_jianpan);
				jingflag=false;
			}else{
				reba.setVisibility(View.GONE);
				jin.setBackgroundResource(R.drawable.lxf_jing);
				jingflag=true;
			}			
			break;			
		case R.id.fsBtn:                //发送按钮

			uuid=""+UUID.randomUUID();
			// The size minus 1 leaves out the trailing placeholder, so with no pictures both
			// arrays are empty and message 2 sends the text alone. Every other entry must hold a
			// non-null uri and path for toString to succeed.
			uris=new String[mImgAdapter.images.size()-1];
			paths=new String[mImgAdapter.images.size()-1];
			for(int i=0;i<mImgAdapter.images.size()-1;i++){
				HashMap<String, Object> map  = mImgAdapter.images.get(i);
				 uris[i]=map.get("uri").toString();
				 paths[i]=map.get("path").toString();
			}	
			try {
				if(uris.length>0){
					imgPath = new String[uris.length];
					// iForImg is reset before the chain starts because the upload callbacks read
					// it to know which slot they are filling.
					iForImg = 0;
					uploadHttp(uris.length);
				}else{
					handler.sendEmptyMessage(2);
				}
			} catch (FileNotFoundException e1) {
					e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		// Restarting at the grade step locks the class and student rows until new results arrive,
		// and resets their labels if those steps had been started.
		case R.id.wz1:                                    // 年级
			wz2.setClickable(false);
			wz3.setClickable(false);	
			xx1.setBackgroundResource(R.drawable.huang_ic);
			view1.setBackgroundColor(0xff59aff3);
			xznj.setTextColor(0xfff6a10d);		
			xznj.setText("请选择年级");		
			Intent intent = new Intent(ZuoyefabuActivity.this,XznjDialog.class);	
			startActivityForResult(intent, 1);		
			if(isClick3){
				isClick3=false;
				xx3.setBackgroundResource(R.drawable.huiyuan_ic);
				xzxs.setTextColor(0xffc7c7c7);
				xzxs.setText("请选择学生");
			}
			if(isClick2){
				isClick2=false;
				xx2.setBackgroundResource(R.drawable.huiyuan_ic);
				view2.setBackgroundColor(0xff59aff3);
				xzbj.setTextColor(0xffc7c7c7);	
				xzbj.setText("请选择班级");
			}
			
			isClick1=true;
			break;
		// Ignored until the grade step has begun; the current grade label text is passed to the
		// class picker as "grade".
		case R.id.wz2:                       // 班级
			wz3.setClickable(false);
			if(isClick1){				
				xx2.setBackgroundResource(R.drawable.huang_ic);
				view2.setBackgroundColor(0xff59aff3);
				xzbj.setTextColor(0xfff6a10d);	
				xzbj.setText("请选择班级");
				xx1.setBackgroundResource(R.drawable.lanyuan_ic);
				view1.setBackgroundColor(0xff59aff3);
				xznj.setTextColor(0xff59aff3);	
				String gradeName = xznj.getText().toString();			
				Intent intent2 = new Intent(ZuoyefabuActivity.this,XzbjDialog.class);
				intent2.putExtra("grade", gradeName);
				startActivityForResult(intent2, 2);
				if(isClick3){
					isClick3=false;
					xx3.setBackgroundResource(R.drawable.huiyuan_ic);
					xzxs.setTextColor(0xffc7c7c7);
					xzxs.setText("请选择学生");
				}
				isClick2=true;				
			}
			break;	
		// Ignored until the class step has begun; the class label text is passed as "class", and
		// the earlier two steps are shown as completed.
		case R.id.wz3:                       // 学生       	
			if(isClick2){
				Intent intent3 = new Intent(ZuoyefabuActivity.this,XzxsDialog.class);
				String className = xzbj.getText().toString();  
				intent3.putExtra("class", className);	
				startActivityForResult(intent3, 3);
				xx3.setBackgroundResource(R.drawable.huang_ic);
				xzxs.setTextColor(0xfff6a10d);	
				xzxs.setText("请选择学生");
				xx1.setBackgroundResource(R.drawable.lanyuan_ic);   //蓝
				view1.setBackgroundColor(0xff59aff3);
				xznj.setTextColor(0xff59aff3);	
				xx2.setBackgroundResource(R.drawable.lanyuan_ic);
				view2.setBackgroundColor(0xff59aff3);
				xzbj.setTextColor(0xff59aff3);	
				isClick3 = true;
			}
			break;			
		}
	}
	/**
	 * 发送到服务器
	 */
	
	private void sendMsg(){
		// Sends only when the message text is non-empty; otherwise the call does nothing.
		if(fbxx.getText().length()>0){
			AjaxParams msgMap = new AjaxParams();
			msgMap.put("typeid",typeid + "");
			msgMap.put("title",str_title);
			msgMap.put("contents",fbxx.getText().toString());
			msgMap.put("senderid",teacherInfo.getAccId() + "");   //发送者Id
			msgMap.put("sendername",teacherInfo.getJiaoShiMingCheng());   //老师名称 
			msgMap.put("account",teacherInfo.getAccount() + "");
			msgMap.put("recuserid",StringUtil.connectString(stuID));     //多人接受者Id
			// picadd is left out when picNames is null or empty, which is the case on the
			// no-picture path.
			if(!StringUtil.isEmpty(picNames))msgMap.put("picadd", picNames);       //图片路径，以分号分隔
			
			ArrayList<String> stun = new ArrayList<String>();   //发送列表
			// The loop count comes from stuZhanghao's size while indexing stuID, so stuID must
			// hold at least that many ids; each id is turned into a name through stuName.
			for(int i = 0; i < stuZhanghao.size(); i++){
				stun.add(stuName.get(stuID.get(i)));
			}		
			msgMap.put("receiver",StringUtil.connectString(stun));       //多人接收者  
			
				// When no network is connected, nothing is sent and no message is shown.
				if(NetworkUtil.isNetworkConnected(this)){
					LoadingDialog.newInstance().show(ZuoyefabuActivity.this, "加载中...");
					new BaseRepository().postResult("https://app.schoolapp.example/api/message/sendMessage.json", RestData.class, msgMap, new AjaxCallBack<RestData>(){
						@Override
						public void onSuccess(RestData t) {		
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							// Status 1 counts as success: the result screen opens with the same
							// typeid and title, and this one finishes. Any other status shows the
							// server's error text.
							if(t.getStatus() == 1){
							   Toast.makeText(ZuoyefabuActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
							   Intent intent = new Intent(ZuoyefabuActivity.this,ZuoyexinxiActivity.class);
							   intent.putExtra("typeid", typeid);
							   intent.putExtra("title", str_title);
							   startActivity(intent);
							   finish();
							}else{
								String err = t.getError().getError(); 
								Toast.makeText(ZuoyefabuActivity.this, err, Toast.LENGTH_LONG).show();
							}
						}				
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							Toast.makeText(ZuoyefabuActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}	
		}	
	}
	private Dialog aDlgImg;   

  	//////////////////////////多图上传
    private ArrayList imgUri = new ArrayList();
    /**
     * index equals the number of picked pictures, which is also the grid position of the
     * placeholder tile.
     */
    private int index = 0;                 //gridview中图片数量
	private Handler handler = new Handler(){                     //回调
		// The Handler runs on the main thread, so the upload callbacks report through it. what 0
		// means every upload finished, 1 reports a failed slot in arg1 (zero-based, shown plus 1),
		// and 2 means there are no pictures.
		public void handleMessage(android.os.Message msg) {   
			if(msg.what == 0){
				// Names are joined with ";", for example {"a.jpg", "b.jpg"} becomes "a.jpg;b.jpg".
				for(int i = 0; i < imgPath.length; i++){                  //拼接上传后的图片路径
					if(i == 0) picNames=imgPath[0];
					else if(i>0)picNames+=";"+imgPath[i];                       
				}
                sendMsg();                                    //请求结束后发送作业
			}else if(msg.what == 1){	
				Toast.makeText(ZuoyefabuActivity.this,"第"+(msg.arg1+1)+"张图片上传失败",Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
                picNames = null;
                sendMsg();                                    //无图时直接发送
		    }
		}
	};
	
	//图片
	private void uploadHttp(final int imgSize) throws IOException {
		
		// Uploads the picture at slot iForImg. It decodes the picture at no more than 800 by 800,
		// writes it as a JPEG at quality 100 to a temp file, and posts that file as "files". Each
		// success starts the next slot, so uploads run strictly one after another.
		Uri uri = Uri.parse(uris[iForImg]); 
		final File file = File.createTempFile("temp", ".jpg"); 
		Bitmap img=BitmapUl.decodeBitmapFixOrientation(ZuoyefabuActivity.this,uri, paths[iForImg],800,800);  //优化图片压缩
		try {
			FileOutputStream fos = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    RequestParams params = new RequestParams();
		params.put("files", file);
		HttpRequest.post(this, "https://app.schoolapp.example/api/message/fileUpload.json", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				Toast.makeText(ZuoyefabuActivity.this,"开始上传第"+(iForImg+1)+"张图片...",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				// The temp file is deleted once the request finishes, whether it succeeded or
				// failed.
				file.delete();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.e("error", error.toString());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = iForImg;
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(String response) {
				try {	
					JSONObject dataJson = new JSONObject(response);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Json2HashMapUtils.JsonToHashMap(dataJson,map);
					HashMap<String, Object> fileData = (HashMap<String, Object>)map.get("data");
					// A response without a "data" object is treated as a JSON error, which the
					// catch below routes to onFailure.
					if (fileData == null) throw new JSONException(response);

					imgPath[iForImg] = fileData.get("fileName") + "";
					// With imgSize 3, successes at slots 0 and 1 advance iForImg and upload again,
					// and the success at slot 2 (imgSize minus 1) sends message 0.
					if(iForImg == (imgSize - 1)){
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}else{
						if((iForImg >= 0) && (iForImg < imgSize)){
							iForImg ++;
							uploadHttp(imgSize);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e);
				}
			}			
        });
	}	
	/**
	 * iForImg is shared by onClick, uploadHttp and its callbacks; only one upload chain may run at
	 * a time.
	 */
	private int iForImg = 0;	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {  //添加图片或放弃已选图片
		// Tapping the placeholder position opens the picker; tapping any picture asks whether to
		// drop it.
		if(position == index){
			Intent intent = new Intent(this,SelectImageActivity.class);
			intent.putExtra("size", index);
			intent.putStringArrayListExtra("imgUri",imgUri);
			startActivityForResult(intent, 99);
		}else{
			aDlgImg = createAlertDialogImg(true,position);
			aDlgImg.show();
		}
	}
	/**
	 * Builds the removal dialog. The negative button, labelled as the confirm action, removes the
	 * picture; the positive button, labelled as cancel, does nothing.
	 */
	private AlertDialog createAlertDialogImg(boolean light,final int position) {
		AlertDialog.Builder builder = DialogUtils.getAlertDialog(this, light);
		builder.setMessage("放弃这张图片吗？");
        builder.setTitle("校园助手");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removing the same position from images and imgUri depends on imgUri following
                // grid order, which setImages keeps by skipping only the trailing placeholder;
                // decrementing index keeps it pointing at the placeholder.
                mImgAdapter.getImages().remove(position);
                index--;
                imgUri.remove(position);
                mImgAdapter.notifyDataSetChanged();
            }
        });

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
		return builder.create();
	}
    //////////////////////////////多图上传结束
	
    ///////////////////////////////////////////图片添加////////////////////////////////////////////////////////    
	class ImageAdapter extends BaseAdapter {

        protected ArrayList<HashMap<String, Object>> images;
        private LayoutInflater inflater;
        private Context context;

        public ArrayList<HashMap<String, Object>> getImages() {
            return images;
        }

        public void setImages(ArrayList<HashMap<String, Object>> images) {
        	// The placeholder is always last, so the picture count is the list size minus 1.
        	ZuoyefabuActivity.this.index = images.size() - 1;
            this.images = images;
            imgUri.clear();
            for(HashMap<String, Object> img : images){
                // Concatenating a null uri gives the text "null", so that value is rejected
                // together with empty strings; this leaves the placeholder out of imgUri.
                String uri=img.get("uri") +"";
                if (!StringUtil.isEmpty(uri) && !"null".equals(uri))imgUri.add(uri); 
            }
        }

        public ImageAdapter(ArrayList<HashMap<String, Object>> images, Context context) {
            this.images = images;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return this.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_image_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, Object> item = images.get(position);

            // The last position shows the placeholder bitmap centred inside the tile. Other
            // positions decode a 128 by 128 thumbnail from their uri and path on each call,
            // because no decoded bitmap is cached.
            if (position == images.size() - 1) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.image.setImageBitmap((Bitmap) item.get("bmp"));
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context,(Uri)item.get("uri"),item.get("path").toString(),128,128));
            }
            return convertView;
        }
	}
	/////////////////////////////////////////////////图片添加结束////////////////////////////////////////////////////////////////////
}
