/*
 * Hands PlatformShare the ShareSDK Sina Weibo platform name and the web-page share mode.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

/** Share to SinaWeibo. */
public class SinaWeibo extends PlatformShare {

    public SinaWeibo(Activity activity) {
        super(activity, cn.sharesdk.sina.weibo.SinaWeibo.NAME, SHARE_WEBPAGE);
    }
}
