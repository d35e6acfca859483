/*
 * Builds the teacher's personal-center screen. It reads the first stored TeacherInfo row to fill
 * the name, title and school fields. It then sends two authenticated POST requests whose callbacks
 * fill in the coin balance and the courseware count. Clicks on the menu rows all go through one
 * onClick switch, which opens another activity, starts the feedback or update agent, shows a
 * not-available toast, or opens the log-out dialog; that dialog answers through ensure and cancel.
 * init must run before both requests, because they read finalDb and write into views that init
 * looks up.
 */
package com.dravetro.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.LoginActivity;
import com.dravetro.app.activity.LookRecordActivity;
import com.dravetro.app.activity.MyCourseActivity;
import com.dravetro.app.activity.PersonInforActivity;
import com.dravetro.app.activity.PwdManagerActivity;
import com.dravetro.app.activity.UserDealActivity;
import com.dravetro.app.dialog.LoadingDialog;
import com.dravetro.app.dialog.ZhuXiaoDialog;
import com.dravetro.app.entity.RestData;
import com.dravetro.app.entity.TeacherInfo;
import com.dravetro.app.entity.UserInfo;
import com.dravetro.app.repository.BalanceRepository;
import com.dravetro.app.repository.BaseRepository;
import com.dravetro.app.util.MD5Util;
import com.dravetro.app.util.NetworkUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonCenterFragment extends Fragment implements View.OnClickListener, ZhuXiaoDialog.DialogClickListener {
	private View v;
	private FinalHttp finalHttp;
	private FinalDb finalDb;
	// 修改密码
	private RelativeLayout changePwd;
	// 个人资料
	private RelativeLayout personInfo;
	// 意见反馈
	private RelativeLayout idea;
	// 用户协议
	private RelativeLayout userDeal;
	// 充值
	private RelativeLayout pay;
	// 我的收藏
	private RelativeLayout collect;
	//支付记录
	private RelativeLayout lookrecord;
	// 我的课程
	private RelativeLayout mycourse;
	// 检查更新
	private RelativeLayout update;
	// 注销
	private TextView zhuxiao;
	// 课学币余额
	private TextView balanceNum;
	// 我的课件数
	private TextView kjNum;
	// 超级提现
	private RelativeLayout tixian;
	/**
	 * Reused by each navigation method for the activity it starts; every click that navigates
	 * overwrites it.
	 */
	private Intent intent;
	/**
	 * Created once in init with this fragment as its listener, so ensure and cancel below receive
	 * its button clicks.
	 */
	private ZhuXiaoDialog dialog;
	private TextView userName;
	private TextView zhicheng;
	private TextView school;
	// 课币余额
	public static String balance;
	// 课件数
	public static String num;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.personcenter_fragment, container, false);
		// Runs before the two requests because they read finalDb and write into balanceNum and
		// kjNum, which are only set here.
		init();
		// 查询课币余额
		findBalance();
		// 获取我的课件
		getMyCourseware();
		return v;
	}

	/**
	 * 查询余额
	 */

	private void findBalance() {
		// Without a connection no request is sent and the balance text keeps its layout value;
		// only a toast appears.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			// 初始化相关参数
			TeacherInfo teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
			// Assumes at least one stored TeacherInfo row; only the first row's account is used.
			String account = teacherInfo.getAccount();
			try {
				AjaxParams params = new AjaxParams();
				params.put("account", account);
				// The auth value is the MD5Util digest of the endpoint file name, a fixed key
				// text, the account and a fixed suffix, joined in that order, so it differs per
				// account; getMyCourseware builds its auth the same way from its own endpoint
				// name.
				String key = "getBalance.jsonYOUR_AUTH_SECRET" + account + "@%#*";
				String keyMD5 = MD5Util.MD5(key);
				params.put("auth", keyMD5);
				// Shown before the request and dismissed in both callbacks, so the loading dialog
				// closes on success and on failure alike.
				LoadingDialog.newInstance().show(getActivity(), "加载中");
				new BalanceRepository().postCommonResResult("http://app.example/api/pay/getBalance.json", params, UserInfo.class,
						new AjaxCallBack<UserInfo>() {
							@Override
							public void onSuccess(UserInfo t) {
								super.onSuccess(t);
								LoadingDialog.newInstance().dismiss();
								// Also stored in the static field, so the last fetched balance is
								// held per process rather than per fragment instance.
								balance = t.getBalance();
								balanceNum.setText(balance);
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								LoadingDialog.newInstance().dismiss();
								Toast.makeText(getActivity(), "余额获取失败", Toast.LENGTH_SHORT).show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "网络连接不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private void getMyCourseware() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			TeacherInfo teacherInfo = finalDb.findAll(TeacherInfo.class).get(0);
			try {
				AjaxParams fields = new AjaxParams();
				// Besides type and account, this request sends the numeric account id as a string
				// and an auth digest built like the one in findBalance.
				fields.put("type", "upoad");
				fields.put("account", teacherInfo.getAccount());
				fields.put("userId", teacherInfo.getAccId() + "");
				fields.put("auth", MD5Util.MD5("userAction.jsonYOUR_AUTH_SECRET" + teacherInfo.getAccount() + "@%#*"));
				LoadingDialog.newInstance().show(getActivity(), "加载中");
				new BaseRepository().postResult("http://app.example/api/resource/userAction.json", RestData.class, fields,
						new AjaxCallBack<RestData>() {
							@Override
							public void onSuccess(RestData t) {
								super.onSuccess(t);
								LoadingDialog.newInstance().dismiss();
								// A reply can arrive yet carry a status other than 1; that case
								// gets the same failure toast as a transport error.
								if (t.getStatus() == 1) {
									// The count is joined with an empty string, so 12 becomes
									// "12", and it is kept in the static num field before being
									// shown.
									num = t.getNum() + "";
									kjNum.setText(num);
								} else {
									Toast.makeText(getActivity(), "查询我的资源数失败", Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								LoadingDialog.newInstance().dismiss();
								Toast.makeText(getActivity(), "查询我的资源数失败", Toast.LENGTH_SHORT).show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "网络连接不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		// Both come from the application singleton; finalDb is the local store that every
		// TeacherInfo read in this class uses.
		finalHttp = AppApplication.getInstance().getFinalHttp();
		finalDb = AppApplication.getInstance().getFinalDb();
		// 修改密码
		changePwd = (RelativeLayout) v.findViewById(R.id.changepwd);
		changePwd.setOnClickListener(this);
		// 个人资料
		personInfo = (RelativeLayout) v.findViewById(R.id.grzl);
		personInfo.setOnClickListener(this);
		// 意见反馈
		idea = (RelativeLayout) v.findViewById(R.id.yjfk);
		idea.setOnClickListener(this);
		// 用户协议
		userDeal = (RelativeLayout) v.findViewById(R.id.yhxy);
		userDeal.setOnClickListener(this);
		// 充值
		pay = (RelativeLayout) v.findViewById(R.id.chongzhi);
		pay.setOnClickListener(this);
		// 我的收藏
		collect = (RelativeLayout) v.findViewById(R.id.myshoucang);
		collect.setOnClickListener(this);
		// 支付记录
		lookrecord=(RelativeLayout) v.findViewById(R.id.lookpayrecord);
		lookrecord.setOnClickListener(this);
		// 我的课程
		mycourse = (RelativeLayout) v.findViewById(R.id.mycourse);
		mycourse.setOnClickListener(this);
		// 超级提现
		tixian = (RelativeLayout) v.findViewById(R.id.tixian);
		tixian.setOnClickListener(this);
		// 检查更新
		update = (RelativeLayout) v.findViewById(R.id.jcgx);
		update.setOnClickListener(this);
		// 注销
		zhuxiao = (TextView) v.findViewById(R.id.zhuxiao);
		zhuxiao.setOnClickListener(this);
		// 课币数量
		balanceNum = (TextView) v.findViewById(R.id.kxb_num);
		kjNum = (TextView) v.findViewById(R.id.kj_num);
		// 自定义注销dialog
		dialog = new ZhuXiaoDialog(getActivity());
		dialog.setDialogClickListener(this);
		// 初始化用户信息
		userName = (TextView) v.findViewById(R.id.userName);
		zhicheng = (TextView) v.findViewById(R.id.job);
		school = (TextView) v.findViewById(R.id.school);
		// Same first-row read as in the requests; the header fields are filled at once from local
		// data, not from the network.
		TeacherInfo info = finalDb.findAll(TeacherInfo.class).get(0);
		Log.e("info", info.toString());
		userName.setText(info.getJiaoShiMingCheng());
		zhicheng.setText(info.getZhiCheng());
		school.setText(info.getXXMC());
	}

	@Override
	public void onClick(View v) {
		// Each clickable row registered in init has a case here; the recharge and withdraw rows
		// both end in the same not-available toast.
		switch (v.getId()) {
		//支付记录
		case R.id.lookpayrecord:
			showLookPayRecord();
			break;
		// 我的课程
		case R.id.mycourse:
			showMyCourse();
			break;
		// 我的收藏的课程
		case R.id.myshoucang:
			showCollect();
			break;
		// 充值
		case R.id.chongzhi:
			Toast.makeText(getActivity(), "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();
			break;

		case R.id.tixian:
			showWithdrawActivity();
			break;
		// 个人资料
		case R.id.grzl:
			showPersonInfo();
			break;
		// 修改密码
		case R.id.changepwd:
			showChangePwd();
			break;

		case R.id.yjfk:// 意见反馈
			showIdea();
			break;

		case R.id.yhxy: // 用户协议
			showUserDeal();
			break;

		case R.id.jcgx:
			/**
			 * 友盟检查更新
			 */
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.forceUpdate(getActivity());
			break;

		case R.id.zhuxiao:
			// Logging out is not immediate: it waits for the dialog's ensure or cancel callback.
			dialog.show();
			break;
		}
	}

	/**
	 * 展示超级提现界面
	 */
	private void showWithdrawActivity() {
		// Same message as the recharge case in onClick; no activity is opened.
		Toast.makeText(getActivity(), "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 展示我的课程
	 */
	private void showMyCourse() {
		intent = new Intent(getActivity(), MyCourseActivity.class);
		// MyCourseActivity serves both this list and the favourites: type 0 with needEdit false
		// here, type 1 with needEdit true in showCollect.
		intent.putExtra("type", 0);
		intent.putExtra("needEdit", false);
		startActivity(intent);
	}
	/**
	 * 支付记录
	 */
	private void showLookPayRecord(){
		intent=new Intent(getActivity(), LookRecordActivity.class);
		startActivity(intent);
	}
	/**
	 * 展示收藏的课程
	 */
	private void showCollect() {
		intent = new Intent(getActivity(), MyCourseActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("needEdit", true);
		startActivity(intent);
	}

	/**
	 * 充值方法
	 */
	private void showpay() {
		Toast.makeText(getActivity(), "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 用户服务协议
	 */
	private void showUserDeal() {
		intent = new Intent(getActivity(), UserDealActivity.class);
		startActivity(intent);
	}

	private void showIdea() {
		// 意见反馈
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		// The feedback screen is started by the feedback agent itself rather than by an Intent
		// built here.
		agent.startFeedbackActivity();
	}

	private void showPersonInfo() {
		intent = new Intent(getActivity(), PersonInforActivity.class);
		startActivity(intent);
	}

	private void showChangePwd() {
		intent = new Intent(getActivity(), PwdManagerActivity.class);
		startActivity(intent);
	}

	@Override
	public void ensure() {
		// Opens the login screen, closes the dialog, then finishes the host activity so it is
		// removed from the back stack.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		dialog.dismiss();
		getActivity().finish();
	}

	@Override
	public void cancel() {
		// Only closes the dialog; nothing else changes.
		dialog.dismiss();
	}
}
