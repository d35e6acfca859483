/*
 * Logs a teacher into the app and fills the local FinalDb store with the data that later screens
 * read. On creation it restores remembered credentials from SharedPreferences, clears cached news,
 * and refetches the news types plus four items from each of three news classifications. A login
 * click hashes the password, signs the request and posts it. On status 1 the callback clears
 * account-scoped tables, saves grades, classes, students, courses and the teacher row, registers
 * JPush tags, starts the incremental resource sync and opens FragmentActivity.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravetro.app.R;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.entity.AccountInfo;
import com.dravetro.app.entity.ClassInfo;
import com.dravetro.app.entity.CourseResourse;
import com.dravetro.app.entity.GradeInfo;
import com.dravetro.app.entity.LoginAccount;
import com.dravetro.app.entity.LoginData;
import com.dravetro.app.entity.MessageInfo;
import com.dravetro.app.entity.NewsType;
import com.dravetro.app.entity.NewsTypeData;
import com.dravetro.app.entity.StudentInfo;
import com.dravetro.app.entity.TeacherCourse;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.entity.ZWMessageInfo;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.repository.CourseResourseRepository;
import com.dravetro.app.util.MD5Util;
import com.dravetro.app.util.NetworkUtil;
import com.dravetro.app.util.PushUtil;
import com.dravetro.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends Activity {
	private TextView findpwd;
	private TextView login;
	private Intent intent;
	private EditText edit_UserName;
	private EditText edit_Pwd;
	private FinalHttp finalHttp;
	private FinalDb finalDb;
	private CheckBox cbx_jzmm;
	private ArrayList<String> contClass = new ArrayList<String>();
	/**
	 * FILE names the private preferences file. sp is opened in initView and reused by the login
	 * callback to update the remembered credentials.
	 */
	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp = null;
	public static boolean isForeground = false;

	private static final String TAG = "JPush";


	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private static final int MSG_SET_TAGS = 1002;

	/**
	 * These are the JPush tags gathered on a successful teacher login: the teacher's account and
	 * the getXXDM() value. Because this is a set, a value that repeats is stored only once.
	 */
	private Set<String> tags =  new LinkedHashSet<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// initView runs first so that the views and sp exist before any login callback uses them.
		initView();
		initData();
	}

	private void initView() {
		cbx_jzmm = (CheckBox) findViewById(R.id.cbx_jzmm);
		findpwd   = (TextView) findViewById(R.id.txt_findpwd);
		login     = (TextView) findViewById(R.id.btn_login);
		edit_UserName = (EditText) findViewById(R.id.edit_userName);
		edit_Pwd      = (EditText) findViewById(R.id.edit_pwd);
		findpwd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				startActivity(intent);
			}
		});
		
		login.setOnClickListener(loginClickListener);
		
		/** 读取用户名密码 */
		sp = this.getSharedPreferences(FILE, MODE_PRIVATE);
		// The fields are filled only when the last successful login had the remember box checked.
		// The password comes back as the raw text that was typed, not its MD5.
		String isMemory = sp.getString("isMemory", "no");
		if (isMemory.equals("yes")) {
			String str_userName = (String) sp.getString("user", "");
			String str_pwd = (String) sp.getString("password", "");
			edit_UserName.setText(str_userName);
			edit_Pwd.setText(str_pwd);
			cbx_jzmm.setChecked(true);	
		}

	}
	
	private void initData(){
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();
		// Cached news is wiped before the network check. With no connection, the news tables stay
		// empty until a later launch refetches them.
		deleteNewsTables();
		if(NetworkUtil.isNetworkConnected(this)){
			// Because deleteNewsTables ran just before, the types saved from this response are the
			// only news types stored. No parameters are sent with this request.
			new BaseRepository().postResult("http://api.portal.example/api/news/getNewsType.json", NewsTypeData.class, null, new AjaxCallBack<NewsTypeData>(){
				@Override
				public void onSuccess(NewsTypeData t) {
					super.onSuccess(t);
	                List<NewsType> newstypeList = t.getNewsList();               
	                for(NewsType newsType:newstypeList){  
	                	finalDb.save(newsType);	
	                }
										
				}			
			});
			// The three classification ids go out as separate asynchronous requests that can
			// finish in any order. Their rows are tagged 'news', so deleteNewsTables clears
			// exactly them on the next launch.
			getNewsRes("31342");
			getNewsRes("31343");
			getNewsRes("31346");
		}else{
			Toast.makeText(this, "网络连接不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过分类获取新闻资源列表，type：news
	 * 
	 */
	private void getNewsRes(String classifyid) {
		// Requests page 1 with page size 4, newest first, with category always "1", so the request
		// asks for at most four items per classification.
		AjaxParams params = new AjaxParams();
		params.put("orderby", "new");
		params.put("classifyid", classifyid);
		params.put("category", "1");
		params.put("pageNo", "1");
		params.put("pageSize", "4");
		new CourseResourseRepository()
		       .postCommonResResults("http://api.portal.example/api/resource/findResourceList.json", params , CourseResourse.class, new AjaxCallBack<List<CourseResourse>>(){
					@Override
					public void onSuccess(List<CourseResourse> t) {
						super.onSuccess(t);					
		                for(CourseResourse course:t){
		                	// Backslashes in image paths become forward slashes before the row is
		                	// stored with type 'news'; for example, img\a.jpg becomes img/a.jpg.
		                	course.setImgUrl(course.getImgUrl().replace("\\", "/"));
		                	course.setType("news");
		                	finalDb.save(course);	
		                }
											
					}				 
			     });
   }
	


	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request uses the fields untrimmed, while the remember branch below stores
			// trimmed copies.
			String userName = edit_UserName.getText().toString();
			String pwd = edit_Pwd.getText().toString();
			
			if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(pwd)) {
				Toast.makeText(LoginActivity.this, "用户名或密码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Only the MD5 of the password is sent. The auth value ties the request to this
				// exact account string.
				String pwdMD5 = MD5Util.MD5(pwd);
				// 接口签名：接口名 + 密钥 + 账号 + 后缀，取MD5
				String key = "login.json" + "YOUR_APP_SECRET" + userName + "@%#*";
				String keyMD5 = MD5Util.MD5(key);
				AjaxParams urlfields = new AjaxParams();
				urlfields.put("account", userName);
				urlfields.put("password", pwdMD5);
				urlfields.put("auth", keyMD5);
								
				// The loading dialog appears only when a request is actually sent, and both
				// onSuccess and onFailure dismiss it.
				if (NetworkUtil.isNetworkConnected(LoginActivity.this)) {
					// 显示进度条
					LoadingDialog.newInstance().show(LoginActivity.this, "登录中");
					new BaseRepository().postResult("http://api.portal.example/api/account/login.json", LoginAccount.class, urlfields, new AjaxCallBack<LoginAccount>(){
						@Override
						public void onSuccess(LoginAccount t) {
							super.onSuccess(t);
							LoadingDialog.newInstance().dismiss();
							// Status 1 is success. Any other status shows the server's error text,
							// or the default failure message when that text is empty.
							if (t.getStatus() == 1) {
								// Removes the previous account's courses, messages and non-news
								// resources before the new data is written. News rows fetched in
								// initData are kept.
								deleteAccountDataTables();
								// Preferences are written before the user-type check, so a
								// rejected non-teacher login still updates the remembered
								// credentials.
								if (cbx_jzmm.isChecked()) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("isMemory", "yes");
									editor.putString("user", edit_UserName.getText().toString().trim());
									editor.putString("password", edit_Pwd.getText().toString().trim());
									editor.commit();
								} else {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("isMemory", "no");
									editor.putString("user", "");
									editor.putString("password", "");
									editor.commit();
								}
								
								AccountInfo accountInfo = t.getAccountinfo();
								// 仅教师账号（userType 4）可进入
								if(accountInfo.getUserType() == 4){
									// Each list is replaced as a whole: its table is emptied, then
									// every item in the response is saved.
									LoginData loginData =  t.getData();
										List<GradeInfo> gradeList = loginData.getNianJi();
										finalDb.deleteAll(GradeInfo.class);
										for(GradeInfo gradeInfo:gradeList){
											finalDb.save(gradeInfo);
										}
										
										List<ClassInfo> classList = loginData.getBanJi();
										finalDb.deleteAll(ClassInfo.class);
										for(ClassInfo classInfo:classList){
											finalDb.save(classInfo);
										}
										
										List<StudentInfo> studentList = loginData.getXueSheng();
										finalDb.deleteAll(StudentInfo.class);
										for(StudentInfo studentInfo:studentList){
											finalDb.save(studentInfo);
										}
										
										List<TeacherCourse> teacherCourseList = loginData.getKeCheng();
										finalDb.deleteAll(TeacherInfo.class);
										for(TeacherCourse teacherCourse:teacherCourseList){
											finalDb.save(teacherCourse);
										}
										
										// The teacher row gets its id, email and mobile from the
										// account info before saving. The TeacherInfo table was
										// emptied a few lines above, so this save leaves one row,
										// which syncResData and LookBindUserActivity read back as
										// index 0.
										TeacherInfo teacherInfo = loginData.getTeacher();
										teacherInfo.setAccId(accountInfo.getAccId());
										teacherInfo.setEmail(accountInfo.getEmail());
										teacherInfo.setMobile(accountInfo.getMobile());
										finalDb.save(teacherInfo);
										
										//设置极光推送Tag
										tags.add(teacherInfo.getAccount());
										tags.add(teacherInfo.getXXDM());
										// Tag registration is asynchronous. mTagsCallback logs the
										// outcome and schedules a retry on timeout.
										JPushInterface.setTags(LoginActivity.this, tags, mTagsCallback);
										
										// This call must come after the teacher save, because
										// syncResData reads the account id from the stored
										// TeacherInfo row.
										syncResData();
										
										intent = new Intent(LoginActivity.this, FragmentActivity.class);				
										startActivity(intent);	
										// finish removes the login screen from the back stack, so
										// pressing Back in FragmentActivity does not return here.
										finish();
								}else{
									Toast.makeText(LoginActivity.this, "你无权限进入该系统", Toast.LENGTH_SHORT).show();
									
								}					
							} else {
								String str = t.getError().getError();
								if (StringUtil.isEmpty(str)) {
									str = "登陆失败";
								}
								Toast.makeText(LoginActivity.this, str, Toast.LENGTH_SHORT).show();
							}							
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {	
							super.onFailure(t, errorNo, strMsg);
							LoadingDialog.newInstance().dismiss();
							Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
						}						
					});
				} else {
					Toast.makeText(LoginActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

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
	 * Clears exactly what initData refetches: all news types, and only the resource rows tagged
	 * 'news'.
	 */
	public void deleteNewsTables() {
	   finalDb.deleteAll(NewsType.class);
	   finalDb.deleteByWhere(CourseResourse.class, " type = 'news'");
	}

	/**
	 * Clears per-account data while keeping news: courses, both message tables, and every resource
	 * row whose type is not 'news', such as collect, buy and upload rows.
	 */
	public void deleteAccountDataTables() {
	    finalDb.deleteAll(TeacherCourse.class);
	    finalDb.deleteAll(MessageInfo.class);
	    finalDb.deleteAll(ZWMessageInfo.class);
	    finalDb.deleteByWhere(CourseResourse.class, " type <> 'news'");
	 }
	
	/**
	 * Requests the teacher's collected, bought and uploaded resources in three independent
	 * asynchronous calls, and tags each result with its own type before saving. Each call sends as
	 * maxId the highest matching id already stored, or "0" when there is none; for example, stored
	 * collect rows with lid 12 and 7 give maxId "12". On the login path deleteAccountDataTables
	 * has already run, so there these lookups find no rows and each maxId is "0".
	 */
	private void syncResData() {		
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();
		
		List<TeacherInfo> teacherList = finalDb.findAll(TeacherInfo.class);
		// Needs at least one stored TeacherInfo row, since get(0) on an empty list throws.
		int accId = teacherList.get(0).getAccId();
		
		// 获取收藏课程资源
		String maxLid = "0";
		List<CourseResourse> clist = finalDb.findAllByWhere(CourseResourse.class," type='collect'", "lid desc");
		if (clist != null && clist.size() > 0)
			maxLid = clist.get(0).getLid() + "";

		AjaxParams params = new AjaxParams();
		params.put("userId", accId + "");
		params.put("maxId", maxLid);
		params.put("state", "3");		
		new CourseResourseRepository().postCommonResResults("http://api.portal.example/api/resource/findCollectResourceByUserId.json", params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>(){
			@Override
			public void onSuccess(List<CourseResourse> t) {
				super.onSuccess(t);
				for (CourseResourse course : t) {
					course.setImgUrl(course.getImgUrl().replace("\\", "/"));
					course.setType("collect");
					finalDb.save(course);
				}		
			}						
		});
	    
		// 获取课程购买记录
		String maxBuyid = "0";
		// Buy records are ordered by buyId, so the cursor comes from that column rather than from
		// lid.
		List<CourseResourse> courseList = finalDb.findAllByWhere(
				CourseResourse.class, " type='buy'", "buyId desc");
		if ((courseList != null) && (courseList.size() > 0))
			maxBuyid = courseList.get(0).getBuyId() + "";

		params = new AjaxParams();
		params.put("userId", accId + "");
		params.put("maxId", maxBuyid);

		new CourseResourseRepository().postCommonResResults("http://api.portal.example/api/resource/findUserBuyLog.json", params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>(){
			@Override
			public void onSuccess(List<CourseResourse> t) {
				super.onSuccess(t);
				for (CourseResourse course : t) {
					course.setImgUrl(course.getImgUrl().replace("\\", "/"));
					course.setType("buy");
					finalDb.save(course);
				}		
			}						
		});
		
		// 获取课程上传记录
		String maxRid = "0";
		// Upload records use resId as their cursor and also send the shelve and state filters.
		List<CourseResourse> bcourseList = finalDb.findAllByWhere(
				CourseResourse.class, " type='upload'", "resId desc");
		if ((bcourseList != null) && (bcourseList.size() > 0))
			maxRid = bcourseList.get(0).getResId() + "";

		params = new AjaxParams();
		params.put("userId", accId + "");
		params.put("maxId", maxRid);
		params.put("shelve", "0");
		params.put("state", "3");

		new CourseResourseRepository().postCommonResResults("http://api.portal.example/api/resource/findUploadResourceByUserId.json", params, CourseResourse.class, new AjaxCallBack<List<CourseResourse>>(){
			@Override
			public void onSuccess(List<CourseResourse> t) {
				super.onSuccess(t);
				for (CourseResourse course : t) {
					course.setImgUrl(course.getImgUrl().replace("\\", "/"));
					course.setType("upload");
					finalDb.save(course);
				}		
			}						
		});

	}
	   
	// 重连极光推送

		private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

			// Code 0 is logged as success. Code 6002 re-posts the same tags to mHandler after 1000
			// * 60 = 60000 ms when PushUtil reports a connection. Any other code is only logged as
			// an error.
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs;
				switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (PushUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(
								MSG_SET_TAGS, tags), 1000 * 60);
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
				}

			}

		};

		/**
		 * Created during construction on the main thread, so it handles messages there. On
		 * MSG_SET_TAGS it resubmits the tags carried in msg.obj with a null alias and the same
		 * mTagsCallback, so every further timeout schedules another retry 60 seconds later.
		 */
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SET_TAGS:
					Log.d(TAG, "Set tags in handler.");
					JPushInterface.setAliasAndTags(getApplicationContext(), null,
							(Set<String>) msg.obj, mTagsCallback);
					break;

				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
				}
			}
		};
}
