/*
 * Displays the account balance with rows for pay, deal and withdraw records plus a top-up row.
 * Every one of those four rows answers a click with the same non-VIP notice toast; only back
 * leaves the screen.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetro.app.R;
import com.dravetro.app.fragment.PersonCenterFragment;
import com.umeng.analytics.MobclickAgent;

public class LookRecordActivity extends Activity implements View.OnClickListener {
	private RelativeLayout pay, deal, withdraw, back;
	private Intent intent;
	private TextView look_kaixuebinum;
	private LinearLayout chongzhilayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookpayrecord_activity);
		init();
		// The balance is copied once from the static PersonCenterFragment.balance at creation.
		// onResume does not refresh it, so a later change appears only after the activity is
		// recreated.
		look_kaixuebinum.setText(PersonCenterFragment.balance);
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

	private void init() {
		pay = (RelativeLayout) findViewById(R.id.pay_record);
		deal = (RelativeLayout) findViewById(R.id.deal_record);
		withdraw = (RelativeLayout) findViewById(R.id.withdraw_record);
		back = (RelativeLayout) findViewById(R.id.back);
		look_kaixuebinum = (TextView) findViewById(R.id.look_kaixuebinum);
		chongzhilayout=(LinearLayout) findViewById(R.id.chongzhilayout);
		chongzhilayout.setOnClickListener(this);
		pay.setOnClickListener(this);
		deal.setOnClickListener(this);
		withdraw.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity. The other four ids all show the identical non-VIP toast, so
		// no record screen opens from this switch.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chongzhilayout:
			Toast.makeText(this, "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.pay_record:
			Toast.makeText(this, "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.deal_record:
			Toast.makeText(this, "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.withdraw_record:
			Toast.makeText(this, "对不起！您为非VIP用户暂无法使用此功能！", Toast.LENGTH_SHORT).show();		
			break;
		}
	}

	/**
	 * 开学币交易记录页面
	 */
	private void showDealRecord() {
		intent = new Intent(this, DealRecondActivity.class);
		startActivity(intent);
	}

	/**
	 * 提现记录页面
	 */
	private void showWithdrawRecord() {
		intent = new Intent(this, WithdrawRecondActivity.class);
		startActivity(intent);
	}

	/**
	 * 充值记录页面
	 */
	private void showPayRecord() {
		intent = new Intent(this, PayRecondActivity.class);
		startActivity(intent);
	}
}
