/*
 * Stand-in for the share service SDK (cn.sharesdk): the SinaWeibo platform (see Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    protected String clientPackage() {
        return "com.sina.weibo";
    }
}
