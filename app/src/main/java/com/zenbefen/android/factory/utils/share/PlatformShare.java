/*
 * Base for the share platforms: a subclass fixes the ShareSDK platform name and a share type.
 * share copies the bundle's title, content, content_url and pic_url into ShareParams and sends
 * them with the given listener.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.zenbefen.android.factory.utils.IShare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** Hands a share on to the share service's platform of that name. */
public abstract class PlatformShare implements IShare {
    /**
     * Share type codes, passed unchanged to setShareType.
     */
    static final int SHARE_WEBPAGE = 4;
    static final int SHARE_IMAGE = 2;
    private final String platformName;
    private final int shareType;

    PlatformShare(Activity activity, String platformName, int shareType) {
        // ShareSDK is initialised on each construction, before any share.
        ShareSDK.initSDK(activity);
        this.platformName = platformName;
        this.shareType = shareType;
    }

    @Override
    public void share(Bundle bundle, PlatformActionListener listener) {
        // The bundle's outlink and sign, which getShareBundle and goShareActivity put in, are not
        // read here.
        Platform platform = ShareSDK.getPlatform(platformName);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(bundle.getString("title"));
        params.setText(bundle.getString("content"));
        params.setUrl(bundle.getString("content_url"));
        params.setImageUrl(bundle.getString("pic_url"));
        params.setShareType(shareType);
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}
