package com.youzan.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class Utils {
    /**
     * Scheme and path of a WeChat WAP payment link.
     */
    private static final String WAP_WX_PAY = "weixin://wap/pay?";

    private Utils() {
    }

    /**
     * A WeChat WAP payment URL is handed to the system (ACTION_VIEW) when {@code handOn} is set and an
     * Activity is there to start it, and true is returned so that the WebView does not load it;
     * any other URL returns false.
     */
    public static boolean dealWAPWxPay(Activity activity, String url, boolean handOn) {
        if (url == null || !url.startsWith(WAP_WX_PAY)) {
            return false;
        }
        if (handOn && activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no WeChat client: the payment page stays where it is
            }
        }
        return true;
    }
}
