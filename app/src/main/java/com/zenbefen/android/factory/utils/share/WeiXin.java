package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

/** Share to Wechat; imageOnly shares the picture alone instead of the page. */
public class WeiXin extends PlatformShare {

    public WeiXin(Activity activity, boolean imageOnly) {
        super(activity, cn.sharesdk.wechat.friends.Wechat.NAME, imageOnly ? SHARE_IMAGE : SHARE_WEBPAGE);
    }
}
