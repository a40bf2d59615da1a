/*
 * Loads factory_config.json from the assets into static maps and answers lookups from them. init
 * flattens the "template" and "api" objects, and each entry of "modules", into maps whose keys
 * join nested names with "/". The values are the leaf values as text. The getMulti methods read a
 * key and fall back to a default when the map is null, the key is missing or the value is empty.
 * getUrl joins the API host, a path from a map and a query string.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.belvebex.jsb.MyApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The factory configuration, read from the asset factory_config.json: template settings, api paths
 * (on the app's API address, MyApplication.apiHost) and each module's data by sign. Keys are paths
 * such as "attrs/navBarBackground".
 */
public class ConfigureUtils {
    public static Map<String, String> template_map = new HashMap<String, String>();
    public static Map<String, String> api_map = new HashMap<String, String>();
    private static Map<String, Map<String, String>> modules = new HashMap<String, Map<String, String>>();

    public static void init(Context context) {
        try {
            InputStream in = context.getAssets().open("factory_config.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONObject config = new JSONObject(new String(buffer, "UTF-8"));
            // Each map is replaced only after its part has parsed. If a later step throws, the
            // maps already set are kept, the rest stay as they were, and the error is only
            // printed.
            template_map = flatten(config.getJSONObject("template"), "", new HashMap<String, String>());
            api_map = flatten(config.getJSONObject("api"), "", new HashMap<String, String>());
            modules = new HashMap<String, Map<String, String>>();
            JSONObject all = config.getJSONObject("modules");
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String sign = it.next();
                modules.put(sign, flatten(all.getJSONObject(sign), "", new HashMap<String, String>()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> flatten(JSONObject obj, String prefix, Map<String, String> map) {
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String key = it.next();
            // Only nested objects are descended into. Arrays, numbers and booleans are stored as
            // text through optString, so {"attrs":{"navBarBackground":"#fff"}} gives the key
            // "attrs/navBarBackground".
            JSONObject child = obj.optJSONObject(key);
            if (child != null) {
                flatten(child, prefix + key + "/", map);
            } else {
                map.put(prefix + key, obj.optString(key));
            }
        }
        return map;
    }

    public static Map<String, String> getModuleData(String sign) {
        // A null sign gives null, which the getters below treat like an empty map.
        return sign == null ? null : modules.get(sign);
    }

    public static String getMultiValue(Map<String, String> map, String key, String defaultValue) {
        String value = map == null ? null : map.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static int getMultiNum(Map<String, String> map, String key, int defaultValue) {
        try {
            // A missing or empty value falls back to the default's text, which parses back to the
            // default. Text such as "12px" also gives the default.
            return Integer.parseInt(getMultiValue(map, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getMultiColor(Map<String, String> map, String key, String defaultColor) {
        return Color.parseColor(getMultiValue(map, key, defaultColor));
    }

    /** The module's colour, else the template's, else the default. */
    public static int getMultiColor(Map<String, String> module, Map<String, String> template, String moduleKey,
                                    String templateKey, String defaultColor) {
        // The template lookup, with its own default, becomes the default of the module lookup.
        return Color.parseColor(getMultiValue(module, moduleKey, getMultiValue(template, templateKey, defaultColor)));
    }

    /** The address of an api, with a query part that more "&name=value" may follow. */
    public static String getUrl(Map<String, String> map, String key) {
        String path = getMultiValue(map, key, "");
        // "?" is added only when the path has none: the path "news/detail" ends as "news/detail?",
        // while "news/detail?a=1" is left as it is.
        return MyApplication.apiHost + path + (path.contains("?") ? "" : "?");
    }

    public static String getUrl(Map<String, String> map, String key, Map<String, String> params) {
        StringBuilder url = new StringBuilder(getUrl(map, key));
        for (Map.Entry<String, String> p : params.entrySet()) {
            try {
                // Each pair follows an "&", even straight after "?". Names are not encoded; values
                // are UTF-8 encoded, and a null value becomes empty.
                url.append('&').append(p.getKey()).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url.toString();
    }

    public static boolean isCanFaver() {
        // Favourites are on unless the template sets "favorite" to something non-empty other than
        // "1".
        return getMultiValue(template_map, "favorite", "1").equals("1");
    }
}
