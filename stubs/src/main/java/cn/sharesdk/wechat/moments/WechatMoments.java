/*
 * Stand-in for the share service SDK (cn.sharesdk): the WechatMoments platform (see Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    protected String clientPackage() {
        return "com.tencent.mm";
    }

    /** Shares go out through the app only. */
    @Override
    protected boolean sharesWithoutClient() {
        return false;
    }
}
