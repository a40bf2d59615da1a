/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this
 * project calls. Logs under the calling class's name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(caller.getClassName(), msg);
    }
}
