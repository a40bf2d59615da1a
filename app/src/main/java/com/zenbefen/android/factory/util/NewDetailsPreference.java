/*
 * Keeps, per article id, a scroll position (key "pos_", -1 when none) and a last-fetch time (key
 * "time_", 0 when none) in the private "news_detail" preferences; Util.init must run first, since
 * prefs() uses its context.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Per article: the scroll position and when its detail was last fetched. */
public class NewDetailsPreference {

    private static SharedPreferences prefs() {
        return Util.getContext().getSharedPreferences("news_detail", Context.MODE_PRIVATE);
    }

    public static void addNewsDetailPos(String id, int pos) {
        prefs().edit().putInt("pos_" + id, pos).apply();
    }

    public static int getNewDetailPos(String id) {
        return prefs().getInt("pos_" + id, -1);
    }

    public static long getUpdateTime(String id) {
        return prefs().getLong("time_" + id, 0);
    }

    public static void setUpdateTime(String id, long time) {
        prefs().edit().putLong("time_" + id, time).apply();
    }
}
