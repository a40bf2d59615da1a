/*
 * Stand-in for the share service SDK (cn.sharesdk): a plain stand-in for one share platform.
 * isClientValid is true only where the platform's app is installed. share reports onError to the
 * listener where the platform cannot share without its app and that app is missing; otherwise it
 * records the params (getLastShareParams) and reports onComplete, as the service does after a share.
 */
package cn.sharesdk.framework;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    static final Map<String, String> CLASSES = new HashMap<String, String>();

    static {
        CLASSES.put("SinaWeibo", "cn.sharesdk.sina.weibo.SinaWeibo");
        CLASSES.put("Wechat", "cn.sharesdk.wechat.friends.Wechat");
        CLASSES.put("WechatMoments", "cn.sharesdk.wechat.moments.WechatMoments");
        CLASSES.put("ShortMessage", "cn.sharesdk.system.text.ShortMessage");
        CLASSES.put("QQ", "cn.sharesdk.tencent.qq.QQ");
        CLASSES.put("QZone", "cn.sharesdk.tencent.qzone.QZone");
    }

    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    /** Package of the platform's own app; null where none is needed. */
    protected abstract String clientPackage();

    /** Whether a share can go out without the platform's app (as a web share does). */
    protected boolean sharesWithoutClient() {
        return true;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        if (clientPackage() == null) {
            return true;
        }
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(clientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        if (!sharesWithoutClient() && !isClientValid()) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE,
                        new IllegalStateException("the app " + clientPackage() + " is not installed"));
            }
            return;
        }
        lastShareParams = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
        }
    }

    /** What the last share sent. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public static class ShareParams {
        final Map<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public String getText() {
            return (String) values.get("text");
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public String getImageUrl() {
            return (String) values.get("imageUrl");
        }
    }
}
