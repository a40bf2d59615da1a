/*
 * Opens the URL from the "type" extra in a WebView under a title bar showing the "uid" extra, with
 * JavaScript on. WebActivity fills both extras before calling this onCreate, so any subclass must
 * set them before super.onCreate.
 */
package com.belvebex.jsb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvebex.jsb.R;

/**
 * A web page: extra "type" is its url, extra "uid" its title.
 */
public class WebCommon extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("uid"));
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.web_view);
		web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links are followed inside this WebView instead of being handed
		// to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("type"));
	}
}
