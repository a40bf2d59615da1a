/*
 * Loads an address into an ImageView with a new xUtils BitmapUtils for each call, doing nothing
 * for a null view or an empty address; the sized form first sets the view's layout width and
 * height.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/** Loads a picture from its address into an ImageView. */
public class ImageLoaderUtil {

    public static void loadingImg(Context context, String url, ImageView view) {
        if (view != null && !TextUtils.isEmpty(url)) {
            new BitmapUtils(context).display(view, url);
        }
    }

    public static void loadingImg(Context context, String url, ImageView view, int width, int height) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The size is applied even when the address is empty; a view without layout params
            // keeps its size.
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                view.setLayoutParams(lp);
            }
        }
        loadingImg(context, url, view);
    }
}
