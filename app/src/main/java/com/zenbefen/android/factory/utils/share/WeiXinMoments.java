package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

/** Share to WechatMoments; imageOnly shares the picture alone instead of the page. */
public class WeiXinMoments extends PlatformShare {

    public WeiXinMoments(Activity activity, boolean imageOnly) {
        super(activity, cn.sharesdk.wechat.moments.WechatMoments.NAME, imageOnly ? SHARE_IMAGE : SHARE_WEBPAGE);
    }
}
