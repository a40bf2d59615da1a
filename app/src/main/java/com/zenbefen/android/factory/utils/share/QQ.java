/*
 * Shares to the ShareSDK QQ platform as SHARE_WEBPAGE, through PlatformShare.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

/** Share to QQ. */
public class QQ extends PlatformShare {

    public QQ(Activity activity) {
        super(activity, cn.sharesdk.tencent.qq.QQ.NAME, SHARE_WEBPAGE);
    }
}
