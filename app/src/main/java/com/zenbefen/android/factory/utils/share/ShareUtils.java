package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.utils.IShare;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class ShareUtils {

    public interface IDisplayImgListener {
        /** The loaded picture, or null when it could not be had. */
        void displayListener(Bitmap loadedImage);
    }

    /** Loads the picture on a worker thread and hands it to the listener on the main thread. */
    public static void displayImg(final Activity activity, final String url, final IDisplayImgListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.displayListener(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * Shares the bundle on the platform; without a listener the outcome is shown as a toast.
     * showEdit asks for the share edit screen, which this program does not hold: the share goes straight out.
     */
    public static void startShare(final Activity activity, String sign, IShare share, Bundle bundle,
                                  PlatformActionListener listener, boolean showEdit) {
        if (listener == null) {
            listener = new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    toast(activity, R.string.share_success);
                }

                @Override
                public void onError(Platform platform, int action, Throwable error) {
                    toast(activity, R.string.share_fail);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                }
            };
        }
        share.share(bundle, listener);
    }

    private static void toast(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(activity, resId, Toast.LENGTH_SHORT);
            }
        });
    }
}
