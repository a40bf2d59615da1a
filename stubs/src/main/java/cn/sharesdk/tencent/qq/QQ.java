/*
 * Stand-in for the share service SDK (cn.sharesdk): the QQ platform (see Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    protected String clientPackage() {
        return "com.tencent.mobileqq";
    }
}
