package com.zenbefen.android.factory.utils;

import android.os.Bundle;

import cn.sharesdk.framework.PlatformActionListener;

/** One share platform: shares the bundle's title, content, content_url and pic_url. */
public interface IShare {
    void share(Bundle bundle, PlatformActionListener listener);
}
