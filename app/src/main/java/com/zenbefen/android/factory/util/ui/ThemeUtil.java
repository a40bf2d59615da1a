/*
 * Sets an ImageView's picture from a resource id, ignoring a null view.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.widget.ImageView;

public class ThemeUtil {

    public static void setImageResource(Context context, ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }
}
