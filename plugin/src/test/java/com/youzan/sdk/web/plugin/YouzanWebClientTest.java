/*
 * Checks, on an Activity built with Robolectric, how YouzanWebClient handles URLs and SSL errors.
 * A plain https link is left to the WebView and starts nothing. A WeChat WAP pay link is claimed
 * and handed on as an ACTION_VIEW intent that carries the exact link. A client made without an
 * Activity still claims the link but starts nothing, and an SSL error cancels the load instead of
 * proceeding.
 */
package com.youzan.sdk.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouzanWebClientTest {

    private static final String PAY_URL = "weixin://wap/pay?prepayid=wx1&package=42&noncestr=a&sign=b";

    @Test
    public void wapPayUrlGoesToTheSystemOtherUrlsStay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        YouzanWebClient client = new YouzanWebClient(activity);

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example.test/goods/1"));
        // This is checked before the pay link, so a stray intent from the plain link is caught
        // here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, PAY_URL));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(PAY_URL, started.getDataString());

        YouzanWebClient noActivity = new YouzanWebClient();
        assertTrue(noActivity.shouldOverrideUrlLoading(webView, PAY_URL));
        // The earlier getNextStartedActivity call already took the pay intent off the queue, so
        // null here proves that the client without an Activity started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // Slot 0 marks cancel and slot 1 marks proceed; the array is final so the anonymous
        // handler can write to it.
        final boolean[] outcome = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                outcome[0] = true;
            }

            @Override
            public void proceed() {
                outcome[1] = true;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new YouzanWebClient(activity).onReceivedSslError(new WebView(activity), handler, null);
        assertTrue(outcome[0]);
        assertFalse(outcome[1]);
    }
}
