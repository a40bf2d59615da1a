/*
 * Stand-in for the share service SDK (cn.sharesdk): the ShortMessage platform (see Platform).
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    @Override
    protected String clientPackage() {
        return null;
    }
}
