/*
 * Parses the detail answer into a NewsDetailBean and pulls single values out by a key path.
 * parseJson walks nested objects starting at keys[index] and writes the last key's value to a
 * static string, which getJsonString returns. initJsonString clears that string. A path that
 * breaks off leaves the previous value in place, so only a reset before the lookup makes a miss
 * read as empty.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.NewsDetailBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the detail answer: the bean, and single fields by key path for the page template. */
public class DetailJsonUtil {
    private static String jsonString = "";

    public static void initJsonString() {
        jsonString = "";
    }

    public static String getJsonString() {
        return jsonString;
    }

    /** Follows keys from index on through nested objects; the last key's value becomes the string. */
    public static void parseJson(JSONObject obj, String[] keys, int index) throws JSONException {
        // Stops when the object is null, the keys run out, or the key is missing or JSON null. For
        // example, with keys {"a","b"} on {"a":{"c":1}}, the walk reaches the inner object, finds
        // no "b" and returns without writing anything.
        if (obj == null || index >= keys.length || obj.isNull(keys[index])) {
            return;
        }
        if (index == keys.length - 1) {
            // Any value type is kept as its text, so a nested object or array becomes JSON text.
            jsonString = obj.get(keys[index]).toString();
        } else {
            parseJson(obj.optJSONObject(keys[index]), keys, index + 1);
        }
    }

    public static NewsDetailBean getNewsDetailContent(String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        NewsDetailBean bean = new NewsDetailBean();
        bean.setContent_id(obj.optString("content_id"));
        bean.setContent_fromid(obj.optString("content_fromid"));
        bean.setColumn_id(obj.optString("column_id"));
        bean.setColumn_name(obj.optString("column_name"));
        bean.setBundle_id(obj.optString("bundle_id"));
        bean.setModule_id(obj.optString("module_id"));
        bean.setTitle(obj.optString("title"));
        bean.setBrief(obj.optString("brief"));
        bean.setKeywords(obj.optString("keywords"));
        bean.setIndexpic(obj.optString("indexpic"));
        bean.setContent(obj.optString("content"));
        bean.setContent_url(obj.optString("content_url"));
        bean.setTreasure_id(obj.optString("treasure_id"));
        bean.setTreasure_img(obj.optString("treasure_img"));
        bean.setImages(array(obj, "images"));
        bean.setVideos(array(obj, "videos"));
        bean.setSpecial(array(obj, "special"));
        return bean;
    }

    private static JSONArray array(JSONObject obj, String key) {
        JSONArray value = obj.optJSONArray(key);
        // An absent or non-array value becomes an empty array, so the bean's lists are never null.
        return value == null ? new JSONArray() : value;
    }
}
