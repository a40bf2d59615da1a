/*
 * Stand-in for the share service SDK (cn.sharesdk): the Wechat platform (see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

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
