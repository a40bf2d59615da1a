/*
 * Stand-in for the share service SDK (cn.sharesdk): a plain stand-in that reaches no share
 * service. It knows the platforms below; see Platform for what a share does here.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static Context context;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /** The platform of that name (SinaWeibo.NAME, Wechat.NAME, ...), or null when unknown. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            try {
                platform = (Platform) Class.forName(Platform.CLASSES.get(name)).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
