package com.belvebex.jsb.ui;

import android.os.Bundle;

import com.belvebex.jsb.MyApplication;

/**
 * The web page of a content item (extra "id"), from the API server: a WebCommon page titled 详情.
 */
public class WebActivity extends WebCommon {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("type", MyApplication.apiHost + "web/detail?id=" + getIntent().getStringExtra("id"))
				.putExtra("uid", "详情");
		super.onCreate(savedInstanceState);
	}
}
