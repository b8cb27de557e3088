/*
 * Confirmation screen after a withdrawal request: it shows the card text and the amount passed as
 * the name and money extras, with 元 appended to the amount, so "50" becomes "50元". Close, the
 * commit button and the back key all set result code 5 with an empty intent and finish.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import myapp.MyApp;

/**
 * @ClassName:TiXianSuccessActivity
 * @Description:提现申请成功
 */

public class TiXianSuccessActivity extends Activity implements
		View.OnClickListener {
	private TextView commit;
	private ImageView close;
	MyApp m = null;
	private String name;
	private TextView tixianaccount;
	private TextView tixianmoney;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_committixian);
		m = (MyApp) getApplicationContext();
		initView();
		// The extras are read after initView but before initData, which needs both fields.
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		money = intent.getStringExtra("money");
		initListener();
		initData();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		tixianaccount = (TextView) findViewById(R.id.tv_tixianaccount);
		tixianmoney = (TextView) findViewById(R.id.tv_tixianmoney);
		commit = (TextView) findViewById(R.id.commit);
	}

	private void initData() {
		tixianaccount.setText(name);
		tixianmoney.setText(money + "元");
	}

	private void initListener() {
		close.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			Intent it = new Intent();
			// Result 5 is set the same way on every exit path, so a caller gets one code however
			// the screen was closed.
			setResult(5, it);
			finish();
			break;
		case R.id.commit:
			Intent it2 = new Intent();
			setResult(5, it2);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击键盘的回退键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent it = new Intent();
			setResult(5, it);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
