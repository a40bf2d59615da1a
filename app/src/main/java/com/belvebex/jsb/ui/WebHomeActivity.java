/*
 * Shows the unpacked H5 home page, wap/index.html under MyApplication.Path, in a WebView with
 * JavaScript on. When that file is not there yet, an empty-state view is shown instead.
 */
package com.belvebex.jsb.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;

import java.io.File;

/**
 * The WEB主页 tab: the H5 home page that the HTML5 update unpacks under MyApplication.Path (wap/index.html).
 */
public class WebHomeActivity extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_home, container, false);
		WebView web = (WebView) view.findViewById(R.id.web_home_view);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		// Relative to MyApplication.Path, so the page appears only after the package has been
		// unpacked there.
		File index = new File(MyApplication.Path, "wap/index.html");
		if (index.exists()) {
			web.loadUrl("file://" + index.getAbsolutePath());
		} else {
			// The WebView stays blank and the empty-state view explains why.
			view.findViewById(R.id.web_home_empty).setVisibility(View.VISIBLE);
		}
		return view;
	}
}
