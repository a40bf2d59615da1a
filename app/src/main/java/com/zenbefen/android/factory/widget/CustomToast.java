/*
 * Shows a toast from a string or a string resource; any duration other than Toast.LENGTH_LONG
 * becomes LENGTH_SHORT.
 */
package com.zenbefen.android.factory.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
