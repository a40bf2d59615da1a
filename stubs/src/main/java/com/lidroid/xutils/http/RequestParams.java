/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the file fields of a
 * multipart request.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }
}
