/*
 * getHogeValidData classifies a raw api answer, and isHogeValidData turns that into a yes or no
 * plus a toast for the failure. showFailureError always shows the generic connection message,
 * whatever error it gets.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.widget.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Checks an api answer: JSON with data is "success"; an {ErrorCode, ErrorText} answer is its text. */
public class ValidateHelper {

    public static String getHogeValidData(Context context, String data) {
        try {
            // Only the first JSON value is read. Examples: {"ErrorCode":1,"ErrorText":"x"} gives
            // "x", {} or [] gives "", [1] gives "success", and bad JSON gives "".
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                return obj.has("ErrorCode") ? obj.optString("ErrorText") : obj.length() > 0 ? "success" : "";
            }
            return value instanceof JSONArray && ((JSONArray) value).length() > 0 ? "success" : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** True for a good answer; otherwise says why. */
    public static boolean isHogeValidData(Context context, String data) {
        String result = getHogeValidData(context, data);
        if (TextUtils.equals("success", result)) {
            return true;
        }
        // An empty result, including an empty or missing ErrorText, falls back to the connection
        // message.
        if (TextUtils.isEmpty(result)) {
            CustomToast.showToast(context, R.string.error_connection, Toast.LENGTH_SHORT);
        } else {
            CustomToast.showToast(context, result, Toast.LENGTH_SHORT);
        }
        return false;
    }

    public static void showFailureError(Context context, String error) {
        CustomToast.showToast(context, R.string.error_connection, Toast.LENGTH_SHORT);
    }
}
