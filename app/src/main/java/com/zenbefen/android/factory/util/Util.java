/*
 * Static helpers shared by the screens: an application context kept by init for callers without
 * one, view and size helpers, and a connectivity check. They also cover FinalDb key/value rows as
 * DBDetailBean, status bar tint, and launching other installed apps. init has to run before
 * getContext, isConnected or anything that uses them.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.FinalDb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {
    /**
     * Null until init runs.
     */
    private static Context appContext;

    /** Keeps the application context for the helpers that take none. */
    public static void init(Context context) {
        // The application context is kept rather than the one passed, so the static field does not
        // hold on to an activity.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setVisibility(View view, int visibility) {
        // Skips the call when the view is null or already has that visibility.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static int toDip(int dip) {
        // For example, 10 at density 2.0 gives 20; fractions are cut off, so 3 at 1.5 gives 4.
        return (int) (dip * Variable.DESITY);
    }

    /** The picture's address asking for that size, "" without a picture. */
    public static String getImageUrlByWidthHeight(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: "a.jpg" with 100 and 50 gives "a.jpg?width=100&height=50"; an address that
        // already has '?' gets '&' instead.
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }

    public static String enCodeUtf8(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no network, which reads as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The row stored under key, or null. */
    public static Object find(FinalDb fdb, Class<?> clazz, String key) {
        return fdb.findById(key, clazz);
    }

    /** Stores data under key, replacing what was there. */
    public static void save(FinalDb fdb, Class<?> clazz, String data, String key) {
        // The row is cast to DBDetailBean, so clazz has to be that class; an existing row is
        // updated, a new one is saved, and both get the current time.
        DBDetailBean row = (DBDetailBean) fdb.findById(key, clazz);
        boolean isNew = row == null;
        if (isNew) {
            row = new DBDetailBean();
            row.setId(key);
        }
        row.setData(data);
        row.setSave_time(System.currentTimeMillis());
        if (isNew) {
            fdb.save(row);
        } else {
            fdb.update(row);
        }
    }

    /** Tints the status bar (and keeps the layout clear of it) or lets the layout take the whole screen. */
    public static void enabledSystemBarTintManager(SystemBarTintManager tintManager, Activity activity, View layout,
                                                   boolean enabled) {
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(enabled);
        }
        if (layout != null) {
            layout.setFitsSystemWindows(enabled);
        }
    }

    public static boolean getAppState(String packageName, Context context) {
        try {
            // getPackageInfo throws when the package is not installed, which gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName, String mainActivity, String params) {
        Intent intent;
        if (TextUtils.isEmpty(mainActivity)) {
            // Without an activity name, the package's launch intent is used; it is null when there
            // is none, and then nothing is started.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = new Intent().setClassName(packageName, mainActivity);
        }
        if (intent != null) {
            intent.putExtra("params", params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
