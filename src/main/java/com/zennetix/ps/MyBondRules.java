/*
 * Displays bond rules, received as an HTML string in the "bzguize" extra, in a WebView, with a
 * close button that finishes the activity. The HTML is loaded with a null base URL. Setting a
 * plain WebViewClient keeps link navigation inside the WebView instead of handing it to another
 * app.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * 保证金规则界面
 */
public class MyBondRules extends Activity implements View.OnClickListener {

    private ImageView close;//关闭
    private WebView webview;// 网址加载
    private String bzguize;//规则

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bondrules);
		initview();
		bzguize=getIntent().getStringExtra("bzguize");
		initListener();
		// 设置默认的编码格式
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// 加载数据
		webview.loadDataWithBaseURL(null, bzguize, "text/html", "utf-8", null);
		webview.setWebViewClient(new WebViewClient());
	}

	private void initListener() {
		close.setOnClickListener(this);

	}

	private void initview() {
		close = (ImageView) findViewById(R.id.close);
		webview = (WebView) findViewById(R.id.con);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		default:
			break;
		}

	}

}
