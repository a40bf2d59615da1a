package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.Utils;

import java.lang.ref.WeakReference;

public class YouzanWebClient extends WebViewClient {
    /**
     * Held weakly so this client does not keep the Activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private boolean loading;

    public YouzanWebClient() {
    }

    public YouzanWebClient(Activity activity) {
        setTargetActivity(activity);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.loading = true;
    }

    public void setTargetActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Null when no Activity was set or it has already been garbage collected.
     */
    protected Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (this.loading || url.startsWith("about:")) {
            this.loading = false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Refuse pages whose certificate could not be verified
        handler.cancel();
    }

    /**
     * Returning true stops the WebView from loading the URL itself; the Activity handed over may
     * be null.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // WAP WeChat Pay links are handed to the payment handler
        return Utils.dealWAPWxPay(getActivity(), url, true);
    }
}
