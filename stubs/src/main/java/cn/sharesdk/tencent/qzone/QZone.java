/*
 * Stand-in for the share service SDK (cn.sharesdk): the QZone platform (see Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    protected String clientPackage() {
        return "com.qzone";
    }
}
