/*
 * Shows the user registration agreement in the shared web view screen. It fills in the title and
 * URL extras before the parent's onCreate reads them.
 */
package com.britemex.sdk.ui;

import android.os.Bundle;

/**
 * 用户注册服务协议页面
 */
public class PkRegisterProtocolActivity extends PkWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用方传的是"url"，PkWebViewActivity读取KEY_URL
		getIntent().putExtra(KEY_URL, getIntent().getStringExtra("url"));
		getIntent().putExtra(KEY_TITLE, "用户注册服务协议");
		super.onCreate(savedInstanceState);
	}
}
