/*
 * Shares to the ShareSDK QZone platform as SHARE_WEBPAGE, through PlatformShare.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

/** Share to QZone. */
public class QQZone extends PlatformShare {

    public QQZone(Activity activity) {
        super(activity, cn.sharesdk.tencent.qzone.QZone.NAME, SHARE_WEBPAGE);
    }
}
