/*
 * Builds and follows in-app links. join writes a module, an optional ui and URL-encoded arguments
 * into one string. goTo takes such a string, or an outlink that overrides it, and reads its module
 * with module(). It then either opens NewsDetailActivity with the decoded query as string extras
 * or hands the whole string to the system as a view intent. The extras, and then the title, are
 * put after the query values, so they win on equal keys.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.NewsDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Links between screens: "module/Ui?name=value&...". A module this program holds opens its screen
 * ("news" is NewsDetailActivity); any other link, an http address too, is handed on to the system as
 * ACTION_VIEW with the extras.
 */
public class Go2Util {

    /**
     * Null-valued arguments are skipped and do not switch the separator, so the first written
     * argument always gets '?'. Keys are written as given; only values are encoded. Example:
     * join("news", "Detail", {id: "a b"}) gives "news/Detail?id=a+b", and join("share", "", null)
     * gives just "share".
     */
    public static String join(String module, String ui, Map<String, String> args) {
        StringBuilder link = new StringBuilder(module == null ? "" : module);
        if (!TextUtils.isEmpty(ui)) {
            link.append('/').append(ui);
        }
        if (args != null) {
            char sep = '?';
            for (Map.Entry<String, String> arg : args.entrySet()) {
                if (arg.getValue() != null) {
                    try {
                        link.append(sep).append(arg.getKey()).append('=').append(URLEncoder.encode(arg.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sep = '&';
                }
            }
        }
        return link.toString();
    }

    /** Opens the outlink when there is one, else the link. */
    public static void goTo(Context context, String link, String outlink, String title, Bundle extras) {
        String target = TextUtils.isEmpty(outlink) ? link : outlink;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent;
        // module() cuts the link at its first '/' or '?', so "news/Detail?id=5" and "news?id=5"
        // both land here.
        if (module(target).equals("news")) {
            intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra("sign", "news");
            int q = target.indexOf('?');
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    // The limit of 2 keeps any '=' inside the value, and a pair without '='
                    // becomes an empty extra; URLDecoder turns '+' back into a space, undoing
                    // join.
                    String[] kv = pair.split("=", 2);
                    try {
                        intent.putExtra(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // Starting an activity from a non-Activity context, such as the application context, needs
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String module(String link) {
        int end = link.length();
        for (char c : new char[]{'/', '?'}) {
            int i = link.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return link.substring(0, end);
    }
}
